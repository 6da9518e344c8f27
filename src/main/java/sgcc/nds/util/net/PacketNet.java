/*
 * Frames messages over a stream pair: each packet is a PacketHeader whose length counts 10 header
 * bytes plus the body, with a 9 MiB ceiling. When either encryption flag is set, the constructor
 * runs a handshake through Crypt before any message is exchanged, and sendMessage or
 * readPacketHeader then encrypt or decrypt whole bodies. Receiving takes two calls in order:
 * readPacketHeader, then readMessage for the body. An optional Timer thread sends header-only
 * keepalive packets over the same header and output stream, guarded by the supplied lock.
 */
package sgcc.nds.util.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;

import sgcc.nds.util.net.crypt.Crypt;
import sgcc.nds.util.net.crypt.CryptException;

public class PacketNet {
    /**
     * Shared by sends, receives and the keepalive thread; each use overwrites its type, length and
     * option.
     */
    private PacketHeader header;
    private Crypt crypt;
    private boolean send_encrypt;
    private boolean recv_decrypt;
    /**
     * Default 49142-byte receive buffer; data aliases it unless a larger decrypted body forced a
     * temporary array.
     */
    private byte []buf;
    private byte []data;
    private InputStream in;
    private OutputStream out;

    private Lock lock;
    /**
     * Time of the last sendMessage, in whole seconds.
     */
    private long msg_send_last_time = 0;
    private Timer timer = null;
    private TimerTask timerTask = null;

    class KeepAliveTask extends TimerTask {
        @Override
        public void run() {
            long current_time = System.currentTimeMillis() / 1000;
            // The task fires every 30 s, so an idle link gets its first keepalive 60–90 s after
            // the last send. Since this method never updates msg_send_last_time, it keeps sending
            // every 30 s while idle.
            if (current_time - msg_send_last_time < 60)
                return;

            // send keepalive msg
            try
            {
                // Only the seven-argument constructor sets lock, so with the other constructor
                // keepalives are never sent.
                if(lock == null)
                    return;

                lock.lock();

                // Length 10 is the header alone, with no body.
                header.setPacketType(100);
                header.setPacketLength(10);
                header.setPacketOption(0);
                header.sendHeader(out);
                out.flush();

                lock.unlock();
            }
            catch(IOException e) {
                // The write failure is swallowed after releasing the lock.
                lock.unlock();
                // close connection, but not error.
            }
        }
    }

    /**
     * Creating the Timer schedules nothing; keepalives start at the next restartTimer, which
     * sendMessage calls.
     */
    public void enableKeepaliveFeature() {
        timer = new Timer();
    }

    public void restartTimer() {
        if (timer == null)
            return;

        if (this.timerTask != null)
            this.timerTask.cancel();

        this.timerTask = new KeepAliveTask();
        // First run 1 s from now, then every 30 s.
        this.timer.schedule(this.timerTask, 1000, 30000);
    }

    /**
     * Timer.cancel discards all scheduled tasks. Setting the field to null makes restartTimer a
     * no-op until enableKeepaliveFeature is called again.
     */
    public void stopTimer() {
        this.timerTask = null;
        if (timer != null)
            timer.cancel();
        timer = null;
    }

    public PacketNet(InputStream in,
                     OutputStream out,
                     boolean send_encrypt,
                     boolean recv_decrypt,
                     String server_cert_path,
                     String jdbc_p12_path,
                     Lock lock_in)
            throws IOException
    {
        this.lock = lock_in;

        this.msg_send_last_time = System.currentTimeMillis() / 1000;
        this.in = in;
        this.out = out;
        this.recv_decrypt = recv_decrypt;
        this.send_encrypt = send_encrypt;
        header = new PacketHeader();

        buf = new byte[49142];
        data = buf;

        try
        {
            // One Crypt object serves both directions; if neither flag is set, no handshake occurs
            // and crypt stays null.
            if(send_encrypt || recv_decrypt)
            {
                this.crypt = new Crypt(server_cert_path, jdbc_p12_path);
                crypt.crypt_pkt_build();
                int ctext_len = crypt.getCryptLength();
                byte[] ctext = crypt.getCryptData();

                //send crypt data
                header.setPacketType(3);
                header.setPacketLength(10 + ctext_len);
                header.setPacketOption(0);
                header.sendHeader(out);
                out.write(ctext, 0, ctext_len);
                out.flush();

                //read crypt data
                header.readHeader(in);

                int packlen = header.getPacketLength();
                // The reply must carry a body (more than 10 bytes) and be at most 9 × 1024 × 1024
                // = 9437184 bytes.
                if (packlen <= 10
                        || packlen > (9 * 1024 * 1024))
                    throw new IOException("packet length error");

                packlen = packlen - 10;

                readFully(in, data, 0, packlen);

                crypt.crypt_pkt_analyze(data, 0, packlen);
            }
        }
        catch(Exception e)
        {
            // Every handshake failure, including length errors and crypt failures, surfaces as an
            // IOException carrying only the original message.
            throw new IOException(e.getMessage());
        }

        // timer is always null inside a constructor, so this schedules nothing.
        restartTimer();
    }

