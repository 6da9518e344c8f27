/*
 * Exposes one character large object of a result row as a JDBC Clob, reading its bytes from the
 * server through the owning statement or, after setString, from an in-memory string. getBytes is
 * the single source of data: it encodes that string, or returns bytes the statement's result-set
 * cache holds for the column, or pulls chunks from the server and stores the result in that cache.
 * length, getSubString and getAsciiStream decode the bytes as UTF-16LE when the connection's
 * databse_type is 1 and as UTF-8 otherwise. A null lob gives -1 from length and null from
 * getSubString and the stream getters.
 */
package sgcc.nds.jdbc.driver;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.Arrays;

import sgcc.nds.util.common.Convertion;

public class NdsClob implements Clob {
	NdsStatement statement;
	int colid;
	long rowid;
	NdsConnection connection;
	/**
	 * Text stored by setString; while it is non-null, length, getSubString and getBytes use it
	 * instead of asking the server.
	 */
	String sqlBuf = null;

	/**
	 * colid and rowid name the lob cell that getBytes asks the server for; stmt must not be null
	 * because its connection is read here.
	 */
	public NdsClob(NdsStatement stmt, int columnIndex, long rowIndex)
			throws SQLException {
		statement = stmt;
		colid = columnIndex;
		rowid = rowIndex;
		connection = statement.connection;
	}

	@Override
	public long length() throws SQLException {
		if (sqlBuf != null) {
			return sqlBuf.length();
		}
		byte[] lobBytesBuf = null;
		long result = 0;
		if (statement == null) {
			result = 0;
		}
		lobBytesBuf = getBytes();
		if (lobBytesBuf != null) {
			String valueString;
			if (statement.connection.databse_type == 1) {
				valueString = Convertion.getString(lobBytesBuf, 0,
						lobBytesBuf.length, "UTF-16LE");
			} else {
				valueString = Convertion.getString(lobBytesBuf, 0,
						lobBytesBuf.length, "UTF-8");
			}
			result = valueString.length();
		} else {
			result = -1;
		}
		connection.log(statement.connection + "." + statement + this
				+ ".length():" + result);
		return result;
	}

	private byte[] getBytes() throws SQLException {
		if (sqlBuf != null) {
			return Convertion.getBytes(sqlBuf, 0, sqlBuf.length(),
					statement.connection.databse_type == 1 ? "UTF-16LE" : "UTF-8");
		}
		connection.log(statement.connection + "." + statement + ".getBytes()");
		if (statement != null) {
			NdsResultSetCache rsCache = statement.rsCache;
			if (rsCache != null) {
				// The cached bytes are returned only when hasLobInCache reports the column;
				// otherwise the lob is read from the server.
				byte[] lobBytesBuf = rsCache.getLobBytes((short) colid);
				if (rsCache.hasLobInCache((short) colid))
					return lobBytesBuf;
			}
		}
		int length = statement.msgFiller.blobGetLen(statement.handle, colid,
				rowid);
		// -1 marks a null lob
		if (length == -1) {
			if (statement != null) {
				NdsResultSetCache rsCache = statement.rsCache;
				if (rsCache != null) {
					rsCache.setLobBytes((short) colid, null);
				}
			}
			return null;
		}
		// The first buffer is three times the length the server reports, capped at 60817408 bytes,
		// e.g. a reported 1000 gives 3000; the loop grows it when the chunks need more.
		length *= 3;
		if (length > 60817408)
			length = 60817408;
		byte[] tmpBuf = null;
		byte[] buf = new byte[length];
		byte[] buf2 = null;
		int bytesGet = 0;
		// each chunk ends with a flag byte; 1 marks the last chunk
		while ((tmpBuf = statement.msgFiller.blobGetBytes(statement.handle,
				colid, rowid)) != null) {
			// The trailing flag byte of each chunk is not copied, so only tmpBuf.length - 1 bytes
			// are added; a buffer that is too small for them grows.
			if (bytesGet + tmpBuf.length - 1 > buf.length)
				buf = Arrays.copyOf(buf, Math.max(buf.length * 2, bytesGet + tmpBuf.length - 1));
			System.arraycopy(tmpBuf, 0, buf, bytesGet, tmpBuf.length - 1);
			bytesGet += tmpBuf.length - 1;
			if (tmpBuf[tmpBuf.length - 1] == 1) {
				// Trims the result to exactly the bytesGet bytes received; if the chunks stop
				// before a flag of 1, buf2 stays null, and null is cached and returned.
				buf2 = new byte[bytesGet];
				for (int i = 0; i < bytesGet; i++) {
					buf2[i] = buf[i];
				}
				break;
			}
		}
		if (statement != null) {
			NdsResultSetCache rsCache = statement.rsCache;
			if (rsCache != null) {
				rsCache.setLobBytes((short) colid, buf2);
			}
		}
		return buf2;
	}

