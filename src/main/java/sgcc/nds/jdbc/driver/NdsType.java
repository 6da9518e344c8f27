/*
 * Maps between the server's numeric type codes, java.sql.Types codes, Java class names and Java
 * value objects, using static methods with no shared state. CTypeToJdbcType turns a server code
 * into a JDBC type. CPrecToJdbcPrec uses that JDBC type to pick the precision a client is shown.
 * getClassName names the Java class for a JDBC type. getJdbcType infers a JDBC type from a bound
 * parameter value. dataTypeCast narrows numeric values when the target is BIGINT or INTEGER.
 */
package sgcc.nds.jdbc.driver;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.sql.Types;

import sgcc.nds.jdbc.dbaccess.DBError;
import org.postgresql.geometric.PGbox;
import org.postgresql.geometric.PGcircle;
import org.postgresql.geometric.PGline;
import org.postgresql.geometric.PGlseg;
import org.postgresql.geometric.PGpath;
import org.postgresql.geometric.PGpoint;
import org.postgresql.geometric.PGpolygon;
import org.postgresql.util.PGInterval;

public class NdsType {
    public static final int   CURSOR            = -10;

    /**
     * Fallback precision that CPrecToJdbcPrec reports for CHAR and VARCHAR when the server gives a
     * precision of 0.
     */
    public final static int   MAX_STRING_LEN    = 8000;

    /**
     * Return the column or parameter precision
     * that the JDBC client sees.
     */
    @SuppressWarnings("incomplete-switch")
    public static final int CPrecToJdbcPrec(int jdbcType, int cprec)
    {
        //The JDBC type is used to
        //determine what precision to return.
        int stdPrec = 0;
        // The first switch gives fixed precisions that ignore cprec, except DECIMAL and NUMERIC,
        // which pass cprec through. For example, INTEGER with cprec 4 yields 10, and DECIMAL with
        // cprec 18 yields 18.
        switch(jdbcType)
        {
        case Types.DATE            :
            stdPrec = 10;
            break;
        case Types.TIME            :
            stdPrec = 15;
            break;
        case Types.TIMESTAMP       :
            stdPrec = 26;
            break;
        case Types.BIT             :
            stdPrec = 1;
            break;
        case Types.SMALLINT        :
            stdPrec = 5;
            break;
        case Types.INTEGER         :
            stdPrec = 10;
            break;
        case Types.BIGINT          :
            stdPrec = 19;
            break;
        case Types.DECIMAL         :
        case Types.NUMERIC         :
            stdPrec = cprec;
            break;
        case Types.FLOAT           :
        case Types.DOUBLE          :
            stdPrec = 53;
            break;
        case Types.REAL            :
            stdPrec = 24;
            break;
        case Types.LONGVARCHAR     :
        case Types.LONGVARBINARY   :
            // Integer.MAX_VALUE - 4 is 2147483643.
            stdPrec = Integer.MAX_VALUE - 4;
            break;
        case Types.BINARY          :
        case Types.VARBINARY       :
            stdPrec = 8000;
            break;
        case Types.TINYINT         :
            stdPrec = 3;
            break;
        }

        // A result of 0 means either no case matched or DECIMAL/NUMERIC arrived with cprec 0; both
        // fall through to the next switch.
        if (stdPrec != 0)
            return stdPrec;

        switch(jdbcType)
        {
        case Types.CHAR            :
        case Types.VARCHAR         :
            // A CHAR or VARCHAR column that reports no precision is shown as MAX_STRING_LEN.
            stdPrec = cprec != 0 ? cprec : MAX_STRING_LEN;
            break;
        case Types.BOOLEAN:
            stdPrec = 1;
            break;
        }

        if (stdPrec != 0)
            return stdPrec;

        switch(jdbcType)
        {
        case Types.DATE: stdPrec = 10; break;
        case Types.TIME: stdPrec = 15; break;
        case Types.TIMESTAMP: stdPrec = 26; break;
        // Any type still unresolved returns cprec unchanged, so DECIMAL with cprec 0 ends up
        // returning 0.
        default: stdPrec=cprec;
        }
        return stdPrec;
    }

