/*
 * Keeps the three header fields and moves them to and from a stream in the layout given below. A
 * sender fills the fields with the setters before sendHeader; readHeader overwrites all three from
 * the wire.
 */
package sgcc.nds.util.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * The 10-byte header in front of every packet: type (2), length with the header included (4),
 * option (4), big-endian.
 */
public class PacketHeader {
	private int packetType;
	private int packetLength;
	private int packetOption;

	public void setPacketType(int packetType) {
		this.packetType = packetType;
	}

	public void setPacketLength(int packetLength) {
		this.packetLength = packetLength;
	}

	public void setPacketOption(int packetOption) {
		this.packetOption = packetOption;
	}

	public int getPacketLength() {
		return packetLength;
	}

	public void sendHeader(OutputStream out) throws IOException {
		// ByteBuffer's default order is big-endian, and the short cast keeps only the low 16 bits
		// of packetType.
		out.write(ByteBuffer.allocate(10).putShort((short) packetType).putInt(packetLength)
				.putInt(packetOption).array());
	}

	public void readHeader(InputStream in) throws IOException {
		byte[] b = new byte[10];
		PacketNet.readFully(in, b, 0, 10);
		ByteBuffer buffer = ByteBuffer.wrap(b);
		// getShort is signed, so a type above 32767 on the wire reads back negative.
		packetType = buffer.getShort();
		packetLength = buffer.getInt();
		packetOption = buffer.getInt();
	}
}
