// Stand-in for the app's backend server, which cannot be had: a small working replacement that
// tests and the start command run in-process on 127.0.0.1 (free port). It reads the app's signed
// multipart requests (the "data" part as ApiHelper.buildRequest and RequestSigner build it, file
// parts "image" and "video"), answers every method the app sends from its own data (StubData,
// seeded afresh on each start from stubs/server/seed.json) and serves the files uploaded to it.
// Every answer is computed from the data; an image that the data names but does not hold is
// answered with a generated 16x16 placeholder of one colour (png).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer {

    private static final String SECRET = "YOUR_SIGNING_SECRET";
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

    private final HttpServer http;
    private final StubData data;
    private final String url;

    private StubServer(HttpServer http, String seed) {
        this.http = http;
        this.url = "http://127.0.0.1:" + http.getAddress().getPort();
        this.data = new StubData(JsonParser.parseString(seed).getAsJsonObject(), url);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server with fresh data from stubs/server/seed.json (relative to the project root). */
    public static StubServer start() {
        try {
            String seed = new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()),
                    StandardCharsets.UTF_8);
            return new StubServer(HttpServer.create(
                    new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0), seed);
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start", e);
        }
    }

    /** "http://127.0.0.1:PORT", the value for AppConfig.serverUrl. */
    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
    }

    /** The reports stored by quotes_report, as "user_id:type:id:text" (the app never reads them back). */
    public List<String> reports() {
        return data.reports();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            byte[] body;
            String type;
            if ("POST".equals(exchange.getRequestMethod()) && path.endsWith("api.php")) {
                body = api(readAll(exchange.getRequestBody()),
                        exchange.getRequestHeaders().getFirst("Content-Type")).getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            } else if (path.contains("/images/") || path.contains("/videos/")) {
                body = data.file(name);
                if (body == null && path.contains("/images/")) {
                    body = png(name);
                }
                type = URLConnection.guessContentTypeFromName(name);
            } else {
                body = null;
                type = null;
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    /** Reads one signed request and answers {"QUOTES_DIARY": ...}. */
    private String api(byte[] body, String contentType) {
        Map<String, Part> parts = parts(body, contentType);
        JsonObject request = null;
        try {
            Part part = parts.get("data");
            String json = new String(Base64.getMimeDecoder().decode(part.bytes), StandardCharsets.UTF_8);
            request = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            // no readable data part: treated like a wrong signature below
        }
        JsonElement answer;
        if (request == null || !signed(request)) {
            answer = StubData.status("-1", "Unauthorized access");
        } else {
            answer = data.answer(new Request(request, parts.get("image"), parts.get("video")));
        }
        JsonObject root = new JsonObject();
        root.add("QUOTES_DIARY", answer);
        return root.toString();
    }

    private static boolean signed(JsonObject request) {
        Request r = new Request(request, null, null);
        return md5(SECRET + r.get("salt")).equals(r.get("sign"));
    }

    static String md5(String value) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The parts of a multipart/form-data body by field name (bytes kept exactly). */
    private static Map<String, Part> parts(byte[] body, String contentType) {
        Map<String, Part> parts = new HashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String delimiter = "--" + contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
        // ISO-8859-1 maps every byte to one char, so indexes and bytes stay the same
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int pos = text.indexOf(delimiter);
        while (pos >= 0 && !text.startsWith("--", pos + delimiter.length())) {
            int start = text.indexOf("\r\n", pos) + 2;
            int end = text.indexOf("\r\n" + delimiter, start);
            int headersEnd = text.indexOf("\r\n\r\n", start);
            if (start < 2 || end < 0 || headersEnd < 0 || headersEnd > end) {
                break;
            }
            String headers = text.substring(start, headersEnd);
            Matcher name = NAME.matcher(headers);
            Matcher filename = FILENAME.matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), new Part(filename.find() ? filename.group(1) : null,
                        text.substring(headersEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1)));
            }
            pos = end + 2;
        }
        return parts;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A 16x16 PNG of one colour, the colour taken from the name (same name, same colour). */
    static byte[] png(String name) {
        int rgb = name.hashCode() & 0xFFFFFF;
        int size = 16;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream zip = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                zip.write(0); // filter type "none" for each row
                for (int x = 0; x < size; x++) {
                    zip.write(rgb >> 16);
                    zip.write(rgb >> 8);
                    zip.write(rgb);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size)
                .put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) {
        ByteBuffer chunk = ByteBuffer.allocate(12 + content.length);
        chunk.putInt(content.length).put(type.getBytes(StandardCharsets.US_ASCII)).put(content);
        CRC32 crc = new CRC32();
        crc.update(chunk.array(), 4, 4 + content.length);
        chunk.putInt((int) crc.getValue());
        out.write(chunk.array(), 0, chunk.capacity());
    }

    /** One multipart part: the file name (null for plain fields) and its bytes. */
    static class Part {
        final String filename;
        final byte[] bytes;

        Part(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    /** The decoded fields of one request plus its two file parts (null when not sent). */
    static class Request {
        final JsonObject fields;
        final Part image, video;

        Request(JsonObject fields, Part image, Part video) {
            this.fields = fields;
            this.image = image;
            this.video = video;
        }

        /** The field as a string, "" when missing or null. */
        String get(String key) {
            JsonElement value = fields.get(key);
            return value == null || value.isJsonNull() ? "" : value.getAsString();
        }

        int page() {
            try {
                return Math.max(1, Integer.parseInt(get("page")));
            } catch (NumberFormatException e) {
                return 1;
            }
        }
    }
}
