// Stand-in for the app's backend server: a small HTTP server on the JDK's
// com.sun.net.httpserver that answers the endpoints the app's jobs call (util.Constant holds their
// URLs), the WeChat web API's sns/oauth2/access_token and sns/userinfo, the uploaded images and
// the H5 bundle zip. Everything is kept in memory: accounts made by registration or WeChat login,
// SMS codes, uploads, and the records that a run or a test stores with put(kind, record). It runs
// inside the tests' Robolectric sandbox, so it reads and writes JSON with the sandbox's org.json.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import conn.worker.yi_qizhuang.util.StringUtil;

/**
 * Records are plain maps grouped by kind. The kinds the endpoints read, with the field each is
 * looked up by: "person" (personId, telephone, openid; also password, nickName, memberDegree,
 * managerDegree, companyId, imgUrlOssUrl, wxHeadImgUrl), "company" (companyId; latitude,
 * longitude), "project" (projectId; city, personId, companyId, latitude, longitude,
 * projectStatus), "appointment" (personId, date), "goods" (goodsId), "merchant" (merchantId),
 * "promotion" (promotionId), "task" (taskId), "show" (showId), "classicCase" (classicalProjectId),
 * "invite" (inviteId), "order" (orderNo, price, subject), "photo" (photoId, bytes). The server
 * itself adds "person" records, "photo" uploads and the reports "shareEvent" and "jpush". Every
 * other field of a record is handed to the app as it is.
 */
public class Backend {

    private static final long CODE_LIFETIME = 5 * 60 * 1000L;
    private static final long CODE_INTERVAL = 60 * 1000L;
    private static final String NO_DATA = "暂无数据";