    public PacketNet(InputStream in,
                     OutputStream out,
                     boolean send_encrypt,
                     boolean recv_decrypt,
                     String server_cert_path,
                     String jdbc_p12_path)
            throws IOException
    {
        this.msg_send_last_time = System.currentTimeMillis() / 1000;
        this.in = in;
        this.out = out;
        this.recv_decrypt = recv_decrypt;
        this.send_encrypt = send_encrypt;
        header = new PacketHeader();

        buf = new byte[49142];
        data = buf;

        try
        {
            if(send_encrypt || recv_decrypt)
            {
                this.crypt = new Crypt(server_cert_path, jdbc_p12_path);
                crypt.crypt_pkt_build();
                int ctext_len = crypt.getCryptLength();
                byte[] ctext = crypt.getCryptData();

                //send crypt data
                header.setPacketType(3);
                header.setPacketLength(10 + ctext_len);
                header.setPacketOption(0);
                header.sendHeader(out);
                out.write(ctext, 0, ctext_len);
                out.flush();

                //read crypt data
                header.readHeader(in);

                int packlen = header.getPacketLength();
                if (packlen <= 10
                        || packlen > (9 * 1024 * 1024))
                    throw new IOException("packet length error");

                packlen = packlen - 10;

                readFully(in, data, 0, packlen);

                crypt.crypt_pkt_analyze(data, 0, packlen);
            }
        }
        catch(Exception e)
        {
            throw new IOException(e.getMessage());
        }

        restartTimer();
    }

    public boolean getSendEncryptEnable() {
        return send_encrypt;
    }

    public boolean getRecvDecryptEnable() {
        return recv_decrypt;
    }

    public void sendMessage(int type, byte []buf, int start, int length)
            throws IOException
    {
        // The limit is checked on the plaintext length; for example, 9437175 bytes plus 10 exceeds
        // 9437184 and is rejected.
        if((length + 10) > (9 * 1024 * 1024)) {
            throw new IOException("Can not send this msg, the msg is too long!");
        }

        byte []pdata = buf;
        int lenSend = length;
        int off = start;
        // When encrypting, the Crypt output replaces the caller's bytes, so offset and length
        // refer to the ciphertext.
        if(send_encrypt)
        {
            try
            {
                crypt.encrypt(buf, start, length);
                lenSend = crypt.getCryptLength();
                pdata = crypt.getCryptData();
                off = 0;
            }
            catch (CryptException e)
            {
                throw new IOException(e.getMessage());
            }
        }

        header.setPacketType(type);
        header.setPacketLength(lenSend + 10);
        header.setPacketOption(0);
        header.sendHeader(out);
        out.write(pdata, off, lenSend);
        out.flush();

        if (send_encrypt)
        {
            //true reset for encrypt
            crypt.reset();
        }

        // reset the time of last message send out.
        this.msg_send_last_time = System.currentTimeMillis() / 1000;
        // Rescheduling delays the keepalive's next check; the 60 s idle test then measures from
        // this send.
        restartTimer();
    }

    /**
     * Returns the body length. In plain mode the body is still unread on the stream, so
     * readMessage must be called next. In decrypt mode the body is read and decrypted here, and
     * the decrypted length is returned. For example, a header length of 110 returns 100 in plain
     * mode.
     */
    public int readPacketHeader() throws IOException {
        reset();

        header.readHeader(in);

        int len_pack = header.getPacketLength();
        if (len_pack <= 10
                || len_pack > (9 * 1024 * 1024))
            throw new IOException("packet length error");

        len_pack = len_pack - 10;

        if(!recv_decrypt) {
            return len_pack;
        }

        // An encrypted body larger than buf gets a one-off array, which reset drops at the next
        // call.
        if(len_pack > buf.length)
            data = new byte[len_pack];

        readFully(in, data, 0, len_pack);

        try
        {
            //reset before recv
            crypt.reset();

            crypt.decrypt(data, 0, len_pack);
        }
        catch (CryptException e)
        {
            throw new IOException(e.getMessage());
        }

        return crypt.getCryptLength();
    }

    public int readMessage(byte []buf, int start, int length) throws IOException {
        if (recv_decrypt) {
            // Copies the plaintext that readPacketHeader left inside crypt, so this is valid only
            // after that call.
            int len = crypt.getCryptLength();
            if (len > length)
                throw new IOException("buf space is not enough");
            System.arraycopy(crypt.getCryptData(), 0, buf, start, len);
            return len;
        }
        else {
            // Recomputed from the last header read, so it must follow readPacketHeader.
            int bodylen = header.getPacketLength() - 10;
            if (bodylen > length)
                throw new IOException("buf length is not enough");
            readFully(in, buf, start, bodylen);
            return bodylen;
        }
    }

    public PacketHeader getPacketHeader() {
        return header;
    }

    private void reset() {
        if (data != buf) {
            data = buf;
            // Asks the JVM to reclaim the oversized array that was just unreferenced.
            System.gc();
        }
    }

    /**
     * Loops because a single read may return fewer bytes than requested. End of stream (-1) or a
     * zero-byte read throws an IOException with no message, and len 0 returns at once.
     */
    public static final void readFully(InputStream in, byte[] b, int off, int len) throws IOException {
        if (len < 0)
            throw new IndexOutOfBoundsException();
        int n = 0;
        while (n < len) {
            int count = in.read(b, off + n, len - n);
            if (count <= 0)
                throw new IOException();
            n += count;
        }
    }
}
