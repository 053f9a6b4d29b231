/*
 * Copies a file byte for byte for the caches, moving src into dst in 8 KB chunks and returning a
 * boolean instead of throwing.
 */
package cn.cydevex.util.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the caches.
 */
public class FileUtil {

    /**
     * Copies src over dst, creating dst's parent directories. Returns false on failure.
     */
    public static boolean copyFile(File src, File dst) {
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked. If the directory still does not exist, opening
            // dst below throws and the method returns false.
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // Opening dst truncates it, so if a later read fails, dst holds only the bytes copied
            // so far.
            out = new FileOutputStream(dst);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }
    }
}
