// Stands in for the notice (announcement) servers: the notice pages and their pictures under the
// host "announce-cn.example" (a game sets a page of it with notice_set_notice_url), and the
// notice APIs of the URL table (checkPopNotice, checkPopImages, consumePopImage). It keeps a small
// list of notices and picture notices, and what each role (uid) has read or consumed, in memory.
package com.landaren.standin.notice;

import com.landaren.standin.StandInServer;
import com.landaren.standin.StandInService;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

public final class NoticeStandIn {

    /** Where the notice pages are: "/" + the host the SDK's cookie names. */
    public static final String PAGES = "/announce-cn.example";

    static final class Notice {
        final int id;
        final String title;
        final String text;
        final boolean important;
        final boolean alert;

        Notice(int id, String title, String text, boolean important, boolean alert) {
            this.id = id;
            this.title = title;
            this.text = text;
            this.important = important;
            this.alert = alert;
        }
    }

    static final class Picture {
        final int id;
        final int mode;
        final int minLevel;
        final Color color;

        Picture(int id, int mode, int minLevel, Color color) {
            this.id = id;
            this.mode = mode;
            this.minLevel = minLevel;
            this.color = color;
        }
    }

    static final List<Notice> NOTICES = List.of(
            new Notice(1, "Update notice", "The game is updated to the new version.", true, true),
            new Notice(2, "Event", "A new event starts this week.", false, false));

    static final List<Picture> PICTURES = List.of(
            new Picture(101, 1, 5, new Color(0x2E7D32)),
            new Picture(102, 3, 10, new Color(0x1565C0)));

    /** uid -> ids of the notices that role has opened. */
    static final Map<String, Set<Integer>> READ = new ConcurrentHashMap<>();
    /** uid -> ids of the picture notices that role has consumed. */
    static final Map<String, Set<Integer>> CONSUMED = new ConcurrentHashMap<>();

    private NoticeStandIn() {
    }

    static String uid(StandInServer.Request request) {
        String uid = request.params.get("uid");
        return uid == null ? "" : uid;
    }

    static int level(StandInServer.Request request) {
        try {
            return Integer.parseInt(request.params.get("level"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String host(StandInServer.Request request) {
        String host = request.headers.get("host");
        return "http://" + (host == null ? "127.0.0.1" : host);
    }

    static Response fail(int code, String message) {
        return StandInServer.json("{\"retcode\":" + code + ",\"message\":\"" + message + "\",\"data\":null}");
    }

    static Response ok(String data) {
        return StandInServer.json("{\"retcode\":0,\"message\":\"OK\",\"data\":" + data + "}");
    }

    /** The notice pages: the list (index.html), one notice (notice/ID) and the pictures (img/ID.png). */
    public static final class Pages implements StandInService {
        @Override
        public String prefix() {
            return PAGES;
        }

        @Override
        public Response serve(StandInServer.Request request) {
            String path = request.path.substring(PAGES.length());
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                int id = Integer.parseInt(path.substring(5, path.length() - 4));
                for (Picture picture : PICTURES) {
                    if (picture.id == id) {
                        return png(picture.color, "Notice " + id);
                    }
                }
                return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no picture " + id);
            }
            if (path.startsWith("/notice/")) {
                int id = Integer.parseInt(path.substring(8));
                for (Notice notice : NOTICES) {
                    if (notice.id == id) {
                        READ.computeIfAbsent(uid(request), k -> ConcurrentHashMap.newKeySet()).add(id);
                        return html("<h1>" + notice.title + "</h1><p>" + notice.text + "</p>"
                                + "<a href=\"uniwebview://close\">Close</a>");
                    }
                }
                return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no notice " + id);
            }
            if (path.isEmpty() || path.equals("/") || path.equals("/index.html")) {
                String query = request.query == null ? "" : "?" + request.query;
                StringBuilder list = new StringBuilder("<h1>Notices</h1><ul>");
                Set<Integer> read = READ.getOrDefault(uid(request), Set.of());
                for (Notice notice : NOTICES) {
                    list.append("<li><a href=\"notice/").append(notice.id).append(query).append("\">")
                            .append(notice.title).append(read.contains(notice.id) ? "" : " (new)").append("</a></li>");
                }
                return html(list.append("</ul><a href=\"uniwebview://close\">Close</a>").toString());
            }
            return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no page " + path);
        }

        private static Response html(String body) {
            return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/html",
                    "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Notice</title></head><body>" + body + "</body></html>");
        }

        private static Response png(Color color, String text) {
            BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(color);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
            g.drawString(text, 24, 100);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            byte[] bytes = out.toByteArray();
            return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(bytes), bytes.length);
        }
    }

    /** checkPopNotice: red points for unread notices, and whether an unread alert notice pops up after login. */
    public static final class Check implements StandInService {
        @Override
        public String prefix() {
            return "/api-sdk.combo-cn.example/checkPopNotice";
        }

        @Override
        public Response serve(StandInServer.Request request) {
            if (request.params.get("auth_appid") == null || request.params.get("auth_appid").isEmpty()) {
                return fail(-1, "auth_appid is empty");
            }
            Set<Integer> read = READ.getOrDefault(uid(request), Set.of());
            boolean remind = false;
            boolean important = false;
            boolean alert = false;
            for (Notice notice : NOTICES) {
                if (!read.contains(notice.id)) {
                    remind = true;
                    important |= notice.important;
                    alert |= notice.alert && !uid(request).isEmpty();
                }
            }
            return ok("{\"remind\":" + remind + ",\"important_remind\":" + important + ",\"alert\":" + alert + "}");
        }
    }

    /** checkPopImages: the picture notices for the role's level, less those it has consumed. */
    public static final class Images implements StandInService {
        @Override
        public String prefix() {
            return "/api-sdk.combo-cn.example/checkPopImages";
        }

        @Override
        public Response serve(StandInServer.Request request) {
            Set<Integer> consumed = CONSUMED.getOrDefault(uid(request), Set.of());
            List<String> list = new ArrayList<>();
            for (Picture picture : PICTURES) {
                if (level(request) >= picture.minLevel && !consumed.contains(picture.id)) {
                    list.add("{\"id\":" + picture.id + ",\"mode\":" + picture.mode
                            + ",\"img\":\"" + host(request) + PAGES + "/img/" + picture.id + ".png\""
                            + ",\"url\":\"" + host(request) + PAGES + "/notice/1\""
                            + ",\"preview_time_unix\":\"0\",\"preview_time_delta\":0}");
                }
            }
            return ok("{\"list\":[" + String.join(",", list) + "]}");
        }
    }

    /** consumePopImage: a role has seen a picture notice (pic_id). */
    public static final class Consume implements StandInService {
        @Override
        public String prefix() {
            return "/api-sdk.combo-cn.example/consumePopImage";
        }

        @Override
        public Response serve(StandInServer.Request request) {
            try {
                int id = Integer.parseInt(request.params.get("pic_id"));
                CONSUMED.computeIfAbsent(uid(request), k -> ConcurrentHashMap.newKeySet()).add(id);
                return ok("{}");
            } catch (NumberFormatException e) {
                return fail(-1, "pic_id is not a number");
            }
        }
    }
}
