/*
 * Turns a whole lob into a byte stream on the first read. A Blob gives its bytes, and a Clob gives
 * its text encoded in the given encoding. Every later read is served from that in-memory copy, so
 * the lob is fetched once per stream. NdsClobReader decodes the clob bytes back into characters
 * with the same encoding.
 */
package sgcc.nds.jdbc.driver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

import sgcc.nds.util.common.Convertion;

/**
 * The bytes of a Blob, or the text of a Clob in the given encoding, read through the lob on the
 * first read.
 */
public class NdsInputStream extends InputStream {
	private Blob blob;
	private Clob clob;
	/**
	 * Used only for Clob text; a Blob's bytes pass through unchanged.
	 */
	private final String encoding;
	private InputStream in;

	public NdsInputStream(Blob blob, String encoding) {
		this.blob = blob;
		this.encoding = encoding;
	}

	public NdsInputStream(Clob clob, String encoding) {
		this.clob = clob;
		this.encoding = encoding;
	}

	/**
	 * Each constructor sets exactly one of blob and clob, and blob is checked first.
	 */
	private InputStream in() throws IOException {
		if (in == null) {
			try {
				if (blob != null) {
					in = new ByteArrayInputStream(blob.getBytes(1, (int) blob.length()));
				} else {
					// Positions are 1-based, so this asks for the whole text from its first
					// character.
					String text = clob.getSubString(1, (int) clob.length());
					in = new ByteArrayInputStream(Convertion.getBytes(text, 0, text.length(), encoding));
				}
			} catch (SQLException e) {
				// read may throw only IOException, so a failed lob fetch is wrapped and keeps the
				// SQLException as its cause.
				throw new IOException(e.getMessage(), e);
			}
		}
		return in;
	}

	@Override
	public int read() throws IOException {
		return in().read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return in().read(b, off, len);
	}
}
