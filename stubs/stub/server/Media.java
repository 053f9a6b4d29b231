/*
 * Part of the stand-in for the app's own server (see StubServer): the bytes of the files it serves
 * (solid-colour PNGs, made-up audio, a small APK archive), the multipart reader for avatar uploads
 * and the hashes the app uses (lowercase md5 hex).
 */
package stub.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Media {

    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    private Media() {
    }

    static String md5Hex(String text) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's CommonUtil.shortMd5: the first 16 hex chars of md5Hex. */
    static String shortMd5(String text) {
        return md5Hex(text).substring(0, 16);
    }

    /** A 16x16 PNG of one colour; the colour is a one-to-one function of the id's low 24 bits. */
    static byte[] png(long id) {
        int rgb = (int) ((id * 0x9E3779B1L) & 0xFFFFFF);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            raw.write(0);
            for (int x = 0; x < 16; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buf = new byte[2048];
        int n = deflater.deflate(buf);
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put((byte) 8).put((byte) 2).array(), 13);
        chunk(out, "IDAT", buf, n);
        chunk(out, "IEND", new byte[0], 0);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data, int len) {
        byte[] head = ByteBuffer.allocate(8).putInt(len).put(type.getBytes(StandardCharsets.US_ASCII)).array();
        CRC32 crc = new CRC32();
        crc.update(head, 4, 4);
        crc.update(data, 0, len);
        out.write(head, 0, 8);
        out.write(data, 0, len);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }

    /**
     * Made-up audio for one programme: 1 KB plus 8 bytes a second of its duration, the same bytes
     * every time for the same programme and kind ("mp3" starts with an ID3 tag, "aac" with ADTS sync).
     */
    static byte[] audio(String kind, String trackId, String name, int duration) {
        byte[] data = new byte[1024 + 8 * Math.max(0, duration)];
        new Random(md5Hex(kind + trackId + name + duration).hashCode()).nextBytes(data);
        byte[] head = kind.equals("aac") ? new byte[]{(byte) 0xFF, (byte) 0xF1} : new byte[]{'I', 'D', '3', 3, 0, 0};
        System.arraycopy(head, 0, data, 0, head.length);
        return data;
    }

    /** A small zip archive standing for the update's APK. */
    static byte[] apk(String version, String detail) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
                zip.write("Manifest-Version: 1.0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                zip.putNextEntry(new ZipEntry("assets/version.txt"));
                zip.write((version + "\n" + detail + "\n").getBytes(StandardCharsets.UTF_8));
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Parts of a multipart/form-data body by their name. */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String boundary = "--" + contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        int pos = all.indexOf(boundary);
        while (pos >= 0 && !all.startsWith("--", pos + boundary.length())) {
            int head = all.indexOf("\r\n\r\n", pos);
            int next = head < 0 ? -1 : all.indexOf("\r\n" + boundary, head);
            if (next < 0) {
                break;
            }
            Matcher m = PART_NAME.matcher(all.substring(pos, head));
            if (m.find()) {
                parts.put(m.group(1), all.substring(head + 4, next).getBytes(StandardCharsets.ISO_8859_1));
            }
            pos = next + 2;
        }
        return parts;
    }
}
