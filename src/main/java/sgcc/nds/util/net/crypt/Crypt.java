package sgcc.nds.util.net.crypt;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The client's side of encrypted traffic. The handshake: crypt_pkt_build makes an AES-128 key and
 * IV for what the client sends and packs the client's certificate (int length + DER) with that key
 * and IV wrapped by the server's RSA key; the server answers with the key and IV for what it sends,
 * wrapped by the client's public key, which crypt_pkt_analyze unwraps with the client's private
 * key. Each packet body is then encrypted or decrypted on its own with AES/CBC/PKCS5Padding; the
 * result is read with getCryptData and getCryptLength until reset.
 */
public class Crypt {
	private static final String RSA = "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";
	private static final String AES = "AES/CBC/PKCS5Padding";

	private X509Certificate serverCert;
	private X509Certificate clientCert;
	private PrivateKey clientKey;
	private byte[] sendKey;
	private byte[] recvKey;
	private byte[] cryptData;
	private int cryptLength;

	/**
	 * Reads the server's X.509 certificate and the client's PKCS#12 store, which has an empty
	 * password.
	 */
	public Crypt(String server_cert_path, String jdbc_p12_path) throws CryptException {
		try (InputStream cert = new FileInputStream(server_cert_path);
				InputStream p12 = new FileInputStream(jdbc_p12_path)) {
			serverCert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(cert);
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(p12, new char[0]);
			for (String alias : Collections.list(store.aliases())) {
				// When several aliases hold keys, the last one read is kept. The key and the
				// certificate always come from the same alias.
				if (store.isKeyEntry(alias)) {
					clientKey = (PrivateKey) store.getKey(alias, new char[0]);
					clientCert = (X509Certificate) store.getCertificate(alias);
				}
			}
		} catch (Exception e) {
			throw new CryptException("can not read the keys: " + e.getMessage(), e);
		}
		// Reached after the streams are closed. A store with no key entry fails here.
		if (clientKey == null) {
			throw new CryptException("no private key in " + jdbc_p12_path, null);
		}
	}

	public void crypt_pkt_build() throws CryptException {
		try {
			// 32 bytes: the first 16 are the AES key and the last 16 the IV, split the same way in
			// run.
			sendKey = new byte[32];
			new SecureRandom().nextBytes(sendKey);
			Cipher rsa = Cipher.getInstance(RSA);
			rsa.init(Cipher.ENCRYPT_MODE, serverCert.getPublicKey());
			byte[] wrapped = rsa.doFinal(sendKey);
			byte[] cert = clientCert.getEncoded();
			// Layout is a 4-byte big-endian certificate length, the DER certificate, then the
			// wrapped key. The wrapped key's length is whatever remains.
			cryptData = ByteBuffer.allocate(4 + cert.length + wrapped.length).putInt(cert.length)
					.put(cert).put(wrapped).array();
			cryptLength = cryptData.length;
		} catch (GeneralSecurityException e) {
			throw new CryptException("can not build the handshake: " + e.getMessage(), e);
		}
	}

	public void crypt_pkt_analyze(byte[] data, int offset, int length) throws CryptException {
		try {
			Cipher rsa = Cipher.getInstance(RSA);
			rsa.init(Cipher.DECRYPT_MODE, clientKey);
			// Until this runs recvKey is null, and decrypt fails with a CryptException.
			recvKey = rsa.doFinal(data, offset, length);
		} catch (GeneralSecurityException e) {
			throw new CryptException("can not read the server's handshake: " + e.getMessage(), e);
		}
	}

	public void encrypt(byte[] data, int offset, int length) throws CryptException {
		run(Cipher.ENCRYPT_MODE, sendKey, data, offset, length);
	}

	public void decrypt(byte[] data, int offset, int length) throws CryptException {
		run(Cipher.DECRYPT_MODE, recvKey, data, offset, length);
	}

	/**
	 * key holds the AES key (16 bytes) and then the IV (16 bytes).
	 */
	private void run(int mode, byte[] key, byte[] data, int offset, int length) throws CryptException {
		try {
			// Each call starts a new CBC chain from the same key and IV, so every packet decrypts
			// on its own, in any order.
			Cipher aes = Cipher.getInstance(AES);
			aes.init(mode, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"),
					new IvParameterSpec(Arrays.copyOfRange(key, 16, 32)));
			// cryptData is replaced on every call. With PKCS5 padding, an encrypted body grows to
			// the next multiple of 16: 10 bytes become 16, and 16 bytes become 32.
			cryptData = aes.doFinal(data, offset, length);
			cryptLength = cryptData.length;
		} catch (GeneralSecurityException | RuntimeException e) {
			throw new CryptException("packet " + (mode == Cipher.ENCRYPT_MODE ? "encryption" : "decryption")
					+ " failed: " + e.getMessage(), e);
		}
	}

	public byte[] getCryptData() {
		return cryptData;
	}

	public int getCryptLength() {
		return cryptLength;
	}

	public void reset() {
		// After this, getCryptData gives null until the next build, encrypt or decrypt.
		cryptData = null;
		cryptLength = 0;
	}
}