    /**
     * Server codes 1–3 and 7–41 map to JDBC types, with 12 and 13 both mapping to DOUBLE. Codes
     * 23–41 map to the consecutive values 1112–1130, that is, the code plus 1089. Codes 4–6 and
     * anything else outside the listed cases yield 0.
     */
    @SuppressWarnings("incomplete-switch")
    public static final int CTypeToJdbcType(int type)
    {
        //return 0 if the type is unknown
        int nJdbcType = 0;

        switch(type)
        {
        case 1 :
            nJdbcType = Types.CHAR;
            break;
        case 2 :
            nJdbcType = Types.VARCHAR;
            break;
        case 3 :
            nJdbcType = Types.LONGVARCHAR;
            break;
        case 7 :
            nJdbcType = Types.DECIMAL;
            break;
        case 8 :
            nJdbcType = Types.NUMERIC;
            break;
        case 9 :
            nJdbcType = Types.SMALLINT;
            break;
        case 10 :
            nJdbcType = Types.INTEGER;
            break;
        case 11 :
            nJdbcType = Types.REAL;
            break;
        case 12 :
        case 13 :
            nJdbcType = Types.DOUBLE;
            break;
        case 14 :
            nJdbcType = Types.BIT;
            break;
        case 15 :
            nJdbcType = Types.TINYINT;
            break;
        case 16 :
            nJdbcType = Types.BIGINT;
            break;
        case 17 :
            nJdbcType = Types.BINARY;
            break;
        case 18 :
            nJdbcType = Types.VARBINARY;
            break;
        case 19 :
            nJdbcType = Types.LONGVARBINARY;
            break;
        case 20 :
            nJdbcType = Types.DATE;
            break;
        case 21 :
            nJdbcType = Types.TIME;
            break;
        case 22 :
            nJdbcType = Types.TIMESTAMP;
            break;

        case 23:
            nJdbcType = 1112;
            break;
        case 24:
            nJdbcType = 1113;
            break;
        case 25:
            nJdbcType = 1114;
            break;
        case 26:
            nJdbcType = 1115;
            break;
        case 27:
            nJdbcType = 1116;
            break;
        case 28:
            nJdbcType = 1117;
            break;
        case 29:
            nJdbcType = 1118;
            break;
        case 30:
            nJdbcType = 1119;
            break;
        case 31:
            nJdbcType = 1120;
            break;
        case 32:
            nJdbcType = 1121;
            break;
        case 33:
            nJdbcType = 1122;
            break;
        case 34:
            nJdbcType = 1123;
            break;
        case 35:
            nJdbcType = 1124;
            break;
        case 36:
            nJdbcType = 1125;
            break;
        case 37:
            nJdbcType = 1126;
            break;
        case 38:
            nJdbcType = 1127;
            break;
        case 39:
            nJdbcType = 1128;
            break;
        case 40:
            nJdbcType = 1129;
            break;
        case 41:
            nJdbcType = 1130;
            break;
        default:
            //ERROR type
            nJdbcType = 0;
            break;
        }

        // The 0 returned for an unknown code equals Types.NULL, so callers cannot tell the two
        // apart from this value alone.
        return nJdbcType;
    }

    /**
     * Returns the fully qualified class name for a JDBC type. Any type without a case, including
     * the 1112–1130 values from CTypeToJdbcType, is reported as java.lang.Object.
     */
    public static final String getClassName(int i) {
        String className = null;
        switch(i) {
        case Types.BIT:
        case Types.BOOLEAN:
            className = "java.lang.Boolean";
            break;
        case Types.SMALLINT:
            className = "java.lang.Short";
            break;
        case Types.INTEGER:
            className = "java.lang.Integer";
            break;
        case Types.BIGINT:
            className = "java.lang.Long";
            break;
        case Types.REAL:
            className = "java.lang.Float";
            break;
        case Types.FLOAT:
        case Types.DOUBLE:
            className = "java.lang.Double";
            break;
        case Types.DECIMAL:
        case Types.NUMERIC:
            className = "java.math.BigDecimal";
            break;
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
            className = "java.lang.String";
            break;
        case Types.TINYINT:
            className = "java.lang.Byte";
            break;
        case Types.DATE:
            className = "java.sql.Date";
            break;
        case Types.TIMESTAMP:
            className = "java.sql.Timestamp";
            break;
        case Types.TIME:
            className = "java.sql.Time";
            break;
        case Types.BLOB:
            className = "java.sql.Blob";
            break;
        case Types.CLOB:
            className = "java.sql.Clob";
            break;
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
            // byte[].class.getName() yields the JVM array name "[B".
            className = byte[].class.getName();
            break;
        default:
            className = "java.lang.Object";
            break;
        }
        return className;
    }

