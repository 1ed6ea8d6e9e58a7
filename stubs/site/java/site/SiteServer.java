// Stand-in for the subtitles website https://www.yifysubtitles.com/, which can't be reached here:
// a small HTTPS server on 127.0.0.1:443 that answers the app's requests from the made-up movies
// of stubs/site/movies.tsv. The app reaches it through stubs/site/hosts and the build's truststore.
// Alone, after a build: java -Dsite.keystore=target/site.p12 -Dsite.password=changeit
//   -Dsite.data=stubs/site/movies.tsv stubs/site/java/site/SiteServer.java
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SiteServer {

  private static final String SITE = "https://www.yifysubtitles.com/";
  private static boolean started;

  public static void main(String[] args) throws Exception {
    start();
    System.out.println("Serving " + SITE + " on 127.0.0.1:443");
  }

  /** Starts the server once; a port already taken by an earlier start in this JVM is kept. */
  public static synchronized void start() throws Exception {
    if (started) {
      return;
    }
    char[] password = System.getProperty("site.password").toCharArray();
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    try (FileInputStream in = new FileInputStream(System.getProperty("site.keystore"))) {
      keyStore.load(in, password);
    }
    KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keys.init(keyStore, password);
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(keys.getKeyManagers(), null, null);
    List<String[]> rows = new ArrayList<>();
    for (String line : Files.readAllLines(Paths.get(System.getProperty("site.data")))) {
      if (!line.startsWith("#") && !line.trim().isEmpty()) {
        rows.add(line.split("\t"));
      }
    }
    try {
      HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
      server.setHttpsConfigurator(new HttpsConfigurator(ssl));
      server.createContext("/", exchange -> answer(exchange, rows));
      server.start();
    } catch (BindException e) {
      System.out.println("Port 443 is taken: the site's replacement is taken to be up already");
    }
    started = true;
  }

  private static void answer(HttpExchange exchange, List<String[]> rows) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String text = parameter(exchange.getRequestURI().getRawQuery()).toLowerCase(Locale.ROOT);
    StringBuilder body = new StringBuilder();
    byte[] bytes = null;
    String type = "text/html; charset=utf-8";
    String[] page = path.startsWith("/movie-imdb/")
        ? find(rows, "movie", 1, path.substring(12)) : null;
    String[] zipped = path.startsWith("/subtitle/") && path.endsWith(".zip")
        ? find(rows, "subtitle", 2, path.substring(10, path.length() - 4)) : null;
    if (path.equals("/ajax_search.php")) {
      type = "application/json";
      for (String[] movie : movies(rows, text)) {
        body.append(body.length() == 0 ? "[" : ",")
            .append("{\"movie\":\"").append(movie[2]).append("\",\"imdb\":\"")
            .append(movie[1]).append("\"}");
      }
      body.append(body.length() == 0 ? "[]" : "]");
    } else if (path.equals("/search")) {
      body.append("<html><body><ul class=\"media-list\">");
      for (String[] m : movies(rows, text)) {
        body.append("<li class=\"media\" data-imdb=\"").append(m[1]).append("\">")
            .append("<a href=\"/movie-imdb/").append(m[1]).append("\"><img src=\"").append(SITE)
            .append("movies-small/").append(m[1]).append(".jpg\">")
            .append("<h3 class=\"media-heading\">").append(m[2]).append("</h3></a>")
            .append("<span class=\"year\">").append(m[3]).append("</span>")
            .append("<span class=\"genre\">").append(m[4]).append("</span>")
            .append("<span class=\"duration\">").append(m[5]).append(" min</span>")
            .append("<span class=\"rating\">").append(m[6]).append("</span>")
            .append("<span class=\"actors\">").append(m[7]).append("</span>")
            .append("<p class=\"desc\">").append(m[8]).append("</p></li>");
      }
      body.append("</ul></body></html>");
    } else if (page != null) {
      body.append("<html><body><h2 class=\"movie-main-title\">").append(page[2]).append("</h2>")
          .append("<table class=\"other-subs\"><thead><tr><th>Rating</th><th>Language</th>")
          .append("<th>Release</th></tr></thead><tbody>");
      for (String[] s : rows) {
        if (s[0].equals("subtitle") && s[1].equals(page[1])) {
          body.append("<tr><td class=\"rating-cell\">").append(s[4]).append("</td>")
              .append("<td class=\"flag-cell\"><span class=\"sub-lang\">").append(s[3])
              .append("</span></td><td><a href=\"/subtitles/").append(s[2]).append("\">")
              .append(s[5]).append("</a></td></tr>");
        }
      }
      body.append("</tbody></table></body></html>");
    } else if (zipped != null) {
      String[] movie = find(rows, "movie", 1, zipped[1]);
      ByteArrayOutputStream zip = new ByteArrayOutputStream();
      try (ZipOutputStream out = new ZipOutputStream(zip)) {
        out.putNextEntry(new ZipEntry(zipped[5] + ".srt"));
        out.write(("1\n00:00:01,000 --> 00:00:04,000\n" + movie[2] + " (" + zipped[3]
            + ")\n\n2\n00:00:05,000 --> 00:00:08,000\n" + zipped[5] + "\n")
            .getBytes(StandardCharsets.UTF_8));
      }
      type = "application/zip";
      bytes = zip.toByteArray();
    } else {
      exchange.sendResponseHeaders(404, -1);
      exchange.close();
      return;
    }
    if (bytes == null) {
      bytes = body.toString().getBytes(StandardCharsets.UTF_8);
    }
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  /** The value of the query's one parameter (mov or q), decoded; empty when there is none. */
  private static String parameter(String rawQuery) {
    if (rawQuery == null || rawQuery.indexOf('=') < 0) {
      return "";
    }
    return URLDecoder.decode(rawQuery.substring(rawQuery.indexOf('=') + 1), StandardCharsets.UTF_8);
  }

  private static List<String[]> movies(List<String[]> rows, String text) {
    List<String[]> found = new ArrayList<>();
    for (String[] row : rows) {
      if (row[0].equals("movie") && !text.isEmpty()
          && row[2].toLowerCase(Locale.ROOT).contains(text)) {
        found.add(row);
      }
    }
    return found;
  }

  private static String[] find(List<String[]> rows, String kind, int column, String value) {
    for (String[] row : rows) {
      if (row[0].equals(kind) && row[column].equals(value)) {
        return row;
      }
    }
    return null;
  }
}
