/*
 * Loads a whole file into memory, either as text decoded with the platform default charset or as
 * raw bytes. Both methods throw FileNotFoundException when the path does not exist. Both then size
 * their buffer from the file length and read in fixed-size chunks until end of stream.
 */
package cn.calsarix.mm.app.utils.BDUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileUtil {

    public static String readFileAsString(String filePath) throws IOException {

        java.io.File file = new java.io.File(filePath);
        if (!file.exists()) {
            throw new FileNotFoundException(filePath);
        }
        // Text files above 1 GiB (1024 * 1024 * 1024 = 1073741824 bytes) are refused, which also
        // keeps the int cast of the length below within range.
        if (file.length() > 1024 * 1024 * 1024) {
            throw new IOException("File is too large");
        }

        StringBuilder sb = new StringBuilder((int) (file.length()));

        {
            java.io.InputStreamReader stream = new java.io.InputStreamReader(new java.io.FileInputStream(filePath));
            char[] buf = new char[10240];
            while (true) {
                int rd = stream.read(buf);
                // The reader returns -1 at end of stream, and a zero count also ends the loop.
                if (rd <= 0) {
                    break;
                }
                // The reader decodes with the platform default charset, keeping a character that
                // straddles two chunks whole.
                sb.append(buf, 0, rd);
            }
            stream.close();
        }

        return sb.toString();
    }

    public static byte[] readFileByBytes(String fileName) throws IOException {
        byte[] data = null;
        ByteArrayOutputStream baos = null;
        BufferedInputStream bis = null;
        File f = new File(fileName);
        if (!f.exists()) {
            throw new FileNotFoundException(fileName);
        }
        // The initial capacity is the file length, so the buffer normally never has to grow.
        baos = new ByteArrayOutputStream((int) f.length());
        try {
            bis = new BufferedInputStream(new FileInputStream(f));
            byte[] buf = new byte[1024];
            int size = 0;
            // Copies at most 1024 bytes per read until read returns -1.
            while (-1 != (size = bis.read(buf, 0, buf.length))) {
                baos.write(buf, 0, size);
            }
            data = baos.toByteArray();
        } finally {
            try {
                if (null != bis) {
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            baos.close();
        }
        return data;
    }
}
