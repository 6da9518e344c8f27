package sgcc.nds.jdbc.driver;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.Arrays;

import sgcc.nds.jdbc.dbaccess.NdsDbAccess;
import sgcc.nds.jdbc.dbaccess.NdsMsg;

/**
 * Fills, sends and reads the messages of one connection, holding the connection's lock around
 * each request and its reply.
 *
 * The wire layout. Numbers are big-endian. A string is an int byte count (-1 = null) and then its
 * bytes in the server encoding; "bytes" is the same with raw content. Every message travels in a
 * packet (PacketNet) whose type is its command.
 * Request: command (2), length of the whole message (4), statement handle (4, 0 where there is
 * none), then the command's fields.
 * Reply: the same 10 bytes (handle filled in by execute), update count (8, at 10; -1 where a
 * result set came back), reserved (8), sqlcode (4, at 26; 0 = success), reserved (10), then the
 * fields. When sqlcode is not 0 the only field is the message string.
 *
 * cmd  request fields                                 reply fields
 * 1    login: user, password, database, appname,      database type (int), server encoding
 *      logLevel (int), errorLogInfo (int count,       (string)
 *      then strings)
 * 2    execute, with handle 0 for a new statement:    column count (int); each column: name,
 *      sql; parameter count (int); each parameter:    type name, native type code (int),
 *      JDBC type (int), value (bytes: its text in     precision, scale (ints), nullable (byte),
 *      the server encoding, byte[] raw, -1 = NULL)    schema, table, catalog
 * 4    fetch: most rows (int)                         row count (int); last (byte, 1 when no row
 *                                                     remains); each row, each column: value
 *                                                     (bytes, -1 = NULL)
 * 5    close statement                                -
 * 6    lob length: column (int, 0-based), row         length (int: characters of text, bytes of
 *      (long, 0-based)                                binary; -1 = NULL); that lob is read again
 *                                                     from its start
 * 7    lob chunk: column, row                         the next chunk (bytes), then a flag byte,
 *                                                     1 on the last chunk
 * 8    cost (NdsDriver): nothing                      cost (int at 40); exactly 44 bytes
 * 9    logout                                         -
 * 15   result-set attribute: attribute (int, 20 =     value (byte 0 or 1)
 *      auto-increment), column (int, 1-based)
 *
 * Values in a row: text in the server encoding for CHAR, VARCHAR, DECIMAL, NUMERIC, DATE
 * (yyyy-mm-dd), TIME (hh:mm:ss) and TIMESTAMP (yyyy-mm-dd hh:mm:ss[.f]); SMALLINT 2 bytes,
 * INTEGER 4, BIGINT 8, REAL 4 (float bits), DOUBLE 8 (double bits), BIT and TINYINT 1 byte, BINARY
 * and VARBINARY raw; the lobs (native 3 and 19) an empty value, their content through 6 and 7.
 */
public class NdsMsgFiller {
	private final NdsConnection connection;

	NdsMsgFiller(NdsConnection connection) {
		this.connection = connection;
	}

	/**
	 * Sends msg as command cmd and returns the reply positioned at its first field; a nonzero
	 * sqlcode is thrown as SQLException(message, null, sqlcode).
	 */
	private NdsMsg request(int cmd, int handle, NdsMsg msg) throws SQLException {
		NdsDbAccess dbAccess = connection.dbAccess;
		msg.setCmd(cmd);
		msg.setHandle(handle);
		// The lock spans the send and the reply, so other statements and the keepalive cannot slip
		// between them.
		dbAccess.lock.lock();
		try {
			// getBuffer writes the length field before the send; only getLength bytes of the array
			// go out.
			dbAccess.packet.sendMessage(cmd, msg.getBuffer(), 0, msg.getLength());
			// The header gives the reply's size, which sizes the buffer.
			byte[] buf = new byte[dbAccess.packet.readPacketHeader()];
			NdsMsg reply = new NdsMsg(buf, dbAccess.packet.readMessage(buf, 0, buf.length));
			if (reply.getSqlcode() != 0) {
				// The message is the only field of an error reply. The sqlcode becomes the vendor
				// code.
				throw new SQLException(reply.readString(connection.serverEncoding), null, reply.getSqlcode());
			}
			return reply;
		} catch (IOException e) {
			// SQL state 08006: the connection failed during a request. The finally block still
			// releases the lock.
			throw new SQLException("communication with the server failed: " + e.getMessage(), "08006", e);
		} finally {
			dbAccess.lock.unlock();
		}
	}

	void login(String user, String password, String database, String appname, int logLevel,
			String[] errorLogInfo) throws SQLException {
		// Still UTF-8 on a new connection, because the server's encoding arrives only in the
		// reply.
		String encoding = connection.serverEncoding;
		NdsMsg msg = new NdsMsg();
		msg.addString(user, encoding);
		msg.addString(password, encoding);
		msg.addString(database, encoding);
		msg.addString(appname, encoding);
		msg.addInt(logLevel);
		// A null list goes out as a count of 0.
		String[] info = errorLogInfo == null ? new String[0] : errorLogInfo;
		msg.addInt(info.length);
		for (String s : info) {
			msg.addString(s, encoding);
		}
		NdsMsg reply = request(1, 0, msg);
		connection.databse_type = reply.readInt();
		// Decoded with the encoding in use so far; everything after this uses the new one.
		connection.serverEncoding = reply.readString(encoding);
	}

