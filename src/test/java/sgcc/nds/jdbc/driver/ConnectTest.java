/*
 * Checks DriverManager.getConnection against NdsServer instances running in this process on free
 * ports. The tests cover login, host choice in multi-host URLs, IPv6 brackets, a host that fails
 * its probe, URL option checks, property info and keepalives. One shared server lives for the
 * whole class, and tests that need several hosts start and close their own. The assertions read
 * the server's sessions and keepalives counters, so each test closes its connections to keep the
 * next count exact.
 */
package sgcc.nds.jdbc.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sgcc.nds.util.net.PacketNet;
import standin.NdsServer;

public class ConnectTest {
	private static NdsServer server;

	@BeforeClass
	public static void start() throws Exception {
		// No key store and both encryption flags off; EncryptedTrafficTest passes a key store and
		// true flags for its servers.
		server = NdsServer.start(null, false, false);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.close();
	}

	private static String url(NdsServer s, String rest) {
		return "jdbc:nds://localhost:" + s.getPort() + rest;
	}

	/**
	 * A port that nothing listens on.
	 */
	private static int closedPort() throws Exception {
		// Port 0 lets the system pick a free port; the socket closes on return, so connecting to
		// that port is refused while nothing else binds it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	public void loginWorksAndWrongPasswordIsRefused() throws Exception {
		Connection conn = DriverManager.getConnection(url(server, "/login"), "SYSDBA", "secret");
		// The session counter proves the login reached the server, and it falls back to 0 once
		// close has logged out.
		assertEquals(1, server.sessions.get());
		conn.close();
		assertTrue(conn.isClosed());
		assertEquals(0, server.sessions.get());
		try {
			DriverManager.getConnection(url(server, "/login"), "SYSDBA", "wrong");
			fail();
		} catch (SQLException e) {
			// The refusal must come as an SQLException that carries code 28000 and the server's
			// message.
			assertEquals(28000, e.getErrorCode());
			assertTrue(e.getMessage(), e.getMessage().startsWith("Wrong user name or password"));
		}
		// a query value keeps its case: the password that made the user is the one it takes
		DriverManager.getConnection(url(server, "/mixed?password=Secret"), "SYSDBA", "").close();
		// The same mixed-case password given as a getConnection argument must also work, so the
		// query and argument routes agree.
		DriverManager.getConnection(url(server, "/mixed"), "SYSDBA", "Secret").close();
	}

	@Test
	public void connectionLandsOnTheIdleHost() throws Exception {
		// Own servers for this test: busy will already hold one session before the multi-host
		// connect runs.
		NdsServer busy = NdsServer.start(null, false, false);
		NdsServer idle = NdsServer.start(null, false, false);
		int closedPort = closedPort();
		// no '/' after the host list, so every host counts only when parseURL stores hostnum; the idle
		// host is neither the first nor the last that answers
		String hosts = "jdbc:nds://localhost:" + closedPort + ",localhost:" + busy.getPort() + ",localhost:" + idle.getPort()
				+ ",localhost:" + busy.getPort();
		// holder opens first, so busy has a session when the four-host URL is tried; the two
		// assertions show the new connection went to idle, past the refused port and both busy
		// entries.
		try (Connection holder = DriverManager.getConnection(url(busy, ""), "SYSDBA", "");
				Connection conn = DriverManager.getConnection(hosts, "SYSDBA", "")) {
			assertEquals(1, busy.sessions.get());
			assertEquals(1, idle.sessions.get());
		} finally {
			busy.close();
			idle.close();
		}
	}

	@Test
	public void bracketedHostsAreAllKept() throws Exception {
		int closedPort = closedPort();
		// A bracketed IPv6 host after a comma must still count as a valid host list.
		assertTrue(DriverManager.getDriver("jdbc:nds://localhost").acceptsURL("jdbc:nds://localhost,[::1]"));
		// The first bracketed host is the refused port, so a session on the shared server proves
		// the second [::1] entry was kept and tried.
		try (Connection conn = DriverManager.getConnection("jdbc:nds://[::1]:" + closedPort + ",[::1]:" + server.getPort() + "/v6", "SYSDBA", "")) {
			assertEquals(1, server.sessions.get());
		}
	}

