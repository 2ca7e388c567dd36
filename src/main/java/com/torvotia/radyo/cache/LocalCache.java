/*
 * Persists parsed lists as Java-serialized files in a cache folder on external storage and reads
 * them back. Each file is named with the Base64 form of cacheName plus an index suffix. The
 * loaders use fixed indexes: _0 for stations, _1 for tags and _2 for province groups. Failures are
 * printed and become a null return instead of being thrown, so callers must handle null from every
 * loader. Reading resolves only primitive types and classes from java.lang, java.util and the
 * app's models package.
 */
package com.torvotia.radyo.cache;

import android.os.Environment;
import android.util.Base64;

import com.torvotia.radyo.models.ProvinceGroup;
import com.torvotia.radyo.models.Station;
import com.torvotia.radyo.models.Tag;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

public class LocalCache {
    private static String cacheName = "com.torvotia.radyo/canlitv_radio_data";
    /**
     * Computed once when the class loads and used only as the file-name prefix.
     */
    private static String encodedCacheName = Base64.encodeToString(cacheName.getBytes(), Base64.DEFAULT);

    // Serializes the object to the cache file with the given index; returns its path or null on failure.
    public static String saveToCache(Object data, int id) {
        String folderpath = getCacheDirectory();
        File folder = new File(folderpath);

        if (!folder.exists()) {
            folder.mkdirs();
        }
        // For example, index 0 gives <external>/cache/<encoded>_0, the path loadStations reads.
        String filepath = folderpath + encodedCacheName + "_" + id;
        File f = new File(filepath);
        try {
            // An existing file is deleted and created again, so old contents never mix with the
            // new data.
            boolean fileCreated = f.createNewFile();
            if (!fileCreated) {
                f.delete();
                f.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(f);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(out);

                oos.writeObject(data);

                oos.close();
            } finally {
                // Closed when writing fails too, so no file descriptor is left open.
                out.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return filepath;
    }

    private static String getCacheDirectory() {
        // Built from the external storage root plus a "cache" folder, with a trailing separator so
        // a file name can be appended directly.
        return Environment.getExternalStorageDirectory() + File.separator + "cache" + File.separator;
    }

    public static String getCachePrefix() {
        return getCacheDirectory() + encodedCacheName;
    }

    public static Object readFromCache(String path) {
        File file = new File(path);
        if (file.exists()) {
            try {
                FileInputStream in = new FileInputStream(file);
                try {
                    ObjectInputStream ois = new ObjectInputStream(in) {
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                            // A class outside the allowed set stops deserialization with
                            // InvalidClassException. The catch below turns that into a null
                            // result.
                            if (!isCacheClass(desc.getName()))
                                throw new InvalidClassException(desc.getName(), "Unexpected class in cache file");
                            return super.resolveClass(desc);
                        }
                    };

                    Object data = ois.readObject();

                    ois.close();

                    return data;
                } finally {
                    // Closed when reading fails too, so no file descriptor is left open.
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static boolean isCacheClass(String name) {
        // Array descriptors are unwrapped first. For example, "[[I" becomes "I", whose single
        // letter is a primitive code, and "[Ljava.lang.String;" becomes "java.lang.String".
        while (name.startsWith("["))
            name = name.substring(1);
        if (name.length() == 1)
            return true;
        if (name.startsWith("L") && name.endsWith(";"))
            name = name.substring(1, name.length() - 1);
        return name.startsWith("java.lang.")
                || name.startsWith("java.util.")
                || name.startsWith("com.torvotia.radyo.models.");
    }

    public static boolean hasStationCache() {
        // Checks only that the stations file exists, not that it can be read. loadStations may
        // still return null.
        File file = new File(getCachePrefix() + "_0");
        return file.exists();
    }

    public static ArrayList<Station> loadStations() {
        // An unchecked cast. The result is null when the file is missing or unreadable, and a file
        // holding another type fails only when its elements are used.
        return (ArrayList<Station>) LocalCache.readFromCache(LocalCache.getCachePrefix() + "_0");
    }

    public static ArrayList<Tag> loadTags() {
        return (ArrayList<Tag>) LocalCache.readFromCache(LocalCache.getCachePrefix() + "_1");
    }

    public static ArrayList<ProvinceGroup> loadProvinceGroups() {
        return (ArrayList<ProvinceGroup>) LocalCache.readFromCache(LocalCache.getCachePrefix() + "_2");
    }
}
