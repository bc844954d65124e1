// Stand-in for the push SDK's FileStore: small files of the push service.
package com.netease.pushservice.helper;

import android.app.ActivityThread;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Properties files in the app's files directory, each value Base64-encoded; a "set" file holds one value per
 * numbered key.
 */
public class FileStore {
    private static File file(String name) {
        return new File(ActivityThread.currentApplication().getFilesDir(), name);
    }

    public static synchronized Properties loadProperties(String name) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file(name))) {
            properties.load(in);
        } catch (IOException e) {
            return null;
        }
        return properties;
    }

    private static synchronized void store(String name, Properties properties) {
        try (OutputStream out = new FileOutputStream(file(name))) {
            properties.store(out, null);
        } catch (IOException e) {
            Logger.warn("FileStore", "write " + name + " failed", e);
        }
    }

    public static synchronized void write(String name, String key, String value) {
        Properties properties = loadProperties(name);
        if (properties == null) {
            properties = new Properties();
        }
        properties.setProperty(key, encodeValue(value));
        store(name, properties);
    }

    public static String getValue(String name, String key) {
        Properties properties = loadProperties(name);
        String value = properties == null ? null : properties.getProperty(key);
        return value == null ? null : decodeValue(value);
    }

    public static synchronized Set<String> readSet(String name) {
        Properties properties = loadProperties(name);
        if (properties == null) {
            return null;
        }
        Set<String> values = new HashSet<>();
        for (String key : properties.stringPropertyNames()) {
            values.add(decodeValue(properties.getProperty(key)));
        }
        return values;
    }

    public static synchronized void writeSet(String name, Set<String> values) {
        Properties properties = new Properties();
        for (String value : values) {
            properties.setProperty(String.valueOf(properties.size()), encodeValue(value));
        }
        store(name, properties);
    }

    /** Adds one value to a set file. */
    public static synchronized void save(String name, String value) {
        Set<String> values = readSet(name);
        if (values == null) {
            values = new HashSet<>();
        }
        values.add(value);
        writeSet(name, values);
    }

    public static boolean exists(String name) {
        return file(name).exists();
    }

    public static void delete(String name) {
        file(name).delete();
    }

    public static String decodeValue(String value) {
        return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    private static String encodeValue(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
