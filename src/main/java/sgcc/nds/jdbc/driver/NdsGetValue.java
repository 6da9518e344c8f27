/*
 * Turns one column's raw bytes into the Java value a JDBC-style getter asks for, choosing the
 * conversion by a type code that is either a java.sql.Types constant or a numeric code such as
 * 1112–1130 or 3001–3020. Each getter switches on that code, and many cases call a sibling getter,
 * so conversions chain: getString on BIGINT calls getLong, and getBoolean on text calls getString.
 * Large-object cases go through getBlob and getClob, which build objects from the statement's
 * current result-set row, so that row must be current first. The connection's databse_type changes
 * how booleans are read.
 */
package sgcc.nds.jdbc.driver;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import sgcc.nds.jdbc.dbaccess.Const;
import sgcc.nds.jdbc.dbaccess.DBError;
import org.postgresql.geometric.PGbox;
import org.postgresql.geometric.PGcircle;
import org.postgresql.geometric.PGline;
import org.postgresql.geometric.PGlseg;
import org.postgresql.geometric.PGpath;
import org.postgresql.geometric.PGpoint;
import org.postgresql.geometric.PGpolygon;
import org.postgresql.util.PGInterval;
import sgcc.nds.util.common.Convertion;

/**
 * Holds no per-column state: every getter receives the 1-based column index i, the raw bytes val,
 * the type code, precision, scale and server encoding, so one instance can serve every column of
 * its statement. Precision and scale are passed along from getter to getter, but no conversion
 * shown here reads them.
 */
public class NdsGetValue
{
	/**
	 * The statement is kept for two things read later: its connection's databse_type in
	 * getBoolean, and its current result set's row in getBlob and getClob.
	 */
	public NdsGetValue(NdsStatement statement)
	{
		this.statement = statement;
	}
	//oraclejdbc数据库timestamp类型的转化函数
	Timestamp oracle_timestamp_convert(String str) throws SQLException
	{
		// Rebuilds text that contains the escaped three-character marker into a form
		// SimpleDateFormat can parse. It returns null when the marker is absent, when its first
		// index is neither 4 nor 5, or when parsing fails; callers treat null as "keep the raw
		// text".
		String str_all = null;
		if(str.contains("\u951f\u65a4\u62f7"))
		{
			// With the marker first at index 4, characters 0–9 are kept as the date part, 10–11
			// are read as the hour and 12–18 as the remaining time fields. Everything from index
			// 19 on, such as the '+' offset part, is dropped, and a string shorter than 19
			// characters throws StringIndexOutOfBoundsException from substring.
			if(str.indexOf("\u951f\u65a4\u62f7")==4)
			{
				String date_s = str.substring(0, 10);
				String hour_s = str.substring(10, 12);
				String other_s = str.substring(12, 19);
				if(str.contains("\u951f\u65a4\u62f7\u951f\u65a4\u62f7"))
				{
					// When the doubled marker is present, 12 is added to the hour, so "03" becomes
					// "15" and "12" stays 12; without it "12" is the hour 0.
					hour_s = String.valueOf(Integer.parseInt(hour_s) % 12 + 12);
				}
				else if(hour_s.equals("12"))
				{
					hour_s = "00";
				}
				str_all = date_s + hour_s + other_s;
			}
			// Same layout shifted one position to the right: the date part is 0–10, the hour 11–12
			// and the rest 13–19. The two ifs test the marker's first index, so at most one of
			// them can build str_all.
			if(str.indexOf("\u951f\u65a4\u62f7")==5)
			{
				String date_s = str.substring(0, 11);
				String hour_s = str.substring(11, 13);
				String other_s = str.substring(13, 20);
				if(str.contains("\u951f\u65a4\u62f7\u951f\u65a4\u62f7"))
				{
					hour_s = String.valueOf(Integer.parseInt(hour_s) % 12 + 12);
				}
				else if(hour_s.equals("12"))
				{
					hour_s = "00";
				}
				str_all = date_s + hour_s + other_s;
			}

			try
			{
				// str_all is still null here when the marker sat at any index other than 4 or 5,
				// so nothing is parsed.
				if(str_all==null)
				{
					return null;
				}
				// SimpleDateFormat reads only ASCII letters as fields (day, month, two-digit year,
				// 24-hour hour, minutes, seconds). The marker characters, dashes, space and dots
				// must appear literally in the same places. The result is interpreted in the
				// default time zone, since the dropped offset part never reaches the parser.
				Date t_date = new SimpleDateFormat("dd-M\u951f\u65a4\u62f7 -yy HH.mm.ss").parse(str_all);
				return new Timestamp(t_date.getTime());

			}
			catch(ParseException e)
			{
				// A string that does not match the pattern prints its stack trace and yields null.
				// getString then returns the raw text, and getTimestamp falls back to
				// Timestamp.valueOf.
				e.printStackTrace();
				return null;
			}

		}
		return null;
	}
	/**
	 * Produces the text form of a column. Numeric and boolean codes go through their typed getter
	 * and String.valueOf, so the result is Java's rendering of the converted value rather than the
	 * server's own text. Text-like and date codes decode val with serverEncoding unchanged.
	 */
	String getString(int i, byte val[], int sqlType, int prec, int scale,
			String serverEncoding) throws SQLException
	{
		String str = null;
		switch(sqlType)
		{
		case Types.BIT:
		case Types.TINYINT:
		{
			// BIT and TINYINT go through getByte, which returns the first byte as a signed number.
			// A stored 1 gives "1" and 0xFF gives "-1", not "true".
			str = String.valueOf(getByte(i, val, sqlType, prec, scale,
					serverEncoding));
			break;
		}
		case Types.BIGINT:
		{
			str = String.valueOf(getLong(i, val, sqlType, prec, scale,
					serverEncoding));
			break;
		}
		case Types.LONGVARCHAR:
		case Types.CLOB:
		{
			// val is not read here: the text comes from an NdsClob for the current row, and a
			// length above Integer.MAX_VALUE would wrap in the int cast.
			Clob clob = getClob(i, val, sqlType, prec, scale);
			int len = (int) clob.length();
			str = clob.getSubString(1, len);
			break;
		}
		case Types.CHAR:
		case Types.VARCHAR:
		case 1114:
		case 1115:
		case 1116:
		case 1117:
		case 1118:
		case 1119:
		case 1120:
		case 1121:
		case 1122:
		case 1123:
		case 1124:
		case 1125:
		case 1126:
		case 1127:
		case 1128:
		case 1129:
		case 1130:
		case 3001:
		case 3004:
		case 3005:
		case 3006:
		case 3007:
		case 3008:
		case 3009:
		case 3010:
		case 3012:
		case 3017:
		case 3018:
		{
			// These codes, including 1123–1130 that getObject later parses into geometric and
			// interval objects, are decoded as-is, so padding and spacing from the server are
			// kept.
			str = Convertion.getString(val, 0, val.length, serverEncoding);
			break;

		}
		case Types.DATE:
		{
			// DATE, TIME and 1113 also return the server's text unchanged, so the format is
			// whatever the bytes hold, not the java.sql.Date or Time rendering.
			str = Convertion.getString(val, 0, val.length, serverEncoding);
			break;
		}
		case Types.TIME:
		{
			str = Convertion.getString(val, 0, val.length, serverEncoding);
			break;
		}
		case 1113:
		{
			str = Convertion.getString(val, 0, val.length, serverEncoding);
			break;
		}
		case Types.BINARY:
		case Types.VARBINARY:
		{
			// BINARY and VARBINARY are not decoded as characters; each byte becomes two hex digits
			// through Convertion.bytesToHexString.
			str = Convertion.bytesToHexString(val);
			break;
		}
		case Types.TIMESTAMP:
		{
			str = Convertion.getString(val, 0, val.length, serverEncoding);
			// The decoded timestamp text is rewritten only when it holds both the marker and a
			// '+'. If oracle_timestamp_convert returns null, the decoded text falls through to the
			// final return unchanged.
			if(str.contains("\u951f\u65a4\u62f7") && str.contains("+"))
			{
				Timestamp t_stamp = oracle_timestamp_convert(str);
				if(t_stamp != null)
				{
					return t_stamp.toString();
				}
			}
			break;
		}
		case Types.BLOB:
		case Types.LONGVARBINARY:
		{
			// The whole BLOB of the current row is read into memory and decoded as text in
			// serverEncoding, so binary content is shown as characters, not hex as for BINARY.
			Blob blob = getBlob(i, val, sqlType, prec, scale);
			int len = (int) blob.length();
			str = Convertion.getString(blob.getBytes(1, len), 0, len,
					serverEncoding);
			break;
		}
		case Types.BOOLEAN:
		{
			str = String.valueOf(getBoolean(i, val, sqlType, prec, scale,
					serverEncoding));
			break;
		}
		case 1112:
		{
			// Gives "t" or "f", the first letter of "true" or "false", from the first-byte test in
			// getBoolean.
			str = String.valueOf(getBoolean(i, val, sqlType, prec, scale,
					serverEncoding)).substring(0, 1);
			break;
		}
		case Types.DECIMAL:
		case Types.NUMERIC:
		{
			// The text is parsed back through getBigDecimal, so the result is BigDecimal.toString
			// of it: "01.50" becomes "1.50", and "1E+3" stays in exponent form.
			str = String.valueOf(getBigDecimal(i, val, sqlType, prec, scale,
					serverEncoding));
			break;

		}
		case Types.INTEGER:
		{
			str = String.valueOf(getInt(i, val, sqlType, prec, scale,
					serverEncoding));
			break;
		}
		case Types.SMALLINT:
		{
			str = String.valueOf(getShort(i, val, sqlType, prec, scale,
					serverEncoding));
			break;
		}
		case Types.REAL:
		{
			str = String.valueOf(getFloat(i, val, sqlType, prec, scale,
					serverEncoding));
			break;
		}
		case Types.DOUBLE:
		case Types.FLOAT:
		{
			str = String.valueOf(getDouble(i, val, sqlType, prec, scale,
					serverEncoding));
			break;
		}
		case Types.NULL:
			// NULL gives a null string here, while the numeric getters return 0 for the same code
			// and getBoolean returns false.
			return null;
		default:
		{
			// Codes without a case here, for example 3013 or 3014, are handed to DBError with
			// 6007.
			DBError.throwSQLException(6007);
		}
		}
		return str;
	}
	/**
	 * After trimming, "t", "true" and "1" are true and "f", "false" and "0" are false, with
	 * letters compared ignoring case. Other text counts as true only when it parses as a double
	 * equal to 1, so "1.0" and "1e0" are true. null, "yes", "2" and unparsable text are false.
	 */
	public static boolean toBoolean(String s)
	{
		if(s != null)
		{
			s = s.trim();
			if(s.equalsIgnoreCase("t") ||
					s.equalsIgnoreCase("true") ||
					s.equals("1"))
			{
				return true;
			}
			else if(s.equalsIgnoreCase("f") ||
					s.equalsIgnoreCase("false") ||
					s.equals("0"))
			{
				return false;
			}
			else
			{
				try
				{
					double val = Double.parseDouble(s);
					if(val == 1)
					{
						return true;
					}
				}
				catch(NumberFormatException ex)
				{ }
			}
		}
		return false;
	}

