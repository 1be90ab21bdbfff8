package com.veltebex.topkeeper.upgradeutil.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a firmware image, the file FirmwareFile chose, whole into memory.
 */
public class FirmwareReader {

    /** The bytes of the file at this path; an IOException when it is missing, unreadable or empty. */
    public static byte[] read(String fileName) throws IOException {
        if (fileName == null) {
            throw new FileNotFoundException("no firmware file");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(fileName);
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        if (out.size() == 0) {
            throw new IOException("empty firmware file " + fileName);
        }
        return out.toByteArray();
    }
}
