/*
 * Stand-in for Alibaba Cloud OSS (the real service can't be had here): one bucket served over
 * HTTP/1.1 on loopback, its objects real files under a local folder (keys with "/" become
 * sub-folders). ListObjects, GetObject, HeadObject, PutObject, DeleteObject; no signature checking.
 * Requests are path-style, "/<bucket>/<key>": what the SDK sends for http://localhost:<port>/
 * under Robolectric (it takes "localhost" for an IP) and for IP endpoints; the bucket is only echoed.
 * A plain ServerSocket, not com.sun.net.httpserver: that one re-cases header names ("Etag",
 * "Last-modified", "X-oss-request-id") and the SDK only finds them spelt "ETag" or "etag".
 */
package stub.oss;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.stream.Stream;

public class OssStoreStub {
    private final ServerSocket socket;
    private final Path root;

    private OssStoreStub(ServerSocket socket, File bucketDir) {
        this.socket = socket;
        this.root = bucketDir.toPath().toAbsolutePath().normalize();
    }

    public static OssStoreStub start(int port, File bucketDir) throws IOException {
        bucketDir.mkdirs();
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        OssStoreStub stub = new OssStoreStub(socket, bucketDir);
        daemon(stub::acceptLoop);
        return stub;
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File dir = new File(args.length > 1 ? args[1] : "target/oss-data");
        OssStoreStub stub = start(port, dir);
        System.out.println("OSS stand-in on http://localhost:" + stub.port() + "/ serving " + dir.getAbsolutePath());
        Thread.currentThread().join();
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "oss-stub");
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                daemon(() -> serve(s));
            } catch (IOException e) {
                if (!socket.isClosed())
                    e.printStackTrace();
            }
        }
    }

    /** One request per connection, answered with "Connection: close". */
    private void serve(Socket s) {
        try (Socket c = s) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String[] line = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String h; !(h = readLine(in)).isEmpty(); )
                headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(Locale.ROOT), h.substring(h.indexOf(':') + 1).trim());
            String len = headers.get("content-length");
            byte[] body = new byte[len == null ? 0 : Integer.parseInt(len)];
            for (int off = 0, n; off < body.length && (n = in.read(body, off, body.length - off)) > 0; off += n) ;
            Reply r = new Reply();
            try {
                synchronized (this) {
                    handle(line[0], URI.create(line[1]), body, r);
                }
            } catch (Exception e) {
                e.printStackTrace();
                r.error(500, "InternalError", String.valueOf(e));
            }
            StringBuilder sb = new StringBuilder("HTTP/1.1 " + r.status + (r.status < 300 ? " OK" : " Error") + "\r\n");
            if (r.status != 204)
                r.headers.put("Content-Length", String.valueOf(r.body.length));
            r.headers.put("Connection", "close");
            r.headers.forEach((k, v) -> sb.append(k).append(": ").append(v).append("\r\n"));
            OutputStream os = c.getOutputStream();
            os.write(sb.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            if (!line[0].equals("HEAD"))
                os.write(r.body);
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void handle(String method, URI uri, byte[] body, Reply r) throws IOException {
        String[] parts = uri.getPath().replaceFirst("^/", "").split("/", 2);
        String bucket = parts[0].isEmpty() ? root.getFileName().toString() : parts[0];
        String key = parts.length > 1 ? parts[1] : "";
        if (key.isEmpty() && method.equals("GET")) {
            list(bucket, query(uri.getRawQuery()), r);
            return;
        }
        Path file = root.resolve(key).normalize();
        if (key.isEmpty() || !file.startsWith(root) || file.equals(root)) {
            r.error(400, "InvalidObjectName", "The specified object name is not valid.");
        } else if (method.equals("PUT")) {
            Files.createDirectories(file.getParent());
            Files.write(file, body);
            r.headers.put("ETag", "\"" + md5(body) + "\"");
        } else if (method.equals("DELETE")) {
            if (Files.deleteIfExists(file))
                for (Path p = file.getParent(); !p.equals(root) && isEmptyDir(p); p = p.getParent())
                    Files.delete(p);
            r.status = 204;
        } else if (method.equals("GET") || method.equals("HEAD")) {
            if (!Files.isRegularFile(file)) {
                r.error(404, "NoSuchKey", "The specified key does not exist.");
                return;
            }
            r.body = Files.readAllBytes(file);
            r.headers.put("Content-Type", "application/octet-stream");
            r.headers.put("ETag", "\"" + md5(r.body) + "\"");
            r.headers.put("Last-Modified", format("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Files.getLastModifiedTime(file).toMillis()));
        } else {
            r.error(405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        }
    }

    private void list(String bucket, Map<String, String> q, Reply r) throws IOException {
        String prefix = q.getOrDefault("prefix", "");
        String marker = q.getOrDefault("marker", "");
        int maxKeys = q.containsKey("max-keys") ? Integer.parseInt(q.get("max-keys")) : 100;
        List<String> keys = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            files.filter(Files::isRegularFile).forEach(p -> keys.add(root.relativize(p).toString().replace(File.separatorChar, '/')));
        }
        keys.removeIf(k -> !k.startsWith(prefix) || k.compareTo(marker) <= 0);
        Collections.sort(keys);
        boolean truncated = keys.size() > maxKeys;
        List<String> page = truncated ? keys.subList(0, maxKeys) : keys;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ListBucketResult>");
        sb.append("<Name>").append(esc(bucket)).append("</Name><Prefix>").append(esc(prefix))
                .append("</Prefix><Marker>").append(esc(marker)).append("</Marker><MaxKeys>").append(maxKeys)
                .append("</MaxKeys><Delimiter>").append(esc(q.getOrDefault("delimiter", "")))
                .append("</Delimiter><IsTruncated>").append(truncated).append("</IsTruncated>");
        if (truncated)
            sb.append("<NextMarker>").append(esc(page.get(page.size() - 1))).append("</NextMarker>");
        for (String k : page) {
            Path f = root.resolve(k);
            sb.append("<Contents><Key>").append(esc(k)).append("</Key><LastModified>")
                    .append(format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Files.getLastModifiedTime(f).toMillis()))
                    .append("</LastModified><ETag>\"").append(md5(Files.readAllBytes(f)))
                    .append("\"</ETag><Type>Normal</Type><Size>").append(Files.size(f))
                    .append("</Size><StorageClass>Standard</StorageClass><Owner><ID>0</ID><DisplayName>0</DisplayName></Owner></Contents>");
        }
        r.headers.put("Content-Type", "application/xml");
        r.body = sb.append("</ListBucketResult>").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static class Reply {
        int status = 200;
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];

        Reply() {
            headers.put("x-oss-request-id", UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase());
            headers.put("Date", format("EEE, dd MMM yyyy HH:mm:ss 'GMT'", System.currentTimeMillis()));
        }

        void error(int status, String code, String message) {
            this.status = status;
            headers.put("Content-Type", "application/xml");
            body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + esc(message)
                    + "</Message><RequestId>" + headers.get("x-oss-request-id") + "</RequestId><HostId>localhost</HostId></Error>")
                    .getBytes(StandardCharsets.UTF_8);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0)
                throw new IOException("connection closed mid-request");
            if (b != '\r')
                line.write(b);
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            q.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static boolean isEmptyDir(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            return !s.findAny().isPresent();
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data))
                sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String format(String pattern, long millis) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
