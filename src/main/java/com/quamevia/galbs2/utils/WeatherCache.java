/*
 * Stores one forecast as JSON in the app's private files and reads it back. save overwrites the
 * named file, and load parses it with JsonParser.
 */
package com.quamevia.galbs2.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.galbs2.entity.WeatherDataJson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the last forecast in a file of the app's own, so the weather screen shows it at once
 * next time.
 */
public class WeatherCache {

    public static void save(String file, WeatherDataJson data, Context context) throws IOException {
        // MODE_PRIVATE replaces any earlier content of the file.
        FileOutputStream out = context.openFileOutput(file, Context.MODE_PRIVATE);
        try {
            out.write(new Gson().toJson(data).getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * Null when nothing was saved yet.
     */
    public static WeatherDataJson load(String file, Context context) throws IOException {
        if (!new File(context.getFilesDir(), file).exists()) {
            return null;
        }
        FileInputStream in = context.openFileInput(file);
        try {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            // Reading stops when read returns -1 at the end of the file.
            for (int n; (n = in.read(chunk)) > 0; ) {
                text.write(chunk, 0, n);
            }
            // Bytes are decoded only once all are read, so a UTF-8 character split between two
            // chunks still decodes whole.
            return JsonParser.fromJson(text.toString("UTF-8"), WeatherDataJson.class);
        } finally {
            in.close();
        }
    }
}
