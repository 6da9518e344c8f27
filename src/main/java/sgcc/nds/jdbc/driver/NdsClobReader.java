package sgcc.nds.jdbc.driver;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * Reads the text of an NdsClob through the clob itself, carried in the given encoding.
 */
public class NdsClobReader extends Reader {
	private final Reader in;

	/**
	 * Bytes are encoded and decoded in the same encoding, so the clob's text comes back unchanged.
	 */
	public NdsClobReader(NdsClob clob, String encoding) {
		in = new InputStreamReader(new NdsInputStream(clob, encoding), Charset.forName(encoding));
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		return in.read(cbuf, off, len);
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
