/*
 * Serves the app's requests over HTTP on localhost, keeping posts and uploaded files in in-memory
 * maps and answering from fixed tables of cities' schools and sections' categories. handle is
 * synchronized and routes each request: paths starting with file/ return the stored upload's bytes
 * or a 404, and every other path goes to reply, whose map result json turns into text. reply reads
 * the body of NewPostFileRequest as multipart, cut at its boundary, and any other body as a
 * urlencoded form, then switches on the path; uploads and new posts draw their ids from the one
 * lastId counter, so no two share an id. An edit needs an existing post id and replaces that
 * post's whole stored form, and MyForumRequest turns each post's comma-joined pic_id into file/
 * paths for just the ids that were uploaded. Port 0 binds a free port, which port then reports.
 */
package forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

/**
 * Stand-in for the app's own HTTP server, which is not to be had here. It keeps everything in
 * memory, seeded with two cities and their schools and two forum sections with their categories.
 * Each request of the app is POSTed to the path of its class name (see HttpDataLoader), with a
 * form, or for NewPostFileRequest a multipart file, which GET /file/ID then serves back. Replies
 * are JSON with code 1 for success, otherwise code 0 and a message.
 * Start: java -Dfile.encoding=UTF-8 stubs/server/forum/ForumServer.java [port]   (port 8080 by default)
 */
public class ForumServer {

    /** A city, then its schools, each after its initial letter. */
    private static final String[][] SCHOOLS = {
            {"北京市", "B北京大学", "Q清华大学", "B北京师范大学", "Z中国人民大学", "B北京航空航天大学", "B北京理工大学", "Z中央民族大学", "B北京交通大学"},
            {"上海市", "F复旦大学", "T同济大学", "S上海交通大学", "H华东师范大学"}};
    /** A section's id, then its categories as id:title. */
    private static final String[][] SECTIONS = {{"1", "1:学习交流", "2:校园生活"}, {"2", "3:二手交易", "4:失物招领"}};

    private final Map<String, Map<String, String>> posts = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int lastId;
    private final HttpServer server;