    private final HttpServer server;
    private final Map<String, List<Map<String, Object>>> store = new HashMap<String, List<Map<String, Object>>>();
    /** phone → {code, creation time} */
    private final Map<String, String[]> codes = new HashMap<String, String[]>();
    /** WeChat access_token → openid */
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private String latestApp = "1.0";
    private String minimumApp = "1.0";
    private String h5Version = "1.0.1";
    private static volatile long clockAhead;
    /** Paths whose next request fails (failNext). */
    private final Set<String> failing = new HashSet<String>();
    /** Paths whose next request gets a given body (answerNext). */
    private final Map<String, String> answering = new HashMap<String, String>();

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }
        }));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
    }

    /** Starts the server on localhost at the port. */
    public static Backend start(int port) throws IOException {
        Backend backend = new Backend(port);
        backend.server.start();
        return backend;
    }

    /** Stores a record of the kind; a later record with the same id wins the lookups. */
    public synchronized void put(String kind, Map<String, ?> record) {
        records(kind).add(new LinkedHashMap<String, Object>(record));
    }

    /** The records of the kind, oldest first (copies). */
    public synchronized List<Map<String, Object>> list(String kind) {
        List<Map<String, Object>> copy = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : records(kind)) {
            copy.add(new LinkedHashMap<String, Object>(r));
        }
        return copy;
    }

    /** The last code sent to the phone (the SMS the person would read), or null. */
    public synchronized String lastCode(String phone) {
        String[] code = codes.get(phone);
        return code == null ? null : code[0];
    }

    /** Lets time pass on the server (SMS codes age): its clock runs the millis further ahead. */
    public void advanceClock(long millis) {
        clockAhead += millis;
    }

    /** The next request to the path fails as a server in trouble answers: HTTP 500 with its message. */
    public synchronized void failNext(String path) {
        failing.add(path);
    }

    private synchronized boolean failsNow(String path) {
        return failing.remove(path);
    }

    /** The next request to the path is answered HTTP 200 with this body, as a backend in trouble may answer: an error page, an object without its fields. */
    public synchronized void answerNext(String path, String body) {
        answering.put(path, body);
    }

    private synchronized String answerNow(String path) {
        return answering.remove(path);
    }

    public synchronized void setVersions(String latestApp, String minimumApp, String h5Version) {
        this.latestApp = latestApp;
        this.minimumApp = minimumApp;
        this.h5Version = h5Version;
    }

    // ---------------------------------------------------------------- dispatch

    private void serve(HttpExchange ex) throws IOException {
        try {
            Request req = new Request(ex);
            String path = req.path;
            if (failsNow(path)) {
                send(ex, 500, "application/json; charset=utf-8", json(message("服务暂不可用")));
                return;
            }
            String given = answerNow(path);
            if (given != null) {
                send(ex, 200, "application/json; charset=utf-8", given.getBytes("UTF-8"));
                return;
            }
            if (path.equals("/img")) {
                Map<String, Object> photo = photo(req.get("photoId"));
                if (photo == null) {
                    send(ex, 404, "application/json; charset=utf-8", json(message("no such photo")));
                } else {
                    byte[] bytes = (byte[]) photo.get("bytes");
                    String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes));
                    send(ex, 200, type != null ? type : "application/octet-stream", bytes);
                }
                return;
            }
            if (path.equals("/h5/app.zip")) {
                send(ex, 200, "application/zip", h5Zip());
                return;
            }
            Object answer = answer(path, req);
            if (answer == null) {
                send(ex, 404, "application/json; charset=utf-8", json(message("no such endpoint")));
            } else {
                send(ex, 200, "application/json; charset=utf-8", json(answer));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", json(message(String.valueOf(e))));
        }
    }

    private synchronized Object answer(String path, Request req) throws Exception {
        if (path.equals("/user/login")) return login(req);
        if (path.equals("/user/authDegree")) return authDegree(req);
        if (path.equals("/user/requestCode")) return requestCode(req);
        if (path.equals("/user/verificationCode")) return verificationCode(req);
        if (path.equals("/user/register")) return register(req);
        if (path.equals("/user/loginByPhone")) return loginByPhone(req);
        if (path.equals("/user/personInfo")) return personInfo(req);
        if (path.equals("/user/jpush")) return report("jpush", req);
        if (path.equals("/share/event")) return report("shareEvent", req);
        if (path.equals("/sns/oauth2/access_token")) return wxAccessToken(req);
        // WeChat's sns/userinfo answers with the user's profile (nickname, headimgurl and more)
        // and answers an unknown token with an errcode object, but this stub answers only the
        // openid it stored for the token, whatever that token is.
        if (path.equals("/sns/userinfo")) return obj("openid", tokens.get(req.get("access_token")));
        if (path.equals("/map/companies")) return projectList(companies());
        if (path.equals("/map/company")) return withDistance(company(req.get("companyId")), req.get("latitude"), req.get("longitude"));
        if (path.equals("/map/projects")) return projectList(projectsIn(req.get("city"), null));
        if (path.equals("/map/myProjects")) return projectList(projectsIn(req.get("city"), req.get("personId")));
        if (path.equals("/map/project")) return withDistance(find("project", "projectId", req.get("projectId")), req.get("nowLatitude"), req.get("nowLongitude"));
        if (path.equals("/message/list")) return appointments(req);
        if (path.equals("/mart/merchant")) return orNoData(find("merchant", "merchantId", req.get("merchantId")));
        if (path.equals("/mart/goods")) return matching("goods", "goodsId", req.get("goodsId"));
        if (path.equals("/pay/ali/prepay")) return aliPrepay(req);
        if (path.equals("/pay/wx/prepay")) return wxPrepay(req);
        if (path.equals("/share/classicCase")) return orNoData(find("classicCase", "classicalProjectId", req.get("classicalProjectId")));
        if (path.equals("/share/companyProfile")) return orNoData(company(req.get("companyId")));
        if (path.equals("/share/show")) return orNoData(find("show", "showId", req.get("showId")));
        if (path.equals("/share/invite")) return orNoData(find("invite", "inviteId", req.get("inviteId")));
        if (path.equals("/share/promotion")) return orNoData(find("promotion", "promotionId", req.get("promotionId")));
        if (path.equals("/share/task")) return orNoData(find("task", "taskId", req.get("taskId")));
        if (path.equals("/share/project")) return projectDetail(req);
        if (path.equals("/photo/upload")) return upload(req);
        if (path.equals("/app/upgrade")) return upgrade(req);
        return null;
    }

    // ---------------------------------------------------------------- accounts

    private Map<String, Object> login(Request req) {
        Map<String, Object> person = find("person", "telephone", req.get("userName"));
        if (person == null || !req.get("password").equals(person.get("password"))) {
            return obj("returnCode", "-1", "returnDescription", "用户名或密码错误");
        }
        return obj("returnCode", "0", "personId", person.get("personId"));
    }

    private Map<String, Object> authDegree(Request req) {
        Map<String, Object> person = find("person", "personId", req.get("personId"));
        return obj("personId", person.get("personId"), "memberDegree", str(person, "memberDegree"),
                "managerDegree", str(person, "managerDegree"), "companyId", str(person, "companyId"));
    }

    private Map<String, Object> requestCode(Request req) {
        newCode(req.get("mobile"));
        return obj("returnCode", 1);
    }

    /** "0" a first code, "1" a new code replacing an older one, "2" asked again within 60 s. */
    private Map<String, Object> verificationCode(Request req) {
        String phone = req.get("telephone");
        String[] previous = codes.get(phone);
        if (previous != null && now() - Long.parseLong(previous[1]) < CODE_INTERVAL) {
            return obj("returnCode", "2", "verificationCode", "");
        }
        newCode(phone);
        // The code goes to the phone (lastCode), not into the answer.
        return obj("returnCode", previous == null ? "0" : "1", "verificationCode", "");
    }

    private Map<String, Object> register(Request req) {
        String phone = req.get("login");
        if (find("person", "telephone", phone) != null) {
            return obj("returnCode", -6);
        }
        int check = checkCode(phone, req.get("verificationCode"));
        if (check != 0) {
            return obj("returnCode", check);
        }
        Map<String, Object> person = newPerson();
        person.put("telephone", phone);
        person.put("password", req.get("password"));
        person.put("nickName", req.get("nickName"));
        person.put("companyId", req.get("pl_company"));
        return obj("returnCode", 0, "personId", person.get("personId"));
    }

    private Map<String, Object> loginByPhone(Request req) {
        String phone = req.get("telephone").trim();
        String code = req.get("verificationCode").trim();
        if (phone.isEmpty() || code.isEmpty()) {
            return obj("returnCode", "0");
        }
        int check = checkCode(phone, code);
        if (check != 0) {
            return obj("returnCode", String.valueOf(check));
        }
        Map<String, Object> person = find("person", "telephone", phone);
        if (person == null || str(person, "openid").isEmpty()) {
            return obj("returnCode", "4", "telephone", phone);
        }
        Map<String, Object> answer = personFields(person);
        answer.put("returnCode", "3");
        return answer;
    }

    /**
     * WeChat login: the WeChat user info plus telephone, sent URL-encoded inside the form field. A
     * phone that has an account without WeChat gets the openid; otherwise a new account is made.
     */
    private Map<String, Object> personInfo(Request req) throws Exception {
        JSONObject info = new JSONObject(URLDecoder.decode(req.get("personInfo"), "UTF-8"));
        String openid = info.getString("openid");
        String phone = info.optString("telephone");
        Map<String, Object> person = find("person", "openid", openid);
        if (person == null && !phone.isEmpty()) {
            Map<String, Object> byPhone = find("person", "telephone", phone);
            if (byPhone != null && str(byPhone, "openid").isEmpty()) {
                person = byPhone;
            }
        }
        if (person == null) {
            person = newPerson();
        }
        person.put("openid", openid);
        if (str(person, "telephone").isEmpty()) {
            person.put("telephone", phone);
        }
        return personFields(person);
    }

    private Map<String, Object> report(String kind, Request req) {
        records(kind).add(new LinkedHashMap<String, Object>(req.params));
        return new LinkedHashMap<String, Object>();
    }

    private Map<String, Object> newPerson() {
        int n = records("person").size() + 1;
        while (find("person", "personId", String.valueOf(n)) != null) {
            n++;
        }
        Map<String, Object> person = new LinkedHashMap<String, Object>();
        person.put("personId", String.valueOf(n));
        records("person").add(person);
        return person;
    }

    private Map<String, Object> personFields(Map<String, Object> person) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        for (String key : new String[]{"personId", "memberDegree", "managerDegree", "companyId", "telephone",
                "nickName", "imgUrlOssUrl", "wxHeadImgUrl"}) {
            answer.put(key, str(person, key));
        }
        return answer;
    }

    private void newCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, new String[]{code, String.valueOf(now())});
    }

    /** 0 right (the code is used up), 1 wrong or never sent, 2 expired. */
    private int checkCode(String phone, String given) {
        String[] code = codes.get(phone);
        if (code == null || !code[0].equals(given)) {
            return 1;
        }
        if (now() - Long.parseLong(code[1]) > CODE_LIFETIME) {
            return 2;
        }
        codes.remove(phone);
        return 0;
    }

    /** WeChat's answer to an authorization code: the user's openid (one per code) and a token for it. */
    private Map<String, Object> wxAccessToken(Request req) throws Exception {
        // WeChat lets an authorization code be exchanged only once and gives a user one fixed
        // openid for the app whatever code was used, but this stub makes the openid from a hash of
        // the code itself, so each different code gives a different openid and the same code can
        // be exchanged again for a fresh token.
        String openid = "o" + hex(digest("SHA-256", req.get("code"))).substring(0, 27);
        String token = hex(digest("SHA-256", openid + now() + random.nextLong()));
        tokens.put(token, openid);
        // Unlike WeChat's answer, this one has no refresh_token, and the token stays usable for as
        // long as the server runs even though expires_in says 7200 seconds.
        return obj("access_token", token, "expires_in", 7200, "openid", openid, "scope", "snsapi_userinfo");
    }

    // ---------------------------------------------------------------- maps, lists, details

    private Map<String, Object> projectList(List<Map<String, Object>> list) {
        if (list.isEmpty()) {
            return message(NO_DATA);
        }
        return obj("projectList", list);
    }

    /** The companies that have a position (only those can be put on a map). */
    private List<Map<String, Object>> companies() {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : records("company")) {
            if (located(c)) {
                out.add(withCounts(c));
            }
        }
        return out;
    }

    private Map<String, Object> company(String companyId) {
        Map<String, Object> company = find("company", "companyId", companyId);
        return company == null ? null : withCounts(company);
    }

    /** The company record with its project counts, counted from the projects when not stored. */
    private Map<String, Object> withCounts(Map<String, Object> record) {
        Map<String, Object> company = new LinkedHashMap<String, Object>(record);
        int working = 0;
        int finished = 0;
        for (Map<String, Object> p : matching("project", "companyId", str(company, "companyId"))) {
            if ("Y".equals(p.get("projectStatus"))) {
                finished++;
            } else {
                working++;
            }
        }
        company.putIfAbsent("projectNum", String.valueOf(working));
        company.putIfAbsent("workingProNum", String.valueOf(working));
        company.putIfAbsent("finishProNum", String.valueOf(finished));
        return company;
    }

    /** Projects with a position in the city ("上海" matches "上海市"), of the person when personId is given. */
    private List<Map<String, Object>> projectsIn(String city, String personId) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        String want = trimCity(city);
        for (Map<String, Object> p : records("project")) {
            if (!want.isEmpty() && want.equals(trimCity(str(p, "city"))) && located(p)
                    && (personId == null || (!personId.isEmpty() && personId.equals(p.get("personId"))))) {
                out.add(p);
            }
        }
        return out;
    }

    private Map<String, Object> withDistance(Map<String, Object> record, String lat, String lng) {
        if (record == null) {
            return message(NO_DATA);
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>(record);
        double meters = distance(Double.parseDouble(lat), Double.parseDouble(lng),
                Double.parseDouble(str(record, "latitude")), Double.parseDouble(str(record, "longitude")));
        answer.put("distance", meters < 1000 ? Math.round(meters) + "m" : String.format("%.1fkm", meters / 1000));
        return answer;
    }

    /** The person's appointments grouped by date, newest first, pageSize dates before the cursor. */
    private Map<String, Object> appointments(Request req) {
        int pageSize = Integer.parseInt(req.get("pageSize"));
        String cursor = req.get("date");
        List<Map<String, Object>> mine = matching("appointment", "personId", req.get("personId"));
        TreeSet<String> dates = new TreeSet<String>(Collections.reverseOrder());
        for (Map<String, Object> a : mine) {
            String date = str(a, "date");
            if (cursor.isEmpty() || date.compareTo(cursor) < 0) {
                dates.add(date);
            }
        }
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        for (String date : dates) {
            if (page.size() == pageSize) {
                break;
            }
            page.put(date, matching(mine, "date", date));
        }
        page.put("over", dates.size() > pageSize ? "N" : "Y");
        return obj("message", page);
    }

    private Map<String, Object> projectDetail(Request req) {
        Map<String, Object> project = find("project", "projectId", req.get("projectId"));
        return project == null ? message(NO_DATA) : obj("project", project);
    }

    // ---------------------------------------------------------------- payment

    private Map<String, Object> aliPrepay(Request req) throws Exception {
        Map<String, Object> order = find("order", "orderNo", req.get("orderNo"));
        if (order == null) {
            return obj("status", 0);
        }
        String content = "out_trade_no=\"" + order.get("orderNo") + "\"&subject=\"" + order.get("subject")
                + "\"&total_fee=\"" + order.get("price") + "\"&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\"&_input_charset=\"utf-8\"";
        // Alipay's mobile.securitypay.pay order string also carries partner and seller_id and is
        // signed with RSA and sign_type="RSA", but this stub signs with a plain SHA-256 hex digest
        // of the content and adds no sign_type.
        return obj("sign", content + "&sign=\"" + hex(digest("SHA-256", content)) + "\"");
    }

    private Map<String, Object> wxPrepay(Request req) throws Exception {
        Map<String, Object> order = find("order", "orderNo", req.get("orderNo"));
        if (order == null) {
            return obj("status", 0);
        }
        Map<String, Object> pay = new LinkedHashMap<String, Object>();
        pay.put("appid", System.getProperty("yqz.wxAppId", "YOUR_WX_APP_ID"));
        pay.put("noncestr", hex(digest("MD5", String.valueOf(random.nextLong()))));
        pay.put("package", "Sign=WXPay");
        pay.put("partnerid", System.getProperty("yqz.wxPartnerId", "YOUR_WX_PARTNER_ID"));
        pay.put("prepayid", "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now()))
                + hex(digest("MD5", order.get("orderNo") + ":" + random.nextLong())).substring(0, 16));
        pay.put("timestamp", String.valueOf(now() / 1000));
        StringBuilder toSign = new StringBuilder();
        for (Map.Entry<String, Object> e : pay.entrySet()) {
            toSign.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        toSign.append("key=").append(System.getProperty("yqz.wxApiKey", "YOUR_WX_API_KEY"));
        pay.put("sign", hex(digest("MD5", toSign.toString())).toUpperCase());
        order.put("prepayid", pay.get("prepayid"));
        return pay;
    }

    // ---------------------------------------------------------------- uploads, upgrade, H5 bundle

    private Map<String, Object> upload(Request req) {
        String photoId = String.valueOf(records("photo").size() + 1);
        String url = "http://" + req.host + "/img?photoId=" + photoId;
        Map<String, Object> photo = new LinkedHashMap<String, Object>(req.params);
        photo.put("photoId", photoId);
        photo.put("url", url);
        photo.put("bytes", req.files.get("img"));
        records("photo").add(photo);
        return obj("photoId", photoId, "url", url);
    }

    /** The app's version rule (StringUtil.isNewVersion) against the server's versions. */
    private Map<String, Object> upgrade(Request req) {
        String appV = req.get("appV");
        return obj("forceUpdate", StringUtil.isNewVersion(appV, minimumApp) ? "Y" : "N",
                "appUpdate", StringUtil.isNewVersion(appV, latestApp) ? "Y" : "N",
                "appVersion", latestApp,
                "h5Update", StringUtil.isNewVersion(req.get("h5V"), h5Version) ? "Y" : "N",
                "h5Version", h5Version,
                "h5Url", "http://" + req.host + "/h5/app.zip");
    }

    private synchronized Map<String, Object> photo(String photoId) {
        return find("photo", "photoId", photoId);
    }

    private synchronized byte[] h5Zip() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zipFile(zip, "app/com/app/app.html", page("一起装"));
        zipFile(zip, "app/com/app/h5v.js", "var h5v = \"" + h5Version + "\";\n");
        zipFile(zip, "app/mart/app/index.html", page("一起装商城"));
        zip.close();
        return out.toByteArray();
    }

    private static String page(String title) {
        return "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n<title>" + title
                + "</title>\n</head>\n<body>\n<div id=\"app\"></div>\n</body>\n</html>\n";
    }

    private static void zipFile(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    // ---------------------------------------------------------------- helpers

    private List<Map<String, Object>> records(String kind) {
        List<Map<String, Object>> list = store.get(kind);
        if (list == null) {
            list = new ArrayList<Map<String, Object>>();
            store.put(kind, list);
        }
        return list;
    }

    /** The last record of the kind whose field holds the value. */
    private Map<String, Object> find(String kind, String field, String value) {
        List<Map<String, Object>> list = matching(kind, field, value);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private List<Map<String, Object>> matching(String kind, String field, String value) {
        return matching(records(kind), field, value);
    }

    private static List<Map<String, Object>> matching(List<Map<String, Object>> from, String field, String value) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : from) {
            if (!value.isEmpty() && value.equals(str(r, field))) {
                out.add(r);
            }
        }
        return out;
    }

    private static boolean located(Map<String, Object> record) {
        try {
            Double.parseDouble(str(record, "latitude"));
            Double.parseDouble(str(record, "longitude"));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String str(Map<String, Object> record, String key) {
        Object v = record.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private static String trimCity(String city) {
        city = city.trim();
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    private static Map<String, Object> orNoData(Map<String, Object> record) {
        return record == null ? message(NO_DATA) : record;
    }

    private static Map<String, Object> message(String text) {
        return obj("message", text);
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Great-circle distance in meters (haversine). */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static long now() {
        return System.currentTimeMillis() + clockAhead;
    }

    private static byte[] digest(String algorithm, String text) throws Exception {
        return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** A map as a JSON object, a list as a JSON array. */
    private static byte[] json(Object answer) {
        String text = answer instanceof Collection ? new JSONArray((Collection<?>) answer).toString()
                : new JSONObject((Map<?, ?>) answer).toString();
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }
}