    /**
     * Infers the JDBC type used to bind a parameter value; null gives Types.NULL. Byte and Boolean
     * both give BIT, and Float gives DOUBLE rather than REAL. The PostgreSQL geometric and
     * interval objects are sent as VARCHAR. Any other class raises error 6006 through DBError.
     */
    public static final int getJdbcType(Object x) throws SQLException {
        if (x==null)
        {
            return Types.NULL;
        }
        else if (x instanceof Byte)
        {
            return Types.BIT;
        }
        else if (x instanceof String)
        {
            return Types.VARCHAR;
        }
        else if (x instanceof BigDecimal) {
            return Types.DECIMAL;
        }
        else if (x instanceof Short) {
            return Types.SMALLINT;
        }
        else if (x instanceof Integer) {
            return Types.INTEGER;
        }
        else if (x instanceof Long) {
            return Types.BIGINT;
        }
        else if (x instanceof Float) {
            return Types.DOUBLE;
        }
        else if (x instanceof Double) {
            return Types.DOUBLE;
        }
        else if (x instanceof byte[]) {
            return Types.VARBINARY;
        }
        else if (x instanceof java.sql.Date) {
            return Types.DATE;
        }
        else if (x instanceof java.sql.Time) {
            return Types.TIME;
        }
        else if (x instanceof java.sql.Timestamp) {
            return Types.TIMESTAMP;
        }
        else if (x instanceof Boolean) {
            return Types.BIT;
        }
        else if (x instanceof java.sql.Blob) {
            return Types.BLOB;
        }
        else if (x instanceof java.sql.Clob) {
            return Types.CLOB;
        }
        else if(x instanceof java.io.Reader) {
            return Types.LONGVARCHAR;
        }
        else if (x instanceof PGpoint
                || x instanceof PGbox
                || x instanceof PGcircle
                || x instanceof PGpath
                || x instanceof PGlseg
                || x instanceof PGpolygon
                || x instanceof PGline
                || x instanceof PGInterval) {
            return Types.VARCHAR;
        }
        else
        {
            DBError.throwSQLException(6006);
            return Types.LONGVARCHAR; //never happen actually after the throwSQLException
        }

    }

    /**
     * This method perform cast from java object to Integer type object
     */
    public static Object castToInteger(Object x, int scale){
        // Narrowing uses the primitive intValue, so fractions truncate toward zero and wide
        // integers keep only their low 32 bits. For example, Double 3.9 becomes 3 and Long
        // 4294967297 becomes 1. Values that are already Integer, Short or non-numeric are returned
        // as the same object.
        if(x instanceof Float)
            return new Integer(((Float)x).intValue());
        else if(x instanceof Double)
            return new Integer(((Double)x).intValue());
        else if(x instanceof Long)
            return new Integer(((Long)x).intValue());
        else if(x instanceof BigInteger)
            return new Integer(((BigInteger)x).intValue());
        else if(x instanceof BigDecimal)
            return new Integer(((BigDecimal)x).intValue());

        return x;
    }

    /**
     * This method perform cast from java object to Long type object
     */
    public static Object castToBigInt(Object x, int scale){
        // Uses longValue, so Double 2.75 becomes 2 and a BigInteger wider than 64 bits keeps its
        // low 64 bits. Integer and Short are returned unchanged rather than widened to Long.
        if(x instanceof Float)
            return new Long(((Float)x).longValue());
        else if(x instanceof Double)
            return new Long(((Double)x).longValue());
        else if(x instanceof BigInteger)
            return new Long(((BigInteger)x).longValue());
        else if(x instanceof BigDecimal)
            return new Long(((BigDecimal)x).longValue());

        return x;
    }

    /**
     * Only BIGINT and INTEGER targets trigger a conversion; every other target returns x
     * untouched.
     */
    public static Object dataTypeCast(Object x, int targetSqlType, int scale){
        switch (targetSqlType) {
        case Types.BIGINT: return castToBigInt(x, scale);
        case Types.INTEGER: return castToInteger(x, scale);
        }

        return x;
    }
}
