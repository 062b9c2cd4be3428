package com.garvevo.mobilesdk.publisher.bridge.controllers;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Keeps HTML files for ads in the app's private files.
 */
public class HtmlFileRepository {

    private static final String DIRECTORY = "garvevo_html";

    private final Context context;

    public HtmlFileRepository(Context context) {
        this.context = context;
    }

    /**
     * Returns the file for the given id, created if it does not exist yet.
     */
    public File createFile(int id) throws IOException {
        File directory = new File(context.getFilesDir(), DIRECTORY);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory);
        }
        // The same id always maps to the same file name, so a repeated id returns the existing
        // file.
        File file = new File(directory, "ad_" + id + ".html");
        // The result is ignored: an existing file is kept with its content.
        file.createNewFile();
        return file;
    }
}