	@Override
	public String getSubString(long pos, int length) throws SQLException {
		if (sqlBuf != null) {
			// pos is 1-based and the end is clipped to the text, e.g. "hello" with pos 2 and
			// length 10 gives substring(1, 5), "ello".
			return sqlBuf.substring((int) pos - 1,
					Math.min((int) pos - 1 + length, sqlBuf.length()));
		}
		connection.log(statement.connection + "." + statement + this
				+ ".getSubString(" + pos + "," + length + ")");
		if (length <= 0)
			return new String();
		byte[] buf = getBytes();
		// A null lob gives null.
		if (buf == null)
			return null;
		String s;
		if (statement.connection.databse_type == 1) {
			s = Convertion.getString(buf, 0, buf.length, "UTF-16LE");
		} else {
			s = Convertion.getString(buf, 0, buf.length, "UTF-8");
		}
		// A length past what is left after pos returns the rest from pos.
		if (length > s.length() - (pos - 1)) {
			return s.substring((int) (pos - 1), s.length());
		}

		// E.g. "abcdef" with pos 2 and length 3 gives substring(1, 4), "bcd".
		return s.substring((int) (pos - 1), (int) (pos + length - 1));
	}

	@Override
	public Reader getCharacterStream() throws SQLException {
		connection.log(statement.connection + "." + statement
				+ ".getCharacterStream()");
		// The bytes are fetched here only to return null for a null lob; the reader gets this clob
		// and the connection's serverEncoding.
		byte[] buf = getBytes();
		if (buf == null)
			return null;

		return new NdsClobReader(this, statement.connection.serverEncoding);
	}

	@Override
	public InputStream getAsciiStream() throws SQLException {
		connection.log(statement.connection + "." + statement
				+ ".getAsciiStream()");
		byte[] data = getBytes();
		if (data == null)
			return null;
		String s = null;
		try {
			if (statement.connection.databse_type == 1) {
				s = new String(data, "UTF-16LE");
			} else {
				s = new String(data, "UTF-8");
			}

		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		}
		// The decoded text is re-encoded with the platform default charset for the returned
		// stream.
		byte[] d = s.getBytes();

		return new ByteArrayInputStream(d);
	}

	@Override
	public long position(String searchstr, long start) throws SQLException {
		connection.log(statement.connection + "." + statement + ".position("
				+ searchstr + "," + start + "):" + 0);
		return 0;
	}

	@Override
	public long position(Clob searchstr, long start) throws SQLException {
		connection.log(statement.connection + "." + statement + ".position("
				+ searchstr + "," + start + "):" + 0);
		return 0;
	}

	@Override
	public int setString(long pos, String str) throws SQLException {
		// Replaces the whole text with str whatever pos is and returns its length; later reads use
		// this text.
		sqlBuf = str;
		return str.length();
	}

	@Override
	public int setString(long pos, String str, int offset, int len)
			throws SQLException {
		connection.log(statement.connection + "." + statement
				+ ".setString(" + pos + "," + str + "," + offset + "," + len
				+ ")");
		return 0;
	}

	@Override
	public OutputStream setAsciiStream(long pos) throws SQLException {
		connection.log(statement.connection + "." + statement
				+ ".setAsciiStream(" + pos + ")");
		return null;
	}

	@Override
	public Writer setCharacterStream(long pos) throws SQLException {
		connection.log(statement.connection + "." + statement
				+ ".setCharacterStream(" + pos + ")");
		return null;
	}

	@Override
	public void truncate(long len) throws SQLException {
		connection.log(statement.connection + "." + statement
				+ ".truncate(" + len + ")");
	}

	protected int getLobLen() {
		connection.log(statement.connection + "." + statement
				+ ".getLobLen()");
		return 1;
	}

	@Override
	public void free() throws SQLException {
	}

	@Override
	public Reader getCharacterStream(long pos, long length) throws SQLException {
		return null;
	}
}