	void logout() throws SQLException {
		request(9, 0, new NdsMsg());
	}

	/**
	 * Runs sql with its parameters on the statement's handle and keeps the handle and the update
	 * count there; returns the columns of the result set, or null where none came back.
	 */
	NdsField[] execute(NdsStatement stmt, String sql, Object[] values, int[] types) throws SQLException {
		String encoding = connection.serverEncoding;
		NdsMsg msg = new NdsMsg();
		msg.addString(sql, encoding);
		// types must be at least as long as values.
		msg.addInt(values.length);
		for (int i = 0; i < values.length; i++) {
			msg.addInt(types[i]);
			msg.addBytes(toBytes(values[i], encoding));
		}
		NdsMsg reply = request(2, stmt.handle, msg);
		// Handle 0 opens a new statement. The returned handle serves fetch, lob reads and close.
		stmt.handle = reply.getHandle();
		stmt.updateCount = reply.getUpdateCount();
		NdsField[] fields = new NdsField[reply.readInt()];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = new NdsField(reply.readString(encoding), reply.readString(encoding),
					reply.readInt(), reply.readInt(), reply.readInt(), reply.readByte() == 1,
					reply.readString(encoding), reply.readString(encoding), reply.readString(encoding));
		}
		// Any count other than -1 means no result set, so the columns just read are dropped.
		return stmt.updateCount == -1 ? fields : null;
	}

	/**
	 * A parameter's value on the wire: byte[] and a Blob's content raw, anything else as its text.
	 */
	private static byte[] toBytes(Object x, String encoding) throws SQLException {
		// null stays null and is sent as length -1; byte[] goes raw.
		if (x == null || x instanceof byte[]) {
			return (byte[]) x;
		}
		if (x instanceof Blob) {
			return ((Blob) x).getBytes(1, (int) ((Blob) x).length());
		}
		// Anything else is sent as its toString text: a java.sql.Date gives yyyy-mm-dd and a
		// Timestamp gives yyyy-mm-dd hh:mm:ss.f, as the layout expects.
		String text = x.toString();
		if (x instanceof Clob) {
			text = ((Clob) x).getSubString(1, (int) ((Clob) x).length());
		} else if (x instanceof Reader) {
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[4096];
			try {
				for (int n; (n = ((Reader) x).read(buf)) != -1;) {
					sb.append(buf, 0, n);
				}
			} catch (IOException e) {
				throw new SQLException("can not read the parameter: " + e.getMessage(), e);
			}
			text = sb.toString();
		}
		return text.getBytes(Charset.forName(encoding));
	}

	/**
	 * Fetches up to rows rows of columns values each into cache, as its next batch.
	 */
	void fetch(int handle, int rows, int columns, NdsResultSetCache cache) throws SQLException {
		NdsMsg msg = new NdsMsg();
		msg.addInt(rows);
		NdsMsg reply = request(4, handle, msg);
		// The server may send fewer rows than asked; each row holds columns values.
		byte[][][] batch = new byte[reply.readInt()][columns][];
		// Read before the rows, since it precedes them in the reply.
		boolean last = reply.readByte() == 1;
		for (byte[][] row : batch) {
			for (int j = 0; j < columns; j++) {
				row[j] = reply.readBytes();
			}
		}
		cache.setBatch(batch, last);
	}

	void closeStatement(int handle) throws SQLException {
		request(5, handle, new NdsMsg());
	}

	/**
	 * The length of a lob, -1 for NULL; the next blobGetBytes starts again at the lob's start.
	 */
	int blobGetLen(int handle, int column, long row) throws SQLException {
		// Also rewinds the server's read of this lob to its start.
		return request(6, handle, lobMsg(column, row)).readInt();
	}

	/**
	 * The lob's next chunk followed by its flag byte (1 on the last chunk), or null where nothing
	 * more comes.
	 */
	byte[] blobGetBytes(int handle, int column, long row) throws SQLException {
		NdsMsg reply = request(7, handle, lobMsg(column, row));
		byte[] chunk = reply.readBytes();
		if (chunk == null) {
			return null;
		}
		// A chunk of n bytes comes back as n+1 bytes, with the flag last.
		byte[] result = Arrays.copyOf(chunk, chunk.length + 1);
		result[chunk.length] = reply.readByte();
		return result;
	}

	private static NdsMsg lobMsg(int column, long row) {
		NdsMsg msg = new NdsMsg();
		msg.addInt(column);
		msg.addLong(row);
		return msg;
	}

	/**
	 * cmd comes from the caller. With 15 and attribute 20, this asks whether a 1-based column
	 * auto-increments.
	 */
	boolean getRsBooleanAttr(int handle, int cmd, int attribute, int column) throws SQLException {
		NdsMsg msg = new NdsMsg();
		msg.addInt(attribute);
		msg.addInt(column);
		return request(cmd, handle, msg).readByte() == 1;
	}
}
