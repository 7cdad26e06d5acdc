/*
 * Stand-in for the servers that the plug-in reaches and that can't be had here: the movie site
 * www.gaoqingw.com, the tracker list on plugin.xl7.xunlei.com and the keyword blacklist on
 * api.blacklist-service.example (https). It is an HTTP proxy on a loopback port; the JVM's
 * http.proxyHost/Port and https.proxyHost/Port settings point the code at it, so the URLs in the
 * code stay as they are. https arrives as CONNECT and is answered with the self-signed
 * certificate in standin.p12. Every answer is made from the data files beside this one:
 * posts.txt (the site's list, search and detail pages), trackers.json and keyword_blacklist.json.
 *
 * Run from the project's root: java stubs/StandIn.java PORT
 */

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class StandIn {

    static final Path DIR = Path.of("stubs");
    static final String SITE = "www.gaoqingw.com";
    static final int PER_PAGE = 3;
    static final Map<String, String> FILES = Map.of(
            "plugin.xl7.xunlei.com/7.9/normal/trackers.json", "trackers.json",
            "api.blacklist-service.example/webplatform/api/btsearch/keyword_blacklist", "keyword_blacklist.json");

    /** A post of the site, or an ad in its list when the id is null. */
    record Post(String id, String title, List<String> images, List<String> categories, StringBuilder body) {
    }

    record Answer(int status, String type, String body) {
    }

    public static void main(String[] args) throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(DIR.resolve("standin.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket, tls.getSocketFactory())).start();
        }
    }

    static void serve(Socket socket, SSLSocketFactory tls) {
        try (Socket plain = socket) {
            String[] request = readHead(plain.getInputStream());
            if (request == null) {
                return; // a probe that sent nothing
            }
            Socket io = plain;
            String host;
            if (request[0].equals("CONNECT")) {
                host = request[1].substring(0, request[1].lastIndexOf(':'));
                plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                // A CONNECT proxy normally relays the tunnel's bytes to the named host; this one
                // ends the TLS itself, so the client sees the certificate from standin.p12 instead
                // of the host's.
                SSLSocket secure = (SSLSocket) tls.createSocket(plain, host, plain.getPort(), true);
                secure.setUseClientMode(false);
                io = secure;
                request = readHead(secure.getInputStream());
                if (request == null) {
                    return;
                }
            } else {
                host = URI.create(request[1]).getHost();
            }
            URI target = URI.create(request[1]);
            Answer answer = answer(host, target.getRawPath(), target.getRawQuery());
            byte[] body = answer.body().getBytes(StandardCharsets.UTF_8);
            String head = "HTTP/1.1 " + answer.status() + (answer.status() == 200 ? " OK" : " Not Found")
                    + "\r\nContent-Type: " + answer.type() + "; charset=utf-8\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n";
            OutputStream out = io.getOutputStream();
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
            // Each connection carries exactly one request: the answer says Connection: close and
            // the socket is then closed, whereas HTTP/1.1 keeps connections open for further
            // requests by default.
            io.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Reads a request's head byte by byte, so nothing after it is taken; gives the request line's words. */
    static String[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            head.write(b);
            String text = head.toString(StandardCharsets.ISO_8859_1);
            if (text.endsWith("\r\n\r\n")) {
                return text.substring(0, text.indexOf("\r\n")).split(" ");
            }
        }
        return null;
    }

    static Answer answer(String host, String path, String query) throws IOException {
        String file = FILES.get(host + path);
        if (file != null) {
            return new Answer(200, "application/json", Files.readString(DIR.resolve(file)));
        }
        if (SITE.equals(host) && path != null) {
            List<Post> posts = readPosts();
            if (path.matches("/page/[1-9][0-9]{0,5}")) {
                if (query != null && query.startsWith("s=")) {
                    String key = URLDecoder.decode(query.substring(2), StandardCharsets.UTF_8);
                    posts.removeIf(post -> !post.title().contains(key));
                }
                return new Answer(200, "text/html", listPage(posts, Integer.parseInt(path.substring(6))));
            }
            for (Post post : posts) {
                if (post.id() != null && path.equals("/" + post.id() + ".html")) {
                    return new Answer(200, "text/html", detailPage(post));
                }
            }
        }
        return new Answer(404, "text/plain", "not found");
    }

    static List<Post> readPosts() throws IOException {
        List<Post> posts = new ArrayList<>();
        for (String line : Files.readAllLines(DIR.resolve("posts.txt"))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] field = line.split("\t");
            if (field[0].equals("post") || field[0].equals("ad")) {
                boolean ad = field[0].equals("ad");
                posts.add(new Post(ad ? null : field[1], field[ad ? 1 : 2], new ArrayList<>(), new ArrayList<>(),
                        new StringBuilder()));
                continue;
            }
            Post post = posts.get(posts.size() - 1);
            switch (field[0]) {
                case "image" -> post.images().add(field[1]);
                case "category" -> post.categories().add(field[1]);
                default -> {
                    String text = escape(field[1]);
                    if (field.length > 3) {
                        text += "<a href=\"" + escape(field[3]) + "\">" + escape(field[2]) + "</a>";
                    }
                    post.body().append(field[0].equals("text") ? text : "<" + field[0] + ">" + text + "</" + field[0] + ">");
                }
            }
        }
        return posts;
    }

    /** Page N of the posts; a page past the last one has no post list, as the site shows nothing found. */
    static String listPage(List<Post> posts, int page) {
        StringBuilder html = new StringBuilder("<html><body><div id=\"content\">");
        int from = (page - 1) * PER_PAGE;
        if (from < posts.size()) {
            html.append("<ul id=\"post_container\">");
            for (Post post : posts.subList(from, Math.min(from + PER_PAGE, posts.size()))) {
                if (post.id() == null) {
                    html.append("<li><div class=\"ad\">").append(escape(post.title())).append("</div></li>");
                    continue;
                }
                String link = "<a href=\"" + detailUrl(post) + "\">";
                html.append("<li><div class=\"thumbnail\">").append(link);
                for (String image : post.images()) {
                    html.append("<img src=\"").append(escape(image)).append("\">");
                }
                html.append("</a></div><div class=\"article\"><h2>").append(link).append(escape(post.title()))
                        .append("</a></h2></div><div class=\"info\"><span class=\"info_category\">");
                for (String category : post.categories()) {
                    html.append("<a href=\"#\">").append(escape(category)).append("</a>");
                }
                html.append("</span></div></li>");
            }
            html.append("</ul>");
        } else {
            html.append("<p>nothing found</p>");
        }
        return html.append("</div></body></html>").toString();
    }

    static String detailPage(Post post) {
        return "<html><body><div id=\"content\"><div class=\"article_container\"><h1>" + escape(post.title())
                + "</h1><div class=\"context\"><div id=\"post_content\">" + post.body()
                + "</div></div></div></div></body></html>";
    }

    static String detailUrl(Post post) {
        return "http://" + SITE + "/" + post.id() + ".html";
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
