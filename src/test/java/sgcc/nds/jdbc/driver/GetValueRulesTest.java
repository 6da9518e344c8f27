/*
 * Calls NdsGetValue and NdsType directly on hand-built byte arrays, with no connection, to pin
 * down each conversion rule. The rules cover numeric range checks, text parsing, vendor type
 * codes, dates, objects, parameter types, casts and precision. error() runs a call that must fail
 * and returns its SQLException, so tests assert on the error code or the message.
 */
package sgcc.nds.jdbc.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.Test;
import org.postgresql.geometric.PGpoint;
import org.postgresql.util.PGInterval;

import sgcc.nds.jdbc.dbaccess.Const;

/**
 * NdsGetValue and NdsType called directly on raw values: their conversion rules and error branches,
 * among them the vendor types (1112 to 1130) and the values that the stand-in server never sends.
 */
public class GetValueRulesTest {
	private static final String UTF8 = "UTF-8";
	/**
	 * Read from the driver's own resource bundle, so the expected text always matches what the
	 * driver reports.
	 */
	private static final String OVERFLOW = Const.res.getString("error.overflow");
	/**
	 * Built with null, so every rule here holds with no connection at all.
	 */
	private final NdsGetValue v = new NdsGetValue(null);

	private static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private interface Call {
		Object run() throws SQLException;
	}

	/**
	 * Returns the SQLException the call throws, or throws an AssertionError if the call returns
	 * normally, so a missing error fails the test.
	 */
	private static SQLException error(Call call) {
		try {
			call.run();
		} catch (SQLException e) {
			return e;
		}
		throw new AssertionError("no SQLException");
	}

	@Test
	public void nativeCodes23To41AreVendorTypes1112To1130() {
		for (int code = 23; code <= 41; code++) {
			// Native code n maps to n + 1089: 23 gives 1112 and 41 gives 1130, while an unlisted
			// code such as 5 gives 0.
			assertEquals(code + 1089, NdsType.CTypeToJdbcType(code));
		}
		assertEquals(0, NdsType.CTypeToJdbcType(5));
	}

	@Test
	public void getIntRules() throws SQLException {
		// The last four bytes, 0,0,1,2, read big-endian give 1*256+2 = 258; with a first byte of
		// 1, the next line fails with 6007.
		assertEquals(258, v.getInt(1, new byte[] { 0, 0, 0, 1, 2 }, Types.BINARY, 0, 0, UTF8));
		assertEquals(6007, error(() -> v.getInt(1, new byte[] { 1, 0, 0, 0, 0 }, Types.BINARY, 0, 0, UTF8)).getErrorCode());
		// 1L << 40 does not fit an int, so BIGINT to int reports overflow instead of truncating.
		assertEquals(OVERFLOW, error(() -> v.getInt(1, ByteBuffer.allocate(8).putLong(1L << 40).array(), Types.BIGINT, 0, 0, UTF8)).getMessage());
		// Text is trimmed and its fraction dropped: " 12.7 " gives 12.
		assertEquals(12, v.getInt(1, text(" 12.7 "), Types.VARCHAR, 0, 0, UTF8));
		assertEquals(6007, error(() -> v.getInt(1, text("x"), Types.VARCHAR, 0, 0, UTF8)).getErrorCode());
		// For vendor type 1117 the message ends with the target type and the raw text.
		assertTrue(error(() -> v.getInt(1, text("x"), 1117, 0, 0, UTF8)).getMessage().endsWith(" int : x"));
	}

	@Test
	public void getLongRules() throws SQLException {
		assertEquals(6007, error(() -> v.getLong(1, new byte[] { 1, 0, 0, 0, 0, 0, 0, 0, 0 }, Types.BINARY, 0, 0, UTF8)).getErrorCode());
		assertEquals(6007, error(() -> v.getLong(1, text("1e19"), Types.VARCHAR, 0, 0, UTF8)).getErrorCode());
		// A DOUBLE beyond the long range clamps to Long.MAX_VALUE, while the text 1e19 above is an
		// error.
		assertEquals(Long.MAX_VALUE, v.getLong(1, ByteBuffer.allocate(8).putDouble(1e30).array(), Types.DOUBLE, 0, 0, UTF8));
	}

	@Test
	public void getByteAndGetShortCheckTheirRange() throws SQLException {
		byte[] threeHundred = ByteBuffer.allocate(4).putInt(300).array();
		assertEquals(OVERFLOW, error(() -> v.getByte(1, threeHundred, Types.INTEGER, 0, 0, UTF8)).getMessage());
		// 300 overflows byte but fits short.
		assertEquals(300, v.getShort(1, threeHundred, Types.INTEGER, 0, 0, UTF8));
		assertEquals(OVERFLOW, error(() -> v.getShort(1, text("40000"), Types.VARCHAR, 0, 0, UTF8)).getMessage());
		// Any nonzero BOOLEAN byte, here 5, gives 1.
		assertEquals(1, v.getByte(1, new byte[] { 5 }, Types.BOOLEAN, 0, 0, UTF8));
		// Type 1112 renders the byte 1 as t, so the error message quotes t.
		assertTrue(error(() -> v.getShort(1, new byte[] { 1 }, 1112, 0, 0, UTF8)).getMessage().endsWith(" short : t"));
	}

	@Test
	public void getBooleanOfVendorTextTypes() throws SQLException {
		// For 1114 text, T after trimming and the number 1e0 are true and 2 is false; for DECIMAL
		// any nonzero such as 0.5 is true, and NULL is false.
		assertTrue(v.getBoolean(1, text(" T "), 1114, 0, 0, UTF8));
		assertTrue(v.getBoolean(1, text("1e0"), 1114, 0, 0, UTF8));
		assertFalse(v.getBoolean(1, text("2"), 1114, 0, 0, UTF8));
		assertTrue(v.getBoolean(1, text("0.5"), Types.DECIMAL, 0, 0, UTF8));
		assertFalse(v.getBoolean(1, null, Types.NULL, 0, 0, UTF8));
	}

