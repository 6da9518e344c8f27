/*
 * Checks that a clob and a blob written through a prepared statement come back intact through
 * every read path the driver offers, and that NULL lobs read back as null. The test starts a
 * server on a free port and creates a table. It inserts one row of content and one of NULLs, then
 * walks the rows in id order. The server is closed in finally whatever the outcome.
 */
package sgcc.nds.jdbc.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

import standin.NdsServer;

public class LobTest {
	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	/**
	 * Reads one char at a time, so each surrogate pair in the test text comes back as the two
	 * chars it was sent as.
	 */
	private static String readAll(Reader in) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int c; (c = in.read()) != -1;) {
			sb.append((char) c);
		}
		return sb.toString();
	}

	@Test
	public void lobsReadBackInEveryForm() throws Exception {
		StringBuilder sb = new StringBuilder();
		byte[] bin = new byte[2500];
		for (int i = 0; i < 300; i++) {
			// Each repeat mixes two-, three- and four-byte UTF-8 characters, so the text's char
			// length differs from its byte length, and the whole runs past the server's 1000-byte
			// lob chunk.
			sb.append("\u00e4\u20ac\ud834\udd1e ").append(i);
		}
		for (int i = 0; i < bin.length; i++) {
			// The cast wraps, so index 10 holds 10 and index 11 holds 11, which the blob slice
			// check below relies on.
			bin[i] = (byte) i;
		}
		String text = sb.toString();
		NdsServer server = NdsServer.start(null, false, false);
		try (Connection conn = DriverManager.getConnection("jdbc:nds://localhost:" + server.getPort() + "/lobs", "SYSDBA", "")) {
			conn.createStatement().execute("create table lobs(id int, c clob, b blob)");
			PreparedStatement ps = conn.prepareStatement("insert into lobs values(?, ?, ?)");
			ps.setInt(1, 1);
			ps.setString(2, text);
			ps.setBytes(3, bin);
			ps.executeUpdate();
			ps.setInt(1, 2);
			ps.setNull(2, java.sql.Types.CLOB);
			ps.setNull(3, java.sql.Types.BLOB);
			ps.executeUpdate();

			ResultSet rs = conn.createStatement().executeQuery("select c, b from lobs order by id");
			assertTrue(rs.next());
			assertEquals(text, rs.getString(1));
			Clob clob = rs.getClob("c");
			assertEquals(text.length(), clob.length());
			// Positions are 1-based, so position 2 is the second char; asking for more chars than
			// remain returns just the rest.
			assertEquals(text.substring(1), clob.getSubString(2, text.length()));
			assertEquals(text, readAll(clob.getCharacterStream()));
			assertEquals(text, readAll(rs.getCharacterStream(1)));
			assertArrayEquals(text.getBytes(StandardCharsets.UTF_8), readAll(rs.getAsciiStream(1)));
			assertArrayEquals(text.getBytes(StandardCharsets.UTF_8), readAll(rs.getBinaryStream(1)));
			assertArrayEquals(bin, rs.getBytes(2));
			assertEquals(bin.length, rs.getBlob(2).length());
			assertArrayEquals(new byte[] { 10, 11 }, rs.getBlob(2).getBytes(11, 2));
			assertArrayEquals(bin, readAll(rs.getBlob(2).getBinaryStream()));
			assertArrayEquals(bin, readAll(rs.getBinaryStream(2)));
			// a blob read as text is decoded in the server encoding, by getString and its reader alike
			assertEquals(rs.getString(2), readAll(rs.getCharacterStream(2)));

			// The assertions expect this write to leave the clob exactly "abcde", length 5, and
			// expect getSubString to stop at its end.
			clob.setString(1, "abcde");
			assertEquals("bcde", clob.getSubString(2, 10));
			assertEquals(5, clob.length());

			assertTrue(rs.next());
			assertNull(rs.getClob(1));
			assertNull(rs.getBlob(2));
			assertNull(rs.getString(1));
			assertTrue(rs.wasNull());
			NdsStatement st = (NdsStatement) rs.getStatement();
			// Lobs built directly on the statement are expected to return null from each read
			// rather than throw.
			NdsClob nullClob = new NdsClob(st, 0, 1);
			assertNull(nullClob.getSubString(1, 3));
			assertNull(nullClob.getCharacterStream());
			assertNull(nullClob.getAsciiStream());
			assertNull(new NdsBlob(st, 1, 1).getBytes(1, 3));
		} finally {
			server.close();
		}
	}
}
