/*
 * Keeps one ad's files in a single directory. download fetches a URL into a named file there, and
 * readMetadata and writeMetadata round-trip the VastAdData as JSON through Gson in metadata.json.
 * download creates the directory and writeMetadata does not, so writeMetadata relies on running
 * after it, as VastCacheFacade.putMetadata does. clear removes the files and then the directory.
 */
package com.nornelia.vast.cache;

import com.google.gson.Gson;
import com.nornelia.utils.network.HttpRequestUtil;
import com.nornelia.vast.model.VastAdData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * A container's VAST cache directory: the ad's metadata (JSON) and its media file.
 */
public class VastStorage {
    private final File dir;

    VastStorage(File dir) {
        this.dir = dir;
    }

    VastAdData readMetadata() throws Exception {
        File file = new File(dir, "metadata.json");
        // No file yet means nothing is cached, and that is reported as EMPTY rather than as an
        // error.
        if (!file.exists()) return VastAdData.EMPTY;
        return new Gson().fromJson(HttpRequestUtil.readDataFromStream(new FileInputStream(file)), VastAdData.class);
    }

    void writeMetadata(VastAdData data) throws IOException {
        try (OutputStream out = new FileOutputStream(new File(dir, "metadata.json"))) {
            out.write(new Gson().toJson(data).getBytes("UTF-8"));
        }
    }

    File download(String url, String name) throws Exception {
        dir.mkdirs();
        // The names are fixed, so each download of "media" replaces the file left by the one
        // before.
        File file = new File(dir, name);
        HttpURLConnection connection = HttpRequestUtil.createHttpConnection(url, 5000, 10000);
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            HttpRequestUtil.pipeStreams(in, out);
        } finally {
            connection.disconnect();
        }
        return file;
    }

    public void clear() {
        File[] files = dir.listFiles();
        // listFiles gives null when the directory does not exist, and then only the directory
        // delete runs.
        if (files != null) {
            for (File file : files) file.delete();
        }
        dir.delete();
    }
}
