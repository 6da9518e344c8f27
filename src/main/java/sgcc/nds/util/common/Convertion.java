package sgcc.nds.util.common;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Conversions between raw bytes and Java values; numbers are big-endian, as the server sends them.
 */
public class Convertion {
	public static int getInt(byte[] b, int offset) {
		// Reads the 4 bytes that start at offset. For example, {0,0,1,2} gives 258.
		return ByteBuffer.wrap(b, offset, 4).getInt();
	}

	/**
	 * Decodes len bytes from offset as UTF-8.
	 */
	public static String getString(byte[] b, int offset, int len) {
		return new String(b, offset, len, StandardCharsets.UTF_8);
	}

	public static String getString(byte[] b, int offset, int len, String encoding) {
		return new String(b, offset, len, Charset.forName(encoding));
	}

	/**
	 * Encodes the len characters of s that start at offset.
	 */
	public static byte[] getBytes(String s, int offset, int len, String encoding) {
		// offset and len count characters, not bytes. The number of bytes returned depends on the
		// encoding.
		return s.substring(offset, offset + len).getBytes(Charset.forName(encoding));
	}

	public static String bytesToHexString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte v : b) {
			// v & 0xff is an int from 0 to 255, so each byte gives exactly two hex digits.
			sb.append(String.format("%02x", v & 0xff));
		}
		return sb.toString();
	}

	public static short twoByteToShort(byte[] b) {
		// Reads only the first bytes of b and ignores any extra. An array shorter than the value
		// throws BufferUnderflowException.
		return ByteBuffer.wrap(b).getShort();
	}

	public static int fourByteToInt(byte[] b) {
		return ByteBuffer.wrap(b).getInt();
	}

	public static long eightByteToLong(byte[] b) {
		return ByteBuffer.wrap(b).getLong();
	}
}
