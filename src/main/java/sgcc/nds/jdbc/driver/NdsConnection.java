/*
 * Holds one server session. The constructor opens the socket through NdsDbAccess, starts the
 * packet keepalive, builds the message filler and logs in; close undoes this by logging out and
 * then dropping the socket. The login reply sets databse_type and serverEncoding, which later
 * messages use to encode their strings. Only statements, prepared statements, close and the
 * wrapper and validity checks do real work. Every other Connection method throws, and nothing here
 * talks to the server except the constructor and close.
 */
package sgcc.nds.jdbc.driver;

import java.sql.*;
import java.util.Properties;
import java.util.concurrent.Executor;

import sgcc.nds.jdbc.dbaccess.NdsDbAccess;

/**
 * A session on one NDS server: the socket with its keepalive, and the login. Statements share the
 * connection's message filler, which serializes their traffic.
 */
public class NdsConnection implements Connection {
	/** from the login reply; NdsClob reads lob text as UTF-16LE when it is 1 */
	int databse_type;
	/** the encoding of strings on the wire, from the login reply */
	String serverEncoding = "UTF-8";
	/**
	 * Receives the lines passed to log, but only when logLevel is 0 or 1.
	 */
	NdsTrace ndsTrace;
	/** 0 full, 1 noResultSet, 2 noJDBC, 3 online, -1 when the URL names no errorLevel */
	int logLevel;
	/**
	 * Owned by this connection and closed both when login fails and on close; it carries the
	 * socket, the packet channel and the lock that serializes requests.
	 */
	NdsDbAccess dbAccess;
	/**
	 * Created only after dbAccess exists, because every request it sends goes through
	 * dbAccess.packet under dbAccess.lock.
	 */
	NdsMsgFiller msgFiller;
	/**
	 * Set before the logout is sent, so a second close returns at once even if the first logout
	 * threw.
	 */
	private boolean closed = false;

	/**
	 * Opens the socket, turns the keepalive on and logs in; a refused login or an unreachable host
	 * is an SQLException with the reason.
	 */
	public NdsConnection(String url, String host, String port, String user, String passwd,
			String database, String appname, Properties props, boolean send_encrypt,
			boolean recv_decrypt, String server_cert_path, String jdbc_p12_path, NdsTrace ndsTrace,
			int logLevel, String[] errorlogInfo) throws SQLException {
		this.ndsTrace = ndsTrace;
		this.logLevel = logLevel;
		// If the connect fails, this throws before any other field is set up, and NdsDbAccess has
		// already closed its own socket.
		dbAccess = new NdsDbAccess(host, port, send_encrypt, recv_decrypt, server_cert_path,
				jdbc_p12_path, ndsTrace, logLevel);
		// Keepalive packets share dbAccess.lock with requests, so they cannot interleave with the
		// login exchange that follows.
		dbAccess.packet.enableKeepaliveFeature();
		dbAccess.packet.restartTimer();
		msgFiller = new NdsMsgFiller(this);
		try {
			// The login is encoded with serverEncoding still at its UTF-8 default, so user,
			// password, database and appname always go out as UTF-8. Only the reply switches the
			// encoding for later messages.
			msgFiller.login(user, passwd, database, appname, logLevel, errorlogInfo);
		} catch (SQLException e) {
			// The caller never receives a connection it could close, so without this the socket
			// and the keepalive timer would stay open after a refused login.
			dbAccess.close();
			throw e;
		}
	}

	/**
	 * Trace lines are written only at errorLevel full or noResultSet.
	 */
	void log(String info) {
		// With level -1, 2 or 3 the trace is skipped entirely.
		if (logLevel == 0 || logLevel == 1) {
			ndsTrace.println(info);
		}
	}

