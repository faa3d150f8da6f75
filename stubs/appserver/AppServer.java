// Stand-in for the app's own server, which can't be had: the JDK's HTTP server on 127.0.0.1 with
// the data in memory, loaded at start from a JSON seed file. It answers each path the app posts to
// from what it holds and what the app sends; the login's session cookie tells who is calling.
// Settings (system properties): appserver.port (8080), appserver.seed (stubs/appserver/seed.json).
// The billing check is a stand-in too: it answers that no payment is paid.
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppServer {

    /** Tells whether a payment id was paid. */
    public interface PaymentCheck {
        boolean isPaid(String paymentId);
    }

    /** The billing service can't be had: its stand-in answers unpaid. */
    public volatile PaymentCheck paymentCheck = paymentId -> false;

    private final HttpServer http;
    private final JSONObject seed;
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<Integer, byte[]> profilePictures = new HashMap<>();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    public static void main(String[] args) throws IOException, JSONException {
        AppServer server = start(Integer.getInteger("appserver.port", 8080),
                System.getProperty("appserver.seed", "stubs/appserver/seed.json"));
        System.out.println("App server stand-in listening on http://127.0.0.1:" + server.port() + "/");
    }

    public static AppServer start(int port, String seedPath) throws IOException, JSONException {
        return new AppServer(port, new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)));
    }

    private AppServer(int port, JSONObject seed) throws IOException {
        this.seed = seed;
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            if (path.equals("image/profile")) {
                sendPicture(exchange, profilePictures.get(Integer.parseInt(query.get("id"))), "image/jpeg");
                return;
            }
            if (path.equals("image/channel")) {
                String picture = seed.getJSONObject("channels").optString(query.get("id"), null);
                sendPicture(exchange, picture == null ? null : Base64.getMimeDecoder().decode(picture), "image/png");
                return;
            }
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject answer = answer(exchange, path, form);
            byte[] body = (answer == null ? "{\"ack\":0}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** The answer to one call, or null for {ack:0}. */
    private JSONObject answer(HttpExchange exchange, String path, Map<String, String> form) throws JSONException {
        JSONObject me = caller(exchange);
        switch (path) {
            case "auth/login":
                for (JSONObject user : list("users"))
                    if (user.optString("MailAddr").equalsIgnoreCase(form.get("mailAddr"))
                            && user.optString("password").equals(form.get("password")))
                        return startSession(exchange, user);
                return null;
            case "users/start_fb":
                JSONObject fbUser = find("users", "fbToken", form.get("access_token"));
                return fbUser == null || form.get("access_token") == null ? null : startSession(exchange, fbUser);
            case "users/reg":
                if (find("users", "MailAddr", form.get("MailAddr")) != null) return null;
                register(form).put("MailAddr", form.get("MailAddr")).put("password", form.get("Password"));
                return ack();
            case "users/reg_sns":
                register(form).put("fbToken", form.get("access_token"));
                return ack();
            case "users/get_major_tags":
                return ack().put("tags", seed.getJSONArray("majorTags"));
            case "post/recent":
                return ack().put("posts", posts(sorted("uploadDate"), null));
            case "post/popular":
                return ack().put("posts", posts(sorted("likeCount"), null));
            case "post/search":
                return ack().put("posts", posts(sorted("uploadDate"), form.get("tags")));
            case "post/getcomments":
                JSONArray comments = new JSONArray();
                for (JSONObject comment : comments(Integer.parseInt(form.get("postid")))) {
                    JSONObject author = find("users", "userid", comment.getInt("userid"));
                    comments.put(new JSONObject().put("userid", comment.getInt("userid"))
                            .put("username", author.getString("username")).put("text", comment.getString("text")));
                }
                return ack().put("comments", comments);
            case "post/getcaption":
                String caption = seed.getJSONObject("captions").optString(form.get("captionId"), null);
                return caption == null ? null : ack().put("caption", caption);
            case "item/posttoitem":
                JSONArray shown = new JSONArray();
                for (JSONObject link : list("itemLinks"))
                    if (link.getInt("postId") == Integer.parseInt(form.get("postid")))
                        shown.put(new JSONObject(find("items", "itemId", link.getInt("itemId")).toString())
                                .put("startTime", link.getInt("startTime")).put("endTime", link.getInt("endTime")));
                return ack().put("result", shown);
            case "item/itemtopost":
                JSONArray videos = new JSONArray();
                for (JSONObject link : list("itemLinks"))
                    if (link.getInt("itemId") == Integer.parseInt(form.get("itemid")))
                        videos.put(new JSONObject().put("post", post(find("posts", "postId", link.getInt("postId"))))
                                .put("info", link.getString("info")).put("startTime", link.getInt("startTime")));
                return ack().put("result", videos);
            case "item/list":
                return ack().put("items", seed.getJSONArray("items"));
        }
        if (me == null) return null;
        int myId = me.getInt("userid");
        switch (path) {
            case "users/add_tag":
                me.put("tags", form.get("tags"));
                return ack();
            case "users/update_profile":
                me.put("username", form.get("username")).put("phonenumber", form.get("phonenumber"));
                if (form.containsKey("image"))
                    profilePictures.put(myId, Base64.getMimeDecoder().decode(form.get("image")));
                return ack();
            case "users/count":
                return ack().put("followeeCount", me.optInt("followeeCount")).put("followerCount", me.optInt("followerCount"));
            case "users/myposts":
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject post : sorted("uploadDate"))
                    if (post.getInt("authorId") == myId) mine.add(post);
                return ack().put("posts", posts(mine, null));
            case "post/recommended":
            case "post/discover":
                List<JSONObject> picked = new ArrayList<>();
                for (JSONObject post : sorted("uploadDate"))
                    if (sharesTag(post, me.optString("tags")) == path.equals("post/recommended")) picked.add(post);
                return ack().put("posts", posts(picked, null));
            case "post/like":
            case "post/fav":
                String command = path.substring(5);
                JSONObject post = find("posts", "postId", Integer.parseInt(form.get("postid")));
                String listKey = command.equals("like") ? "likedposts" : "favposts";
                JSONArray mark = me.has(listKey) ? me.getJSONArray(listKey) : new JSONArray();
                me.put(listKey, mark);
                boolean marked = indexOf(mark, post.getInt("postId")) >= 0;
                String count = command.equals("like") ? "likeCount" : "favCount";
                if ("1".equals(form.get(command)) && !marked) {
                    mark.put(post.getInt("postId"));
                    post.put(count, post.getInt(count) + 1);
                } else if ("0".equals(form.get(command)) && marked) {
                    mark.remove(indexOf(mark, post.getInt("postId")));
                    post.put(count, post.getInt(count) - 1);
                }
                return ack();
            case "post/addcomment":
                seed.getJSONArray("comments").put(new JSONObject().put("postId", Integer.parseInt(form.get("postid")))
                        .put("userid", myId).put("text", form.get("text")));
                return ack();
            case "post/uploadLink":
                int postId = nextId("posts", "postId");
                JSONArray tags = new JSONArray();
                for (String tag : form.get("TAGS").split(",")) if (!tag.isEmpty()) tags.put(tag);
                seed.getJSONArray("posts").put(new JSONObject().put("postId", postId).put("mediaURL", form.get("MediaURL"))
                        .put("content", form.get("TextContent")).put("authorId", myId).put("type", Integer.parseInt(form.get("Type")))
                        .put("likeCount", 0).put("favCount", 0).put("captionId", 0).put("channelId", 0)
                        .put("uploadDate", dateFormat.format(new Date())).put("tag", tags));
                return ack().put("postid", postId);
            case "cart/get_cart":
                JSONArray cart = new JSONArray();
                JSONArray lines = seed.getJSONObject("carts").optJSONArray(String.valueOf(myId));
                for (int i = 0; lines != null && i < lines.length(); i++)
                    cart.put(new JSONObject(find("items", "itemId", lines.getJSONObject(i).getInt("itemId")).toString())
                            .put("quantity", lines.getJSONObject(i).getInt("quantity")));
                return ack().put("cart", cart);
            case "cart/modify_item":
                seed.getJSONObject("carts").put(String.valueOf(myId), cartLines(form.get("items"), form.get("quantities")));
                return ack();
            case "order/get_order":
                JSONArray orders = new JSONArray();
                for (JSONObject order : list("orders"))
                    if (order.getInt("userid") == myId) {
                        JSONObject copy = new JSONObject(order.toString());
                        copy.remove("suborders");
                        copy.remove("userid");
                        orders.put(copy);
                    }
                return ack().put("orders", orders);
            case "order/get_suborder":
                JSONObject order = find("orders", "ORDERID", Integer.parseInt(form.get("ORDERID")));
                if (order == null || order.getInt("userid") != myId) return null;
                JSONArray suborders = new JSONArray();
                for (int i = 0; i < order.getJSONArray("suborders").length(); i++) {
                    JSONObject sub = order.getJSONArray("suborders").getJSONObject(i);
                    JSONObject item = find("items", "itemId", sub.getInt("ITEMID"));
                    suborders.put(new JSONObject(sub.toString()).put("ItemName", item.getString("itemName"))
                            .put("ItemOption", item.optString("itemOption")).put("ItemImage", item.optString("itemImage")));
                }
                return ack().put("suborders", suborders);
            case "paypal/paypal_confirm":
                if (!paymentCheck.isPaid(form.get("paymentID"))) return null;
                JSONArray subs = new JSONArray();
                JSONArray bought = cartLines(form.get("itemList"), form.get("quantityList"));
                for (int i = 0; i < bought.length(); i++) {
                    int itemId = bought.getJSONObject(i).getInt("itemId");
                    subs.put(new JSONObject().put("SUBORDERID", i + 1).put("ITEMID", itemId)
                            .put("Quantity", bought.getJSONObject(i).getInt("quantity"))
                            .put("Price", find("items", "itemId", itemId).getInt("price")));
                }
                seed.getJSONArray("orders").put(new JSONObject().put("ORDERID", nextId("orders", "ORDERID")).put("userid", myId)
                        .put("PAYMENTID", form.get("paymentID")).put("Status", 1)
                        .put("TotalPrice", Integer.parseInt(form.get("total"))).put("ShippingCost", Integer.parseInt(form.get("shipping")))
                        .put("Tax", Integer.parseInt(form.get("tax"))).put("TrackingCode", "").put("suborders", subs));
                seed.getJSONObject("carts").remove(String.valueOf(myId));
                return ack();
        }
        return null;
    }

    private static JSONObject ack() throws JSONException {
        return new JSONObject().put("ack", 1);
    }

    private JSONObject caller(HttpExchange exchange) throws JSONException {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies == null) return null;
        for (String cookie : cookies.split(";\\s*"))
            if (cookie.startsWith("SESSION=") && sessions.containsKey(cookie.substring(8)))
                return find("users", "userid", sessions.get(cookie.substring(8)));
        return null;
    }

    private JSONObject startSession(HttpExchange exchange, JSONObject user) throws JSONException {
        String session = UUID.randomUUID().toString();
        sessions.put(session, user.getInt("userid"));
        exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + session + "; Path=/");
        return ack().put("user", user(user));
    }

    private JSONObject register(Map<String, String> form) throws JSONException {
        int userId = nextId("users", "userid");
        JSONObject user = new JSONObject().put("userid", userId).put("username", form.get("Username"))
                .put("referrer", form.get("Referrer")).put("phonenumber", "").put("tags", "");
        seed.getJSONArray("users").put(user);
        if (form.containsKey("profilePicture"))
            profilePictures.put(userId, Base64.getMimeDecoder().decode(form.get("profilePicture")));
        return user;
    }

    private JSONObject user(JSONObject user) throws JSONException {
        return new JSONObject().put("userid", user.getInt("userid")).put("username", user.getString("username"))
                .put("MailAddr", user.optString("MailAddr")).put("phonenumber", user.optString("phonenumber"))
                .put("tags", user.optString("tags")).put("favposts", postsById(user.optJSONArray("favposts")))
                .put("likedposts", postsById(user.optJSONArray("likedposts")));
    }

    private JSONArray postsById(JSONArray ids) throws JSONException {
        List<JSONObject> posts = new ArrayList<>();
        for (int i = 0; ids != null && i < ids.length(); i++) posts.add(find("posts", "postId", ids.getInt(i)));
        return posts(posts, null);
    }

    /** Posts in the app's format; with tags ("a,b"), only those that carry one of them. */
    private JSONArray posts(List<JSONObject> posts, String tags) throws JSONException {
        JSONArray answer = new JSONArray();
        for (JSONObject post : posts)
            if (tags == null || sharesTag(post, tags)) answer.put(post(post));
        return answer;
    }

    private JSONObject post(JSONObject post) throws JSONException {
        JSONObject author = find("users", "userid", post.getInt("authorId"));
        JSONObject answer = new JSONObject(post.toString()).put("commentCount", comments(post.getInt("postId")).size())
                .put("author", new JSONObject().put("userid", author.getInt("userid")).put("username", author.getString("username")));
        answer.remove("authorId");
        return answer;
    }

    private static boolean sharesTag(JSONObject post, String tags) throws JSONException {
        JSONArray postTags = post.getJSONArray("tag");
        for (String tag : tags.split(","))
            for (int i = 0; i < postTags.length(); i++)
                if (!tag.trim().isEmpty() && postTags.getString(i).equalsIgnoreCase(tag.trim().replaceFirst("^#", "")))
                    return true;
        return false;
    }

    /** All posts, the largest value of key first (uploadDate sorts as its text). */
    private List<JSONObject> sorted(String key) throws JSONException {
        List<JSONObject> posts = list("posts");
        Comparator<JSONObject> largestFirst = key.equals("likeCount")
                ? (a, b) -> Integer.compare(b.optInt(key), a.optInt(key))
                : (a, b) -> b.optString(key).compareTo(a.optString(key));
        posts.sort(largestFirst);
        return posts;
    }

    private List<JSONObject> comments(int postId) throws JSONException {
        List<JSONObject> comments = new ArrayList<>();
        for (JSONObject comment : list("comments"))
            if (comment.getInt("postId") == postId) comments.add(comment);
        return comments;
    }

    private static JSONArray cartLines(String items, String quantities) throws JSONException {
        JSONArray lines = new JSONArray();
        String[] ids = items.split(","), counts = quantities.split(",");
        for (int i = 0; i < ids.length; i++)
            lines.put(new JSONObject().put("itemId", Integer.parseInt(ids[i].trim())).put("quantity", Integer.parseInt(counts[i].trim())));
        return lines;
    }

    private List<JSONObject> list(String name) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = seed.getJSONArray(name);
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    private JSONObject find(String name, String key, Object value) throws JSONException {
        for (JSONObject object : list(name))
            if (value != null && String.valueOf(value).equalsIgnoreCase(object.optString(key))) return object;
        return null;
    }

    private int nextId(String name, String key) throws JSONException {
        int max = 0;
        for (JSONObject object : list(name)) max = Math.max(max, object.getInt(key));
        return max + 1;
    }

    private static int indexOf(JSONArray array, int value) throws JSONException {
        for (int i = 0; i < array.length(); i++) if (array.getInt(i) == value) return i;
        return -1;
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) return form;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void sendPicture(HttpExchange exchange, byte[] picture, String type) throws IOException {
        if (picture == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, picture.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(picture);
        }
    }
}
