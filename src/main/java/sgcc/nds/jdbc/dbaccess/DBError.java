package sgcc.nds.jdbc.dbaccess;

import java.sql.SQLException;

public class DBError {
	/**
	 * Always throws: the message is error.&lt;code&gt; in Const.res, and the code is the vendor code.
	 */
	public static void throwSQLException(int code) throws SQLException {
		// A code without an error.<code> key throws MissingResourceException instead.
		throw new SQLException(Const.res.getString("error." + code), null, code);
	}
}
