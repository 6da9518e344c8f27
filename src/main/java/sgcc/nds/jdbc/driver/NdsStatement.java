/*
 * Implements JDBC Statement on top of one server handle. Every execute path goes through
 * execute(sql, values, types). That method closes the previous result set, has msgFiller run the
 * SQL with the statement itself passed in, and builds a fresh cache and NdsResultSet when column
 * fields come back. executeQuery runs that call through query, which demands a result set, while
 * executeUpdate and getUpdateCount read the updateCount field. close marks the statement closed,
 * ends its result set and asks the server to free a nonzero handle; nearly every other JDBC method
 * throws SQLFeatureNotSupportedException.
 */
package sgcc.nds.jdbc.driver;

import java.sql.*;

/**
 * A statement on the server, known by the handle that its first execute gets; a later execute
 * reuses the handle.
 */
public class NdsStatement implements Statement {
	/**
	 * The owning connection, returned as is by getConnection; its msgFiller is read once in the
	 * constructor.
	 */
	NdsConnection connection;
	/**
	 * Copied from the connection, so every statement of one connection sends through the same
	 * filler object.
	 */
	NdsMsgFiller msgFiller;
	/** 0 until the server gives one */
	int handle = 0;
	/** the rows and lobs of the current result set */
	NdsResultSetCache rsCache;
	/**
	 * The one open result set or null; each execute that returns rows replaces it, and
	 * closeResultSet sets it back to null.
	 */
	NdsResultSet currentRs;
	/**
	 * -1 means there is no update count; getMoreResults puts it back to -1, and executeUpdate and
	 * getUpdateCount narrow it to int.
	 */
	long updateCount = -1;
	/** rows fetched at a time */
	int fetchSize = 100;
	/**
	 * Set once by close; after that the internal execute refuses to run, and a further close
	 * returns at once.
	 */
	boolean closed = false;

	/**
	 * Package-private, and it reads connection.msgFiller at once, so that filler must already be
	 * set when a statement is made.
	 */
	NdsStatement(NdsConnection connection) {
		this.connection = connection;
		this.msgFiller = connection.msgFiller;
	}

	/**
	 * Runs sql with its parameters; true when a result set came back, which getResultSet gives.
	 */
	boolean execute(String sql, Object[] values, int[] types) throws SQLException {
		// Checked first, so a closed statement neither touches its result set nor sends a message.
		if (closed) {
			throw new SQLException("statement is closed");
		}
		// The old result set is closed before the new request goes out, so if msgFiller throws,
		// currentRs is already null and no stale rows stay reachable.
		closeResultSet();
		// null fields means the statement returned no rows, and execute answers false with no new
		// result set.
		NdsField[] fields = msgFiller.execute(this, sql, values, types);
		if (fields == null) {
			return false;
		}
		// A fresh cache for each result, so its first batch starts at row 0 and no lob bytes from
		// the previous result carry over.
		rsCache = new NdsResultSetCache();
		currentRs = new NdsResultSet(this, fields);
		return true;
	}

	/**
	 * The server keeps one result per handle, so the previous result set ends with it.
	 */
	private void closeResultSet() throws SQLException {
		// Nulling the field after close keeps a second call from closing the same result set
		// again, and getResultSet then gives null.
		if (currentRs != null) {
			currentRs.close();
			currentRs = null;
		}
	}

	@Override
	public boolean execute(String sql) throws SQLException {
		// Plain SQL goes down the parameterised path with empty value and type arrays.
		return execute(sql, new Object[0], new int[0]);
	}

	@Override
	public ResultSet executeQuery(String sql) throws SQLException {
		// query turns a false from execute into an SQLException, because executeQuery must hand
		// back a result set.
		return query(execute(sql));
	}

	/**
	 * The result set that an executeQuery must give.
	 */
	ResultSet query(boolean gotResultSet) throws SQLException {
		// Example: executeQuery on an update makes execute return false, so this throws, after the
		// SQL has already been sent.
		if (!gotResultSet) {
			throw new SQLException("the statement gave no result set");
		}
		return currentRs;
	}

	@Override
	public int executeUpdate(String sql) throws SQLException {
		// The boolean from execute is ignored, so a query here leaves its result set open in
		// currentRs and returns whatever updateCount holds.
		execute(sql);
		return (int) updateCount;
	}

	@Override
	public ResultSet getResultSet() throws SQLException {
		return currentRs;
	}

	@Override
	public int getUpdateCount() throws SQLException {
		// The cast keeps the low 32 bits; the -1 meaning no count stays -1.
		return (int) updateCount;
	}

	/**
	 * A statement gives one result only.
	 */
	@Override
	public boolean getMoreResults() throws SQLException {
		// Afterwards getResultSet gives null and getUpdateCount gives -1, the JDBC signal that no
		// results remain.
		closeResultSet();
		updateCount = -1;
		return false;
	}

