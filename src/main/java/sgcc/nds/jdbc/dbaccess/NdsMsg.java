package sgcc.nds.jdbc.dbaccess;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * One message: built field by field for sending, or read field by field from a reply. The layout
 * is written down in sgcc.nds.jdbc.driver.NdsMsgFiller.
 */
public class NdsMsg {
	private ByteBuffer buffer;

	/**
	 * A message to send, with room for its 10-byte header.
	 */
	public NdsMsg() {
		// Starts at 256 bytes; room() grows it as fields are added.
		buffer = ByteBuffer.allocate(256);
		// Fields start after command (2), length (4) and handle (4).
		buffer.position(10);
	}

	/**
	 * A reply of length bytes; reading starts at its first field, after the 40-byte header.
	 */
	public NdsMsg(byte[] data, int length) {
		buffer = ByteBuffer.wrap(data, 0, length);
		// The 40 bytes are those 10, then update count (8), reserved (8), sqlcode (4) and reserved
		// (10).
		buffer.position(40);
	}

	public void setCmd(int cmd) {
		buffer.putShort(0, (short) cmd);
	}

	public void setHandle(int handle) {
		buffer.putInt(6, handle);
	}

	/**
	 * Sets the length field and the number of bytes that are sent.
	 */
	public void setLength(int length) {
		buffer.position(length);
		buffer.putInt(2, length);
	}

	public int getLength() {
		return buffer.position();
	}

	public byte[] getBuffer() {
		// The length field takes the position. Send only getLength bytes of the returned array.
		buffer.putInt(2, buffer.position());
		return buffer.array();
	}

	public void addInt(int value) {
		room(4).putInt(value);
	}

	public void addLong(long value) {
		room(8).putLong(value);
	}

	/**
	 * An int byte count, -1 for null, and then the bytes.
	 */
	public void addBytes(byte[] value) {
		if (value == null) {
			addInt(-1);
			return;
		}
		addInt(value.length);
		room(value.length).put(value);
	}

	public void addString(String value, String encoding) {
		addBytes(value == null ? null : value.getBytes(Charset.forName(encoding)));
	}

	private ByteBuffer room(int n) {
		if (buffer.remaining() < n) {
			// At capacity 256 and position 250, adding 8 bytes grows it to 512; a 1000-byte field
			// grows it to 1250.
			ByteBuffer larger = ByteBuffer.allocate(Math.max(buffer.capacity() * 2, buffer.position() + n));
			// flip limits the copy to the bytes written so far.
			buffer.flip();
			buffer = larger.put(buffer);
		}
		return buffer;
	}

	public int getHandle() {
		return buffer.getInt(6);
	}

	public long getUpdateCount() {
		return buffer.getLong(10);
	}

	public int getSqlcode() {
		return buffer.getInt(26);
	}

	public int readInt() {
		return buffer.getInt();
	}

	public byte readByte() {
		return buffer.get();
	}

	public byte[] readBytes() {
		int length = buffer.getInt();
		if (length < 0) {
			return null;
		}
		byte[] value = new byte[length];
		buffer.get(value);
		return value;
	}

	public String readString(String encoding) {
		byte[] value = readBytes();
		return value == null ? null : new String(value, Charset.forName(encoding));
	}
}
