/*
 * Serves a query's rows to JDBC callers strictly forward: next() advances a row counter and
 * fetches more rows into the statement's shared cache only when that row is missing and the end
 * has not been reached. Each typed getter first calls value(), which checks the cursor, the
 * 1-based index and the current row, reads the raw bytes and records whether they were NULL. Only
 * then do type(), prec() and scale() read the field, and all of it goes to an NdsGetValue
 * converter. Label-based getters resolve the name with findColumn and call the index form.
 * Scrolling, updates and the other optional calls throw SQLFeatureNotSupportedException.
 */
package sgcc.nds.jdbc.driver;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.*;
import java.util.Calendar;

import sgcc.nds.jdbc.dbaccess.DBError;

/**
 * A forward-only, read-only result. Rows come from the server in batches of the statement's fetch
 * size; each getter hands the raw value, the column's JDBC type (Types.NULL for a NULL value), its
 * precision and scale and the server encoding to the NdsGetValue method of the same name.
 */
public class NdsResultSet implements ResultSet {
	private final NdsStatement statement;
	private final NdsConnection connection;
	private final NdsField[] fields;
	/**
	 * The statement's rsCache is held by reference, so rows fetched by next() land in the object
	 * the statement owns, and currentRow indexes it over the whole result rather than within one
	 * batch.
	 */
	private final NdsResultSetCache cache;
	/**
	 * One converter per result set, built from the statement; every getter except the NULL branch
	 * of getBlob and getClob ends in one of its methods.
	 */
	private final NdsGetValue getValue;
	/** 0-based over the whole result; -1 before the first row */
	long currentRow = -1;
	/**
	 * Set only by value() and never reset by next(), so after a move it still reports the last
	 * column read until another read happens; type() relies on it.
	 */
	private boolean wasNull = false;
	/**
	 * Once true it stays true. Only next() and value() check it, so wasNull, findColumn,
	 * getMetaData and getStatement still answer after close().
	 */
	private boolean closed = false;

	/**
	 * The connection and cache are captured once here, while handle, fetchSize and msgFiller are
	 * read from the statement on each fetch in next().
	 */
	NdsResultSet(NdsStatement statement, NdsField[] fields) {
		this.statement = statement;
		this.connection = statement.connection;
		this.fields = fields;
		this.cache = statement.rsCache;
		this.getValue = new NdsGetValue(statement);
	}

	@Override
	public boolean next() throws SQLException {
		if (closed) {
			throw new SQLException("result set is closed");
		}
		// Incremented before anything else, so the first call moves from -1 to row 0; it keeps
		// rising on every call, including calls past the end.
		currentRow++;
		// Large-object state from the row being left is cleared on every call, before any fetch,
		// including the call that finds no more rows.
		cache.clearLobs();
		// A round trip happens only when the wanted row is missing and the cache has not been
		// marked last. Example: on the first call currentRow is 0; if the cache lacks it and last
		// is false, fetch is called with the statement handle, fetch size and column count. Once
		// last is true, a missing row means the end and no fetch is made.
		if (!cache.holds(currentRow) && !cache.last) {
			statement.msgFiller.fetch(statement.handle, statement.fetchSize, fields.length, cache);
		}
		// The answer is taken from the cache after any fetch, so a fetch that brings no row for
		// currentRow makes next() return false.
		return cache.holds(currentRow);
	}

	/**
	 * The current row's raw value of a column, null for NULL; it sets wasNull.
	 */
	private byte[] value(int columnIndex) throws SQLException {
		if (closed) {
			throw new SQLException("result set is closed");
		}
		// The only index check in the class: type(), prec(), scale() and the fields lookups in the
		// getters index the array unchecked and rely on this call having run first.
		if (columnIndex < 1 || columnIndex > fields.length) {
			DBError.throwSQLException(6032);
		}
		// Reading before the first next() or after next() returned false reaches this check with a
		// row the cache does not hold; nothing else guards the cursor position.
		if (!cache.holds(currentRow)) {
			throw new SQLException("no current row");
		}
		// Column i maps to array slot i-1, and a null slot is how a SQL NULL arrives from the
		// cache.
		byte[] val = cache.getRow(currentRow)[columnIndex - 1];
		// Recorded before returning, so type(), evaluated right after as the next getter argument,
		// sees this column's nullness.
		wasNull = val == null;
		return val;
	}