	/**
	 * Reduces a column to true or false. Numeric codes are true when nonzero, text codes look at
	 * the first character or run through toBoolean, and NULL gives false.
	 */
	boolean getBoolean(int i, byte val[], int sqlType, int prec, int scale,
			String serverEncoding) throws SQLException
	{
		boolean bl = false;
		switch(sqlType)
		{
		case Types.BOOLEAN:
		case 1112:
		{
			// Only byte 0 is tested, so any nonzero first byte is true. An empty array throws
			// ArrayIndexOutOfBoundsException.
			if(val[0] == 0)
			{
				bl = false;
			}
			else
			{
				bl = true;
			}
			break;
		}
		case Types.LONGVARCHAR:
		case Types.CHAR:
		case Types.VARCHAR:
		case 1122:
		case 3001:
		{
			// For databse_type 2 or 3, a leading '0' or 'f' gives false and '1' or 't' gives true;
			// any other first character leaves bl at its initial false. For other databse_type
			// values only a leading '0' gives false. Each call decodes val again, and empty text
			// throws StringIndexOutOfBoundsException from charAt.
			if(statement.connection.databse_type!=2 && statement.connection.databse_type!=3){
			if(getString(i, val, sqlType, prec, scale, serverEncoding).charAt(
					0) == '0')
			{
				bl = false;
			}
			else
			{
				bl = true;
			}
			}else
			{
			if(getString(i, val, sqlType, prec, scale, serverEncoding).charAt(
					0)=='0' || getString(i, val, sqlType, prec, scale, serverEncoding).charAt(
					0)=='f')
			{
				bl = false;
			}
			if(getString(i, val, sqlType, prec, scale, serverEncoding).charAt(
					0)=='1' || getString(i, val, sqlType, prec, scale, serverEncoding).charAt(
					0)=='t')
			{
				bl = true;
			}
			}
			break;
		}
		case Types.BIT:
		case Types.TINYINT:
		{
			// For databse_type 2 a positive byte or -1 is true, so 0 and -2 through -128 are
			// false. Every other databse_type treats any nonzero byte as true.
			if(statement.connection.databse_type==2)
			{
				byte b_tmp = getByte(i, val, sqlType, prec, scale, serverEncoding);
				if((b_tmp > 0)||(b_tmp==-1)){
					bl = true;
				}else{
					bl = false;
				}
			}
			else
			{
				if(getByte(i, val, sqlType, prec, scale, serverEncoding) == 0)
				{
					bl = false;
				}
				else
				{
					bl = true;
				}
			}

			break;
		}
		case Types.BIGINT:
		{
			// The BIGINT, INTEGER, SMALLINT, REAL and DOUBLE cases compare the widened value with
			// zero. For the floating types -0.0 equals 0 and is false, while NaN is unequal to 0
			// and so is true.
			if(getLong(i, val, sqlType, prec, scale, serverEncoding) == 0)
			{
				bl = false;
			}
			else
			{
				bl = true;
			}
			break;
		}
		case Types.INTEGER:
		{
			if(getInt(i, val, sqlType, prec, scale, serverEncoding) == 0)
			{
				bl = false;
			}
			else
			{
				bl = true;
			}
			break;
		}
		case Types.SMALLINT:
		{
			if(getShort(i, val, sqlType, prec, scale, serverEncoding) == 0)
			{
				bl = false;
			}
			else
			{
				bl = true;
			}
			break;
		}
		case Types.DECIMAL:
		case Types.NUMERIC:
		{
			// Any nonzero value, 256 and 0.5 among them, is true.
			if(getBigDecimal(i, val, sqlType, prec, scale, serverEncoding).
					signum() == 0)
			{
				bl = false;
			}
			else
			{
				bl = true;
			}
			break;
		}
		case Types.REAL:
		{
			if(getFloat(i, val, sqlType, prec, scale, serverEncoding) == 0)
			{
				bl = false;
			}
			else
			{
				bl = true;
			}
			break;
		}
		case Types.DOUBLE:
		case Types.FLOAT:
		{
			if(getDouble(i, val, sqlType, prec, scale, serverEncoding) == 0)
			{
				bl = false;
			}
			else
			{
				bl = true;
			}
			break;
		}
		case Types.NULL:
			return false;
		case 1113:
		case 1114:
		case 1115:
		case 1116:
		case 1117:
		case 1118:
		case 1119:
		case 1120:
		case 1121:
		{
			// Codes 1113–1121 are decoded to text and judged by toBoolean, so "t", "1" or "1.0"
			// are true and anything unrecognised is false instead of an error.
			bl = toBoolean(getString(i, val, sqlType, prec, scale,
					serverEncoding));
			break;
		}
		default:
		{
			DBError.throwSQLException(6007);
		}
		}
		return bl;
	}

