/*
 * Reads a raw resource into a String by decoding its bytes as UTF-8 through a 1024-char buffer.
 * Read errors propagate as IOException, and the input stream is closed in finally either way.
 */
package com.netease.citydate.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class ResourceUtil {

    public static String readRawResource(Context context, int resource) throws IOException {
        InputStream inputStream = context.getResources().openRawResource(resource);

        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            int n;
            // read returns -1 at end of stream, and only the n chars actually read are written.
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            inputStream.close();
        }

        return writer.toString();
    }
}
