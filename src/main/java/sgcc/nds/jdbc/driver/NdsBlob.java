package sgcc.nds.jdbc.driver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Blob over one column of one row of a statement's result, read from the server in chunks (lob
 * commands 6 and 7) and kept in the result-set cache; bytes set by setBytes are kept in sqlBuf and
 * then served in place of the server copy.
 */
public class NdsBlob implements Blob {
	NdsStatement statement;
	int colid;
	long rowid;
	NdsConnection connection;
	/**
	 * Set by setBytes. Once it is non-null, it is returned in place of the server's lob.
	 */
	byte[] sqlBuf = null;

	public NdsBlob(NdsStatement stmt, int columnIndex, long rowIndex) {
		statement = stmt;
		colid = columnIndex;
		rowid = rowIndex;
		connection = statement.connection;
	}

	@Override
	public long length() throws SQLException {
		byte[] bytes = getBytes();
		// A NULL lob reports -1.
		long result = bytes == null ? -1 : bytes.length;
		connection.log(statement.connection + "." + statement + this + ".length():" + result);
		return result;
	}

	/**
	 * The whole lob, from the cache when it holds this column, null for a NULL lob.
	 */
	private byte[] getBytes() throws SQLException {
		if (sqlBuf != null) {
			return sqlBuf;
		}
		connection.log(statement.connection + "." + statement + ".getBytes()");
		NdsResultSetCache rsCache = statement.rsCache;
		// Looked up by column alone; rowid plays no part in the lookup.
		if (rsCache.hasLobInCache((short) colid)) {
			return rsCache.getLobBytes((short) colid);
		}
		byte[] bytes = null;
		// Asking for the length also rewinds the server's read of this lob, so the chunks below
		// start at its first byte.
		if (statement.msgFiller.blobGetLen(statement.handle, colid, rowid) != -1) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] chunk;
			// each chunk ends with a flag byte; 1 marks the last chunk
			while ((chunk = statement.msgFiller.blobGetBytes(statement.handle, colid, rowid)) != null) {
				// The last byte of each chunk is the flag that blobGetBytes appends.
				out.write(chunk, 0, chunk.length - 1);
				if (chunk[chunk.length - 1] == 1) {
					break;
				}
			}
			bytes = out.toByteArray();
		}
		// Cached even when null.
		rsCache.setLobBytes((short) colid, bytes);
		return bytes;
	}

	/**
	 * pos is 1-based; a length past the end gives the rest from pos, and a NULL lob null.
	 */
	@Override
	public byte[] getBytes(long pos, int length) throws SQLException {
		byte[] bytes = getBytes();
		// With 10 bytes, pos 3 and length 20 copy indices 2 to 10, which is the last 8 bytes.
		return bytes == null ? null : Arrays.copyOfRange(bytes, (int) pos - 1, Math.min(bytes.length, (int) pos - 1 + length));
	}

	@Override
	public InputStream getBinaryStream() throws SQLException {
		// The lob is read once here to tell NULL apart. The stream then reads it again through
		// this blob.
		return getBytes() == null ? null : new NdsInputStream(this, connection.serverEncoding);
	}

	public long position(byte[] pattern, long start) throws SQLException { connection.log(statement.connection + "." + statement + ".position(" + pattern + "," + start + "):" + 0); return 0; }
	public long position(Blob pattern, long start) throws SQLException { connection.log(statement.connection + "." + statement + ".position(" + pattern + "," + start + "):" + 0); return 0; }
	/**
	 * Replaces the whole content; pos is not used.
	 */
	public int setBytes(long pos, byte[] bytes) throws SQLException { sqlBuf = bytes; return 0; }
	public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException { connection.log(statement.connection + "." + statement + ".setBytes(" + pos + "," + bytes + "," + offset + "," + len + ")"); return 0; }
	public OutputStream setBinaryStream(long pos) throws SQLException { connection.log(statement.connection + "." + statement + ".setBinaryStream(" + pos + ")"); return null; }
	public void truncate(long len) throws SQLException { connection.log(statement.connection + "." + statement + ".truncate(" + len + ")"); }
	public void free() throws SQLException { }
	public InputStream getBinaryStream(long pos, long length) throws SQLException { return null; }
}