	/**
	 * Narrows a column to a byte. BIT and TINYINT return the stored byte. Other numeric and text
	 * codes go through a wider getter and are rejected when outside -128..127. NULL gives 0.
	 */
	byte getByte(int i, byte val[], int sqlType, int prec, int scale,
			String serverEncoding) throws SQLException
	{
		switch(sqlType)
		{
		case Types.BIT:
		case Types.TINYINT:
		{
			// The first byte is returned as a signed value, so 0xFF gives -1. An empty array
			// throws ArrayIndexOutOfBoundsException.
			return val[0];
		}
		case Types.BIGINT:
		{
			long tmp = getLong(i, val, sqlType, prec, scale,
					serverEncoding);
			if(tmp < Byte.MIN_VALUE
					|| tmp > Byte.MAX_VALUE)
			{
				// The overflow message comes from the Const.res bundle under the key
				// "error.overflow", not from DBError.
				throw new SQLException(Const.res.getString("error.overflow"));
			}
			else
			{
				return (byte) tmp;
			}
		}
		case Types.DOUBLE:
		case Types.FLOAT:
		{
			double tmp = getDouble(i, val, sqlType, prec, scale,
					serverEncoding);
			// NaN fails both comparisons, so it passes the check and the cast turns it into 0.
			if(tmp < Byte.MIN_VALUE
					|| tmp > Byte.MAX_VALUE)
			{
				throw new SQLException(Const.res.getString("error.overflow"));
			}
			else
			{
				return (byte) tmp;
			}
		}
		case Types.REAL:
		{
			float tmp = getFloat(i, val, sqlType, prec, scale,
					serverEncoding);
			if(tmp < Byte.MIN_VALUE
					|| tmp > Byte.MAX_VALUE)
			{
				throw new SQLException(Const.res.getString("error.overflow"));
			}
			else
			{
				return (byte) tmp;
			}
		}
		case Types.NUMERIC:
		case Types.DECIMAL:
		{
			BigDecimal tmp = getBigDecimal(i, val, sqlType, prec, scale,
					serverEncoding);
			// The range test uses doubleValue, then byteValue cuts the fraction off. 12.7 gives
			// 12, while 127.9 and -128.5 lie outside the range and fail.
			if(tmp.doubleValue() < Byte.MIN_VALUE
					|| tmp.doubleValue() > Byte.MAX_VALUE)
			{
				throw new SQLException(Const.res.getString("error.overflow"));
			}
			else
			{
				return tmp.byteValue();
			}
		}
		case Types.CHAR:
		case Types.LONGVARCHAR:
		case Types.VARCHAR:
		case 1122:
		case 3018:
		{
			Double tmp = null;
			try
			{
				// Double.valueOf ignores surrounding whitespace and accepts "NaN" and "Infinity".
				// Infinity fails the range test, while NaN passes it and byteValue turns it into
				// 0.
				tmp = Double.valueOf(getString(i, val, sqlType, prec, scale,
						serverEncoding));
			}
			catch(Exception e)
			{
				// A parse failure is reported as 6007 through DBError rather than as the raw
				// NumberFormatException.
				DBError.throwSQLException(6007);
			}
			if(tmp < Byte.MIN_VALUE
					|| tmp > Byte.MAX_VALUE)
			{
				throw new SQLException(Const.res.getString("error.overflow"));
			}
			else
			{
				return tmp.byteValue();
			}
		}
		case Types.BOOLEAN:
		{
			// BOOLEAN goes through getBoolean's first-byte test and maps to 1 or 0.
			if(getBoolean(i, val, sqlType, prec, scale, serverEncoding))
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
		case Types.INTEGER:
		{
			int tmp = getInt(i, val, sqlType, prec, scale,
					serverEncoding);
			if(tmp < Byte.MIN_VALUE
					|| tmp > Byte.MAX_VALUE)
			{
				throw new SQLException(Const.res.getString("error.overflow"));
			}
			else
			{
				return (byte) tmp;
			}
		}
		case Types.SMALLINT:
		{
			short tmp = getShort(i, val, sqlType, prec, scale,
					serverEncoding);
			if(tmp < Byte.MIN_VALUE
					|| tmp > Byte.MAX_VALUE)
			{
				throw new SQLException(Const.res.getString("error.overflow"));
			}
			else
			{
				return (byte) tmp;
			}
		}
		case 1112:
		case 1119:
		case 1120:
		case 1121:
		{
			// Every value of these codes ends in an SQLException. The message names the target
			// type byte and adds 't' or 'f', the first letter of getBoolean's result, unless
			// getBoolean throws first.
			String pg_str = String.valueOf(getBoolean(i,val,sqlType, prec, scale, serverEncoding)).substring(0,1);
			throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c byte : "+pg_str);
		}
		case 1113:
		case 1114:
		{
			Double tmp = null;
			try
			{
				// For 1113 and 1114 a parse failure or an out-of-range value raises an
				// SQLException carrying the raw decoded text instead of 6007. A fraction inside
				// the range is cut off, so "12.9" gives 12.
				tmp = Double.valueOf(getString(i, val, sqlType, prec, scale,
						serverEncoding));
			}
			catch(Exception e)
			{
				throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c byte : "+Convertion.getString(val, 0, val.length, serverEncoding));
			}
			if(tmp < Byte.MIN_VALUE
					|| tmp > Byte.MAX_VALUE)
			{
				throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c byte : "+Convertion.getString(val, 0, val.length, serverEncoding));
			}
			else
			{
				return tmp.byteValue();
			}
		}
		case 1115:
		{
			// 1115 reaches getLong, which parses its text with Long.parseLong, so "12.0" fails
			// there with getLong's message before this range check runs.
			long tmp = getLong(i, val, sqlType, prec, scale,
					serverEncoding);
			if(tmp < Byte.MIN_VALUE
					|| tmp > Byte.MAX_VALUE)
			{
				throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c byte : "+Convertion.getString(val, 0, val.length, serverEncoding));
			}
			else
			{
				return (byte) tmp;
			}
		}
		case 1116:
		{
			// 1116 reaches getShort's text path, so values outside the short range fail there
			// before this byte check.
			short tmp = getShort(i, val, sqlType, prec, scale,
					serverEncoding);
			if(tmp < Byte.MIN_VALUE
					|| tmp > Byte.MAX_VALUE)
			{
				throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c byte : "+Convertion.getString(val, 0, val.length, serverEncoding));
			}
			else
			{
				return (byte) tmp;
			}
		}
		case 1117:
		{
			// 1117 is parsed as a Double in getInt's text path, then narrowed here; "300" passes
			// getInt and fails this check with the byte message.
			int tmp = getInt(i, val, sqlType, prec, scale,
					serverEncoding);
			if(tmp < Byte.MIN_VALUE
					|| tmp > Byte.MAX_VALUE)
			{
				throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c byte : "+Convertion.getString(val, 0, val.length, serverEncoding));
			}
			else
			{
				return (byte) tmp;
			}
		}
		case 1118:
		{
			// 1118 is parsed by getDouble, so fractional text like "3.7" is accepted and cut to 3
			// by the cast.
			double tmp = getDouble(i, val, sqlType, prec, scale,
					serverEncoding);
			if(tmp < Byte.MIN_VALUE
					|| tmp > Byte.MAX_VALUE)
			{
				throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c byte : "+Convertion.getString(val, 0, val.length, serverEncoding));
			}
			else
			{
				return (byte) tmp;
			}
		}
		case Types.NULL:
		{
			return 0;
		}
		default:
		{
			DBError.throwSQLException(6007);
		}

		}
		return 0;

	}

	/**
	 * Narrows a column to a short by the same pattern as getByte: SMALLINT is decoded directly,
	 * wider and text codes are range-checked against -32768..32767, and NULL gives 0.
	 */
	short getShort(int i, byte val[], int sqlType, int prec, int scale,
			String serverEncoding) throws SQLException
	{
		short tmp = 0;
		switch(sqlType)
		{
		case Types.BIGINT:
		{
			long tmp1 = getLong(i, val, sqlType, prec, scale, serverEncoding);
			if(tmp1 < Short.MIN_VALUE
					|| tmp1 > Short.MAX_VALUE)
			{
				throw new SQLException(Const.res.getString("error.overflow"));
			}
			else
			{
				tmp = (short) tmp1;
				break;
			}

		}
		case Types.SMALLINT:
		{
			// SMALLINT is the only code whose bytes are turned into a short directly, through
			// Convertion.twoByteToShort.
			tmp = Convertion.twoByteToShort(val);
			break;
		}
		case Types.DOUBLE:
		case Types.FLOAT:
		{
			double tmp1 = getDouble(i, val, sqlType, prec, scale,
					serverEncoding);
			// NaN fails both comparisons, so it passes the check and the cast gives 0; infinities
			// fail it.
			if(tmp1 < Short.MIN_VALUE
					|| tmp1 > Short.MAX_VALUE)
			{
				throw new SQLException(Const.res.getString("error.overflow"));
			}
			else
			{
				tmp = (short) tmp1;
				break;
			}

		}
		case Types.REAL:
		{
			float tmp1 = getFloat(i, val, sqlType, prec, scale, serverEncoding);
			if(tmp1 < Short.MIN_VALUE
					|| tmp1 > Short.MAX_VALUE)
			{
				throw new SQLException(Const.res.getString("error.overflow"));
			}
			else
			{
				tmp = (short) tmp1;
				break;
			}

		}
		case Types.CHAR:
		case Types.LONGVARCHAR:
		case Types.DECIMAL:
		case Types.NUMERIC:
		case Types.VARCHAR:
		case 1122:
		case 3005:
		{
			Double tmp1 = null;
			try
			{
				// DECIMAL and NUMERIC reach this text path through getString, which renders the
				// parsed BigDecimal. "-5.5" gives -5, and "32767.9" exceeds Short.MAX_VALUE and
				// fails.
				tmp1 = Double.valueOf(getString(i, val, sqlType, prec, scale,
						serverEncoding).trim());
			}
			catch(Exception e)
			{
				DBError.throwSQLException(6007);
			}
			if(tmp1 < Short.MIN_VALUE
					|| tmp1 > Short.MAX_VALUE)
			{
				throw new SQLException(Const.res.getString("error.overflow"));
			}
			else
			{
				tmp = tmp1.shortValue();
				break;
			}
		}
		case Types.NULL:
			return 0;
		case Types.BIT:
		case Types.TINYINT:
		{
			// BIT and TINYINT widen getByte's signed value. BOOLEAN gives 0 or 1 through getByte's
			// getBoolean case.
			tmp = getByte(i, val, sqlType, prec, scale, serverEncoding);
			break;

		}
		case Types.BOOLEAN:
		{
			tmp = getByte(i, val, sqlType, prec, scale, serverEncoding);
			break;
		}
		case Types.INTEGER:
		{
			int tmp1 = getInt(i, val, sqlType, prec, scale, serverEncoding);
			if(tmp1 < Short.MIN_VALUE
					|| tmp1 > Short.MAX_VALUE)
			{
				throw new SQLException(Const.res.getString("error.overflow"));
			}
			else
			{
				tmp = (short) tmp1;
				break;
			}

		}
		case 1112:
		case 1119:
		case 1120:
		case 1121:
		{
			// As in getByte, these codes never return a short; the message carries 't' or 'f' from
			// getBoolean.
			String pg_str = String.valueOf(getBoolean(i,val,sqlType, prec, scale, serverEncoding)).substring(0,1);
			throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c short : "+pg_str);
		}
		case 1113:
		case 1114:
		case 1116:
		{
			Double tmp1 = null;
			try
			{
				// For 1113, 1114 and 1116 the trimmed text is parsed as a Double. A failure or an
				// out-of-range value raises an SQLException that repeats the decoded text, so the
				// error message calls getString again.
				tmp1 = Double.valueOf(getString(i, val, sqlType, prec, scale,
						serverEncoding).trim());
			}
			catch(Exception e)
			{
				throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c short : "+getString(i, val, sqlType, prec, scale,
						serverEncoding));
			}
			if(tmp1 < Short.MIN_VALUE
					|| tmp1 > Short.MAX_VALUE)
			{
				throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c short : "+getString(i, val, sqlType, prec, scale,
						serverEncoding));
			}
			else
			{
				tmp = tmp1.shortValue();
				break;
			}
		}
		case 1115:
		{
			// 1115 text must be a whole number for getLong's Long.parseLong before the short range
			// is tested here.
			long tmp1 = getLong(i, val, sqlType, prec, scale, serverEncoding);
			if(tmp1 < Short.MIN_VALUE
					|| tmp1 > Short.MAX_VALUE)
			{
				throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c short : "+getString(i, val, sqlType, prec, scale,
						serverEncoding));
			}
			else
			{
				tmp = (short) tmp1;
				break;
			}
		}
		case 1117:
		{
			int tmp1 = getInt(i, val, sqlType, prec, scale, serverEncoding);
			if(tmp1 < Short.MIN_VALUE
					|| tmp1 > Short.MAX_VALUE)
			{
				throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c short : "+getString(i, val, sqlType, prec, scale,
						serverEncoding));
			}
			else
			{
				tmp = (short) tmp1;
				break;
			}
		}
		case 1118:
		{
			double tmp1 = getDouble(i, val, sqlType, prec, scale,
					serverEncoding);
			if(tmp1 < Short.MIN_VALUE
					|| tmp1 > Short.MAX_VALUE)
			{
				throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c short : "+getString(i, val, sqlType, prec, scale,
						serverEncoding));
			}
			else
			{
				tmp = (short) tmp1;
				break;
			}
		}

		default:
		{
			DBError.throwSQLException(6007);
		}
		}

		return tmp;

	}

	/**
	 * Narrows a column to an int. INTEGER is decoded from four bytes, BINARY from big-endian
	 * bytes, and the other codes go through wider or narrower getters with an int range check;
	 * NULL gives 0.
	 */
	int getInt(int i, byte val[], int sqlType, int prec, int scale,
			String serverEncoding) throws SQLException
	{
		int tmp = 0;
		switch(sqlType)
		{
		case Types.BINARY:
		{
			// When there are more than four bytes, the leading bytes are expected to be zero,
			// otherwise error 6007.
			if(val.length > 4)
			{
				for(int j = 0; j < val.length - 4; j++)
				{
					if(val[j] != 0)
					{
						DBError.throwSQLException(6007);
					}
				}
			}
			// Bytes are folded in big-endian order, so {0x01, 0x02} gives 258, and {0xFF, 0xFF,
			// 0xFF, 0xFF} gives -1 because the top bit lands in the sign. Fewer than four bytes
			// are allowed, and an empty array gives 0.
			int n = 0;
			int b = 0;
			for(int j = 0; j < val.length; j++)
			{
				b = 0xff & val[j];
				n = b | n << 8;
			}
			tmp = n;
			break;

		}

		case Types.BIGINT:
		{
			long tmp1 = getLong(i, val, sqlType, prec, scale, serverEncoding);
			if(tmp1 < Integer.MIN_VALUE
					|| tmp1 > Integer.MAX_VALUE)
			{
				throw new SQLException(Const.res.getString("error.overflow"));
			}
			else
			{
				tmp = (int) tmp1;
				break;
			}

		}
		case Types.DOUBLE:
		case Types.FLOAT:
		{
			double tmp1 = getDouble(i, val, sqlType, prec, scale,
					serverEncoding);
			if(tmp1 < Integer.MIN_VALUE
					|| tmp1 > Integer.MAX_VALUE)
			{
				throw new SQLException(Const.res.getString("error.overflow"));
			}
			else
			{
				tmp = (int) tmp1;
				break;
			}

		}
		case Types.REAL:
		{
			float tmp1 = getFloat(i, val, sqlType, prec, scale, serverEncoding);
			if(tmp1 < Integer.MIN_VALUE
					|| tmp1 > Integer.MAX_VALUE)
			{
				throw new SQLException(Const.res.getString("error.overflow"));
			}
			else
			{
				tmp = (int) tmp1;
				break;
			}
		}
		case Types.VARCHAR:
		case Types.CHAR:
		case Types.LONGVARCHAR:
		case Types.DECIMAL:
		case Types.NUMERIC:
		case 1122:
		case 3006:
		{
			Double tmp1 = null;
			try
			{
				tmp1 = Double.valueOf(getString(i, val, sqlType, prec, scale,
						serverEncoding).trim());
			}
			catch(Exception e)
			{
				DBError.throwSQLException(6007);
			}
			// The text is parsed as a Double before the range test, so "2147483647.9" exceeds
			// Integer.MAX_VALUE and fails, while "-7.9" gives -7 through intValue.
			if(tmp1 < Integer.MIN_VALUE
					|| tmp1 > Integer.MAX_VALUE)
			{
				throw new SQLException(Const.res.getString("error.overflow"));
			}
			else
			{
				tmp = tmp1.intValue();
				break;
			}
		}
		case Types.NULL:
			return 0;
		case Types.INTEGER:
		{
			// INTEGER bytes are decoded by Convertion.fourByteToInt, the same helper getBytes and
			// getBinaryStream use before their digit encoding.
			tmp = Convertion.fourByteToInt(val);
			break;
		}
		case Types.SMALLINT:
		case 1116:
		{
			// 1116 is read through getShort's text path, so a 1116 value must lie within the short
			// range even when an int is requested: "40000" fails with the short message.
			tmp = getShort(i, val, sqlType, prec, scale, serverEncoding);
			break;
		}

		case Types.BIT:
		case Types.TINYINT:
		case Types.BOOLEAN:
		{
			tmp = getByte(i, val, sqlType, prec, scale, serverEncoding);
			break;
		}
		case 1112:
		case 1119:
		case 1120:
		case 1121:
		{
			// Every value of these codes ends in an SQLException naming int and the first letter
			// of getBoolean's result.
			String pg_str = String.valueOf(getBoolean(i,val,sqlType, prec, scale, serverEncoding)).substring(0,1);
			throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c int : "+pg_str);
		}
		case 1113:
		case 1114:
		case 1117:
		{
			Double tmp1 = null;
			try
			{
				// A parse failure or an out-of-range value raises an SQLException carrying the
				// decoded text instead of 6007.
				tmp1 = Double.valueOf(getString(i, val, sqlType, prec, scale,
						serverEncoding).trim());
			}
			catch(Exception e)
			{
				throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c int : "+getString(i, val, sqlType, prec, scale,
						serverEncoding));
			}
			if(tmp1 < Integer.MIN_VALUE
					|| tmp1 > Integer.MAX_VALUE)
			{
				throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c int : "+getString(i, val, sqlType, prec, scale,
						serverEncoding));
			}
			else
			{
				tmp = tmp1.intValue();
				break;
			}
		}
		case 1115:
		{
			long tmp1 = getLong(i, val, sqlType, prec, scale, serverEncoding);
			if(tmp1 < Integer.MIN_VALUE
					|| tmp1 > Integer.MAX_VALUE)
			{
				throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c int : "+getString(i, val, sqlType, prec, scale,
						serverEncoding));
			}
			else
			{
				tmp = (int) tmp1;
				break;
			}
		}
		case 1118:
		{
			double tmp1 = getDouble(i, val, sqlType, prec, scale,
					serverEncoding);
			if(tmp1 < Integer.MIN_VALUE
					|| tmp1 > Integer.MAX_VALUE)
			{
				throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c int : "+getString(i, val, sqlType, prec, scale,
						serverEncoding));
			}
			else
			{
				tmp = (int) tmp1;
				break;
			}
		}

		default:
		{
			DBError.throwSQLException(6007);
		}
		}
		return tmp;
	}

	/**
	 * Widens or parses a column to a long. BIGINT is decoded from eight bytes, narrower integer
	 * codes widen their getter's result, text is parsed, and NULL gives 0.
	 */
	long getLong(int i, byte val[], int sqlType, int prec, int scale,
			String serverEncoding) throws SQLException
	{
		long tmp = 0;
		switch(sqlType)
		{
		case Types.BINARY:
		{
			// Same big-endian fold as getInt over up to eight bytes. {0x01, 0x00} gives 256, and
			// eight 0xFF bytes give -1; any nonzero byte before the last eight raises 6007.
			if(val.length > 8)
			{
				for(int j = 0; j < val.length - 8; j++)
				{
					if(val[j] != 0)
					{
						DBError.throwSQLException(6007);
					}
				}
			}
			long n = 0;
			long b = 0;
			for(int j = 0; j < val.length; j++)
			{
				b = 0xff & val[j];
				n = b | n << 8;
			}
			tmp = n;
			break;

		}

		case Types.BIGINT:
		{
			// BIGINT bytes are decoded by Convertion.eightByteToLong; getDouble also uses that
			// helper for eight-byte DOUBLE values.
			tmp = Convertion.eightByteToLong(val);
			break;
		}
		case Types.DOUBLE:
		case Types.FLOAT:
		{
			// The casts have no range check: Java clamps 1e20 to Long.MAX_VALUE and turns NaN into
			// 0, and the fraction is cut off, so 2.9 gives 2.
			tmp = (long) getDouble(i, val, sqlType, prec, scale, serverEncoding);
			break;
		}
		case Types.REAL:
		{
			tmp = (long) getFloat(i, val, sqlType, prec, scale, serverEncoding);
			break;
		}
		case Types.VARCHAR:
		case Types.CHAR:
		case Types.LONGVARCHAR:
		case Types.DECIMAL:
		case Types.NUMERIC:
		case 1122:
		case 3004:
		{
			try
			{
				// A fraction is cut off, as in getInt, so "12.5" gives 12; text that is no
				// number or lies outside the long range fails with 6007.
				tmp = new BigDecimal(getString(i, val, sqlType, prec, scale,
						serverEncoding).trim()).toBigInteger().longValueExact();
			}
			catch(Exception e)
			{
				DBError.throwSQLException(6007);
			}
			break;
		}
		case Types.NULL:
			return 0;
		case Types.INTEGER:
		case 1117:
		{
			// INTEGER widens getInt's four-byte value. 1117 is parsed there as a Double and cut,
			// so "12.5" gives 12.
			tmp = getInt(i, val, sqlType, prec, scale, serverEncoding);
			break;
		}
		case Types.SMALLINT:
		case 1116:
		{
			tmp = getShort(i, val, sqlType, prec, scale, serverEncoding);
			break;
		}
		case Types.BIT:
		case Types.TINYINT:
		case Types.BOOLEAN:
		{
			tmp = getByte(i, val, sqlType, prec, scale, serverEncoding);
			break;
		}
		case 1112:
		case 1119:
		case 1120:
		case 1121:
		{
			// Every value of these codes ends in an SQLException naming long and the first letter
			// of getBoolean's result.
			String pg_str = String.valueOf(getBoolean(i,val,sqlType, prec, scale, serverEncoding)).substring(0,1);
			throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c long : "+pg_str);
		}

		case 1113:
		case 1114:
		case 1115:
		case 1118:
		{
			try
			{
				// Long.parseLong accepts only an optional sign and digits, so for 1113–1118 text
				// such as "12.5" or "1e3" raises an SQLException with the decoded text, unlike the
				// VARCHAR path that cuts fractions.
				tmp = Long.parseLong(getString(i, val, sqlType, prec, scale,
						serverEncoding).trim());
			}
			catch(Exception e)
			{
				throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c long : "+getString(i, val, sqlType, prec, scale,
						serverEncoding));
			}
			break;
		}
		default:
		{
			DBError.throwSQLException(6007);
		}
		}
		return tmp;
	}

	/**
	 * Converts a column to a float. REAL is decoded from its bits, and other codes go through the
	 * matching getter and are narrowed or widened, so precision can be lost; NULL gives 0.
	 */
	float getFloat(int i, byte val[], int sqlType, int prec, int scale,
			String serverEncoding) throws SQLException
	{
		float flt = 0;
		switch(sqlType)
		{
		case Types.VARCHAR:
		case Types.CHAR:
		case Types.LONGVARCHAR:
		case Types.DECIMAL:
		case Types.NUMERIC:
		case 1122:
		case 3017:
		{
			try
			{
				// The text is parsed as a double and narrowed, so "1e40" becomes Infinity with no
				// overflow error, and a parse failure becomes 6007.
				flt = (float) Double.parseDouble(getString(i, val, sqlType, prec, scale,
						serverEncoding).trim());
			}
			catch(Exception e)
			{
				DBError.throwSQLException(6007);
			}
			break;
		}
		case Types.NULL:
			return 0;
		case Types.BIGINT:
		case 1115:
		{
			// Integers above 2^24 do not all fit a float: 16777217 becomes 16777216.0.
			flt = getLong(i, val, sqlType, prec, scale, serverEncoding);
			break;
		}
		case Types.INTEGER:
		case 1117:
		{
			flt = getInt(i, val, sqlType, prec, scale, serverEncoding);
			break;
		}
		case Types.SMALLINT:
		case 1116:
		{
			flt = getShort(i, val, sqlType, prec, scale, serverEncoding);
			break;
		}
		case Types.BIT:
		case Types.TINYINT:
		case Types.BOOLEAN:
		{
			flt = getByte(i, val, sqlType, prec, scale, serverEncoding);
			break;
		}
		case Types.DOUBLE:
		case Types.FLOAT:
		case 1118:
		{
			// Doubles beyond the float range become Infinity in the cast rather than raising an
			// error.
			flt = (float) getDouble(i, val, sqlType, prec, scale, serverEncoding);
			break;
		}
		case Types.REAL:
		{
			// 4字节按float解析，否则按double解析
			double dbl = 0;
			if(val.length==4)
			{
				dbl = Float.intBitsToFloat(Convertion.fourByteToInt(val));
			}
			else
			{
				// Any length other than four, eight included, is decoded as double bits through
				// eightByteToLong, then narrowed to float.
				dbl = Double.longBitsToDouble(Convertion.eightByteToLong(val));
			}
			flt = (float) dbl;
			break;
		}
		case 1112:
		case 1119:
		case 1120:
		case 1121:
		{
			// Every value of these codes ends in an SQLException naming float and the first letter
			// of getBoolean's result.
			String pg_str = String.valueOf(getBoolean(i,val,sqlType, prec, scale, serverEncoding)).substring(0,1);
			throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c float : "+pg_str);
		}
		case 1113:
		case 1114:
		{
			try
			{
				// 1113 and 1114 text failures raise an SQLException repeating the decoded text
				// instead of 6007.
				flt = (float) Double.parseDouble(getString(i, val, sqlType, prec, scale,
						serverEncoding).trim());
			}
			catch(Exception e)
			{
				throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c float : "+getString(i, val, sqlType, prec, scale,
						serverEncoding));
			}
			 break;
		}
		default:
		{
			DBError.throwSQLException(6007);
		}
		}

		return flt;
	}

	/**
	 * Converts a column to a double. DOUBLE and FLOAT are decoded from their bits, other numeric
	 * codes widen their getter's result, and text is parsed; NULL gives 0.
	 */
	double getDouble(int i, byte val[], int sqlType, int prec, int scale,
			String serverEncoding) throws SQLException
	{
		double dbl = 0;
		switch(sqlType)
		{
		case Types.VARCHAR:
		case Types.CHAR:
		case Types.LONGVARCHAR:
		{
			try
			{
				// Surrounding spaces are trimmed before parsing, and text that does not parse
				// becomes 6007.
				dbl = Double.parseDouble(getString(i, val, sqlType, prec, scale,
						serverEncoding).trim());
			}
			catch(Exception e)
			{
				DBError.throwSQLException(6007);
			}
			break;
		}
		case Types.NULL:
			return 0;
		case Types.DECIMAL:
		case Types.NUMERIC:
		{
			BigDecimal dec = getBigDecimal(i, val, sqlType, prec, scale,
					serverEncoding);
			// doubleValue rounds to the nearest double, and magnitudes beyond its range become
			// Infinity.
			dbl = dec.doubleValue();
			break;
		}
		case Types.BIGINT:
		case 1115:
		{
			// Longs above 2^53 do not all fit a double: 9007199254740993 becomes
			// 9007199254740992.0.
			dbl = getLong(i, val, sqlType, prec, scale, serverEncoding);
			break;
		}
		case Types.INTEGER:
		case 1117:
		{
			dbl = getInt(i, val, sqlType, prec, scale, serverEncoding);
			break;
		}
		case Types.SMALLINT:
		case 1116:
		{
			dbl = getShort(i, val, sqlType, prec, scale, serverEncoding);
			break;
		}
		case Types.BIT:
		case Types.TINYINT:
		case Types.BOOLEAN:
		{
			dbl = getByte(i, val, sqlType, prec, scale, serverEncoding);
			break;
		}
		case Types.DOUBLE:
		case Types.FLOAT:
		{
			// A four-byte payload is read as float bits and widened; any other length is read as
			// eight-byte double bits.
			if(val.length == 4)
			{
				dbl = Float.intBitsToFloat(Convertion.fourByteToInt(val));
			}
			else
			{
				dbl = Double.longBitsToDouble(Convertion.eightByteToLong(val));
			}
			break;
		}
		case 1118:
		{
			try
			{
				dbl = Double.parseDouble(getString(i, val, sqlType, prec, scale,
						serverEncoding).trim());
			}
			catch(Exception e)
			{
				throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c double : "+getString(i, val, sqlType, prec, scale,
						serverEncoding));
			}
			break;
		}

		case Types.REAL:
		{
			// REAL goes through getFloat, so the value has float precision: 0.1f widens to
			// 0.10000000149011612.
			dbl = getFloat(i, val, sqlType, prec, scale, serverEncoding);
			break;
		}
		case 1112:
		case 1119:
		case 1120:
		case 1121:
		{
			// Every value of these codes ends in an SQLException naming double and the first
			// letter of getBoolean's result.
			String pg_str = String.valueOf(getBoolean(i,val,sqlType, prec, scale, serverEncoding)).substring(0,1);
			throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c double : "+pg_str);
		}
		case 1113:
		case 1114:
		{
			try
			{
				dbl = Double.parseDouble(getString(i, val, sqlType, prec, scale,
						serverEncoding).trim());
			}
			catch(Exception e)
			{
				throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c double : "+getString(i, val, sqlType, prec, scale,
						serverEncoding));
			}
			break;
		}
		case 1122:
		case 3007:
		{
			try
			{
				// 1122 and 3007 report a parse failure with the decoded text, while VARCHAR, CHAR
				// and LONGVARCHAR use 6007.
				dbl = Double.parseDouble(getString(i, val, sqlType, prec, scale,
						serverEncoding).trim());
			}
			catch(Exception e)
			{
				throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c double : "+getString(i, val, sqlType, prec, scale,
						serverEncoding));
			}
			break;
		}

		default:
		{
			DBError.throwSQLException(6007);
		}
		}
		return dbl;
	}

	/**
	 * Builds a BigDecimal. DECIMAL and NUMERIC text is parsed directly, numeric codes are
	 * converted from their getter's value, text codes are trimmed and parsed, and NULL gives null.
	 */
	BigDecimal getBigDecimal(int i, byte val[], int sqlType, int prec,
			int scale, String serverEncoding) throws SQLException
	{
		BigDecimal dec = null;
		switch(sqlType)
		{
		case Types.DECIMAL:
		case Types.NUMERIC:
		{
			// This text is neither trimmed nor caught, so padded or malformed DECIMAL text throws
			// NumberFormatException as is. getString, getDouble and getObject all rely on this
			// parse.
			String str = Convertion.getString(val, 0, val.length, serverEncoding);
			dec = new BigDecimal(str);
			break;
		}
		case Types.VARCHAR:
		case Types.CHAR:
		case Types.LONGVARCHAR:
		case 1122:
		case Types.CLOB:
		case 3014:
		{
			try
			{
				// Text codes are trimmed, and any parse failure becomes 6007.
				dec = new BigDecimal(getString(i, val, sqlType, prec, scale,
						serverEncoding).trim());
			}
			catch(Exception e)
			{
				DBError.throwSQLException(6007);
			}
			break;
		}
		case Types.DOUBLE:
		case Types.FLOAT:
		{
			// new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
			// 0.1000000000000000055511151231257827021181583404541015625, and NaN or Infinity
			// throws NumberFormatException.
			dec = new BigDecimal(getDouble(i, val, sqlType, prec, scale,
					serverEncoding));
			break;
		}
		case Types.REAL:
		{
			// The float is widened to double before the exact expansion, so REAL 0.1f yields the
			// digits of 0.10000000149011612 and further.
			dec = new BigDecimal(getFloat(i, val, sqlType, prec, scale,
					serverEncoding));
			break;
		}
		case Types.NULL:
			return null;
		case Types.BIGINT:
		case 1115:
		{
			dec = new BigDecimal(getLong(i, val, sqlType, prec, scale,
					serverEncoding));
			break;
		}
		case Types.INTEGER:
		case 1117:
		{
			dec = new BigDecimal(getInt(i, val, sqlType, prec, scale,
					serverEncoding));
			break;
		}
		case Types.SMALLINT:
		case 1116:
		{
			dec = new BigDecimal(getShort(i, val, sqlType, prec, scale,
					serverEncoding));
			break;
		}
		case Types.BIT:
		case Types.TINYINT:
		case Types.BOOLEAN:
		{
			dec = new BigDecimal(getByte(i, val, sqlType, prec, scale,
					serverEncoding));
			break;
		}
		case 1112:
		case 1119:
		case 1120:
		case 1121:
		{
			// Every value of these codes ends in an SQLException naming BigDecimal and the first
			// letter of getBoolean's result.
			String pg_str = String.valueOf(getBoolean(i,val, sqlType, prec, scale, serverEncoding)).substring(0,1);
			throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c BigDecimal : "+pg_str);
		}
		case 1113:
		case 1114:
		{
			try
			{
				dec = new BigDecimal(getString(i, val, sqlType, prec, scale,
						serverEncoding).trim());
			}
			catch(Exception e)
			{
				throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c BigDecimal : "+getString(i, val, sqlType, prec, scale,
						serverEncoding));
			}
			break;
		}
		case 1118:
		{
			try
			{
				dec = new BigDecimal(getString(i, val, sqlType, prec, scale,
						serverEncoding).trim());
			}
			catch(Exception e)
			{
				throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c BigDecimal : "+getString(i, val, sqlType, prec, scale,
						serverEncoding));
			}
			break;
		}

		default:
		{
			DBError.throwSQLException(6007);
		}
		}

		return dec;
	}

	/**
	 * Returns the bytes for getBytes-style access. Most codes hand back val as it is, and a few
	 * decode or re-encode it first. getObject uses this method as its fallback for codes it does
	 * not list.
	 */
	byte[] getBytes(int i, byte val[], int sqlType, int prec, int scale,
			String serverEncoding) throws SQLException
	{
		int len=val.length;
		int m=0;
		int n=0;
		int j=0;

		switch(sqlType)
		{
		case Types.VARCHAR:
		case Types.CHAR:
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.DECIMAL:
		case Types.BIT:
		case Types.DATE:
		case Types.TIMESTAMP:
		case 1113:
		case 1114:
		case 1115:
		case 1116:
		case 1117:
		case 1118:
		case 1119:
		case 1120:
		case 1121:
		{return val;}
		case 1122:
		case 3020:   {
			// "\x"开头的十六进制文本解码为字节
			if(val[0]=='\\' && val[1]=='x'){
				byte[] decoded = new byte[(len - 2) / 2];
				for(m=2;m<len;m++){
					char high=(char)val[m++];
					char low=(char)val[m];
					n=Integer.parseInt(String.valueOf(high)+low,16);
					decoded[j++]=(byte)n;
				}
			return decoded;
			}
			return val;
		}
		case 1112:
		{
			// The first byte of a copy becomes 'f' or 't', so the row's own value stays as it is.
			val = val.clone();
			if(val[0]==0){
				val[0]='f';
			}else{
				val[0]='t';
			}
			return val;
		}
		case Types.LONGVARBINARY:
		case Types.BLOB:
		{
			// The BLOB is read whole into memory; a length above Integer.MAX_VALUE would wrap in
			// the int cast.
			Blob blob = getBlob(i, val, sqlType, prec, scale);
			return blob.getBytes(1, (int) blob.length());
		}
		case Types.LONGVARCHAR:
		case Types.CLOB:
		{
			// CLOB text is encoded back to bytes with serverEncoding, not with the platform
			// default.
			Clob clob = getClob(i, val, sqlType, prec, scale);
			String str = clob.getSubString(1, (int) clob.length());
			return Convertion.getBytes(str, 0, str.length(), serverEncoding);
		}
		case Types.NULL:
			return null;
		case Types.INTEGER:
		{
			byte[] byteArray=new byte[4];
			int integer=Convertion.fourByteToInt(val);
			// Each of the four bytes, lowest first, is offset by 48 (the code of '0'), so the
			// value 5 becomes the bytes '5','0','0','0'.
			byteArray[0]=(byte) ((0xff & integer)+48);
			byteArray[1]=(byte) ((((0xff00 & integer) >> 8)+48));
			byteArray[2]=(byte) ((((0xff0000 & integer) >> 16)+48));
			byteArray[3]=(byte) ((((0xff000000 & integer) >> 24)+48));
			return  byteArray;
		}
		default:
		{
			DBError.throwSQLException(6007);
		}

		}

		return val;

	}

	/**
	 * Builds a java.sql.Date. Text codes must be in yyyy-[m]m-[d]d form, date-like codes keep
	 * their first ten characters, and NULL gives null.
	 */
	java.sql.Date getDate(int i, byte val[], int sqlType, int prec, int scale,
			String serverEncoding) throws SQLException
	{
		switch(sqlType)
		{
		case Types.CLOB:
		case Types.VARCHAR:
		case Types.CHAR:
		case 3008:
		case 1122:
		case Types.LONGVARCHAR:
		{
			// Date.valueOf does not trim, so text with trailing spaces or a time part throws
			// IllegalArgumentException, and that exception is not wrapped.
			return java.sql.Date.valueOf(getString(i, val, sqlType, prec, scale,
					serverEncoding));
		}
		case Types.NULL:
			return null;
		case Types.TIMESTAMP:
		{
			// The full timestamp text is parsed, and the returned Date keeps its time-of-day
			// milliseconds rather than midnight.
			String str = Convertion.getString(val, 0, val.length, serverEncoding);
			long time=Timestamp.valueOf(str).getTime();
			return new java.sql.Date(time);
		}
		case 1120:
		{
			// A time-only value is parsed by Time.valueOf, which puts it on the epoch day, and
			// that day is what the Date holds.
			String str = Convertion.getString(val, 0, val.length, serverEncoding);
			long time=Time.valueOf(str).getTime();
			return new java.sql.Date(time);
		}
		case Types.DATE:
		case 1119:
		{
			String str = Convertion.getString(val, 0, val.length, serverEncoding);
			// Only the first ten characters are kept, so "yyyy-mm-dd hh:mm:ss" is cut to
			// "yyyy-mm-dd"; text shorter than ten characters throws
			// StringIndexOutOfBoundsException.
			str = str.substring(0, 10);
			return java.sql.Date.valueOf(str);
		}
		case 1121:
		{
			String str = Convertion.getString(val, 0, val.length, serverEncoding);
			Timestamp tmp = Timestamp.valueOf(str);
			// The deprecated setters work in the default time zone, so the result is local
			// midnight of that day.
			tmp.setHours(0);
			tmp.setMinutes(0);
			tmp.setSeconds(0);
			tmp.setNanos(0);
			long time=tmp.getTime();
			return new java.sql.Date(time);
		}
		case 1112:
		{
			String pg_str_bool = String.valueOf(getBoolean(i,val, sqlType, prec, scale, serverEncoding)).substring(0,1);
			// 1112 and 1113 never give a date; the message carries 't' or 'f' for 1112 and the raw
			// text for 1113.
			throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c date : "+pg_str_bool);
		}
		case 1113:
		{
			String pg_str_bit = Convertion.getString(val, 0, val.length, serverEncoding);
			throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c date : "+pg_str_bit);
		}
		case 1114:
		case 1115:
		case 1116:
		case 1117:
		case 1118:
		{
			try
			{
				// For 1114–1118 any failure, too-short text included, is rethrown as an
				// SQLException with the decoded text.
				String str = Convertion.getString(val, 0, val.length, serverEncoding);
				str = str.substring(0, 10);
				return java.sql.Date.valueOf(str);
			}
			catch(Exception e)
			{
				String pg_str_string = Convertion.getString(val, 0, val.length, serverEncoding);
				throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c date : "+pg_str_string);
			}
		}

		default:
		{
			DBError.throwSQLException(6007);
		}
		}

		return null;
	}

	/**
	 * Builds a java.sql.Time. Text codes must be hh:mm:ss after trimming, date-like codes take the
	 * eight characters around the first colon, and NULL gives null.
	 */
	Time getTime(int i, byte val[], int sqlType, int prec, int scale,
			String serverEncoding) throws SQLException
	{
		switch(sqlType)
		{case Types.CLOB:
		case Types.VARCHAR:
		case Types.CHAR:
		case 3009:
		case 1122:
		case Types.LONGVARCHAR:
		{
			return Time.valueOf(getString(i, val, sqlType, prec, scale,
					serverEncoding).trim());
		}
		case Types.NULL:
			return null;
		case Types.DATE:
		case Types.TIMESTAMP:
		case Types.TIME:
		{
			String str = Convertion.getString(val, 0, val.length, serverEncoding);
			// In "yyyy-mm-dd 13:45:10.5" the first colon is at index 13, so characters 11–18 give
			// "13:45:10". A colon before index 2, or fewer than five characters after it, throws
			// StringIndexOutOfBoundsException.
			int bi=str.indexOf(":");
			if(bi==-1) return null;
			str = str.substring(bi-2, bi+6);
			return Time.valueOf(str);
		}
		case 1119:
		case 1120:
		case 1121:
		{
			String str = Convertion.getString(val, 0, val.length, serverEncoding);
			int bi=str.indexOf(":");
			// For 1119–1121 text without a colon gives midnight instead of the null that DATE,
			// TIMESTAMP and TIME give.
			if(bi==-1) return Time.valueOf("00:00:00");
			str = str.substring(bi-2, bi+6);
			return Time.valueOf(str);
		}
		case 1112:
		{
			String pg_str_bool = String.valueOf(getBoolean(i,val, sqlType, prec, scale, serverEncoding)).substring(0,1);
			// 1112 and 1113 never give a time; the message carries 't' or 'f' for 1112 and the raw
			// text for 1113.
			throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503ctime : "+pg_str_bool);
		}
		case 1113:
		{
			String pg_str_bit = Convertion.getString(val, 0, val.length, serverEncoding);
			throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c time : "+pg_str_bit);
		}
		case 1114:
		case 1115:
		case 1116:
		case 1117:
		case 1118:
		{
			try
			{
				// For 1114–1118 the trimmed text must be hh:mm:ss; a failure is rethrown with the
				// decoded text.
				return Time.valueOf(getString(i, val, sqlType, prec, scale,
						serverEncoding).trim());
			}
			catch(Exception e)
			{
				String pg_str_string = Convertion.getString(val, 0, val.length, serverEncoding);
				throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c time : "+pg_str_string);
			}
		}

		default:
		{
			DBError.throwSQLException(6007);
		}
		}

		return null;

	}

	/**
	 * Builds a Timestamp. Text codes must be in JDBC escape form, date and time codes are widened,
	 * TIMESTAMP text may first go through oracle_timestamp_convert, and NULL gives null.
	 */
	Timestamp getTimestamp(int i, byte val[], int sqlType, int prec, int scale,
			String serverEncoding) throws SQLException
	{
		switch(sqlType)
		{
		case Types.CLOB:
		case Types.VARCHAR:
		case Types.CHAR:
		case Types.LONGVARCHAR:
		case 3010:
		case 1122:
		{
			// The text is not trimmed, and malformed text throws IllegalArgumentException from
			// Timestamp.valueOf without being wrapped.
			return Timestamp.valueOf(getString(i, val, sqlType, prec, scale,
					serverEncoding));
		}
		case Types.NULL:
			return null;
		case Types.DATE:
		case 1119:
		{
			String str = Convertion.getString(val, 0, val.length, serverEncoding);
			// Text longer than ten characters is taken as a full timestamp; a bare yyyy-mm-dd is
			// parsed as a date and widened to local midnight.
			if(str.length() > 10)
			{
				return Timestamp.valueOf(str);
			}
			else
			{
				long time=java.sql.Date.valueOf(str).getTime();
				return new Timestamp(time);
			}
		}
		case Types.TIME:
		case 1120:
		{
			String str = Convertion.getString(val, 0, val.length, serverEncoding);
			// The time of day lands on the epoch day, because Time.valueOf sets no other date.
			long time=Time.valueOf(str).getTime();
			return new Timestamp(time);
		}
		case Types.TIMESTAMP:
		{
			String str = Convertion.getString(val, 0, val.length, serverEncoding);
			// 先尝试按oracle格式的timestamp转换
			if(str.contains("\u951f\u65a4\u62f7")){
				if(str.contains("+")){
					Timestamp t_stamp=oracle_timestamp_convert(str);
					if(t_stamp!=null) return t_stamp;
				}
			}
			return Timestamp.valueOf(str);
		}
		case 1121:
		{
			String str = Convertion.getString(val, 0, val.length, serverEncoding);
			return Timestamp.valueOf(str);
		}
		case 1112:
		{
			String pg_str_bool = String.valueOf(getBoolean(i,val, sqlType, prec, scale, serverEncoding)).substring(0,1);
			// 1112 and 1113 never give a timestamp; the message carries 't' or 'f' for 1112 and
			// the raw text for 1113.
			throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c timestamp : "+pg_str_bool);
		}
		case 1113:
		{
			String pg_str_bit = Convertion.getString(val, 0, val.length, serverEncoding);
			throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c timestamp : "+pg_str_bit);
		}
		case 1114:
		case 1115:
		case 1116:
		case 1117:
		case 1118:
		{
			try
			{
				// For 1114–1118 a parse failure is rethrown as an SQLException with the decoded
				// text.
				String str = Convertion.getString(val, 0, val.length, serverEncoding);
				return Timestamp.valueOf(str);
			}
			catch(Exception e)
			{
				String pg_str_string = Convertion.getString(val, 0, val.length, serverEncoding);
				throw new SQLException("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c timestamp : "+pg_str_string);
			}
		}

		default:
		{
			DBError.throwSQLException(6007);
		}
		}

		return null;

	}

	/**
	 * Returns a byte stream of the column. Binary and short text codes stream val as is, without
	 * re-encoding, while LOBs are first read whole into memory.
	 */
	InputStream getAsciiStream(int i, byte val[], int sqlType, int prec,	int scale, String serverEncoding) throws SQLException
	{
		byte buf[] = null;

		switch(sqlType)
		{
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.VARCHAR:
		case Types.CHAR:
		case 1114:
		case 1122:
		case 3013:
		{
			// The stream reads the val array itself, so its bytes stay in the server's encoding.
			return new ByteArrayInputStream(val);
		}

		case Types.LONGVARBINARY:
		case Types.BLOB:
		{
			Blob blob = getBlob(i, val, sqlType, prec, scale);
			buf = blob.getBytes(1, (int) blob.length());
			return new ByteArrayInputStream(buf);
		}

		case Types.LONGVARCHAR:
		case Types.CLOB:
		{
			// CLOB text is encoded with serverEncoding before streaming, so the stream holds bytes
			// in that charset rather than ASCII.
			Clob clob = getClob(i, val, sqlType, prec, scale);
			String str = clob.getSubString(1, (int) clob.length());
			buf = Convertion.getBytes(str, 0, str.length(), serverEncoding);
			return new ByteArrayInputStream(buf);
		}

		case Types.NULL:
			return null;
		default:
		{
			// Unlisted codes are reported with 6016, not the 6007 that the value getters use.
			DBError.throwSQLException(6016);
			break;
		}
		}

		return null;
	}

	InputStream getUnicodeStream(int i, byte val[], int sqlType, int CType,	int prec, int scale, String serverEncoding) throws SQLException
	{
		return null;
	}

	/**
	 * Returns a byte stream. Most fixed-size and text codes stream the stored bytes unchanged, so
	 * numbers appear in their binary form, while LOBs are wrapped in an NdsInputStream.
	 */
	InputStream getBinaryStream(int i, byte val[], int sqlType, int prec,
			int scale, String serverEncoding) throws SQLException
	{
		switch(sqlType)
		{
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.VARCHAR:
		case Types.CHAR:
		case Types.BIT:
		case Types.TINYINT:
		case Types.BIGINT:
		case Types.SMALLINT:
		case Types.BOOLEAN:
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
		case 1113:
		case 1114:
		{
			return new ByteArrayInputStream(val);
		}
		case Types.INTEGER:
		{
			// INTEGER gets the same digit-offset encoding as getBytes: each byte, lowest first,
			// plus 48.
			byte[] byteArray=new byte[4];
			int integer=Convertion.fourByteToInt(val);

			byteArray[0]=(byte) ((0xff & integer)+48);
			byteArray[1]=(byte) ((((0xff00 & integer) >> 8)+48));
			byteArray[2]=(byte) ((((0xff0000 & integer) >> 16)+48));
			byteArray[3]=(byte) ((((0xff000000 & integer) >> 24)+48));

			return  new ByteArrayInputStream(byteArray);
		}

		case Types.LONGVARBINARY:
		case Types.BLOB:
		{
			// The LOB object is handed to NdsInputStream with serverEncoding instead of being
			// copied into an array here.
			Blob blob = getBlob(i, val, sqlType, prec, scale);
			return new NdsInputStream(blob, serverEncoding);
		}

		case Types.LONGVARCHAR:
		case Types.CLOB:
		{
			Clob clob = getClob(i, val, sqlType, prec, scale);
			return new NdsInputStream(clob, serverEncoding);

		}

		case Types.NULL:
			return null;
		default:
		{
			DBError.throwSQLException(6016);
		}
		}

		return null;
	}

	/**
	 * Picks a Java object type by code. Booleans give Boolean, small integers give Integer, BIGINT
	 * and 1115 give Long, and 1123–1130 are parsed from their text into the PostgreSQL JDBC
	 * geometric and interval classes. Unlisted codes fall back to getBytes.
	 */
	Object getObject(int i, byte val[], int sqlType, int prec, int scale,
			String serverEncoding) throws SQLException
	{
		switch(sqlType)
		{
		case Types.BOOLEAN:
		case 1113:
		case 1112:
		case Types.BIT:
		{
			// BIT goes through getByte's databse_type rules, and 1113 through toBoolean's text
			// rules.
			return new Boolean(getBoolean(i, val, sqlType, prec, scale,
					serverEncoding));
		}
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case 1117:
		case 1116:
		{
			// TINYINT and SMALLINT are widened to Integer rather than Byte or Short; 1116 and 1117
			// are parsed from text.
			return new Integer(getInt(i, val, sqlType, prec, scale,
					serverEncoding));
		}
		case Types.BIGINT:
		case 1115:
		{
			return new Long(getLong(i, val, sqlType, prec, scale, serverEncoding));
		}
		case Types.REAL:
		{
			return new Float(getFloat(i, val, sqlType, prec, scale,
					serverEncoding));
		}
		case Types.DOUBLE:
		case Types.FLOAT:
		case 1118:
		{
			return new Double(getDouble(i, val, sqlType, prec, scale,
					serverEncoding));
		}

		case Types.DECIMAL:
		case Types.NUMERIC:
		{
			return getBigDecimal(i, val, sqlType, prec, scale, serverEncoding);
		}
		case Types.LONGVARBINARY:
		case Types.VARBINARY:
		case Types.BINARY:
		{
			return getBytes(i, val, sqlType, prec, scale, serverEncoding);
		}
		case Types.BLOB:
		{
			return getBlob(i, val, sqlType, prec, scale);
		}
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case 1122:
		{
			return getString(i, val, sqlType, prec, scale, serverEncoding);
		}
		case Types.CLOB:
		{
			return getClob(i, val, sqlType, prec, scale);
		}
		case Types.DATE:
		case 1119:
		{
			return getDate(i, val, sqlType, prec, scale, serverEncoding);
		}
		case Types.TIME:
		case 1120:
		{
			return getTime(i, val, sqlType, prec, scale, serverEncoding);
		}
		case Types.TIMESTAMP:
		case 1121:
		{
			return getTimestamp(i, val, sqlType, prec, scale, serverEncoding);
		}
		case 1114:
		{
			return getString(i, val, sqlType, prec, scale, serverEncoding);
		}
		case 1123: {
			// Each class parses the text from getString. Text that does not match the class's
			// format fails in its constructor.
			return new PGpoint(getString(i, val, sqlType, prec, scale,
					serverEncoding));
		}
		case 1124: {
			return new PGbox(getString(i, val, sqlType, prec, scale,
					serverEncoding));
		}
		case 1125: {
			return new PGcircle(getString(i, val, sqlType, prec, scale,
					serverEncoding));
		}
		case 1126: {
			return new PGpath(getString(i, val, sqlType, prec, scale,
					serverEncoding));
		}
		case 1127: {
			return new PGpolygon(getString(i, val, sqlType, prec, scale,
					serverEncoding));
		}
		case 1128: {
			return new PGlseg(getString(i, val, sqlType, prec, scale,
					serverEncoding));
		}
		case 1129: {
			return new PGline(getString(i, val, sqlType, prec, scale,
					serverEncoding));
		}
		case 1130: {
			return new PGInterval(getString(i, val, sqlType, prec, scale,
					serverEncoding));
		}
		case Types.NULL:
			return null;
		default:
			// Codes with no case here go to getBytes. Codes that getBytes does not list either,
			// 3001 for example, end in 6007.
			return this.getBytes(i, val, sqlType, prec, scale, serverEncoding);
		}
	}

	/**
	 * Same mapping as the other getObject, with externalType choosing between Float and Double and
	 * between Long and BigDecimal. This overload has no cases for 1123–1130, so those reach
	 * getBytes, which has none either, and end in 6007.
	 */
	Object getObject(int i, byte val[], int sqlType, int externalType, int prec,
			int scale, String serverEncoding) throws SQLException
	{
		switch(sqlType)
		{
		case Types.REAL:
		{
			return new Float(getFloat(i, val, sqlType, prec, scale, serverEncoding));
		}
		case Types.FLOAT:
		case Types.DOUBLE:
		case 1118:
		{
				// FLOAT as the external type narrows the double to a Float, so 0.1 comes back as
				// 0.1f. Every other external type gets the full Double.
				if(externalType == Types.FLOAT)
				{
				return new Float(getDouble(i, val, sqlType, prec, scale, serverEncoding));
				}
				else
				{
				return new Double(getDouble(i, val, sqlType, prec, scale, serverEncoding));
				}
		}

		case Types.INTEGER:
		case 1117:
		case 1116:
		{
			// 1116 and 1117 are parsed from text by getInt; "12.5" gives 12.
			return new Integer(getInt(i, val, sqlType, prec, scale,
					serverEncoding));
		}  
		case Types.BOOLEAN:
		case 1113:
		case 1112:
		case Types.BIT:
		{
			return new Boolean(getBoolean(i, val, sqlType, prec, scale,
					serverEncoding));
		}

		case Types.TINYINT:
		case Types.SMALLINT:
		{
			// TINYINT and SMALLINT widen to Integer, as in the other getObject.
			return new Integer(getInt(i, val, sqlType, prec, scale,
					serverEncoding));
		}
		case Types.BIGINT:
		case 1115:
		{
			return new Long(getLong(i, val, sqlType, prec, scale,
					serverEncoding));
		}
		case Types.LONGVARBINARY:
		case Types.VARBINARY:
		case Types.BINARY:
		{
			return getBytes(i, val, sqlType, prec, scale, serverEncoding);
		}
		case Types.BLOB:
		{
			return getBlob(i, val, sqlType, prec, scale);
		}
		case Types.LONGVARCHAR:
		case Types.VARCHAR:
		case Types.CHAR:
		case 1122:
		{
			return getString(i, val, sqlType, prec, scale, serverEncoding);
		}
		case Types.DECIMAL:
		case Types.NUMERIC:
		{
			// A BIGINT declared type gets a Long, its fraction cut off; text outside the long range
			// makes getLong raise 6007.
			if(externalType == Types.BIGINT)
			{
				return new Long(getLong(i, val, sqlType, prec, scale, serverEncoding));
			}
			else
			{
				return getBigDecimal(i, val, sqlType, prec, scale, serverEncoding);
			}
		}
		case Types.CLOB:
		{
			return getClob(i, val, sqlType, prec, scale);
		}
		case Types.DATE:
        case 1119:
		{
			return getDate(i, val, sqlType, prec, scale, serverEncoding);
		}
		case Types.TIME:
        case 1120:
		{
			return getTime(i, val, sqlType, prec, scale, serverEncoding);
		}
		case Types.TIMESTAMP:
        case 1121:
		{
			return getTimestamp(i, val, sqlType, prec, scale, serverEncoding);
		}
		case Types.NULL:
			return null;
		case 1114:
		{
			return getString(i, val, sqlType, prec, scale, serverEncoding);
		}
		default:
			return this.getBytes(i, val, sqlType, prec, scale, serverEncoding);
		}

	}

	/**
	 * Returns a character reader. Binary codes and 1114 decode with the platform default charset,
	 * text codes and BLOBs use serverEncoding, and CLOBs are read whole.
	 */
	Reader getCharacterStream(int i, byte val[], int sqlType, int prec,	int scale, String serverEncoding) throws SQLException
	{
		switch(sqlType)
		{
		case Types.BINARY:
		case Types.VARBINARY:
		case 1114:
		{
			// InputStreamReader without a charset argument uses the platform default, so these
			// bytes can decode differently from the serverEncoding used for CHAR.
			return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(val)));
		}
		case Types.CHAR:
		case Types.VARCHAR:
		case 1122:
		{
			// The whole value is decoded at once with serverEncoding and wrapped in a
			// StringReader.
			String str = Convertion.getString(val, 0, val.length, serverEncoding);
			return new StringReader(str);

		}
		case Types.LONGVARCHAR:
		case Types.CLOB:
		{
			Clob clob = getClob(i, val, sqlType, prec, scale);
			return new StringReader(clob.getSubString(1, (int) clob.length()));
		}
		case Types.BLOB:
		case Types.LONGVARBINARY:
		{
			Blob blob = getBlob(i, val, sqlType, prec, scale);
			if(blob==null) return null;
			byte buf[] = blob.getBytes(1, (int) blob.length());
			// Charset.forName throws an unchecked exception when serverEncoding names no known
			// charset, instead of an SQLException.
			return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(buf), Charset.forName(serverEncoding)));
		}
		case Types.NULL:
			return null;
		default:
		{
			// Unlisted codes are reported with 6016, as in the stream getters.
			DBError.throwSQLException(6016);
			return null;
		}
		}

	}

	Blob getBlob(int i, byte val[], int sqlType, int prec, int scale) throws
			SQLException
	{

		// val is not read: the BLOB is addressed by the 0-based column position i-1 and the
		// current row number of the statement's current result set, so i is 1-based and the result
		// set must be positioned first.
		long rowid=statement.currentRs.currentRow;
		return new NdsBlob(statement,i-1, rowid);

	}

	Clob getClob(int i, byte val[], int sqlType, int prec, int scale) throws
			SQLException
	{

		// Same addressing as getBlob: 0-based column i-1 and the current row of
		// statement.currentRs, with val unused.
		long rowid=statement.currentRs.currentRow;
		return new NdsClob(statement,i-1, rowid);

	}

	/**
	 * Shared by every getter: connection.databse_type drives getBoolean's rules, and
	 * currentRs.currentRow locates the LOBs for getBlob and getClob.
	 */
	NdsStatement statement;

}
