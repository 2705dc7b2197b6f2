/*
 * Saved view state that carries a video playback position across view recreation, by writing it to
 * a Parcel after the superclass state.
 */
package com.nornelia.vast.view;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class VastVideoViewSavedState extends View.BaseSavedState {
    /**
     * The platform uses this to rebuild the state from a parcel.
     */
    public static final Parcelable.Creator<VastVideoViewSavedState> CREATOR = new Parcelable.Creator<VastVideoViewSavedState>() {

        @Override // android.os.Parcelable.Creator
        public final VastVideoViewSavedState createFromParcel(Parcel parcel) {
            return new VastVideoViewSavedState(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public final VastVideoViewSavedState[] newArray(int i) {
            return new VastVideoViewSavedState[i];
        }
    };
    public int position;

    public VastVideoViewSavedState(Parcelable parcelable) {
        super(parcelable);
    }

    public VastVideoViewSavedState(Parcel parcel) {
        super(parcel);
        // Read after the superclass state, matching the order in writeToParcel; changing one order
        // without the other reads the wrong int.
        this.position = parcel.readInt();
        String.format("Restored VideoView state: position=%s", Integer.valueOf(this.position));
    }

    public String toString() {
        return "VideoViewAdSavedState{position=" + this.position + "}";
    }

    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(this.position);
    }
}
