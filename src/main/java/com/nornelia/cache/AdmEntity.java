package com.nornelia.cache;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;

/**
 * A cached native ad markup of a container: table Adm (content, placementId).
 */
@Entity(tableName = "Adm", primaryKeys = {"content", "placementId"})
public class AdmEntity {
    @NonNull
    @ColumnInfo(name = "content")
    public String adm;

    @NonNull
    @ColumnInfo(name = "placementId")
    public String containerId;

    public AdmEntity(@NonNull String containerId, @NonNull String adm) {
        this.containerId = containerId;
        this.adm = adm;
    }
}