	@Test
	public void getStringAndGetBytesOfVendorTypes() throws SQLException {
		assertEquals("t", v.getString(1, new byte[] { 1 }, 1112, 0, 0, UTF8));
		byte[] row = { 0 };
		// For type 1112 the byte 0 comes back as the character f, and the next line checks that
		// the row byte is left unchanged.
		assertArrayEquals(new byte[] { 'f' }, v.getBytes(1, row, 1112, 0, 0, UTF8));
		assertEquals(0, row[0]);
		// For 1122 the \x hex form is decoded: 0a gives 10 and ff gives the byte 0xff.
		assertArrayEquals(new byte[] { 10, (byte) 0xff }, v.getBytes(1, text("\\x0aff"), 1122, 0, 0, UTF8));
		assertArrayEquals(text("2100"), v.getBytes(1, new byte[] { 0, 0, 1, 2 }, Types.INTEGER, 0, 0, UTF8));
		assertEquals(6007, error(() -> v.getString(1, new byte[0], Types.ARRAY, 0, 0, UTF8)).getErrorCode());
	}

	@Test
	public void dateAndTimeConversions() throws SQLException {
		// A 1121 timestamp text keeps only its date, and for 1119 the BC suffix still gives
		// 2024-01-02.
		assertEquals(Date.valueOf("2024-01-02"), v.getDate(1, text("2024-01-02 10:11:12"), 1121, 0, 0, UTF8));
		assertEquals(Date.valueOf("2024-01-02"), v.getDate(1, text("2024-01-02 BC"), 1119, 0, 0, UTF8));
		assertEquals(Time.valueOf("10:11:12"), v.getTime(1, text("2024-01-02 10:11:12"), Types.TIMESTAMP, 0, 0, UTF8));
		// A DATE has no time, so getTime gives null, while vendor type 1119 gives midnight;
		// getTimestamp of a DATE also gives midnight.
		assertNull(v.getTime(1, text("2024-01-02"), Types.DATE, 0, 0, UTF8));
		assertEquals(Time.valueOf("00:00:00"), v.getTime(1, text("2024-01-02"), 1119, 0, 0, UTF8));
		assertEquals(Timestamp.valueOf("2024-01-02 00:00:00"), v.getTimestamp(1, text("2024-01-02"), Types.DATE, 0, 0, UTF8));
		assertTrue(error(() -> v.getTimestamp(1, text("101"), 1113, 0, 0, UTF8)).getMessage().endsWith(" timestamp : 101"));
		// getAsciiStream is refused for a DATE column with 6016.
		assertEquals(6016, error(() -> v.getAsciiStream(1, new byte[0], Types.DATE, 0, 0, UTF8)).getErrorCode());
	}

	@Test
	public void getObjectOfVendorTypes() throws SQLException {
		assertEquals(new PGpoint(1, 2), v.getObject(1, text("(1,2)"), 1123, 0, 0, UTF8));
		assertEquals(new PGInterval("1 day"), v.getObject(1, text("1 day"), 1130, 0, 0, UTF8));
		// SMALLINT bytes 0,3 come back as the Integer 3.
		assertEquals(3, v.getObject(1, new byte[] { 0, 3 }, Types.SMALLINT, 0, 0, UTF8));
		// This form takes a second type: NUMERIC read as DECIMAL gives a BigDecimal, and read as
		// BIGINT gives a Long.
		assertEquals(new BigDecimal("1.5"), v.getObject(1, text("1.5"), Types.NUMERIC, Types.DECIMAL, 0, 0, UTF8));
		assertEquals(2L, v.getObject(1, text("2"), Types.NUMERIC, Types.BIGINT, 0, 0, UTF8));
	}

	@Test
	public void parameterTypesAndCasts() throws SQLException {
		// Parameter types follow the Java class: Byte is BIT, Float is widened to DOUBLE, and a
		// PGpoint goes out as VARCHAR.
		assertEquals(Types.BIT, NdsType.getJdbcType((byte) 1));
		assertEquals(Types.DOUBLE, NdsType.getJdbcType(1.5f));
		assertEquals(Types.VARCHAR, NdsType.getJdbcType(new PGpoint(1, 2)));
		// Casting to INTEGER keeps the low 32 bits, so 4294967297, which is 2^32 + 1, gives 1;
		// BIGINT truncates 3.9 to 3, and VARCHAR leaves the value as is.
		assertEquals(1, NdsType.dataTypeCast(4294967297L, Types.INTEGER, 0));
		assertEquals(3L, NdsType.dataTypeCast(3.9, Types.BIGINT, 0));
		assertEquals(3.9, NdsType.dataTypeCast(3.9, Types.VARCHAR, 0));
	}

	@Test
	public void precisionForTheClient() {
		// A VARCHAR precision of 0 becomes 8000; DECIMAL keeps 0, INTEGER given 4 reports 10, and
		// OTHER passes 12 through.
		assertEquals(8000, NdsType.CPrecToJdbcPrec(Types.VARCHAR, 0));
		assertEquals(0, NdsType.CPrecToJdbcPrec(Types.DECIMAL, 0));
		assertEquals(10, NdsType.CPrecToJdbcPrec(Types.INTEGER, 4));
		assertEquals(12, NdsType.CPrecToJdbcPrec(Types.OTHER, 12));
	}
}
