/*
 * Thin static wrappers over FileUtils that BookDownloadManager uses to store and read back
 * catalogs and encrypted chapters; each call passes path and data straight through and lets any
 * IOException reach the caller.
 */
package com.iflytek.business.content.download;

import com.iflytek.lab.util.FileUtils;

import java.io.IOException;

/**
 * Reads and writes the text files of downloaded books (UTF-8), through the helper library's FileUtils.
 */
public class BookDownloadHelper {

    public static String readDataFromFile(String path) throws IOException {
        return FileUtils.readDataFromFile(path);
    }

    /**
     * Writes the text to the file, creating its folders; an existing file is replaced.
     */
    public static void writeDataToFile(String path, String data) throws IOException {
        FileUtils.writeDataToFile(path, data);
    }
}
