// Stand-in for the app's backend server (part of it): one HTTP request with its parameters read from
// the query or a form body (application/x-www-form-urlencoded), and the files of a multipart body.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Request {

    final String path;
    final String host;
    final Map<String, String> params = new HashMap<String, String>();
    /** part name → content of the multipart parts that carry a file */
    final Map<String, byte[]> files = new HashMap<String, byte[]>();

    Request(HttpExchange ex) throws IOException {
        path = ex.getRequestURI().getPath();
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h != null ? h : "localhost";
        // A '?' inside the query counts as a separator: image URLs get a "?size=..." suffix
        // appended to a URL that already has a query.
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query.replace('?', '&'));
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) {
            return;
        }
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** The parameter's value, or "" when it was not sent. */
    String get(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    private void parseForm(String form) throws UnsupportedEncodingException {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Each part: "--boundary" CRLF, headers, CRLF CRLF, content, CRLF; "--boundary--" ends the body. */
    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delim, 0);
        while (start >= 0) {
            int partStart = start + delim.length + 2;
            int end = indexOf(body, delim, partStart);
            int headerEnd = indexOf(body, blank, partStart);
            if (end < 0 || headerEnd < 0 || headerEnd > end) {
                return;
            }
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            int name = headers.indexOf(" name=\"") + 7;
            if (headers.contains("filename=\"")) {
                files.put(headers.substring(name, headers.indexOf('"', name)),
                        Arrays.copyOfRange(body, headerEnd + 4, end - 2));
            }
            start = end;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