	@Override
	public void setFetchSize(int rows) throws SQLException {
		// A negative size is refused and 0 selects the default. Example: setFetchSize(0) stores
		// 100, and setFetchSize(500) stores 500.
		if (rows < 0) {
			throw new SQLException("fetch size must not be negative: " + rows);
		}
		fetchSize = rows == 0 ? 100 : rows;
	}

	@Override
	public int getFetchSize() throws SQLException {
		return fetchSize;
	}

	@Override
	public Connection getConnection() throws SQLException {
		return connection;
	}

	@Override
	public void close() throws SQLException {
		// A repeated close returns here, so the server is asked at most once to close the handle.
		if (closed) {
			return;
		}
		// The statement is marked closed before anything is released, so it still counts as closed
		// if closeResultSet or closeStatement throws.
		closed = true;
		closeResultSet();
		// A handle of 0 means the server never gave one, for example on close before any execute,
		// so there is nothing to free.
		if (handle != 0) {
			msgFiller.closeStatement(handle);
		}
	}

	@Override
	public boolean isClosed() throws SQLException {
		return closed;
	}

	/**
	 * Each method from here on throws SQLFeatureNotSupportedException with its own name; that
	 * includes getMoreResults(int), unlike the no-argument form above.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException { throw new SQLFeatureNotSupportedException("unwrap"); }
	public boolean isWrapperFor(Class<?> iface) throws SQLException { throw new SQLFeatureNotSupportedException("isWrapperFor"); }
	public int getMaxFieldSize() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxFieldSize"); }
	public void setMaxFieldSize(int max) throws SQLException { throw new SQLFeatureNotSupportedException("setMaxFieldSize"); }
	public int getMaxRows() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxRows"); }
	public void setMaxRows(int max) throws SQLException { throw new SQLFeatureNotSupportedException("setMaxRows"); }
	public void setEscapeProcessing(boolean enable) throws SQLException { throw new SQLFeatureNotSupportedException("setEscapeProcessing"); }
	public int getQueryTimeout() throws SQLException { throw new SQLFeatureNotSupportedException("getQueryTimeout"); }
	public void setQueryTimeout(int seconds) throws SQLException { throw new SQLFeatureNotSupportedException("setQueryTimeout"); }
	public void cancel() throws SQLException { throw new SQLFeatureNotSupportedException("cancel"); }
	public SQLWarning getWarnings() throws SQLException { throw new SQLFeatureNotSupportedException("getWarnings"); }
	public void clearWarnings() throws SQLException { throw new SQLFeatureNotSupportedException("clearWarnings"); }
	public void setCursorName(String name) throws SQLException { throw new SQLFeatureNotSupportedException("setCursorName"); }
	public void setFetchDirection(int direction) throws SQLException { throw new SQLFeatureNotSupportedException("setFetchDirection"); }
	public int getFetchDirection() throws SQLException { throw new SQLFeatureNotSupportedException("getFetchDirection"); }
	public int getResultSetConcurrency() throws SQLException { throw new SQLFeatureNotSupportedException("getResultSetConcurrency"); }
	public int getResultSetType() throws SQLException { throw new SQLFeatureNotSupportedException("getResultSetType"); }
	public void addBatch( String sql ) throws SQLException { throw new SQLFeatureNotSupportedException("addBatch"); }
	public void clearBatch() throws SQLException { throw new SQLFeatureNotSupportedException("clearBatch"); }
	public int[] executeBatch() throws SQLException { throw new SQLFeatureNotSupportedException("executeBatch"); }
	public boolean getMoreResults(int current) throws SQLException { throw new SQLFeatureNotSupportedException("getMoreResults"); }
	public ResultSet getGeneratedKeys() throws SQLException { throw new SQLFeatureNotSupportedException("getGeneratedKeys"); }
	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException { throw new SQLFeatureNotSupportedException("executeUpdate"); }
	public int executeUpdate(String sql, int columnIndexes[]) throws SQLException { throw new SQLFeatureNotSupportedException("executeUpdate"); }
	public int executeUpdate(String sql, String columnNames[]) throws SQLException { throw new SQLFeatureNotSupportedException("executeUpdate"); }
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException { throw new SQLFeatureNotSupportedException("execute"); }
	public boolean execute(String sql, int columnIndexes[]) throws SQLException { throw new SQLFeatureNotSupportedException("execute"); }
	public boolean execute(String sql, String columnNames[]) throws SQLException { throw new SQLFeatureNotSupportedException("execute"); }
	public int getResultSetHoldability() throws SQLException { throw new SQLFeatureNotSupportedException("getResultSetHoldability"); }
	public void setPoolable(boolean poolable) throws SQLException { throw new SQLFeatureNotSupportedException("setPoolable"); }
	public boolean isPoolable() throws SQLException { throw new SQLFeatureNotSupportedException("isPoolable"); }
	public void closeOnCompletion() throws SQLException { throw new SQLFeatureNotSupportedException("closeOnCompletion"); }
	public boolean isCloseOnCompletion() throws SQLException { throw new SQLFeatureNotSupportedException("isCloseOnCompletion"); }
}
