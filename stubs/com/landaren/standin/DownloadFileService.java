// Stands in for a game's file server (the CDN that the download module's tasks fetch from):
// GET /cdn.download.example/NAME-SIZE.EXT answers SIZE bytes made from NAME (the same bytes each
// time, see content), whole or, for a "Range: bytes=FROM-[TO]" request, from FROM on (206), as a
// CDN does for resumed downloads, at about 3 MB/s. A name without a size is not there (404).
package com.landaren.standin;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

public class DownloadFileService implements StandInService {
    public static final String PREFIX = "/cdn.download.example";
    private static final Pattern SIZED = Pattern.compile(".*-(\\d+)\\.[^./]+");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    @Override
    public String prefix() {
        return PREFIX;
    }

    /** The bytes the file NAME holds: SIZE bytes that follow from the name. */
    public static byte[] content(String name) {
        Matcher sized = SIZED.matcher(name);
        int size = sized.matches() ? Integer.parseInt(sized.group(1)) : 0;
        byte[] data = new byte[size];
        int seed = name.hashCode();
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (seed + i * 31 + (i >> 8));
        }
        return data;
    }

    @Override
    public Response serve(StandInServer.Request request) {
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        if (!SIZED.matcher(name).matches()) {
            return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no file " + name);
        }
        byte[] data = content(name);
        String range = request.headers.get("range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        Response response;
        if (m != null && m.matches()) {
            int from = Integer.parseInt(m.group(1));
            int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
            if (from >= data.length || from > to) {
                response = NanoHTTPD.newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, "text/plain", "");
                response.addHeader("Content-Range", "bytes */" + data.length);
                return response;
            }
            response = NanoHTTPD.newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, "application/octet-stream",
                    new Paced(new ByteArrayInputStream(data, from, to - from + 1)), to - from + 1);
            response.addHeader("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        } else {
            response = NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/octet-stream",
                    new Paced(new ByteArrayInputStream(data)), data.length);
        }
        response.addHeader("Accept-Ranges", "bytes");
        return response;
    }

    /** Hands out at most 32 KB each 10 ms, as a network would. */
    private static final class Paced extends FilterInputStream {
        Paced(InputStream in) {
            super(in);
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return super.read(b, off, Math.min(len, 32 * 1024));
        }
    }
}
