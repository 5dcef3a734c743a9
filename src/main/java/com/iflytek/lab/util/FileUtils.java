package com.iflytek.lab.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    private static final String CHARSET = "UTF-8";
    /** Space a download needs at least. */
    private static final long MIN_FREE_SPACE = 20L * 1024 * 1024;

    public static String readDataFromFile(String path) throws IOException {
        return new String(readFile(new File(path)), CHARSET);
    }

    public static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Writes the text to the file (parent folders made), replacing what it held. */
    public static void writeDataToFile(String path, String data) throws IOException {
        write(new File(path), data == null ? new byte[0] : data.getBytes(CHARSET));
    }

    /** Writes the bytes to the file (parent folders made); returns false when that fails. */
    public static boolean writeDataToFile(File file, byte[] data) {
        try {
            write(file, data == null ? new byte[0] : data);
            return true;
        } catch (IOException e) {
            Logging.e("FileUtils", "write " + file + " failed: " + e);
            return false;
        }
    }

    private static void write(File file, byte[] data) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    public static void copy(File from, File to) throws IOException {
        write(to, readFile(from));
    }

    /** Deletes the file, or the folder with all it holds. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /** True when the external storage (or, without one, the data folder) has room for downloads. */
    public static boolean hasEnoughStorageSpace() {
        File dir = Environment.getExternalStorageDirectory();
        if (dir == null || !dir.exists()) {
            dir = Environment.getDataDirectory();
        }
        try {
            StatFs stat = new StatFs(dir.getPath());
            return stat.getAvailableBytes() >= MIN_FREE_SPACE;
        } catch (Exception e) {
            return dir.getUsableSpace() >= MIN_FREE_SPACE;
        }
    }
}
