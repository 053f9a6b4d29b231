/*
 * Stores a JSONObject or JSONArray as one text file and reads it back, with charset naming the
 * byte encoding both ways. The public methods only convert between JSON and text, while readString
 * and writeString do the file work. A file therefore reads back correctly only with the charset it
 * was written in.
 */
package cn.cydevex.util.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.cydevex.util.StreamUtil;

/**
 * Reads and writes JSON files in a given charset. Reads give null when the file is missing or
 * not valid JSON; write failures are ignored.
 */
public class JsonFileUtil {

    public static JSONObject readJson(File file, String charset) {
        String s = readString(file, charset);
        try {
            return s == null ? null : new JSONObject(s);
        } catch (JSONException e) {
            return null;
        }
    }

    public static void writeJson(JSONObject json, File file, String charset) {
        writeString(json.toString(), file, charset);
    }

    public static JSONArray readJsonArray(File file, String charset) {
        String s = readString(file, charset);
        try {
            return s == null ? null : new JSONArray(s);
        } catch (JSONException e) {
            return null;
        }
    }

    public static void writeJsonArray(JSONArray json, File file, String charset) {
        writeString(json.toString(), file, charset);
    }

    private static String readString(File file, String charset) {
        // A missing file gives null without opening a stream, the same as unreadable content.
        if (!file.exists()) {
            return null;
        }
        try {
            return StreamUtil.readString(new FileInputStream(file), charset);
        } catch (IOException e) {
            return null;
        }
    }

    private static void writeString(String s, File file, String charset) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // An unknown charset name makes getBytes throw UnsupportedEncodingException, which is
            // an IOException. That is ignored like any other write error, and by then the file has
            // already been created empty.
            out.write(s.getBytes(charset));
        } catch (IOException e) {
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }
    }
}
