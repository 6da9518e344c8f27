package sgcc.nds.jdbc.driver;

import java.sql.DriverManager;

/**
 * Writes the driver's trace lines to DriverManager's log writer, when one is set.
 */
public class NdsTrace {
	public void println(String line) {
		// DriverManager drops the line when no log writer is set.
		DriverManager.println(line);
	}
}