    public ForumServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("listening on port " + new ForumServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] out = path.startsWith("file/") ? files.get(path.substring(5))
                : json(reply(path, exchange.getRequestHeaders().getFirst("Content-Type"), body)).getBytes(StandardCharsets.UTF_8);
        if (out == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", path.startsWith("file/") ? "image/jpeg" : "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
        }
        exchange.close();
    }

    /** Answers one request, given its path, content type and body, as a JSON object. */
    public synchronized Map<String, Object> reply(String path, String contentType, byte[] body) {
        if (path.equals("NewPostFileRequest")) {
            // The file is what stands between the part's headers and the closing boundary.
            String text = new String(body, StandardCharsets.ISO_8859_1);
            int start = text.indexOf("\r\n\r\n") + 4;
            int end = text.lastIndexOf("\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9));
            if (start < 4 || end <= start) {
                return result(0, "没有收到文件");
            }
            String id = String.valueOf(++lastId);
            files.put(id, Arrays.copyOfRange(body, start, end));
            return with(result(1, "上传成功"), "data", map("file", map("id", id, "url", "file/" + id)));
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String id = form.get("id");
        switch (path) {
            case "SchoolRequest": {
                Map<String, List<Object>> groups = new TreeMap<>();
                for (String school : schools(form.get("city"))) {
                    String letter = school.substring(0, 1);
                    groups.computeIfAbsent(letter, k -> new ArrayList<>()).add(map("letter", letter, "school_name", school.substring(1)));
                }
                List<Object> data = new ArrayList<>();
                for (List<Object> list : groups.values()) {
                    data.add(map("list", list));
                }
                return with(result(1, "成功"), "data", data);
            }
            case "LocationSchoolRequest":
                return schools(form.get("city")).stream().anyMatch(s -> s.substring(1).equals(form.get("school_name")))
                        ? result(1, "绑定成功") : result(0, "该城市没有这所学校");
            case "PublishForumFenleiRequest": {
                String[] section = section(form.get("fenqu_id"));
                if (section == null) {
                    return result(0, "没有这个分区");
                }
                List<Object> categories = new ArrayList<>();
                for (int i = 1; i < section.length; i++) {
                    String[] category = section[i].split(":");
                    categories.add(map("id", category[0], "title", category[1]));
                }
                List<String> names = new ArrayList<>();
                for (String[] city : SCHOOLS) {
                    for (int i = 1; i < city.length; i++) {
                        names.add(city[i].substring(1));
                    }
                }
                int from = Math.min(names.size(), (Integer.parseInt(form.get("page")) - 1) * 10);
                return with(result(1, "成功"), "data", map("postcategory", categories, "school_name", names.subList(from, Math.min(names.size(), from + 10))));
            }
            case "AddNewForumRequest":
            case "ForumEditRequest": {
                boolean isEdit = path.equals("ForumEditRequest");
                if (isEdit && !posts.containsKey(id)) {
                    return result(0, "帖子不存在");
                }
                String category = category(form.get("fenqu_id"), form.get("categoy_id"));
                if (blank(form.get("title")) || blank(form.get("content")) || blank(form.get("school_name")) || category == null) {
                    return result(0, "帖子信息不完整");
                }
                if (!isEdit) {
                    id = String.valueOf(++lastId);
                }
                form.put("id", id);
                form.put("categoy", category);
                posts.put(id, form);
                return result(1, isEdit ? "编辑成功" : "发布成功");
            }
            case "MyForumRequest": {
                if (posts.isEmpty()) {
                    return result(0, "暂无帖子");
                }
                List<Object> list = new ArrayList<>();
                for (Map<String, String> post : posts.values()) {
                    List<String> urls = new ArrayList<>();
                    for (String picId : post.getOrDefault("pic_id", "").split(",")) {
                        if (files.containsKey(picId)) {
                            urls.add("file/" + picId);
                        }
                    }
                    list.add(with(new LinkedHashMap<>(post), "img_url", urls));
                }
                return with(result(1, "成功"), "Data", list);
            }
            case "MyForumDeleteRequest":
                return posts.remove(id) != null ? result(1, "删除成功") : result(0, "帖子不存在");
            default:
                return result(0, "未知请求 " + path);
        }
    }

    private static List<String> schools(String city) {
        for (String[] row : SCHOOLS) {
            if (row[0].equals(city)) {
                return Arrays.asList(row).subList(1, row.length);
            }
        }
        return new ArrayList<>();
    }

    private static String[] section(String id) {
        for (String[] row : SECTIONS) {
            if (row[0].equals(id)) {
                return row;
            }
        }
        return null;
    }

    /** The title of a category of the section, or null when the section has no such category. */
    private static String category(String sectionId, String categoryId) {
        String[] section = section(sectionId);
        for (int i = 1; section != null && i < section.length; i++) {
            if (section[i].startsWith(categoryId + ":")) {
                return section[i].substring(section[i].indexOf(':') + 1);
            }
        }
        return null;
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static Map<String, Object> result(int code, String message) {
        return map("code", code, "message", message);
    }

    private static Map<String, Object> with(Map<String, ?> object, String key, Object value) {
        Map<String, Object> copy = new LinkedHashMap<>(object);
        copy.put(key, value);
        return copy;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String json(Object value) {
        if (value instanceof Map || value instanceof List) {
            boolean isMap = value instanceof Map;
            StringJoiner joiner = new StringJoiner(",", isMap ? "{" : "[", isMap ? "}" : "]");
            for (Object item : isMap ? ((Map<?, ?>) value).entrySet() : (List<?>) value) {
                joiner.add(isMap ? json(((Map.Entry<?, ?>) item).getKey()) + ":" + json(((Map.Entry<?, ?>) item).getValue()) : json(item));
            }
            return joiner.toString();
        }
        if (value == null || value instanceof Number) {
            return String.valueOf(value);
        }
        StringBuilder text = new StringBuilder("\"");
        for (char c : value.toString().toCharArray()) {
            text.append(c == '"' || c == '\\' ? "\\" + c : c < 32 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return text.append('"').toString();
    }
}
