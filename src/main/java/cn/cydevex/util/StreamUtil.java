/*
 * Reads whole streams as text and frames JSON objects on data streams. Each readString overload
 * wraps the stream in a BufferedReader with its charset choice, reads it through readAll and
 * closes the stream. writeJson and readJson use an int length followed by UTF-8 bytes.
 * writeJsonWithData and readJsonWithData add a raw byte payload after the JSON, which is read with
 * readFully into a caller-supplied buffer.
 */
package cn.cydevex.util;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamUtil {
	/**
	 * Upper bound on JSON bytes in readJson, and on the total minus the buffer size in
	 * readJsonWithData.
	 */
	private final static int MAX_OBJECT_LENGTH = 64 * 1024;

	public static String readString(InputStream is) throws IOException {
		if (is == null)
			return null;

		BufferedReader reader = new BufferedReader(
				new InputStreamReader(is));
		try {
			return readAll(reader);		
		} finally {
			is.close();
		}
	}
	
	public static String readString(InputStream is, String charsetName) throws IOException {
		if (is == null)
			return null;

		BufferedReader reader = new BufferedReader(
				new InputStreamReader(is, charsetName));
		try {
			return readAll(reader);		
		} finally {
			is.close();
		}
	}
	
	public static String readString(InputStream is, CharsetDecoder dec) throws IOException {
		if (is == null)
			return null;

		BufferedReader reader = new BufferedReader(
				new InputStreamReader(is, dec));
		try {
			return readAll(reader);		
		} finally {
			is.close();
		}
	}
	
	public static String readString(InputStream is, Charset cs) throws IOException {
		if (is == null)
			return null;

		BufferedReader reader = new BufferedReader(
				new InputStreamReader(is, cs));
		try {
			return readAll(reader);		
		} finally {
			is.close();
		}
	}
	
	public static String readAll(BufferedReader reader) throws IOException {
		if (reader == null)
			return null;

		StringBuilder sb = new StringBuilder();

		String line;
		while ((line = reader.readLine()) != null) {
			// readLine strips line terminators, so each line, including an unterminated last one,
			// ends with a single "\n", and CRLF input comes out LF-terminated.
			sb.append(line).append("\n");
		}

		return sb.toString();
	}

	public static void skipFully(InputStream is, int n) throws IOException {
		int skipped = 0;
		int left = n;
		while (skipped < n) {
			int current = (int) is.skip(left);
			// skip gives 0, not -1, at the end of the stream.
			if (current <= 0)
				throw new IOException("reach stream end");
			
			skipped += current;
			left -= current;
		}
	}
	
	public static void readFully(InputStream is, byte[] buf, int n) throws IOException {
		int read = 0;
		int left = n;
		while (read < n) {
			// read may return fewer bytes than asked, so the loop continues at the next offset
			// until n bytes fill buf from index 0.
			int current = is.read(buf, read, left);
			if (-1 == current)
				throw new IOException("reach stream end");

			read += current;
			left -= current;
		}
	}
	
	public static void writeJson(DataOutputStream out, JSONObject jo) throws IOException {
		String s = jo.toString();
		Logger.verbose(s);
		byte[] binary = s.getBytes("UTF-8");
		// Frame layout: a big-endian 4-byte byte count, then the UTF-8 JSON.
		out.writeInt(binary.length);
		out.write(binary);
	}
	
	public static JSONObject readJson(DataInputStream in) throws IOException, JSONException {
		int len = in.readInt();
		// A negative length or one over 64 KiB is rejected before the buffer is allocated.
		if (len < 0 || len > MAX_OBJECT_LENGTH)
			throw new IOException("invalid object len: " + len);

		byte[] buf = new byte[len];
		readFully(in, buf, len);
		String s = new String(buf, "UTF-8");
		Logger.verbose(s);
		return new JSONObject(s);
	}
	
	public static void writeJsonWithData(DataOutputStream out, JSONObject jo, byte data[], int len) 
			throws IOException {
		String s = jo.toString();
		Logger.verbose(s);
		byte[] binary = s.getBytes("UTF-8");
		// Frame layout: total length of JSON plus data, JSON length, the JSON, then len data
		// bytes; 10 JSON bytes and 100 data bytes write 110, 10, then 110 bytes.
		out.writeInt(binary.length + len);
		out.writeInt(binary.length);
		out.write(binary);
		if (len != 0)
			out.write(data, 0, len);
	}
	
	public static class ObjectWithData {
		public JSONObject object;
		public int dataLength;
	}
	
	public static ObjectWithData readJsonWithData(DataInputStream in, byte[] buf)
			throws IOException, JSONException {
		int totalLen = in.readInt();
		Logger.verbose("total_len: " + totalLen);
		if (totalLen <= 0 || totalLen > MAX_OBJECT_LENGTH + buf.length)
			throw new IOException("invalid total_len: " + totalLen);

		int jsonLen = in.readInt();
		Logger.verbose("object_len: " + jsonLen);
		if (jsonLen <= 0 || jsonLen > totalLen)
			throw new IOException("invalid object_len: " + jsonLen);

		byte[] jsonBuf = new byte[jsonLen];
		readFully(in, jsonBuf, jsonLen);
		String s = new String(jsonBuf, "UTF-8");
		Logger.verbose(s);
		
		ObjectWithData ret = new ObjectWithData();
		ret.object = new JSONObject(s);
		// The payload length is what remains of the total, so 110 - 10 = 100 bytes, read into buf
		// from index 0.
		ret.dataLength = totalLen - jsonLen;
		if (ret.dataLength > buf.length)
			throw new IOException("invalid data_len: " + ret.dataLength);
		
		if (ret.dataLength != 0)
			readFully(in, buf, ret.dataLength);
		
		return ret;
	}
}
