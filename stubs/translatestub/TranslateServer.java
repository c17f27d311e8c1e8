// Stand-in for the translation service: answers the app's /translate_a/single
// requests on 127.0.0.1 and hands the text to Debian's Apertium.
package translatestub;

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class TranslateServer {

    private final ServerSocket serverSocket;

    private TranslateServer(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    public static TranslateServer start(int port) throws IOException {
        TranslateServer server = new TranslateServer(
                new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")));
        Thread acceptor = new Thread(server::acceptLoop, "translate-stub");
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws Exception {
        TranslateServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Translation stand-in on http://127.0.0.1:" + server.getPort() + "/translate_a/single");
        Thread.currentThread().join();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket client = serverSocket.accept();
                Thread worker = new Thread(() -> handle(client), "translate-stub-conn");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                // stop() closed the socket, or one accept failed; the loop condition decides
            }
        }
    }

    private void handle(Socket client) {
        try (Socket s = client) {
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            while (!readLine(in).isEmpty()) {
                // skip the headers, up to the blank line
            }
            respond(s.getOutputStream(), requestLine);
        } catch (IOException e) {
            // the client went away
        }
    }

    private void respond(OutputStream out, String requestLine) throws IOException {
        if (!requestLine.startsWith("GET ")) {
            send(out, 400, "text/plain", "Bad request");
            return;
        }
        // Everything between "GET " and " HTTP/1.x", so that even raw spaces survive.
        String target = requestLine.substring(4);
        int version = target.lastIndexOf(" HTTP/");
        if (version >= 0) {
            target = target.substring(0, version);
        }
        int qmark = target.indexOf('?');
        String path = qmark < 0 ? target : target.substring(0, qmark);
        if (!path.equals("/translate_a/single")) {
            send(out, 404, "text/plain", "Not found");
            return;
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : (qmark < 0 ? "" : target.substring(qmark + 1)).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
            }
        }
        String q = params.get("q");
        String sl = params.get("sl");
        String tl = params.get("tl");
        if (q == null || sl == null || tl == null) {
            send(out, 400, "text/plain", "Missing q, sl or tl");
            return;
        }
        String sl3 = iso3(sl);
        String tl3 = iso3(tl);
        String mode = sl3 + "-" + tl3;
        // Only pairs with an installed Apertium mode are served. A source of "auto" has no
        // three-letter code, so iso3 gives "" and this stub answers 400, where the public service
        // detects the source language itself.
        if (sl3.isEmpty() || tl3.isEmpty() || sl3.equals(tl3)
                || !new File("/usr/share/apertium/modes/" + mode + ".mode").isFile()) {
            send(out, 400, "text/plain", "Unsupported language pair: " + sl + " -> " + tl);
            return;
        }
        String translated;
        try {
            translated = runApertium(mode, q);
        } catch (IOException | InterruptedException e) {
            send(out, 500, "text/plain", "Apertium failed: " + e.getMessage());
            return;
        }
        // The third element echoes the requested sl; the public service puts the detected source
        // language there and returns further fields.
        send(out, 200, "application/json",
                "[[[" + json(translated) + "," + json(q) + ",null,null,1]],null," + json(sl) + "]");
    }

    /** "es" -> "spa", "eng" -> "eng"; "" for anything that is not a known language code. */
    private static String iso3(String code) {
        try {
            String iso3 = new Locale(code).getISO3Language();
            return iso3.matches("[a-z]{3}") ? iso3 : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static String runApertium(String mode, String text) throws IOException, InterruptedException {
        Process process = new ProcessBuilder("apertium", "-u", mode)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try (OutputStream stdin = process.getOutputStream()) {
            stdin.write(text.getBytes(StandardCharsets.UTF_8));
        }
        byte[] output = process.getInputStream().readAllBytes();
        int exit = process.waitFor();
        if (exit != 0) {
            throw new IOException("exit code " + exit);
        }
        return new String(output, StandardCharsets.UTF_8).trim();
    }

    /** One line as ISO-8859-1 (so every byte stays one char), without CR/LF; "" at end of stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    /** %XX escapes and raw bytes are both UTF-8; '+' is a space. */
    private static String decode(String value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '%' && i + 2 < value.length() && Character.digit(value.charAt(i + 1), 16) >= 0
                    && Character.digit(value.charAt(i + 2), 16) >= 0) {
                bytes.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                bytes.write(c == '+' ? ' ' : c);
            }
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /** A JSON string literal in pure ASCII. */
    private static String json(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7E) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static void send(OutputStream out, int status, String type, String body) throws IOException {
        String reason = status == 200 ? "OK" : status == 400 ? "Bad Request"
                : status == 404 ? "Not Found" : "Internal Server Error";
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + type + "; charset=UTF-8\r\n"
                + "Content-Length: " + data.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(data);
        out.flush();
    }
}
