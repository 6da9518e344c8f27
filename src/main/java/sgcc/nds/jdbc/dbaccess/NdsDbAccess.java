package sgcc.nds.jdbc.dbaccess;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.sql.SQLException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import sgcc.nds.jdbc.driver.NdsTrace;
import sgcc.nds.util.net.PacketNet;

/**
 * The socket to one server and the packet channel over it. The lock guards this connection's
 * traffic: a request and its reply, and the keepalive packets.
 */
public class NdsDbAccess {
	public PacketNet packet;
	public final Lock lock = new ReentrantLock();
	private Socket socket;

	/**
	 * ndsTrace and logLevel are taken as the driver hands them on; nothing at this level is
	 * traced.
	 */
	public NdsDbAccess(String host, String port, boolean send_encrypt, boolean recv_decrypt,
			String server_cert_path, String jdbc_p12_path, NdsTrace ndsTrace, int logLevel)
			throws SQLException {
		try {
			socket = new Socket(host, Integer.parseInt(port));
			// Each request waits for its reply, so small packets are sent without delay.
			socket.setTcpNoDelay(true);
			packet = new PacketNet(new BufferedInputStream(socket.getInputStream()),
					new BufferedOutputStream(socket.getOutputStream()), send_encrypt, recv_decrypt,
					server_cert_path, jdbc_p12_path, lock);
		} catch (IOException | RuntimeException e) {
			// Releases whatever was opened before the failure. close() allows a null packet or
			// socket.
			close();
			// SQL state 08001: the connection could not be made.
			throw new SQLException("can not connect to " + host + ":" + port + " : " + e.getMessage(), "08001", e);
		}
	}

	/**
	 * Also runs on a half-built object, so either field may still be null here.
	 */
	public void close() {
		if (packet != null) {
			packet.stopTimer();
		}
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			// the connection is being dropped anyway
		}
	}
}