	/**
	 * The column's JDBC type, or Types.NULL when the value that value() just read is NULL.
	 */
	private int type(int columnIndex) {
		return wasNull ? Types.NULL : fields[columnIndex - 1].getJdbcSqlType();
	}

	/**
	 * Precision and scale come from the field even for NULL values; only the type is replaced by
	 * Types.NULL.
	 */
	private int prec(int columnIndex) {
		return fields[columnIndex - 1].getPrecision();
	}

	private int scale(int columnIndex) {
		return fields[columnIndex - 1].getScale();
	}

	@Override
	public boolean wasNull() throws SQLException {
		return wasNull;
	}

	/**
	 * Java evaluates arguments left to right, so value() runs before type(), prec() and scale().
	 * The index is therefore checked and wasNull set before they read fields, and reordering these
	 * arguments would break both.
	 */
	@Override
	public String getString(int columnIndex) throws SQLException {
		return getValue.getString(columnIndex, value(columnIndex), type(columnIndex), prec(columnIndex), scale(columnIndex),
				connection.serverEncoding);
	}

	/**
	 * For NULL, what a primitive getter returns is decided by NdsGetValue from the Types.NULL it
	 * receives; callers tell NULL apart from a real value only through wasNull().
	 */
	@Override
	public boolean getBoolean(int columnIndex) throws SQLException {
		return getValue.getBoolean(columnIndex, value(columnIndex), type(columnIndex), prec(columnIndex), scale(columnIndex),
				connection.serverEncoding);
	}

	@Override
	public byte getByte(int columnIndex) throws SQLException {
		return getValue.getByte(columnIndex, value(columnIndex), type(columnIndex), prec(columnIndex), scale(columnIndex),
				connection.serverEncoding);
	}

	@Override
	public short getShort(int columnIndex) throws SQLException {
		return getValue.getShort(columnIndex, value(columnIndex), type(columnIndex), prec(columnIndex), scale(columnIndex),
				connection.serverEncoding);
	}

	@Override
	public int getInt(int columnIndex) throws SQLException {
		return getValue.getInt(columnIndex, value(columnIndex), type(columnIndex), prec(columnIndex), scale(columnIndex),
				connection.serverEncoding);
	}

	@Override
	public long getLong(int columnIndex) throws SQLException {
		return getValue.getLong(columnIndex, value(columnIndex), type(columnIndex), prec(columnIndex), scale(columnIndex),
				connection.serverEncoding);
	}

	@Override
	public float getFloat(int columnIndex) throws SQLException {
		return getValue.getFloat(columnIndex, value(columnIndex), type(columnIndex), prec(columnIndex), scale(columnIndex),
				connection.serverEncoding);
	}

	@Override
	public double getDouble(int columnIndex) throws SQLException {
		return getValue.getDouble(columnIndex, value(columnIndex), type(columnIndex), prec(columnIndex), scale(columnIndex),
				connection.serverEncoding);
	}

	@Override
	public byte[] getBytes(int columnIndex) throws SQLException {
		return getValue.getBytes(columnIndex, value(columnIndex), type(columnIndex), prec(columnIndex), scale(columnIndex),
				connection.serverEncoding);
	}

	/**
	 * Dates, times and timestamps are converted without a Calendar here; the Calendar overloads
	 * further down throw instead.
	 */
	@Override
	public java.sql.Date getDate(int columnIndex) throws SQLException {
		return getValue.getDate(columnIndex, value(columnIndex), type(columnIndex), prec(columnIndex), scale(columnIndex),
				connection.serverEncoding);
	}

	@Override
	public java.sql.Time getTime(int columnIndex) throws SQLException {
		return getValue.getTime(columnIndex, value(columnIndex), type(columnIndex), prec(columnIndex), scale(columnIndex),
				connection.serverEncoding);
	}

	@Override
	public java.sql.Timestamp getTimestamp(int columnIndex) throws SQLException {
		return getValue.getTimestamp(columnIndex, value(columnIndex), type(columnIndex), prec(columnIndex), scale(columnIndex),
				connection.serverEncoding);
	}

