/*
 * Collects parameters in two parallel arrays indexed by parameter number minus one: the values and
 * their JDBC types. On each execute it passes them with the SQL to the inherited execute. Bindings
 * persist across executions until clearParameters or a new value at the same index replaces them.
 * Every typed setter funnels into setObject, so one bind method holds all range checking and array
 * growth. Batches, metadata and the Calendar variants are not supported.
 */
package sgcc.nds.jdbc.driver;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.*;
import java.util.Arrays;
import java.util.Calendar;

/**
 * A statement whose SQL is sent with its parameters on each execute. A parameter's JDBC type comes
 * from NdsType.getJdbcType, or from the target type given to setObject.
 */
public class NdsPreparedStatement extends NdsStatement implements PreparedStatement {
	/**
	 * Fixed at construction and resent unchanged on every execute.
	 */
	private final String sql;
	/**
	 * The bound count is the arrays' length, which is the highest index set so far. Starting empty
	 * means an execute with nothing bound sends zero parameters.
	 */
	private Object[] values = new Object[0];
	private int[] types = new int[0];

	NdsPreparedStatement(NdsConnection connection, String sql) {
		super(connection);
		this.sql = sql;
	}

	private void bind(int parameterIndex, Object x, int sqlType) throws SQLException {
		// Index 0 and negative indexes are rejected. Indexes above the number of placeholders in
		// the SQL are not checked here.
		if (parameterIndex < 1) {
			throw new SQLException("parameter index out of range: " + parameterIndex);
		}
		// Both arrays grow to exactly parameterIndex. For example, binding index 3 first gives
		// length 3, and slots 1 and 2 keep null and type 0, so they are sent as NULL with type 0.
		if (parameterIndex > values.length) {
			values = Arrays.copyOf(values, parameterIndex);
			types = Arrays.copyOf(types, parameterIndex);
		}
		// Rebinding an index overwrites both its value and its type.
		values[parameterIndex - 1] = x;
		types[parameterIndex - 1] = sqlType;
	}

