/*
 * Stand-in for the app's mail server (LogUtil mails feedback and logs through JavaMail to the
 * setting mailHost, port 25, AUTH and STARTTLS required): SMTP on loopback with EHLO (STARTTLS,
 * AUTH LOGIN), STARTTLS, AUTH (any password), MAIL, RCPT, DATA, RSET, NOOP, QUIT. MAIL is
 * refused before STARTTLS and AUTH, as a server demanding both would. The TLS key is a
 * self-signed one that keytool makes at the first start; trustInThisJvm() makes JavaMail in the
 * same JVM accept it (another JVM: -Djavax.net.ssl.trustStore=<keyStore()>
 * -Djavax.net.ssl.trustStorePassword=changeit). Received mails are kept in memory.
 */
package stub.smtp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class SmtpStub {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static File keyStoreFile;

    /** One received mail: the AUTH user, the envelope and the message as sent (7-bit MIME). */
    public static class Mail {
        public final String user;
        public final String from;
        public final List<String> to;
        public final String data;

        Mail(String user, String from, List<String> to, String data) {
            this.user = user;
            this.from = from;
            this.to = to;
            this.data = data;
        }
    }

    private final ServerSocket socket;
    private final KeyStore keys;
    private final SSLContext serverContext;
    private final BlockingQueue<Mail> mails = new LinkedBlockingQueue<>();

    private SmtpStub(ServerSocket socket, KeyStore keys) throws Exception {
        this.socket = socket;
        this.keys = keys;
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
    }

    public static SmtpStub start(int port) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore())) {
            keys.load(in, PASSWORD);
        }
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        SmtpStub stub = new SmtpStub(socket, keys);
        daemon(stub::acceptLoop);
        return stub;
    }

    /** The PKCS12 file with the stand-in's key and certificate (password "changeit"). */
    public static synchronized File keyStore() throws Exception {
        if (keyStoreFile == null) {
            File file = new File(System.getProperty("java.io.tmpdir"), "smtp-stub-" + ProcessHandle.current().pid() + ".p12");
            file.delete();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "smtp", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "san=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", "changeit", "-keypass", "changeit")
                    .redirectErrorStream(true).start();
            String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) throw new IOException("keytool: " + output);
            file.deleteOnExit();
            keyStoreFile = file;
        }
        return keyStoreFile;
    }

    /** Makes the JVM's default TLS (which JavaMail's STARTTLS uses) trust this stand-in; returns the default it replaces. */
    public SSLContext trustInThisJvm() throws Exception {
        SSLContext previous = SSLContext.getDefault();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(client);
        return previous;
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** The next mail received, or null after waiting that long. */
    public Mail take(long millis) throws InterruptedException {
        return mails.poll(millis, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws Exception {
        SmtpStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 25);
        System.out.println("SMTP stand-in on localhost:" + stub.port() + ", clients trust it with -Djavax.net.ssl.trustStore="
                + keyStore() + " -Djavax.net.ssl.trustStorePassword=changeit");
        while (true) {
            Mail mail = stub.mails.take();
            System.out.println("mail from " + mail.from + " (AUTH " + mail.user + ") to " + mail.to + "\n" + mail.data);
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                daemon(() -> serve(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void reply(OutputStream out, String... lines) throws IOException {
        StringBuilder text = new StringBuilder();
        for (String line : lines) text.append(line).append("\r\n");
        out.write(text.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    private static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64.trim()), StandardCharsets.UTF_8);
    }

    private void serve(Socket client) {
        Socket conn = client;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.ISO_8859_1));
            OutputStream out = conn.getOutputStream();
            boolean tls = false;
            String user = null, from = null;
            List<String> to = new ArrayList<>();
            reply(out, "220 localhost ESMTP stand-in");
            String line;
            while ((line = in.readLine()) != null) {
                String[] words = line.trim().split(" ");
                String command = words[0].toUpperCase();
                String arg = line.length() > command.length() ? line.substring(command.length()).trim() : "";
                if (command.equals("EHLO")) {
                    if (tls) reply(out, "250-localhost", "250 AUTH LOGIN");
                    else reply(out, "250-localhost", "250-STARTTLS", "250 AUTH LOGIN");
                } else if (command.equals("HELO")) {
                    reply(out, "250 localhost");
                } else if (command.equals("STARTTLS") && !tls) {
                    reply(out, "220 Ready to start TLS");
                    SSLSocket ssl = (SSLSocket) serverContext.getSocketFactory().createSocket(conn, "localhost", conn.getPort(), true);
                    ssl.setUseClientMode(false);
                    ssl.startHandshake();
                    conn = ssl;
                    in = new BufferedReader(new InputStreamReader(ssl.getInputStream(), StandardCharsets.ISO_8859_1));
                    out = ssl.getOutputStream();
                    tls = true;
                    user = null;
                    from = null;
                    to.clear();
                } else if (command.equals("AUTH") && words.length > 1 && words[1].equalsIgnoreCase("LOGIN")) {
                    reply(out, "334 VXNlcm5hbWU6");
                    user = decode(in.readLine());
                    reply(out, "334 UGFzc3dvcmQ6");
                    in.readLine();
                    reply(out, "235 2.7.0 Authentication successful");
                } else if (command.equals("MAIL")) {
                    if (!tls) reply(out, "530 5.7.0 Must issue a STARTTLS command first");
                    else if (user == null) reply(out, "530 5.7.0 Authentication required");
                    else {
                        from = arg.replaceAll("(?i)^FROM:\\s*<?([^>\\s]*)>?.*$", "$1");
                        to.clear();
                        reply(out, "250 2.1.0 OK");
                    }
                } else if (command.equals("RCPT") && from != null) {
                    to.add(arg.replaceAll("(?i)^TO:\\s*<?([^>\\s]*)>?.*$", "$1"));
                    reply(out, "250 2.1.5 OK");
                } else if (command.equals("DATA") && !to.isEmpty()) {
                    reply(out, "354 End data with <CR><LF>.<CR><LF>");
                    StringBuilder data = new StringBuilder();
                    while ((line = in.readLine()) != null && !line.equals(".")) {
                        data.append(line.startsWith(".") ? line.substring(1) : line).append("\r\n");
                    }
                    mails.add(new Mail(user, from, new ArrayList<>(to), data.toString()));
                    from = null;
                    to.clear();
                    reply(out, "250 2.0.0 OK queued");
                } else if (command.equals("RSET")) {
                    from = null;
                    to.clear();
                    reply(out, "250 2.0.0 OK");
                } else if (command.equals("NOOP")) {
                    reply(out, "250 2.0.0 OK");
                } else if (command.equals("QUIT")) {
                    reply(out, "221 2.0.0 Bye");
                    break;
                } else {
                    reply(out, "503 5.5.1 Bad sequence of commands or not implemented");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                conn.close();
            } catch (IOException ignored) {
            }
        }
    }
}