	/**
	 * A stream is built from the bytes of the current row as read from the cache, with the server
	 * encoding passed in case the converter must transcode.
	 */
	@Override
	public java.io.InputStream getAsciiStream(int columnIndex) throws SQLException {
		return getValue.getAsciiStream(columnIndex, value(columnIndex), type(columnIndex), prec(columnIndex), scale(columnIndex),
				connection.serverEncoding);
	}

	@Override
	public java.io.InputStream getBinaryStream(int columnIndex) throws SQLException {
		return getValue.getBinaryStream(columnIndex, value(columnIndex), type(columnIndex), prec(columnIndex), scale(columnIndex),
				connection.serverEncoding);
	}

	/**
	 * The Java class returned depends on the JDBC type handed over, so a NULL column reaches the
	 * converter as Types.NULL rather than as its declared type.
	 */
	@Override
	public Object getObject(int columnIndex) throws SQLException {
		return getValue.getObject(columnIndex, value(columnIndex), type(columnIndex), prec(columnIndex), scale(columnIndex),
				connection.serverEncoding);
	}

	@Override
	public java.io.Reader getCharacterStream(int columnIndex) throws SQLException {
		return getValue.getCharacterStream(columnIndex, value(columnIndex), type(columnIndex), prec(columnIndex), scale(columnIndex),
				connection.serverEncoding);
	}

