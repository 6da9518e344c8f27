/*
 * A stand-in for the NDS server, which can't be had here: not the real server, but a plain one
 * that speaks the driver's protocol (laid out at the top of sgcc.nds.jdbc.driver.NdsMsgFiller) and
 * hands every SQL statement to an in-memory H2 database, so every answer is computed from what the
 * client sends. One thread per client.
 *
 * Start: mvn exec:java@server [-Dexec.args="port [server.p12 send_encrypt recv_decrypt]"]
 * The port is 18600 unless one is given. With a PKCS#12 store (empty password) the server takes
 * the handshake of encrypted traffic; send_encrypt and recv_decrypt say, as the URL does, which
 * directions are encrypted.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class NdsServer {
	/** the most bytes of a lob that one chunk (command 7) carries */
	public static final int LOB_CHUNK = 1000;

	private final ServerSocket serverSocket;
	private final PrivateKey key;
	private final boolean send_encrypt;
	private final boolean recv_decrypt;
	/** sessions logged in now: the cost that command 8 answers */
	public final AtomicInteger sessions = new AtomicInteger();
	/** keepalive packets received */
	public final AtomicInteger keepalives = new AtomicInteger();

	public NdsServer(int port, String p12, boolean send_encrypt, boolean recv_decrypt) throws Exception {
		key = p12 == null ? null : readKey(p12);
		this.send_encrypt = send_encrypt;
		this.recv_decrypt = recv_decrypt;
		serverSocket = new ServerSocket(port);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18600;
		NdsServer server = args.length > 3
				? new NdsServer(port, args[1], Boolean.parseBoolean(args[2]), Boolean.parseBoolean(args[3]))
				: new NdsServer(port, null, false, false);
		System.out.println("NDS stand-in server listening on port " + server.getPort());
		server.run();
	}

	/**
	 * A server on a free port, served by a daemon thread.
	 */
	public static NdsServer start(String p12, boolean send_encrypt, boolean recv_decrypt) throws Exception {
		NdsServer server = new NdsServer(0, p12, send_encrypt, recv_decrypt);
		Thread thread = new Thread(server::run);
		thread.setDaemon(true);
		thread.start();
		return server;
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void close() throws IOException {
		serverSocket.close();
	}

	private void run() {
		try {
			while (true) {
				Socket socket = serverSocket.accept();
				Thread thread = new Thread(new Session(socket));
				thread.setDaemon(true);
				thread.start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	private static PrivateKey readKey(String p12) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(p12)) {
			store.load(in, new char[0]);
		}
		for (String alias : Collections.list(store.aliases())) {
			if (store.isKeyEntry(alias)) {
				return (PrivateKey) store.getKey(alias, new char[0]);
			}
		}
		throw new IOException("no private key in " + p12);
	}

	/**
	 * AES/CBC/PKCS5Padding with a 32-byte key: the AES-128 key and then the IV.
	 */
	static byte[] aes(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(key, 16, 16));
		return aes.doFinal(data);
	}

	/**
	 * One executed query: its rows in memory, addressed by number. A row holds each value as it
	 * goes on the wire, but a lob's content (String or byte[]) in place of its empty value.
	 */
	static class Result {
		final List<Object[]> rows = new ArrayList<>();
		int[] natives;
		boolean[] autoIncrement;
		/** the next row that command 4 sends */
		int next = 0;
		/** where command 7 goes on in the lob that command 6 named; -1 once its last chunk went */
		int lobOffset = -1;
	}

	class Session implements Runnable {
		private final Socket socket;
		private OutputStream out;
		private Connection h2;
		private final Map<Integer, Result> results = new HashMap<>();
		private int lastHandle = 0;
		/** the client's key and IV, and the server's own, from the handshake */
		private byte[] recvKey;
		private byte[] sendKey;

		Session(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			try (Socket s = socket) {
				DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				out = new BufferedOutputStream(s.getOutputStream());
				while (true) {
					int type = in.readShort();
					byte[] body = new byte[in.readInt() - 10];
					in.readInt();
					in.readFully(body);
					if (type == 100) {
						keepalives.incrementAndGet();
					} else if (type == 3) {
						handshake(body);
					} else if (!serve(send_encrypt ? aes(Cipher.DECRYPT_MODE, recvKey, body) : body)) {
						break;
					}
				}
			} catch (EOFException e) {
				// the client went away
			} catch (Exception e) {
				System.err.println("stand-in: session ended: " + e);
			} finally {
				logout();
			}
		}

		private void handshake(byte[] body) throws Exception {
			ByteBuffer b = ByteBuffer.wrap(body);
			byte[] der = new byte[b.getInt()];
			b.get(der);
			Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
			Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
			rsa.init(Cipher.DECRYPT_MODE, key);
			recvKey = rsa.doFinal(body, b.position(), b.remaining());
			sendKey = new byte[32];
			new SecureRandom().nextBytes(sendKey);
			rsa.init(Cipher.ENCRYPT_MODE, cert.getPublicKey());
			send(3, rsa.doFinal(sendKey));
		}

		private void send(int type, byte[] body) throws IOException {
			out.write(ByteBuffer.allocate(10).putShort((short) type).putInt(10 + body.length).putInt(0).array());
			out.write(body);
			out.flush();
		}

		/**
		 * Answers one message; false after logout.
		 */
		private boolean serve(byte[] body) throws Exception {
			ByteBuffer msg = ByteBuffer.wrap(body);
			int cmd = msg.getShort(0);
			int handle = msg.getInt(6);
			msg.position(10);
			ByteArrayOutputStream fields = new ByteArrayOutputStream();
			DataOutputStream reply = new DataOutputStream(fields);
			long updateCount = 0;
			int sqlcode = 0;
			try {
				switch (cmd) {
				case 1:
					login(msg, reply);
					break;
				case 2:
					if (handle == 0) {
						handle = ++lastHandle;
					}
					updateCount = execute(handle, msg, reply);
					break;
				case 4:
					fetch(result(handle), msg.getInt(), reply);
					break;
				case 5:
					results.remove(handle);
					break;
				case 6:
					lobLength(result(handle), msg, reply);
					break;
				case 7:
					lobChunk(result(handle), msg, reply);
					break;
				case 8:
					reply.writeInt(sessions.get());
					break;
				case 9:
					logout();
					break;
				case 15:
					int attribute = msg.getInt();
					reply.writeByte(attribute == 20 && result(handle).autoIncrement[msg.getInt() - 1] ? 1 : 0);
					break;
				default:
					throw new SQLException("unknown command " + cmd);
				}
			} catch (Exception e) {
				sqlcode = e instanceof SQLException && ((SQLException) e).getErrorCode() != 0
						? ((SQLException) e).getErrorCode() : -1;
				fields.reset();
				string(reply, String.valueOf(e.getMessage()));
			}
			ByteBuffer header = ByteBuffer.allocate(40).putShort((short) cmd).putInt(40 + fields.size())
					.putInt(handle).putLong(updateCount);
			header.putInt(26, sqlcode);
			byte[] whole = ByteBuffer.allocate(40 + fields.size()).put(header.array()).put(fields.toByteArray()).array();
			send(cmd, recv_decrypt ? aes(Cipher.ENCRYPT_MODE, sendKey, whole) : whole);
			return cmd != 9;
		}

		private void login(ByteBuffer msg, DataOutputStream reply) throws Exception {
			String user = string(msg);
			String password = string(msg);
			String database = string(msg);
			if (database == null || database.isEmpty()) {
				database = "nds";
			} else if (!database.matches("\\w+")) {
				throw new SQLException("invalid database name " + database);
			}
			logout();
			h2 = DriverManager.getConnection("jdbc:h2:mem:" + database + ";DB_CLOSE_DELAY=-1", user, password);
			sessions.incrementAndGet();
			reply.writeInt(0);
			string(reply, "UTF-8");
		}

		private void logout() {
			if (h2 != null) {
				sessions.decrementAndGet();
				try {
					h2.close();
				} catch (SQLException e) {
					// the session ends anyway
				}
				h2 = null;
			}
		}

		private Result result(int handle) throws SQLException {
			Result result = results.get(handle);
			if (result == null) {
				throw new SQLException("no result set for handle " + handle);
			}
			return result;
		}

		/**
		 * Runs the SQL with its parameters bound by their JDBC types; a query's rows are kept for
		 * the handle. Returns the update count, -1 for a query.
		 */
		private long execute(int handle, ByteBuffer msg, DataOutputStream reply) throws Exception {
			results.remove(handle);
			try (PreparedStatement ps = h2.prepareStatement(string(msg))) {
				int count = msg.getInt();
				for (int i = 1; i <= count; i++) {
					int type = msg.getInt();
					byte[] value = bytes(msg);
					if (value == null) {
						ps.setNull(i, type);
					} else if (type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY || type == Types.BLOB) {
						ps.setBytes(i, value);
					} else {
						ps.setObject(i, new String(value, StandardCharsets.UTF_8), type);
					}
				}
				if (!ps.execute()) {
					reply.writeInt(0);
					return ps.getUpdateCount();
				}
				try (ResultSet rs = ps.getResultSet()) {
					ResultSetMetaData md = rs.getMetaData();
					Result result = new Result();
					int columns = md.getColumnCount();
					result.natives = new int[columns];
					result.autoIncrement = new boolean[columns];
					reply.writeInt(columns);
					for (int i = 1; i <= columns; i++) {
						result.natives[i - 1] = nativeType(md.getColumnType(i));
						result.autoIncrement[i - 1] = md.isAutoIncrement(i);
						string(reply, md.getColumnLabel(i));
						string(reply, md.getColumnTypeName(i));
						reply.writeInt(result.natives[i - 1]);
						reply.writeInt(md.getPrecision(i));
						reply.writeInt(md.getScale(i));
						reply.writeByte(md.isNullable(i) == ResultSetMetaData.columnNoNulls ? 0 : 1);
						string(reply, md.getSchemaName(i));
						string(reply, md.getTableName(i));
						string(reply, md.getCatalogName(i));
					}
					while (rs.next()) {
						Object[] row = new Object[columns];
						for (int i = 1; i <= columns; i++) {
							row[i - 1] = value(rs, i, result.natives[i - 1]);
						}
						result.rows.add(row);
					}
					results.put(handle, result);
					return -1;
				}
			}
		}

		private void fetch(Result result, int most, DataOutputStream reply) throws IOException {
			int count = Math.max(0, Math.min(most, result.rows.size() - result.next));
			reply.writeInt(count);
			reply.writeByte(result.next + count >= result.rows.size() ? 1 : 0);
			for (Object[] row : result.rows.subList(result.next, result.next + count)) {
				for (int i = 0; i < row.length; i++) {
					boolean lob = result.natives[i] == 3 || result.natives[i] == 19;
					bytes(reply, lob && row[i] != null ? new byte[0] : (byte[]) row[i]);
				}
			}
			result.next += count;
		}

		/**
		 * The lob that a command 6 or 7 names: a String of text, a byte[] of binary, or null.
		 */
		private Object lob(Result result, ByteBuffer msg) throws SQLException {
			int column = msg.getInt();
			long row = msg.getLong();
			if (row < 0 || row >= result.rows.size() || column < 0 || column >= result.natives.length) {
				throw new SQLException("no lob at column " + column + ", row " + row);
			}
			return result.rows.get((int) row)[column];
		}

		/**
		 * Command 6: characters of text, bytes of binary, -1 for NULL; reading starts again.
		 */
		private void lobLength(Result result, ByteBuffer msg, DataOutputStream reply) throws IOException, SQLException {
			Object value = lob(result, msg);
			result.lobOffset = 0;
			reply.writeInt(value == null ? -1 : value instanceof String ? ((String) value).length() : ((byte[]) value).length);
		}

		/**
		 * Command 7: the next chunk, text as UTF-8, and the flag byte; null once the last went.
		 */
		private void lobChunk(Result result, ByteBuffer msg, DataOutputStream reply) throws IOException, SQLException {
			Object value = lob(result, msg);
			byte[] content = value instanceof String ? ((String) value).getBytes(StandardCharsets.UTF_8) : (byte[]) value;
			if (content == null || result.lobOffset < 0) {
				bytes(reply, null);
				reply.writeByte(1);
				return;
			}
			int end = Math.min(content.length, result.lobOffset + LOB_CHUNK);
			bytes(reply, Arrays.copyOfRange(content, result.lobOffset, end));
			reply.writeByte(end == content.length ? 1 : 0);
			result.lobOffset = end == content.length ? -1 : end;
		}
	}

	/**
	 * The native type code for H2's JDBC type; any other type goes as VARCHAR with its text.
	 */
	static int nativeType(int jdbcType) {
		switch (jdbcType) {
		case Types.CHAR: return 1;
		case Types.CLOB: return 3;
		case Types.DECIMAL: return 7;
		case Types.NUMERIC: return 8;
		case Types.SMALLINT: return 9;
		case Types.INTEGER: return 10;
		case Types.REAL: return 11;
		case Types.DOUBLE: case Types.FLOAT: return 12;
		case Types.BOOLEAN: case Types.BIT: return 14;
		case Types.TINYINT: return 15;
		case Types.BIGINT: return 16;
		case Types.BINARY: return 17;
		case Types.VARBINARY: return 18;
		case Types.BLOB: return 19;
		case Types.DATE: return 20;
		case Types.TIME: return 21;
		case Types.TIMESTAMP: return 22;
		default: return 2;
		}
	}

	/**
	 * A value as a row carries it (see Result): binary numbers, raw bytes, or text as UTF-8.
	 */
	static Object value(ResultSet rs, int i, int nativeType) throws SQLException {
		Object value;
		switch (nativeType) {
		case 3: value = rs.getString(i); break;
		case 9: value = ByteBuffer.allocate(2).putShort(rs.getShort(i)).array(); break;
		case 10: value = ByteBuffer.allocate(4).putInt(rs.getInt(i)).array(); break;
		case 11: value = ByteBuffer.allocate(4).putFloat(rs.getFloat(i)).array(); break;
		case 12: value = ByteBuffer.allocate(8).putDouble(rs.getDouble(i)).array(); break;
		case 14: value = new byte[] { (byte) (rs.getBoolean(i) ? 1 : 0) }; break;
		case 15: value = new byte[] { rs.getByte(i) }; break;
		case 16: value = ByteBuffer.allocate(8).putLong(rs.getLong(i)).array(); break;
		case 17: case 18: case 19: value = rs.getBytes(i); break;
		default:
			String text = rs.getString(i);
			value = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
		}
		return rs.wasNull() ? null : value;
	}

	static String string(ByteBuffer msg) {
		byte[] value = bytes(msg);
		return value == null ? null : new String(value, StandardCharsets.UTF_8);
	}

	static byte[] bytes(ByteBuffer msg) {
		int length = msg.getInt();
		if (length < 0) {
			return null;
		}
		byte[] value = new byte[length];
		msg.get(value);
		return value;
	}

	static void string(DataOutputStream out, String value) throws IOException {
		bytes(out, value == null ? null : value.getBytes(StandardCharsets.UTF_8));
	}

	static void bytes(DataOutputStream out, byte[] value) throws IOException {
		out.writeInt(value == null ? -1 : value.length);
		if (value != null) {
			out.write(value);
		}
	}
}
