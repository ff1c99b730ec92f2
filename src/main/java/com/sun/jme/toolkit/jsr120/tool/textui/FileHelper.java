package com.sun.jme.toolkit.jsr120.tool.textui;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Reads and writes the files of message contents.
 */
final class FileHelper {

    private FileHelper() {
    }

    /**
     * Creates a new empty file named prefix and a number; no existing file is overwritten.
     * @param dir directory of the file
     * @param prefix start of the file name
     * @return the new file
     * @throws IOException when the file cannot be created
     */
    static File createFile(File dir, String prefix) throws IOException {
        for (int i = 0;; i++) {
            File file = new File(dir, prefix + i);
            if (file.createNewFile()) {
                return file;
            }
        }
    }

    /**
     * @param data contents of the file
     * @param file file to write
     * @throws IOException when the file cannot be written
     */
    static void writeFile(byte[] data, File file) throws IOException {
        Files.write(file.toPath(), data);
    }

    /**
     * @param fileName file to read
     * @return contents of the file
     * @throws IOException when the file cannot be read
     */
    static byte[] readFile(String fileName) throws IOException {
        return Files.readAllBytes(new File(fileName).toPath());
    }
}