	/**
	 * Scale comes from the field metadata; the deprecated overload that takes an explicit scale
	 * throws.
	 */
	@Override
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		return getValue.getBigDecimal(columnIndex, value(columnIndex), type(columnIndex), prec(columnIndex), scale(columnIndex),
				connection.serverEncoding);
	}

	/**
	 * Each label call runs a linear findColumn search, so code reading many rows can resolve the
	 * index once and use the int forms. A duplicate label always resolves to the first matching
	 * column.
	 */
	public String getString(String columnLabel) throws SQLException { return getString(findColumn(columnLabel)); }
	public boolean getBoolean(String columnLabel) throws SQLException { return getBoolean(findColumn(columnLabel)); }
	public byte getByte(String columnLabel) throws SQLException { return getByte(findColumn(columnLabel)); }
	public short getShort(String columnLabel) throws SQLException { return getShort(findColumn(columnLabel)); }
	public int getInt(String columnLabel) throws SQLException { return getInt(findColumn(columnLabel)); }
	public long getLong(String columnLabel) throws SQLException { return getLong(findColumn(columnLabel)); }
	public float getFloat(String columnLabel) throws SQLException { return getFloat(findColumn(columnLabel)); }
	public double getDouble(String columnLabel) throws SQLException { return getDouble(findColumn(columnLabel)); }
	public byte[] getBytes(String columnLabel) throws SQLException { return getBytes(findColumn(columnLabel)); }
	public java.sql.Date getDate(String columnLabel) throws SQLException { return getDate(findColumn(columnLabel)); }
	public java.sql.Time getTime(String columnLabel) throws SQLException { return getTime(findColumn(columnLabel)); }
	public java.sql.Timestamp getTimestamp(String columnLabel) throws SQLException { return getTimestamp(findColumn(columnLabel)); }
	public java.io.InputStream getAsciiStream(String columnLabel) throws SQLException { return getAsciiStream(findColumn(columnLabel)); }
	public java.io.InputStream getUnicodeStream(String columnLabel) throws SQLException { return getUnicodeStream(findColumn(columnLabel)); }
	public java.io.InputStream getBinaryStream(String columnLabel) throws SQLException { return getBinaryStream(findColumn(columnLabel)); }
	public Object getObject(String columnLabel) throws SQLException { return getObject(findColumn(columnLabel)); }
	public java.io.Reader getCharacterStream(String columnLabel) throws SQLException { return getCharacterStream(findColumn(columnLabel)); }
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException { return getBigDecimal(findColumn(columnLabel)); }
	/**
	 * Blob and Clob by label keep the index forms' behaviour of returning null for a NULL column.
	 */
	public Blob getBlob(String columnLabel) throws SQLException { return getBlob(findColumn(columnLabel)); }
	public Clob getClob(String columnLabel) throws SQLException { return getClob(findColumn(columnLabel)); }

	/**
	 * Unlike the other getters it also passes the field's cType. That lookup is the fourth
	 * argument, so value() has already validated the index and set wasNull before it runs.
	 */
	@Override
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		return getValue.getUnicodeStream(columnIndex, value(columnIndex), type(columnIndex),
				fields[columnIndex - 1].cType, prec(columnIndex), scale(columnIndex), connection.serverEncoding);
	}

	@Override
	public Blob getBlob(int columnIndex) throws SQLException {
		// The value is read into a local first, so wasNull reflects this column before the test
		// below.
		byte[] val = value(columnIndex);
		// A NULL column yields null without calling the converter, and no server encoding is
		// passed for large objects.
		return wasNull ? null : getValue.getBlob(columnIndex, val, type(columnIndex), prec(columnIndex), scale(columnIndex));
	}

	@Override
	public Clob getClob(int columnIndex) throws SQLException {
		byte[] val = value(columnIndex);
		// Same NULL short-circuit as getBlob, so getClob never builds a Clob for a NULL column.
		return wasNull ? null : getValue.getClob(columnIndex, val, type(columnIndex), prec(columnIndex), scale(columnIndex));
	}

	@Override
	public int findColumn(String columnLabel) throws SQLException {
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getName().equalsIgnoreCase(columnLabel)) {
				return i + 1;
			}
		}
		// A label with no match ends here. This includes a null label, since
		// equalsIgnoreCase(null) returns false.
		throw new SQLException("no column named " + columnLabel);
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		// A new metadata object is built on every call and shares this result's fields array;
		// CONCUR_READ_ONLY is passed because no update path exists here.
		return new NdsResultSetMetaData(statement, fields, CONCUR_READ_ONLY, connection);
	}

	@Override
	public Statement getStatement() throws SQLException {
		// Returns the creating statement, whose rsCache this result reads.
		return statement;
	}

	@Override
	public void close() throws SQLException {
		// Only sets the flag: the statement's cache and handle are left as they are, and
		// currentRow keeps its value.
		closed = true;
	}

	@Override
	public boolean isClosed() throws SQLException {
		return closed;
	}

	/**
	 * Wrapper queries throw rather than answer, so callers cannot probe for a vendor interface
	 * through this object.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException { throw new SQLFeatureNotSupportedException("unwrap"); }
	public boolean isWrapperFor(Class<?> iface) throws SQLException { throw new SQLFeatureNotSupportedException("isWrapperFor"); }
	/**
	 * Only the scale-free getBigDecimal is supported, and it takes its scale from the column's
	 * field.
	 */
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException { throw new SQLFeatureNotSupportedException("getBigDecimal"); }
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException { throw new SQLFeatureNotSupportedException("getBigDecimal"); }
	/**
	 * Warnings are not collected here, so both reading and clearing them throw rather than return
	 * null or do nothing.
	 */
	public SQLWarning getWarnings() throws SQLException { throw new SQLFeatureNotSupportedException("getWarnings"); }
	public void clearWarnings() throws SQLException { throw new SQLFeatureNotSupportedException("clearWarnings"); }
	public String getCursorName() throws SQLException { throw new SQLFeatureNotSupportedException("getCursorName"); }
	/**
	 * Position queries and every cursor move other than next() throw, so a caller can only walk
	 * forward; currentRow is not exposed through getRow either.
	 */
	public boolean isBeforeFirst() throws SQLException { throw new SQLFeatureNotSupportedException("isBeforeFirst"); }
	public boolean isAfterLast() throws SQLException { throw new SQLFeatureNotSupportedException("isAfterLast"); }
	public boolean isFirst() throws SQLException { throw new SQLFeatureNotSupportedException("isFirst"); }
	public boolean isLast() throws SQLException { throw new SQLFeatureNotSupportedException("isLast"); }
	public void beforeFirst() throws SQLException { throw new SQLFeatureNotSupportedException("beforeFirst"); }
	public void afterLast() throws SQLException { throw new SQLFeatureNotSupportedException("afterLast"); }
	public boolean first() throws SQLException { throw new SQLFeatureNotSupportedException("first"); }
	public boolean last() throws SQLException { throw new SQLFeatureNotSupportedException("last"); }
	public int getRow() throws SQLException { throw new SQLFeatureNotSupportedException("getRow"); }
	public boolean absolute( int row ) throws SQLException { throw new SQLFeatureNotSupportedException("absolute"); }
	public boolean relative( int rows ) throws SQLException { throw new SQLFeatureNotSupportedException("relative"); }
	public boolean previous() throws SQLException { throw new SQLFeatureNotSupportedException("previous"); }
	/**
	 * Fetch direction and size cannot be set or read here; the batch size used by next() is always
	 * the statement's fetchSize at the time of each fetch.
	 */
	public void setFetchDirection(int direction) throws SQLException { throw new SQLFeatureNotSupportedException("setFetchDirection"); }
	public int getFetchDirection() throws SQLException { throw new SQLFeatureNotSupportedException("getFetchDirection"); }
	public void setFetchSize(int rows) throws SQLException { throw new SQLFeatureNotSupportedException("setFetchSize"); }
	public int getFetchSize() throws SQLException { throw new SQLFeatureNotSupportedException("getFetchSize"); }
	/**
	 * Type and concurrency are not reported through these calls; getMetaData is where
	 * CONCUR_READ_ONLY is handed on.
	 */
	public int getType() throws SQLException { throw new SQLFeatureNotSupportedException("getType"); }
	public int getConcurrency() throws SQLException { throw new SQLFeatureNotSupportedException("getConcurrency"); }
	/**
	 * Row change detection throws, matching the absence of any path that changes cached rows.
	 */
	public boolean rowUpdated() throws SQLException { throw new SQLFeatureNotSupportedException("rowUpdated"); }
	public boolean rowInserted() throws SQLException { throw new SQLFeatureNotSupportedException("rowInserted"); }
	public boolean rowDeleted() throws SQLException { throw new SQLFeatureNotSupportedException("rowDeleted"); }
	/**
	 * Every update method, by index or by label and for every value type, throws; no value ever
	 * reaches the cached rows from here.
	 */
	public void updateNull(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("updateNull"); }
	public void updateBoolean(int columnIndex, boolean x) throws SQLException { throw new SQLFeatureNotSupportedException("updateBoolean"); }
	public void updateByte(int columnIndex, byte x) throws SQLException { throw new SQLFeatureNotSupportedException("updateByte"); }
	public void updateShort(int columnIndex, short x) throws SQLException { throw new SQLFeatureNotSupportedException("updateShort"); }
	public void updateInt(int columnIndex, int x) throws SQLException { throw new SQLFeatureNotSupportedException("updateInt"); }
	public void updateLong(int columnIndex, long x) throws SQLException { throw new SQLFeatureNotSupportedException("updateLong"); }
	public void updateFloat(int columnIndex, float x) throws SQLException { throw new SQLFeatureNotSupportedException("updateFloat"); }
	public void updateDouble(int columnIndex, double x) throws SQLException { throw new SQLFeatureNotSupportedException("updateDouble"); }
	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { throw new SQLFeatureNotSupportedException("updateBigDecimal"); }
	public void updateString(int columnIndex, String x) throws SQLException { throw new SQLFeatureNotSupportedException("updateString"); }
	public void updateBytes(int columnIndex, byte x[]) throws SQLException { throw new SQLFeatureNotSupportedException("updateBytes"); }
	public void updateDate(int columnIndex, java.sql.Date x) throws SQLException { throw new SQLFeatureNotSupportedException("updateDate"); }
	public void updateTime(int columnIndex, java.sql.Time x) throws SQLException { throw new SQLFeatureNotSupportedException("updateTime"); }
	public void updateTimestamp(int columnIndex, java.sql.Timestamp x) throws SQLException { throw new SQLFeatureNotSupportedException("updateTimestamp"); }
	public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
	public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
	public void updateCharacterStream(int columnIndex, java.io.Reader x, int length) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException { throw new SQLFeatureNotSupportedException("updateObject"); }
	public void updateObject(int columnIndex, Object x) throws SQLException { throw new SQLFeatureNotSupportedException("updateObject"); }
	public void updateNull(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException("updateNull"); }
	public void updateBoolean(String columnLabel, boolean x) throws SQLException { throw new SQLFeatureNotSupportedException("updateBoolean"); }
	public void updateByte(String columnLabel, byte x) throws SQLException { throw new SQLFeatureNotSupportedException("updateByte"); }
	public void updateShort(String columnLabel, short x) throws SQLException { throw new SQLFeatureNotSupportedException("updateShort"); }
	public void updateInt(String columnLabel, int x) throws SQLException { throw new SQLFeatureNotSupportedException("updateInt"); }
	public void updateLong(String columnLabel, long x) throws SQLException { throw new SQLFeatureNotSupportedException("updateLong"); }
	public void updateFloat(String columnLabel, float x) throws SQLException { throw new SQLFeatureNotSupportedException("updateFloat"); }
	public void updateDouble(String columnLabel, double x) throws SQLException { throw new SQLFeatureNotSupportedException("updateDouble"); }
	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { throw new SQLFeatureNotSupportedException("updateBigDecimal"); }
	public void updateString(String columnLabel, String x) throws SQLException { throw new SQLFeatureNotSupportedException("updateString"); }
	public void updateBytes(String columnLabel, byte x[]) throws SQLException { throw new SQLFeatureNotSupportedException("updateBytes"); }
	public void updateDate(String columnLabel, java.sql.Date x) throws SQLException { throw new SQLFeatureNotSupportedException("updateDate"); }
	public void updateTime(String columnLabel, java.sql.Time x) throws SQLException { throw new SQLFeatureNotSupportedException("updateTime"); }
	public void updateTimestamp(String columnLabel, java.sql.Timestamp x) throws SQLException { throw new SQLFeatureNotSupportedException("updateTimestamp"); }
	public void updateAsciiStream(String columnLabel, java.io.InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
	public void updateBinaryStream(String columnLabel, java.io.InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
	public void updateCharacterStream(String columnLabel, java.io.Reader reader, int length) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
	public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException { throw new SQLFeatureNotSupportedException("updateObject"); }
	public void updateObject(String columnLabel, Object x) throws SQLException { throw new SQLFeatureNotSupportedException("updateObject"); }
	/**
	 * Row-level writes, refresh and insert-row navigation all throw, so the cursor never leaves
	 * the rows supplied by next().
	 */
	public void insertRow() throws SQLException { throw new SQLFeatureNotSupportedException("insertRow"); }
	public void updateRow() throws SQLException { throw new SQLFeatureNotSupportedException("updateRow"); }
	public void deleteRow() throws SQLException { throw new SQLFeatureNotSupportedException("deleteRow"); }
	public void refreshRow() throws SQLException { throw new SQLFeatureNotSupportedException("refreshRow"); }
	public void cancelRowUpdates() throws SQLException { throw new SQLFeatureNotSupportedException("cancelRowUpdates"); }
	public void moveToInsertRow() throws SQLException { throw new SQLFeatureNotSupportedException("moveToInsertRow"); }
	public void moveToCurrentRow() throws SQLException { throw new SQLFeatureNotSupportedException("moveToCurrentRow"); }
	/**
	 * Type-map lookups and SQL REF and ARRAY values are not supported; getObject(int) with the
	 * converter's own mapping is the only object path.
	 */
	public Object getObject(int columnIndex, java.util.Map<String,Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
	public Ref getRef(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getRef"); }
	public Array getArray(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getArray"); }
	public Object getObject(String columnLabel, java.util.Map<String,Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
	public Ref getRef(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException("getRef"); }
	public Array getArray(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException("getArray"); }
	/**
	 * Every Calendar overload throws, by index and by label; only the Calendar-free forms above
	 * convert temporal values.
	 */
	public java.sql.Date getDate(int columnIndex, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException("getDate"); }
	public java.sql.Date getDate(String columnLabel, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException("getDate"); }
	public java.sql.Time getTime(int columnIndex, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException("getTime"); }
	public java.sql.Time getTime(String columnLabel, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException("getTime"); }
	public java.sql.Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException("getTimestamp"); }
	public java.sql.Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException("getTimestamp"); }
	/**
	 * URL values cannot be read; a caller wanting the text can use getString on the same column.
	 */
	public java.net.URL getURL(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getURL"); }
	public java.net.URL getURL(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException("getURL"); }
	/**
	 * Updates of REF, BLOB, CLOB and ARRAY values by object throw like all other updates.
	 */
	public void updateRef(int columnIndex, java.sql.Ref x) throws SQLException { throw new SQLFeatureNotSupportedException("updateRef"); }
	public void updateRef(String columnLabel, java.sql.Ref x) throws SQLException { throw new SQLFeatureNotSupportedException("updateRef"); }
	public void updateBlob(int columnIndex, java.sql.Blob x) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
	public void updateBlob(String columnLabel, java.sql.Blob x) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
	public void updateClob(int columnIndex, java.sql.Clob x) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
	public void updateClob(String columnLabel, java.sql.Clob x) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
	public void updateArray(int columnIndex, java.sql.Array x) throws SQLException { throw new SQLFeatureNotSupportedException("updateArray"); }
	public void updateArray(String columnLabel, java.sql.Array x) throws SQLException { throw new SQLFeatureNotSupportedException("updateArray"); }
	/**
	 * Row identifiers can be neither read nor written here.
	 */
	public RowId getRowId(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getRowId"); }
	public RowId getRowId(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException("getRowId"); }
	public void updateRowId(int columnIndex, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException("updateRowId"); }
	public void updateRowId(String columnLabel, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException("updateRowId"); }
	/**
	 * Holdability is not reported, so callers cannot learn from here whether this result outlives
	 * a commit.
	 */
	public int getHoldability() throws SQLException { throw new SQLFeatureNotSupportedException("getHoldability"); }
	public void updateNString(int columnIndex, String nString) throws SQLException { throw new SQLFeatureNotSupportedException("updateNString"); }
	public void updateNString(String columnLabel, String nString) throws SQLException { throw new SQLFeatureNotSupportedException("updateNString"); }
	public void updateNClob(int columnIndex, NClob nClob) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
	public void updateNClob(String columnLabel, NClob nClob) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
	/**
	 * NClob, SQLXML and NString reads throw, while getClob, getString and getCharacterStream serve
	 * character data through the server encoding.
	 */
	public NClob getNClob(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getNClob"); }
	public NClob getNClob(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException("getNClob"); }
	public SQLXML getSQLXML(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getSQLXML"); }
	public SQLXML getSQLXML(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException("getSQLXML"); }
	public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException { throw new SQLFeatureNotSupportedException("updateSQLXML"); }
	public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException { throw new SQLFeatureNotSupportedException("updateSQLXML"); }
	public String getNString(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getNString"); }
	public String getNString(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException("getNString"); }
	public java.io.Reader getNCharacterStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getNCharacterStream"); }
	public java.io.Reader getNCharacterStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException("getNCharacterStream"); }
	/**
	 * The long-length and length-free stream and LOB update overloads throw, the same as the
	 * int-length forms above.
	 */
	public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException("updateNCharacterStream"); }
	public void updateNCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException("updateNCharacterStream"); }
	public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
	public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
	public void updateCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
	public void updateAsciiStream(String columnLabel, java.io.InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
	public void updateBinaryStream(String columnLabel, java.io.InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
	public void updateCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
	public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
	public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
	public void updateClob(int columnIndex, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
	public void updateClob(String columnLabel, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
	public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
	public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
	public void updateNCharacterStream(int columnIndex, java.io.Reader x) throws SQLException { throw new SQLFeatureNotSupportedException("updateNCharacterStream"); }
	public void updateNCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException("updateNCharacterStream"); }
	public void updateAsciiStream(int columnIndex, java.io.InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
	public void updateBinaryStream(int columnIndex, java.io.InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
	public void updateCharacterStream(int columnIndex, java.io.Reader x) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
	public void updateAsciiStream(String columnLabel, java.io.InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
	public void updateBinaryStream(String columnLabel, java.io.InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
	public void updateCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
	public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
	public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
	public void updateClob(int columnIndex, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
	public void updateClob(String columnLabel, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
	public void updateNClob(int columnIndex, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
	public void updateNClob(String columnLabel, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
	/**
	 * Typed getObject throws, so conversion to a requested class must go through the specific
	 * getters or getObject(int).
	 */
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
}
