package com.garvevo.mobilesdk.commons.utils;

import android.content.Context;

import com.garvevo.mobilesdk.commons.io.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies resources bundled in the SDK jar into the app's private files.
 */
public class AssetsUtils {

    private final Context context;

    public AssetsUtils(Context context) {
        this.context = context;
    }

    /**
     * Copies the classpath resource source to alias below the app's files directory.
     *
     * @return the absolute path of the copy
     * @throws IOException if the resource is missing or cannot be written
     */
    public String copyTextFromJarIntoAssetDir(String alias, String source) throws IOException {
        // The lookup goes through the class loader, so source is a resource path without a leading
        // slash.
        InputStream input = AssetsUtils.class.getClassLoader().getResourceAsStream(source);
        if (input == null) {
            throw new FileNotFoundException("Resource not found: " + source);
        }
        File target = new File(context.getFilesDir(), alias);
        OutputStream output = null;
        try {
            // alias may include subdirectories. Their directory is created first, because
            // FileOutputStream fails on a missing parent.
            File directory = target.getParentFile();
            if (!directory.isDirectory() && !directory.mkdirs()) {
                throw new IOException("Cannot create " + directory);
            }
            output = new FileOutputStream(target);
            IOUtils.copyLarge(input, output);
        } finally {
            IOUtils.closeQuietly(input);
            IOUtils.closeQuietly(output);
        }
        return target.getAbsolutePath();
    }
}
