/*
 * Runs one query over connections encrypted in one or both directions, using the key store and
 * certificate files under stubs/keys. It also checks that a certificate which is not the server's
 * makes the connect fail.
 */
package sgcc.nds.jdbc.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.NdsServer;

public class EncryptedTrafficTest {
	/**
	 * Appended to every URL: the client key store, then server_cert_path, whose value query adds
	 * at the end.
	 */
	private static final String KEYS = "&jdbc_p12_path=stubs/keys/client.p12&server_cert_path=";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static void query(boolean send_encrypt, boolean recv_decrypt, String serverCert) throws Exception {
		// The server gets its own key store and the same direction flags as the URL, so both sides
		// expect the same traffic.
		NdsServer server = NdsServer.start("stubs/keys/server.p12", send_encrypt, recv_decrypt);
		String url = "jdbc:nds://localhost:" + server.getPort() + "/crypt?send_encrypt=" + send_encrypt
				+ "&recv_decrypt=" + recv_decrypt + KEYS + serverCert;
		try (Connection conn = DriverManager.getConnection(url, "SYSDBA", "")) {
			// The text result proves that the encrypted request and the reply both decoded end to
			// end.
			ResultSet rs = conn.createStatement().executeQuery("select 'secret' || 1");
			assertTrue(rs.next());
			assertEquals("secret1", rs.getString(1));
		} finally {
			server.close();
		}
	}

	@Test
	public void bothDirectionsEncrypted() throws Exception {
		query(true, true, "stubs/keys/server.pem");
	}

	@Test
	public void onlySendEncrypted() throws Exception {
		query(true, false, "stubs/keys/server.pem");
	}

	@Test
	public void aCertificateThatIsNotTheServersIsRefused() throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("stubs/keys/client.p12")) {
			store.load(in, new char[0]);
		}
		File other = new File(folder.getRoot(), "other.der");
		// The client's own certificate, in DER, stands in as the server's, so the handshake key is
		// wrapped for the wrong RSA key and the connect must fail.
		Files.write(other.toPath(), store.getCertificate(store.aliases().nextElement()).getEncoded());
		try {
			query(true, true, other.getPath());
			fail();
		} catch (SQLException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("can not connect"));
		}
	}
}
