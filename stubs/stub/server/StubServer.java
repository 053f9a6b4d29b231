/*
 * Stand-in for the app's own backend server, which cannot be had. It answers every API path the app
 * posts to (ApiUrls.buildApiUrl) and serves the files it fetches (covers, avatars, programme audio,
 * ringtones, the update APK), computing each answer from catalog.json and from what was sent.
 * Plain JDK (com.sun.net.httpserver), listening on 127.0.0.1 only; every instance has its own state.
 *
 * API: POST, body = JSON text; reply {"ret":1,"msg":"ok","data":{...}}, an error is ret != 1 with msg
 * (a bad /account/auth key answers HTTP 401). Paged lists take "offset" and answer "total" and "list".
 * The caller is the account of the common param "token". SMS verify codes are printed on stdout as
 * "verify code for <phone>: <code>".
 *
 * Run alone (from the project root): java -cp target/classes stub.server.StubServer [port]   (default 8765)
 */
package stub.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class StubServer {

    public static final int DEFAULT_PORT = 8765;
    private static final int PAGE_SIZE = 10;

    private static final Comparator<Album> ALBUM_HOT =
            Comparator.comparingInt((Album a) -> -a.recent).thenComparingInt(a -> -(a.play + a.favor));
    private static final Comparator<Album> ALBUM_NEW = Comparator.comparingInt(a -> -a.ut());
    private static final Comparator<Album> ALBUM_PLAY = Comparator.comparingInt(a -> -a.play);
    private static final Comparator<Album> ALBUM_FAVOR = Comparator.comparingInt(a -> -a.favor);
    private static final Comparator<Item> ITEM_HOT =
            Comparator.comparingInt((Item i) -> -i.recent).thenComparingInt(i -> -i.play);
    private static final Comparator<Item> ITEM_NEW = Comparator.comparingInt(i -> -i.ct);
    private static final Comparator<Item> ITEM_PLAY = Comparator.comparingInt(i -> -i.play);

    static final class Album {
        long id, cover, announcer;
        int cid, play, favor, dnum, recent;
        boolean rec;
        String name, brief;
        final List<String> tags = new ArrayList<>();
        final List<Item> items = new ArrayList<>();

        int ut() {
            int t = 0;
            for (Item i : items) {
                t = Math.max(t, i.ct);
            }
            return t;
        }
    }

    static final class Item {
        String id, name;
        Album album;
        int du, play, ct, m, recent;
    }

    static final class Member {
        long id, avatar;
        String phone, pw, name, sign;
        int gender, attsTime, favTime;
        boolean guest = true;
        final Set<Long> atts = new LinkedHashSet<>();
        final Set<Long> favs = new LinkedHashSet<>();
    }

    /** An answer with ret != 1 (and HTTP status http). */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int ret, http;

        Fail(int ret, String msg) {
            this(ret, 200, msg);
        }

        Fail(int ret, int http, String msg) {
            super(msg);
            this.ret = ret;
            this.http = http;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Random random = new SecureRandom();
    private volatile boolean verbose;

    private int catver, tagver;
    private final Map<Integer, String> categories = new LinkedHashMap<>();
    private final List<String> tags = new ArrayList<>();
    private final Map<Long, Album> albums = new LinkedHashMap<>();
    private final Map<String, Item> items = new LinkedHashMap<>();
    private final Map<Long, Member> members = new LinkedHashMap<>();
    private final Map<String, Integer> searches = new LinkedHashMap<>();
    private String updateVer, updateDetail;

    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, Long> nonces = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<Long, byte[]> avatars = new HashMap<>();
    private final List<Map<String, Object>> actions = new ArrayList<>();
    private long nextMid = 10001, nextAvatar = 60001;
    private int clock;

    private StubServer(int port) throws IOException {
        loadCatalog();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free one. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last verify code made for this phone, or null. */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        server.verbose = true;
        System.out.println("stub server listening on http://127.0.0.1:" + server.port());
    }

    // ------------------------------------------------------------------ catalog

    private void loadCatalog() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("catalog.json");
        if (in == null) {
            in = new FileInputStream(new File(System.getProperty("stub.catalog", "stubs/stub/server/catalog.json")));
        }
        Map<String, Object> c;
        try (InputStream s = in) {
            c = map(Json.parse(new String(s.readAllBytes(), StandardCharsets.UTF_8)));
        }
        catver = (int) num(c, "catver");
        tagver = (int) num(c, "tagver");
        for (Object o : list(c, "categories")) {
            categories.put((int) num(map(o), "id"), str(map(o), "cate"));
        }
        for (Object o : list(c, "tags")) {
            tags.add((String) o);
        }
        for (Object o : list(c, "announcers")) {
            Map<String, Object> a = map(o);
            Member m = new Member();
            m.id = num(a, "id");
            m.phone = str(a, "phone");
            m.pw = Media.shortMd5(str(a, "pw"));
            m.name = str(a, "name");
            m.sign = str(a, "sign");
            m.gender = (int) num(a, "gender");
            m.avatar = num(a, "avatar");
            m.guest = false;
            for (Object id : list(a, "atts")) {
                m.atts.add(((Number) id).longValue());
            }
            members.put(m.id, m);
        }
        for (Object o : list(c, "albums")) {
            Map<String, Object> a = map(o);
            Album album = new Album();
            album.id = num(a, "id");
            album.name = str(a, "name");
            album.cover = num(a, "cover");
            album.cid = (int) num(a, "cid");
            album.announcer = num(a, "announcer");
            album.play = (int) num(a, "play");
            album.favor = (int) num(a, "favor");
            album.dnum = (int) num(a, "dnum");
            album.rec = Boolean.TRUE.equals(a.get("rec"));
            album.brief = str(a, "brief");
            for (Object t : list(a, "tags")) {
                album.tags.add((String) t);
            }
            for (Object io : list(a, "items")) {
                Map<String, Object> i = map(io);
                Item item = new Item();
                item.id = String.valueOf(num(i, "id"));
                item.album = album;
                item.name = str(i, "name");
                item.du = (int) num(i, "du");
                item.play = (int) num(i, "play");
                item.ct = (int) num(i, "ct");
                item.m = (int) num(i, "m");
                album.items.add(item);
                items.put(item.id, item);
            }
            album.items.sort(Comparator.comparingInt(i -> i.ct));
            albums.put(album.id, album);
        }
        for (Map.Entry<String, Object> e : map(c.get("hot")).entrySet()) {
            searches.put(e.getKey(), ((Number) e.getValue()).intValue());
        }
        updateVer = str(map(c.get("update")), "ver");
        updateDetail = str(map(c.get("update")), "detail");
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (verbose) {
                System.out.println(ex.getRequestMethod() + " " + path);
            }
            if (path.startsWith("/file/")) {
                byte[] file;
                synchronized (this) {
                    file = file(path);
                }
                sendFile(ex, file, path);
                return;
            }
            int status = 200;
            Map<String, Object> reply;
            try {
                Map<String, Object> q;
                byte[] upload = null;
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/")) {
                    Map<String, byte[]> parts = Media.multipart(type, body);
                    q = object(parts.get("json"));
                    upload = parts.get("avatar");
                } else {
                    q = object(body);
                }
                Object data;
                synchronized (this) {
                    data = api(path, q, ex.getRequestHeaders().getFirst("Host"), upload);
                }
                reply = obj("ret", 1, "msg", "ok", "data", data);
            } catch (Fail f) {
                status = f.http;
                reply = obj("ret", f.ret, "msg", f.getMessage());
            } catch (RuntimeException e) {
                System.err.println("stub server: " + path + ": " + e);
                status = 400;
                reply = obj("ret", -1, "msg", "请求参数错误: " + e);
            }
            byte[] bytes = Json.write(reply).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
        } finally {
            ex.close();
        }
    }

    /** Sends a file (null = 404), honouring "Range: bytes=N-" / "bytes=N-M" with 206 + Content-Range. */
    private static void sendFile(HttpExchange ex, byte[] data, String path) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("sdserververify", "1");   // NetworkClient.download(verifyServer=true) checks this header is present
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        h.set("Content-Type", path.startsWith("/file/cover/") || path.startsWith("/file/avatar/") ? "image/png"
                : path.startsWith("/file/apk/") ? "application/vnd.android.package-archive"
                : path.startsWith("/file/aac/") ? "audio/aac" : "audio/mpeg");
        h.set("Accept-Ranges", "bytes");
        int from = 0, to = data.length - 1, status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] r = range.substring(6).split("-", -1);
            from = Integer.parseInt(r[0]);
            if (from >= data.length) {
                h.set("Content-Range", "bytes */" + data.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            if (!r[1].isEmpty()) {
                to = Math.min(to, Integer.parseInt(r[1]));
            }
            status = 206;
            h.set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : to - from + 1);
        if (!head) {
            OutputStream out = ex.getResponseBody();
            out.write(data, from, to - from + 1);
        }
    }

    private byte[] file(String path) {
        String[] p = path.split("/");   // "", "file", kind, id
        if (p.length != 4) {
            return null;
        }
        String kind = p[2], id = p[3];
        if (kind.equals("apk")) {
            return id.equals(updateVer + ".apk") ? Media.apk(updateVer, updateDetail) : null;
        }
        if (kind.equals("cover") || kind.equals("avatar")) {
            if (!id.matches("\\d{1,18}")) {
                return null;
            }
            byte[] uploaded = kind.equals("avatar") ? avatars.get(Long.parseLong(id)) : null;
            return uploaded != null ? uploaded : Media.png(Long.parseLong(id));
        }
        Item item = items.get(id);
        if (item == null || !(kind.equals("mp3") || kind.equals("aac") || kind.equals("ringtones"))) {
            return null;
        }
        return Media.audio(kind.equals("aac") ? "aac" : "mp3", item.id, item.name, item.du);
    }

    // ------------------------------------------------------------------ API

    private Object api(String path, Map<String, Object> q, String host, byte[] upload) {
        switch (path) {
            // ---- accounts
            case "/account/register_guest": {
                Member m = newMember();
                m.pw = randomHex(16);
                return obj("mid", m.id, "pw", m.pw, "token", token(m));
            }
            case "/account/nonce": {
                Member m = members.get(num(q, "mid"));
                if (m == null) {
                    throw new Fail(401, 401, "服务器认证失败");
                }
                String nonce = randomHex(16);
                nonces.put(nonce, m.id);
                return obj("nonce", nonce);
            }
            case "/account/auth": {
                String nonce = str(q, "nonce");
                Long mid = nonce == null ? null : nonces.remove(nonce);
                Member m = mid == null ? null : members.get(mid);
                if (m == null || !Media.md5Hex(m.pw + nonce + m.id).equals(str(q, "key"))) {
                    throw new Fail(401, 401, "服务器认证失败");
                }
                return obj("mid", m.id, "token", token(m));
            }
            case "/account/login": {
                Member m = byPhone(str(q, "phone"));
                if (m == null) {
                    throw new Fail(-2, "该手机号未注册");
                }
                if (!m.pw.equals(str(q, "pw"))) {
                    throw new Fail(-3, "密码错误");
                }
                return withInfo(m, "token", token(m));
            }
            case "/verifycode/register":
            case "/verifycode/password":
            case "/verifycode/update_phone": {
                String phone = required(q, "phone");
                boolean known = byPhone(phone) != null;
                if (known != path.equals("/verifycode/password")) {
                    throw new Fail(-4, known ? "该手机号已注册" : "该手机号未注册");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                lastCodes.put(phone, code);
                System.out.println("verify code for " + phone + ": " + code);
                return obj("hash_code", Media.md5Hex(code + phone));
            }
            case "/account/register": {
                String phone = required(q, "phone");
                if (byPhone(phone) != null) {
                    throw new Fail(-4, "该手机号已注册");
                }
                String pw = required(q, "pw");
                checkCode(phone, q);
                Member m = members.get(num(q, "mid"));
                if (m == null || !m.guest) {
                    m = newMember();
                }
                m.phone = phone;
                m.pw = pw;
                m.name = str(q, "name");
                m.gender = (int) num(q, "gender");
                m.guest = false;
                return withInfo(m, "pw", m.pw, "token", token(m));
            }
            case "/account/reset_password": {
                Member m = byPhone(required(q, "phone"));
                if (m == null) {
                    throw new Fail(-2, "该手机号未注册");
                }
                String pw = required(q, "pw");
                checkCode(m.phone, q);
                m.pw = pw;
                return obj("mid", m.id);
            }
            case "/account/update_phone": {
                Member m = me(q);
                String phone = required(q, "phone");
                Member other = byPhone(phone);
                if (other != null && other != m) {
                    throw new Fail(-4, "该手机号已被绑定");
                }
                checkCode(phone, q);
                m.phone = phone;
                return obj("mid", m.id, "phone", phone);
            }
            case "/account/update_password": {
                Member m = me(q);
                m.pw = required(q, "pw");
                return obj("mid", m.id, "pw", m.pw);
            }
            case "/account/update_name": {
                Member m = me(q);
                m.name = required(q, "name");
                return withInfo(m);
            }
            case "/account/member_info":
                return withInfo(me(q));
            case "/account/set_avatar": {
                Member m = me(q);
                if (upload == null || upload.length == 0) {
                    throw new Fail(-1, "没有收到头像文件");
                }
                m.avatar = nextAvatar++;
                avatars.put(m.avatar, upload);
                return withInfo(m);
            }
            case "/setting/check_android_update": {
                boolean newer = compareVersions(updateVer, str(q, "ver")) > 0;
                return newer ? obj("update", 1, "ver", updateVer, "detail", updateDetail,
                        "link", "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/file/apk/" + updateVer + ".apk")
                        : obj("update", 0, "ver", updateVer);
            }

            // ---- follows, favourites, reports
            case "/announcer/attention":
            case "/announcer/removeatts": {
                Member m = me(q);
                Member a = announcer(q);
                if (a == m) {
                    throw new Fail(-1, "不能关注自己");
                }
                boolean changed = path.endsWith("attention") ? m.atts.add(a.id) : m.atts.remove(a.id);
                if (changed) {
                    m.attsTime = tick();
                }
                return obj("atts", m.atts.size());
            }
            case "/my/syncatts": {
                Member m = me(q);
                boolean changed = !q.containsKey("t") || num(q, "t") < m.attsTime;
                List<Object> list = new ArrayList<>();
                for (long id : changed ? m.atts : Collections.<Long>emptySet()) {
                    list.add(obj("id", id));
                }
                return obj("ut", m.attsTime, "list", list);
            }
            case "/album/reportfavor": {
                Member m = me(q);
                Set<Long> favs = new LinkedHashSet<>();
                for (Object o : list(q, "list")) {
                    if (albums.containsKey(num(map(o), "aid"))) {
                        favs.add(num(map(o), "aid"));
                    }
                }
                if (!favs.equals(m.favs)) {
                    m.favs.clear();
                    m.favs.addAll(favs);
                    m.favTime = tick();
                }
                return obj("count", m.favs.size());
            }
            case "/my/syncfavors": {
                Member m = me(q);
                List<Object> list = new ArrayList<>();
                if (num(q, "t") < m.favTime) {
                    for (long id : m.favs) {
                        list.add(obj("ainfo", albumJson(albums.get(id))));
                    }
                }
                return obj("ut", m.favTime, "list", list);
            }
            case "/my/check_album_update": {
                List<Object> list = new ArrayList<>();
                for (Object o : list(q, "list")) {
                    Album a = albums.get(num(map(o), "id"));
                    if (a != null) {
                        long t = num(map(o), "t");
                        long cnt = a.items.stream().filter(i -> i.ct > t).count();
                        list.add(obj("id", a.id, "nums", a.items.size(), "cnt", cnt, "t", a.ut()));
                    }
                }
                return obj("list", list);
            }
            case "/action/report": {
                for (Object o : list(q, "list")) {
                    Map<String, Object> e = map(o);
                    Album a = albums.get(num(e, "id"));
                    if (a != null && "play".equals(str(e, "action"))) {
                        a.play++;
                        a.recent++;
                    }
                    actions.add(e);
                }
                return obj("count", actions.size());
            }
            case "/stat/report": {
                for (Object o : list(q, "list")) {
                    Map<String, Object> e = map(o);
                    int n = (int) num(e, "n");
                    String type = str(e, "type");
                    Item item = "item".equals(str(e, "otype")) ? items.get(str(e, "id")) : null;
                    Album a = item != null ? item.album : "album".equals(str(e, "otype")) ? albums.get(num(e, "id")) : null;
                    if (a == null) {
                        continue;
                    }
                    if ("play".equals(type)) {
                        a.play += n;
                        a.recent += n;
                        if (item != null) {
                            item.play += n;
                            item.recent += n;
                        }
                    } else if ("favor".equals(type)) {
                        a.favor += n;
                        a.recent += n;
                    } else if ("download".equals(type)) {
                        a.dnum += n;
                    }
                }
                return obj();
            }

            // ---- album lists
            case "/album/recommendlist":
                return albumPage(a -> a.rec, null, q);
            case "/rank/album/hot":
                return albumPage(a -> true, ALBUM_HOT, q);
            case "/rank/album/newhot":
                return albumPage(a -> true, ALBUM_NEW.thenComparing(ALBUM_HOT), q);
            case "/rank/album/play":
                return albumPage(a -> true, ALBUM_PLAY, q);
            case "/rank/album/favor":
                return albumPage(a -> true, ALBUM_FAVOR, q);
            case "/album/defaultlist":
            case "/album/newlist":
            case "/album/hotlist": {
                int type = (int) num(q, "type");
                return albumPage(a -> type == 0 || a.cid == type,
                        path.equals("/album/newlist") ? ALBUM_NEW : path.equals("/album/hotlist") ? ALBUM_PLAY : null, q);
            }
            case "/search/albumtag": {
                String tag = str(q, "tag");
                return albumPage(a -> a.tags.contains(tag), null, q);
            }
            case "/search/album": {
                String k = searched(q);
                return albumPage(a -> has(a.name, k), null, q);
            }
            case "/album/relative": {
                Album x = album(q);
                return albumPage(a -> a.cid == x.cid && a != x, ALBUM_PLAY, q);
            }
            case "/my/albumlist": {
                Member m = me(q);
                return albumPage(a -> a.announcer == m.id, ALBUM_NEW, q);
            }
            case "/album/detail": {
                Album a = album(q);
                Map<String, Object> info = albumJson(a);
                info.put("brief", a.brief);
                info.put("tags", a.tags);
                info.put("author", ownerName(a));
                info.put("announcer", a.announcer);
                return obj("ainfo", info);
            }
            case "/album/dir": {
                Album a = album(q);
                Map<String, Object> r = obj("ut", a.ut(), "ainfo", albumJson(a));
                if (num(q, "did") > 0 || !q.containsKey("lt") || num(q, "lt") < a.ut()) {
                    List<Object> dir = new ArrayList<>();
                    for (Item i : a.items) {
                        dir.add(obj("id", i.id, "n", i.name, "du", i.du, "h", "/file/mp3/" + i.id, "m", i.m));
                    }
                    r.put("dir", dir);
                }
                return r;
            }
            case "/album/catlist": {
                List<Object> cats = new ArrayList<>();
                if (num(q, "catver") != catver) {
                    categories.forEach((id, name) -> cats.add(obj("id", id, "cate", name)));
                }
                return obj("catver", catver, "tagver", tagver, "catlist", cats,
                        "taglist", num(q, "tagver") != tagver ? tags : Collections.emptyList());
            }

            // ---- programme lists
            case "/album/itemlist": {
                List<Item> list = new ArrayList<>(album(q).items);
                if (num(q, "order") == -1) {
                    Collections.reverse(list);
                }
                return page(list, q, this::itemJson);
            }
            case "/rank/item/hot":
                return itemPage(i -> true, ITEM_HOT, q);
            case "/rank/item/new":
                return itemPage(i -> true, ITEM_NEW, q);
            case "/rank/item/play":
                return itemPage(i -> true, ITEM_PLAY, q);
            case "/search/item": {
                String k = searched(q);
                return itemPage(i -> has(i.name, k), null, q);
            }

            // ---- announcers
            case "/announcer/list": {
                List<Member> list = announcers();
                list.sort(Comparator.comparingInt(m -> -fans(m).size()));
                return page(list, q, this::user);
            }
            case "/search/announcer": {
                String k = searched(q);
                return page(announcers().stream().filter(m -> has(m.name, k)).collect(Collectors.toList()), q, this::user);
            }
            case "/my/fans":
                return page(fans(me(q)), q, this::user);
            case "/my/atts":
                return page(atts(me(q)), q, this::user);
            case "/announcer/fans":
                return page(fans(announcer(q)), q, this::user);
            case "/announcer/atts":
                return page(atts(announcer(q)), q, this::user);
            case "/announcer/profile": {
                Member a = announcer(q);
                Map<String, Object> r = albumPage(x -> x.announcer == a.id, ALBUM_NEW, q);
                r.put("announcer", user(a));
                return r;
            }

            // ---- search words
            case "/search/hot": {
                List<String> words = new ArrayList<>(searches.keySet());
                words.sort(Comparator.comparingInt(w -> -searches.get(w)));
                return obj("list", words.subList(0, Math.min(PAGE_SIZE, words.size())));
            }
            case "/search/albumsuggest":
            case "/search/itemsuggest":
            case "/search/announcersuggest": {
                String k = str(q, "q");
                List<String> names = path.contains("album") ? albums.values().stream().map(a -> a.name).collect(Collectors.toList())
                        : path.contains("item") ? items.values().stream().map(i -> i.name).collect(Collectors.toList())
                        : announcers().stream().map(m -> m.name).collect(Collectors.toList());
                return obj("list", names.stream().filter(n -> has(n, k)).distinct().limit(PAGE_SIZE).collect(Collectors.toList()));
            }
            default:
                throw new Fail(404, 404, "请求服务不存在");
        }
    }

    // ------------------------------------------------------------------ helpers

    private Member newMember() {
        Member m = new Member();
        m.id = nextMid++;
        members.put(m.id, m);
        return m;
    }

    private String token(Member m) {
        String t = randomHex(32);
        tokens.put(t, m.id);
        return t;
    }

    private String randomHex(int len) {
        StringBuilder b = new StringBuilder();
        while (b.length() < len) {
            b.append(Integer.toHexString(random.nextInt(16)));
        }
        return b.toString();
    }

    /** Seconds, but strictly increasing so that every change gets a newer time. */
    private int tick() {
        clock = Math.max((int) (System.currentTimeMillis() / 1000), clock + 1);
        return clock;
    }

    private Member me(Map<String, Object> q) {
        Long id = tokens.get(str(q, "token"));
        if (id == null) {
            throw new Fail(-100, "登录已失效，请重新登录");
        }
        return members.get(id);
    }

    private Member byPhone(String phone) {
        for (Member m : members.values()) {
            if (!m.guest && m.phone != null && m.phone.equals(phone)) {
                return m;
            }
        }
        return null;
    }

    private Member announcer(Map<String, Object> q) {
        Member m = members.get(num(q, "announcer"));
        if (m == null || m.guest) {
            throw new Fail(-1, "主播不存在");
        }
        return m;
    }

    private Album album(Map<String, Object> q) {
        Album a = albums.get(num(q, "aid"));
        if (a == null) {
            throw new Fail(-1, "专辑不存在");
        }
        return a;
    }

    private void checkCode(String phone, Map<String, Object> q) {
        String code = codes.get(phone);
        if (code == null || !code.equals(str(q, "code"))) {
            throw new Fail(-5, "验证码错误");
        }
        codes.remove(phone);
    }

    private String searched(Map<String, Object> q) {
        String k = str(q, "q");
        if (k != null && !k.trim().isEmpty()) {
            searches.merge(k.trim(), 1, Integer::sum);
        }
        return k;
    }

    private static boolean has(String name, String k) {
        return name != null && k != null && !k.trim().isEmpty() && name.toLowerCase().contains(k.trim().toLowerCase());
    }

    private List<Member> announcers() {
        return members.values().stream().filter(m -> albums.values().stream().anyMatch(a -> a.announcer == m.id))
                .collect(Collectors.toList());
    }

    private List<Member> fans(Member a) {
        return members.values().stream().filter(m -> m.atts.contains(a.id)).collect(Collectors.toList());
    }

    private List<Member> atts(Member m) {
        List<Member> list = new ArrayList<>();
        for (long id : m.atts) {
            if (members.containsKey(id)) {
                list.add(members.get(id));
            }
        }
        return list;
    }

    private int albumCount(Member m) {
        return (int) albums.values().stream().filter(a -> a.announcer == m.id).count();
    }

    private Map<String, Object> user(Member m) {
        return obj("id", m.id, "phone", nz(m.phone), "name", nz(m.name), "avatar", m.avatar,
                "albums", albumCount(m), "fans", fans(m).size(), "atts", m.atts.size());
    }

    private Map<String, Object> withInfo(Member m, Object... more) {
        Map<String, Object> r = obj(more);
        r.put("mid", m.id);
        r.put("member_info", obj("phone", nz(m.phone), "name", nz(m.name), "gender", m.gender, "avatar", m.avatar,
                "sign", nz(m.sign), "albums", albumCount(m), "fans", fans(m).size(), "atts", m.atts.size()));
        return r;
    }

    private Map<String, Object> albumJson(Album a) {
        // The app reads an album's cid/cname as its announcer's id and name (the "author").
        return obj("id", a.id, "name", a.name, "cover", a.cover, "cid", a.announcer, "cname", ownerName(a),
                "nums", a.items.size(), "dnum", a.dnum, "ut", a.ut(), "favor", a.favor, "play", a.play);
    }

    private String ownerName(Album a) {
        Member owner = members.get(a.announcer);
        return owner == null ? "" : nz(owner.name);
    }

    private Map<String, Object> itemJson(Item i) {
        return obj("id", i.id, "aid", i.album.id, "name", i.name, "cname", ownerName(i.album),
                "du", i.du, "play", i.play, "ct", i.ct, "href", "/file/mp3/" + i.id, "m", i.m);
    }

    private Map<String, Object> albumPage(Predicate<Album> filter, Comparator<Album> order, Map<String, Object> q) {
        List<Album> list = albums.values().stream().filter(filter).collect(Collectors.toList());
        if (order != null) {
            list.sort(order);
        }
        return page(list, q, this::albumJson);
    }

    private Map<String, Object> itemPage(Predicate<Item> filter, Comparator<Item> order, Map<String, Object> q) {
        List<Item> list = items.values().stream().filter(filter).collect(Collectors.toList());
        if (order != null) {
            list.sort(order);
        }
        return page(list, q, this::itemJson);
    }

    private static <T> Map<String, Object> page(List<T> all, Map<String, Object> q, Function<T, Object> json) {
        int from = (int) Math.min(all.size(), Math.max(0, num(q, "offset")));
        List<Object> list = new ArrayList<>();
        for (T t : all.subList(from, Math.min(all.size(), from + PAGE_SIZE))) {
            list.add(json.apply(t));
        }
        return obj("total", all.size(), "list", list);
    }

    /** Compares dotted versions by number ("2.0.0" > "1.9.10"); a missing or unknown one is 0. */
    static int compareVersions(String a, String b) {
        String[] x = (a == null ? "" : a).split("\\D+"), y = (b == null ? "" : b).split("\\D+");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            long u = k < x.length && !x[k].isEmpty() ? Long.parseLong(x[k]) : 0;
            long v = k < y.length && !y[k].isEmpty() ? Long.parseLong(y[k]) : 0;
            if (u != v) {
                return Long.compare(u, v);
            }
        }
        return 0;
    }

    private static String required(Map<String, Object> q, String key) {
        String v = str(q, key);
        if (v == null || v.isEmpty()) {
            throw new Fail(-1, "缺少参数 " + key);
        }
        return v;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static Map<String, Object> object(byte[] body) {
        String text = body == null ? "" : new String(body, StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new LinkedHashMap<>() : map(Json.parse(text));
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k + 1 < kv.length; k += 2) {
            m.put((String) kv[k], kv[k + 1]);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        if (o != null && !(o instanceof Map)) {
            throw new IllegalArgumentException("expected a JSON object");
        }
        return o == null ? new LinkedHashMap<>() : (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Map<String, Object> m, String key) {
        Object o = m.get(key);
        return o instanceof List ? (List<Object>) o : Collections.emptyList();
    }

    static String str(Map<String, Object> m, String key) {
        Object o = m.get(key);
        return o == null ? null : String.valueOf(o);
    }

    /** A number or numeric string; 0 when absent or not a number. */
    static long num(Map<String, Object> m, String key) {
        Object o = m.get(key);
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        try {
            return o == null ? 0 : Long.parseLong(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