	@Test
	public void aHostWhoseCostProbeFailsIsHungUpOn() throws Exception {
		try (ServerSocket bad = new ServerSocket(0)) {
			// A listener that reads the driver's 20-byte probe, answers with a malformed header,
			// then returns whatever read gives next.
			CompletableFuture<Integer> probe = CompletableFuture.supplyAsync(() -> {
				try (Socket s = bad.accept()) {
					s.setSoTimeout(5000);
					InputStream in = s.getInputStream();
					in.readNBytes(20);
					// a header whose length is shorter than the header itself
					s.getOutputStream().write(new byte[] { 0, 8, 0, 0, 0, 5, 0, 0, 0, 0 });
					// read gives -1 at end of stream, which shows the driver closed this socket;
					// the 5-second timeout turns a hang into a failure.
					return in.read();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// The bad host comes first, and the connection must still land on the shared server
			// after it.
			try (Connection conn = DriverManager.getConnection("jdbc:nds://localhost:" + bad.getLocalPort() + ",localhost:" + server.getPort() + "/probe", "SYSDBA", "")) {
				assertEquals(1, server.sessions.get());
			}
			assertEquals(-1, (int) probe.get());
		}
	}

	@Test
	public void sendAfterStopTimerGoesOut() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PacketNet packet = new PacketNet(new ByteArrayInputStream(new byte[0]), out, false, false, null, null);
		packet.enableKeepaliveFeature();
		packet.stopTimer();
		// 20 bytes is a 10-byte header plus the 10-byte body, so the message went out even though
		// stopTimer ran after keepalive was enabled.
		packet.sendMessage(8, new byte[10], 0, 10);
		assertEquals(20, out.size());
	}

	@Test
	public void connectRejectsBadLogAndEncryptionOptions() throws SQLException {
		// Each must fail with a URL error. The cases are: errorLogInfo with no level or with one
		// other than online; online with no list or with an empty list entry; the unknown level
		// verbose; and encryption given only one of the two key paths.
		String[] queries = { "errorLogInfo=a", "errorLevel=full&errorLogInfo=a",
				"errorLevel=noResultSet&errorLogInfo=a", "errorLevel=noJDBC&errorLogInfo=a", "errorLevel=online",
				"errorLevel=online&errorLogInfo=a,", "errorLevel=online&errorLogInfo=,a",
				"errorLevel=online&errorLogInfo=a,,b", "errorLevel=online&errorLogInfo=a, ,b", "errorLevel=verbose",
				"send_encrypt=true&jdbc_p12_path=c.p12", "recv_decrypt=true&server_cert_path=s.pem" };
		for (String query : queries) {
			try {
				DriverManager.getConnection(url(server, "/opts?" + query), "SYSDBA", "").close();
				fail(query);
			} catch (SQLException e) {
				assertTrue(query + ": " + e.getMessage(), e.getMessage().startsWith("jdbc url error") || e.getMessage().equals("invalid url"));
			}
		}
		// The accepted forms: online with a two-name list, and noResultSet on its own.
		try (Connection conn = DriverManager.getConnection(url(server, "/opts?errorLevel=online&errorLogInfo=a,b"), "SYSDBA", "")) {
			assertEquals(1, server.sessions.get());
		}
		DriverManager.getConnection(url(server, "/opts?errorLevel=noResultSet"), "SYSDBA", "").close();
	}

	@Test
	public void propertyInfoGivesTheUrlsHostPortAndDatabase() throws Exception {
		String url = "jdbc:nds://db1:1234,db2/sales";
		// The info is ordered host, port, database, and only the first host of the list is
		// reported.
		DriverPropertyInfo[] info = DriverManager.getDriver(url).getPropertyInfo(url, new Properties());
		assertEquals("db1", info[0].value);
		assertEquals("1234", info[1].value);
		assertEquals("sales", info[2].value);
	}

	@Test
	public void idleConnectionSendsKeepalive() throws Exception {
		try (Connection conn = DriverManager.getConnection(url(server, "/alive"), "SYSDBA", "")) {
			// Counting starts from the current value, because earlier tests may already have
			// produced keepalives.
			int before = server.keepalives.get();
			long loggedIn = System.currentTimeMillis();
			// Polls every half second, for up to 75 seconds after login, until a new keepalive
			// arrives.
			while (server.keepalives.get() == before && System.currentTimeMillis() < loggedIn + 75000) {
				Thread.sleep(500);
			}
			assertTrue(server.keepalives.get() > before);
			// none while a message went out in the last 60 seconds
			assertTrue(System.currentTimeMillis() - loggedIn > 45000);
			// A query after the keepalives shows the connection still answers normally.
			ResultSet rs = conn.createStatement().executeQuery("select 1");
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
			assertFalse(rs.next());
		}
	}
}