	@Override
	public Statement createStatement() throws SQLException {
		// Each call makes a new statement bound to this connection and its shared filler; nothing
		// is sent to the server here.
		return new NdsStatement(this);
	}

	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		// The SQL is not sent or checked here; it travels with the parameters on each execute.
		return new NdsPreparedStatement(this, sql);
	}

	@Override
	public boolean getAutoCommit() throws SQLException {
		// Always true. setAutoCommit, commit and rollback throw, so there is no transaction
		// control.
		return true;
	}

	@Override
	public void close() throws SQLException {
		// Makes close idempotent: a second call sends no second logout.
		if (closed) {
			return;
		}
		closed = true;
		// The finally clause stops the timer and closes the socket even when the logout request
		// fails. That failure still reaches the caller.
		try {
			msgFiller.logout();
		} finally {
			dbAccess.close();
		}
	}

	@Override
	public boolean isClosed() throws SQLException {
		// Reflects only whether close has been called; it sends nothing to the server.
		return closed;
	}

	@Override
	public boolean isValid(int timeout) throws SQLException {
		// The timeout is ignored and the server is not contacted, so this is true until close is
		// called.
		return !closed;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only this connection itself can be unwrapped; there is no inner object to delegate to.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException("not a wrapper for " + iface);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	/**
	 * Both setClientInfo variants always throw SQLClientInfoException.
	 */
	public void setClientInfo(String name, String value) throws SQLClientInfoException { throw new SQLClientInfoException(); }
	public void setClientInfo(Properties properties) throws SQLClientInfoException { throw new SQLClientInfoException(); }
	/**
	 * The remaining methods always throw SQLFeatureNotSupportedException, whose message is the
	 * method's name.
	 */
	public CallableStatement prepareCall(String sql) throws SQLException { throw new SQLFeatureNotSupportedException("prepareCall"); }
	public String nativeSQL(String sql) throws SQLException { throw new SQLFeatureNotSupportedException("nativeSQL"); }
	public void setAutoCommit(boolean autoCommit) throws SQLException { throw new SQLFeatureNotSupportedException("setAutoCommit"); }
	public void commit() throws SQLException { throw new SQLFeatureNotSupportedException("commit"); }
	public void rollback() throws SQLException { throw new SQLFeatureNotSupportedException("rollback"); }
	public DatabaseMetaData getMetaData() throws SQLException { throw new SQLFeatureNotSupportedException("getMetaData"); }
	public void setReadOnly(boolean readOnly) throws SQLException { throw new SQLFeatureNotSupportedException("setReadOnly"); }
	public boolean isReadOnly() throws SQLException { throw new SQLFeatureNotSupportedException("isReadOnly"); }
	public void setCatalog(String catalog) throws SQLException { throw new SQLFeatureNotSupportedException("setCatalog"); }
	public String getCatalog() throws SQLException { throw new SQLFeatureNotSupportedException("getCatalog"); }
	public void setTransactionIsolation(int level) throws SQLException { throw new SQLFeatureNotSupportedException("setTransactionIsolation"); }
	public int getTransactionIsolation() throws SQLException { throw new SQLFeatureNotSupportedException("getTransactionIsolation"); }
	public SQLWarning getWarnings() throws SQLException { throw new SQLFeatureNotSupportedException("getWarnings"); }
	public void clearWarnings() throws SQLException { throw new SQLFeatureNotSupportedException("clearWarnings"); }
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException { throw new SQLFeatureNotSupportedException("createStatement"); }
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { throw new SQLFeatureNotSupportedException("prepareStatement"); }
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { throw new SQLFeatureNotSupportedException("prepareCall"); }
	public java.util.Map<String,Class<?>> getTypeMap() throws SQLException { throw new SQLFeatureNotSupportedException("getTypeMap"); }
	public void setTypeMap(java.util.Map<String,Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException("setTypeMap"); }
	public void setHoldability(int holdability) throws SQLException { throw new SQLFeatureNotSupportedException("setHoldability"); }
	public int getHoldability() throws SQLException { throw new SQLFeatureNotSupportedException("getHoldability"); }
	public Savepoint setSavepoint() throws SQLException { throw new SQLFeatureNotSupportedException("setSavepoint"); }
	public Savepoint setSavepoint(String name) throws SQLException { throw new SQLFeatureNotSupportedException("setSavepoint"); }
	public void rollback(Savepoint savepoint) throws SQLException { throw new SQLFeatureNotSupportedException("rollback"); }
	public void releaseSavepoint(Savepoint savepoint) throws SQLException { throw new SQLFeatureNotSupportedException("releaseSavepoint"); }
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw new SQLFeatureNotSupportedException("createStatement"); }
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw new SQLFeatureNotSupportedException("prepareStatement"); }
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw new SQLFeatureNotSupportedException("prepareCall"); }
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException { throw new SQLFeatureNotSupportedException("prepareStatement"); }
	public PreparedStatement prepareStatement(String sql, int columnIndexes[]) throws SQLException { throw new SQLFeatureNotSupportedException("prepareStatement"); }
	public PreparedStatement prepareStatement(String sql, String columnNames[]) throws SQLException { throw new SQLFeatureNotSupportedException("prepareStatement"); }
	public Clob createClob() throws SQLException { throw new SQLFeatureNotSupportedException("createClob"); }
	public Blob createBlob() throws SQLException { throw new SQLFeatureNotSupportedException("createBlob"); }
	public NClob createNClob() throws SQLException { throw new SQLFeatureNotSupportedException("createNClob"); }
	public SQLXML createSQLXML() throws SQLException { throw new SQLFeatureNotSupportedException("createSQLXML"); }
	public String getClientInfo(String name) throws SQLException { throw new SQLFeatureNotSupportedException("getClientInfo"); }
	public Properties getClientInfo() throws SQLException { throw new SQLFeatureNotSupportedException("getClientInfo"); }
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException { throw new SQLFeatureNotSupportedException("createArrayOf"); }
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException { throw new SQLFeatureNotSupportedException("createStruct"); }
	public void setSchema(String schema) throws SQLException { throw new SQLFeatureNotSupportedException("setSchema"); }
	public String getSchema() throws SQLException { throw new SQLFeatureNotSupportedException("getSchema"); }
	public void abort(Executor executor) throws SQLException { throw new SQLFeatureNotSupportedException("abort"); }
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { throw new SQLFeatureNotSupportedException("setNetworkTimeout"); }
	public int getNetworkTimeout() throws SQLException { throw new SQLFeatureNotSupportedException("getNetworkTimeout"); }
}