	@Override
	public void setObject(int parameterIndex, Object x) throws SQLException {
		// The type is taken from the value as passed, with no conversion.
		bind(parameterIndex, x, NdsType.getJdbcType(x));
	}

	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		// The value is converted by NdsType.dataTypeCast with scale 0, and the target type is
		// recorded exactly as given.
		bind(parameterIndex, NdsType.dataTypeCast(x, targetSqlType, 0), targetSqlType);
	}

	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
		bind(parameterIndex, NdsType.dataTypeCast(x, targetSqlType, scaleOrLength), targetSqlType);
	}

	@Override
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		// A null value goes on the wire as a byte count of -1 together with the given type.
		bind(parameterIndex, null, sqlType);
	}

	@Override
	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
		// typeName is ignored; this behaves like the two-argument setNull.
		bind(parameterIndex, null, sqlType);
	}

	@Override
	public void clearParameters() throws SQLException {
		// Reset to empty arrays rather than null, so the next execute sends zero parameters unless
		// new ones are bound.
		values = new Object[0];
		types = new int[0];
	}

	@Override
	public boolean execute() throws SQLException {
		// Sends the SQL with the current bindings; the arrays stay as they are for the next
		// execution.
		return execute(sql, values, types);
	}

	@Override
	public ResultSet executeQuery() throws SQLException {
		// The boolean from execute is handed to the inherited query, which produces the ResultSet.
		return query(execute());
	}

	@Override
	public int executeUpdate() throws SQLException {
		execute();
		// updateCount is a long cast to int, so a count outside the int range is truncated.
		return (int) updateCount;
	}

	/**
	 * Primitives are autoboxed, so NdsType.getJdbcType sees Boolean, Byte, Integer and the other
	 * wrappers.
	 */
	public void setBoolean(int parameterIndex, boolean x) throws SQLException { setObject(parameterIndex, x); }
	public void setByte(int parameterIndex, byte x) throws SQLException { setObject(parameterIndex, x); }
	public void setShort(int parameterIndex, short x) throws SQLException { setObject(parameterIndex, x); }
	public void setInt(int parameterIndex, int x) throws SQLException { setObject(parameterIndex, x); }
	public void setLong(int parameterIndex, long x) throws SQLException { setObject(parameterIndex, x); }
	public void setFloat(int parameterIndex, float x) throws SQLException { setObject(parameterIndex, x); }
	public void setDouble(int parameterIndex, double x) throws SQLException { setObject(parameterIndex, x); }
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException { setObject(parameterIndex, x); }
	public void setString(int parameterIndex, String x) throws SQLException { setObject(parameterIndex, x); }
	public void setBytes(int parameterIndex, byte[] x) throws SQLException { setObject(parameterIndex, x); }
	public void setDate(int parameterIndex, java.sql.Date x) throws SQLException { setObject(parameterIndex, x); }
	public void setTime(int parameterIndex, java.sql.Time x) throws SQLException { setObject(parameterIndex, x); }
	public void setTimestamp(int parameterIndex, java.sql.Timestamp x) throws SQLException { setObject(parameterIndex, x); }
	/**
	 * For every stream and reader setter, the length argument is ignored and the object itself is
	 * bound; nothing is read until execute.
	 */
	public void setAsciiStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException { setObject(parameterIndex, x); }
	public void setUnicodeStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException { setObject(parameterIndex, x); }
	public void setBinaryStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException { setObject(parameterIndex, x); }
	/**
	 * A Reader is read to its end only when the statement executes, and its text is sent in the
	 * server encoding.
	 */
	public void setCharacterStream(int parameterIndex, java.io.Reader reader, int length) throws SQLException { setObject(parameterIndex, reader); }
	public void setRef(int parameterIndex, Ref x) throws SQLException { setObject(parameterIndex, x); }
	public void setBlob(int parameterIndex, Blob x) throws SQLException { setObject(parameterIndex, x); }
	public void setClob(int parameterIndex, Clob x) throws SQLException { setObject(parameterIndex, x); }
	public void setArray(int parameterIndex, Array x) throws SQLException { setObject(parameterIndex, x); }
	public void setURL(int parameterIndex, java.net.URL x) throws SQLException { setObject(parameterIndex, x); }
	public void setRowId(int parameterIndex, RowId x) throws SQLException { setObject(parameterIndex, x); }
	public void setNString(int parameterIndex, String value) throws SQLException { setObject(parameterIndex, value); }
	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException { setObject(parameterIndex, value); }
	public void setNClob(int parameterIndex, NClob value) throws SQLException { setObject(parameterIndex, value); }
	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException { setObject(parameterIndex, reader); }
	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException { setObject(parameterIndex, inputStream); }
	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException { setObject(parameterIndex, reader); }
	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException { setObject(parameterIndex, xmlObject); }
	public void setAsciiStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException { setObject(parameterIndex, x); }
	public void setBinaryStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException { setObject(parameterIndex, x); }
	public void setCharacterStream(int parameterIndex, java.io.Reader reader, long length) throws SQLException { setObject(parameterIndex, reader); }
	public void setAsciiStream(int parameterIndex, java.io.InputStream x) throws SQLException { setObject(parameterIndex, x); }
	public void setBinaryStream(int parameterIndex, java.io.InputStream x) throws SQLException { setObject(parameterIndex, x); }
	public void setCharacterStream(int parameterIndex, java.io.Reader reader) throws SQLException { setObject(parameterIndex, reader); }
	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException { setObject(parameterIndex, value); }
	public void setClob(int parameterIndex, Reader reader) throws SQLException { setObject(parameterIndex, reader); }
	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException { setObject(parameterIndex, inputStream); }
	public void setNClob(int parameterIndex, Reader reader) throws SQLException { setObject(parameterIndex, reader); }
	/**
	 * addBatch, getMetaData and getParameterMetaData always throw.
	 */
	public void addBatch() throws SQLException { throw new SQLFeatureNotSupportedException("addBatch"); }
	public ResultSetMetaData getMetaData() throws SQLException { throw new SQLFeatureNotSupportedException("getMetaData"); }
	/**
	 * The Calendar variants always throw, while the setters without a Calendar bind normally.
	 */
	public void setDate(int parameterIndex, java.sql.Date x, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException("setDate"); }
	public void setTime(int parameterIndex, java.sql.Time x, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException("setTime"); }
	public void setTimestamp(int parameterIndex, java.sql.Timestamp x, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException("setTimestamp"); }
	public ParameterMetaData getParameterMetaData() throws SQLException { throw new SQLFeatureNotSupportedException("getParameterMetaData"); }
}
