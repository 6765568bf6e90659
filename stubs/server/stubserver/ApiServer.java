/*
 * Stand-in for the company's API server that the app calls (AppUrls), for runs and tests on this machine only.
 * JDK HttpServer on loopback; state in memory, fresh from stubserver/seed.json on every start.
 * Every reply is worked out from the request and that state: signature and token checked, captcha drawn,
 * SMS and finish codes random and sent to the outbox (console + outbox()), uploads kept and served back.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talledex.rsworker.config.AppConfig;
import com.talledex.rsworker.constant.AbnormalLabel;
import com.talledex.rsworker.enums.OrderType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

public final class ApiServer {

    /** A text message the server "sent": to a worker (SMS code) or to a customer (finish code). */
    public record Sms(String phone, String code, String text) {
    }

    private static final List<Sms> OUTBOX = Collections.synchronizedList(new ArrayList<>());
    private static volatile ApiServer latest;

    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService executor;
    private final String baseUrl;
    private final JSONObject data;
    private final Map<String, JSONObject> tokens = new HashMap<>();    // token -> worker
    private final Map<String, String> smsCodes = new HashMap<>();      // phone -> pending SMS code
    private final Map<String, String> fileTypes = new HashMap<>();     // stored file path -> content type
    private final Map<String, byte[]> fileBytes = new HashMap<>();
    private volatile String captcha;

    private ApiServer(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        String host = loopback instanceof Inet6Address ? "[" + loopback.getHostAddress() + "]" : loopback.getHostAddress();
        baseUrl = "http://" + host + ":" + http.getAddress().getPort();
        try (InputStream in = ApiServer.class.getResourceAsStream("seed.json")) {
            data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        seed();
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "stand-in-api");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server with fresh seed state on the port (0 = a free one); the outbox is emptied. */
    public static ApiServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        OUTBOX.clear();
        latest = new ApiServer(port);
        return latest;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The live state (workers, orders, appVersion, ...): read or change it between requests. */
    public JSONObject data() {
        return data;
    }

    /** Every message sent since the last start, oldest first. */
    public static List<Sms> outbox() {
        synchronized (OUTBOX) {
            return new ArrayList<>(OUTBOX);
        }
    }

    /** The last code sent to that phone (SMS login/password code, or an order's finish code), or null. */
    public static String lastCode(String phone) {
        synchronized (OUTBOX) {
            for (int i = OUTBOX.size() - 1; i >= 0; i--) {
                if (OUTBOX.get(i).phone().equals(phone)) return OUTBOX.get(i).code();
            }
        }
        return null;
    }

    /** The code of the captcha drawn last by the server started last (null before the first one). */
    public static String captcha() {
        return latest == null ? null : latest.captcha;
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("stand-in API server: " + server.baseUrl());
    }

    // ---------------------------------------------------------------- seed

    // text fields of an order detail (reference/screens-1.md 2.2); the seed leaves out the empty ones
    private static final String[] DETAIL_TEXTS = {"recId", "ordNo", "ordStatus", "orderType", "ordType", "ordGuestname",
            "ordGuestphone", "ordGuestaddress", "ordProvince", "ordCity", "ordEntreName", "ordEntreusername", "ordMovefloor",
            "ordSalesPlatform", "ordTmallno", "ordTmallflag", "ordGdsamt", "ordVolume", "ordWeight", "ordOutletsfee",
            "ordArrival", "ordArrivaltime", "ordLogisticsCompany", "ordLoadno", "ordDvyphone", "ordDvyaddress",
            "ordServdemand", "ordOther", "ordStandard", "ordGdstail", "ordEnddate", "orderLogInfo", "orderLogDate",
            "ordOutletmemo", "ordCustomerOutsidememo", "ordEntrememo", "pgIspick", "pgPack", "hasInspection",
            "ordSignAbnormal", "ordGoodsAbnormal", "ordProblemType", "ordVisitClassify", "ordReturnReceiver",
            "ordReturnReceiverPhone", "ordReturnReceiverAddr", "ordReturnLogisticsname", "ordReturnLogisticsno",
            "ordInsuredPrice", "ordReturnDeliveryMethod", "ordReturnPayMethod", "ordReturnPackAsk", "ordShopendtime",
            "esHbxendTime", "esAssignTime"};

    /** Turns the seed's picture labels into drawn PNGs and its video labels into pages; adds the update package. */
    private void seed() {
        for (Object o : data.getJSONArray("orders")) {
            JSONObject order = (JSONObject) o;
            for (String key : DETAIL_TEXTS) order.putIfAbsent(key, "");
            order.putIfAbsent("ordTopayFee", 0);
            order.putIfAbsent("orderProductList", new JSONArray());
            order.putIfAbsent("_records", new JSONArray());
            order.put("orderType", OrderType.valueOf(order.getString("orderType")).getKey());
            for (String key : new String[]{"allGoodsImgUrl", "takeImgs", "finishImgs", "otherImgs", "returnImgs"}) {
                JSONArray labels = order.getJSONArray(key);
                List<String> urls = new ArrayList<>();
                for (int i = 0; labels != null && i < labels.size(); i++) {
                    urls.add(store("seed", ".png", picture(labels.getString(i), i + 1)));
                }
                order.put(key, String.join(",", urls));
            }
            order.put("takeImgUrl", order.getString("takeImgs"));
            JSONArray goods = order.getJSONArray("orderProductList");
            for (int i = 0; goods != null && i < goods.size(); i++) {
                JSONObject g = goods.getJSONObject(i);
                if (notEmpty(g.getString("videoUrl"))) {
                    g.put("videoUrl", store("video", ".html", page(g.getString("goodsName"),
                            "<p>" + g.getString("videoUrl") + "</p>")));
                }
            }
        }
        JSONObject version = data.getJSONObject("appVersion");
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("README.txt"));
                zip.write(("rsworker " + version.getString("versionName") + " (stand-in package, unsigned)")
                        .getBytes(StandardCharsets.UTF_8));
            }
            version.put("url", store("app", ".apk", bytes.toByteArray()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Req {
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final List<Object[]> files = new ArrayList<>(); // {name, filename, contentType, bytes}

        String p(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() || v.get(0) == null ? "" : v.get(0);
        }

        void add(String name, String value) {
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            // the raw text: a path starting with "//" would parse as an authority
            String path = ex.getRequestURI().toString().split("\\?", 2)[0].replaceAll("/{2,}", "/");
            if (path.startsWith("/app/api/data/verify")) {
                sendBytes(ex, 200, "image/png", captchaPng());
            } else if (fileTypes.containsKey(path)) {
                sendBytes(ex, 200, fileTypes.get(path), fileBytes.get(path));
            } else if (path.equals("/app/privacy")) {
                sendBytes(ex, 200, "text/html;charset=UTF-8", page("隐私政策",
                        "<p>我们仅为派单、预约、签收和结算使用您的手机号、位置和上传的照片，不会提供给无关的第三方。</p>"
                                + "<p><a href=\"service\">服务协议</a></p>"));
            } else if (path.equals("/app/service")) {
                sendBytes(ex, 200, "text/html;charset=UTF-8", page("服务协议",
                        "<p>师傅应按预约时间上门服务，如实上传提货、验货与完工照片，并遵守平台的结算标准。</p>"
                                + "<p><a href=\"privacy\">隐私政策</a></p>"));
            } else if (path.equals("/app/h5/problem")) {
                sendBytes(ex, 200, "text/html;charset=UTF-8", page("常见问题",
                        "<h3>收不到验证码？</h3><p>请确认手机号已在平台登记，图形码输入正确，60秒后可重新获取。</p>"
                                + "<h3>忘记密码？</h3><p>在登录页点击“忘记密码”，验证手机号后重新设置。</p>"
                                + "<p><a href=\"../privacy\">隐私政策</a> <a href=\"../service\">服务协议</a></p>"));
            } else if (path.startsWith("/app/api/") || path.equals("/userApp/checkWorkerAPPIsUpdate")) {
                Req req = parse(ex);
                String name = path.startsWith("/app/api/") ? path.substring("/app/api/".length()) : "checkWorkerAPPIsUpdate";
                JSONObject reply = signed(req) ? api(name, req) : reply("0", "签名错误", null);
                if (reply == null) {
                    sendBytes(ex, 404, "application/json;charset=UTF-8",
                            JSON.toJSONString(reply("0", "接口不存在：" + name, null)).getBytes(StandardCharsets.UTF_8));
                } else {
                    sendBytes(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                sendBytes(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendBytes(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        parseForm(ex.getRequestURI().getRawQuery(), req);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
            parseMultipart(body, boundary, req);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), req);
        }
        return req;
    }

    private static void parseForm(String text, Req req) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            req.add(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req req) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // the first delimiter has no CRLF before it: search from a virtual CRLF
        byte[] buf = new byte[body.length + 2];
        buf[0] = '\r';
        buf[1] = '\n';
        System.arraycopy(body, 0, buf, 2, body.length);
        int pos = indexOf(buf, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < buf.length && buf[start] == '-' && buf[start + 1] == '-') break;
            start += 2;
            int next = indexOf(buf, delimiter, start);
            int headerEnd = indexOf(buf, headEnd, start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) break;
            String headers = new String(buf, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(buf, headerEnd + 4, next);
            String name = headerValue(headers, "name");
            String filename = headerValue(headers, "filename");
            if (filename == null) {
                req.add(name, new String(content, StandardCharsets.UTF_8));
            } else {
                String contentType = "application/octet-stream";
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) contentType = line.substring(13).trim();
                }
                req.files.add(new Object[]{name, filename, contentType, content});
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) continue;
            for (String part : line.split(";")) {
                String p = part.trim();
                if (p.startsWith(key + "=")) return p.substring(key.length() + 1).replaceAll("^\"|\"$", "").replace("\\\"", "\"");
            }
        }
        return null;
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

    private static boolean signed(Req req) {
        String expected = md5(req.p("appId") + req.p("timestamp") + AppConfig.appSecret);
        return AppConfig.appId.equals(req.p("appId")) && expected.equalsIgnoreCase(req.p("signature"));
    }

    private static JSONObject reply(String code, String msg, Object data) {
        JSONObject r = new JSONObject(true);
        r.put("code", code);
        r.put("msg", msg);
        if (data != null) r.put("data", data);
        return r;
    }

    // ---------------------------------------------------------------- API

    private static final List<String> NAMES = List.of("sendWorkerLoginCode", "appWorkerLogin", "workerModifyResetPassword",
            "checkWorkerAPPIsUpdate", "uploadImg", "batch/uploadImg", "findLogisticsCompany", "workerModifyPassword",
            "customerSay", "findOrderWorkerPageList", "findShopCustomerInfo", "findShopServearnestMoney",
            "findEntreOrderDetail", "findAppointmentRecord", "workerOrderAppointment", "orderWorkerAppointmentFail",
            "orderWorkerRemarks", "orderWorkerPickup", "orderSignInspection", "sendOrderCheckCode", "sendElectronicsSign",
            "orderDotWorkerFinish", "orderWorkerCustomerFinish", "orderWorkerReturnInfo");

    /** The reply to one API call, or null for a name the server does not have. */
    private JSONObject api(String name, Req req) {
        if (!NAMES.contains(name)) return null;
        switch (name) {
            case "sendWorkerLoginCode": return sendLoginCode(req);
            case "appWorkerLogin": return login(req);
            case "workerModifyResetPassword": return resetPassword(req);
            case "checkWorkerAPPIsUpdate": return checkUpdate(req);
            case "uploadImg": return upload(req, false);
            case "batch/uploadImg": return upload(req, true);
            case "findLogisticsCompany": {
                JSONArray list = new JSONArray();
                for (Object c : data.getJSONArray("logisticsCompanies")) list.add(new JSONObject(Map.of("lcName", c)));
                return reply("1", "查询成功", list);
            }
            default:
                break;
        }
        JSONObject worker = tokens.get(req.p("token"));
        if (worker == null) return reply("-1", "登录已失效，请重新登录", null);
        switch (name) {
            case "workerModifyPassword": {
                if (!useSmsCode(worker.getString("wkPhone"), req.p("code"))) return reply("0", "验证码错误或已失效", null);
                if (req.p("password").isEmpty()) return reply("0", "请输入密码", null);
                worker.put("wkPassword", req.p("password").toLowerCase());
                return reply("1", "密码修改成功", null);
            }
            case "customerSay": {
                if (req.p("content").trim().isEmpty()) return reply("0", "请输入反馈内容", null);
                JSONObject say = new JSONObject(true);
                say.put("wkPhone", "true".equals(req.p("anonymous")) ? "" : worker.getString("wkPhone"));
                say.put("content", req.p("content"));
                say.put("contact", req.p("contact"));
                say.put("sayMode", req.p("sayMode"));
                say.put("time", now());
                data.getJSONArray("feedback").add(say);
                return reply("1", "提交成功", null);
            }
            case "findOrderWorkerPageList": return orderList(worker, req);
            case "findShopCustomerInfo": {
                JSONArray standard = data.getJSONObject("charges").getJSONArray(req.p("companyName"));
                JSONObject info = new JSONObject(true);
                info.put("companyName", req.p("companyName"));
                info.put("scSettlementStandard", standard == null ? new JSONArray() : standard);
                return reply("1", "查询成功", info);
            }
            case "findShopServearnestMoney": return reply("1", "查询成功", worker.getBigDecimal("deposit"));
            default:
                break;
        }
        JSONObject order = findOrder(worker, name.equals("findEntreOrderDetail") ? req.p("recId") : req.p("orderId"));
        if (order == null) return reply("0", "订单不存在", null);
        String status = order.getString("ordStatus");
        switch (name) {
            case "findEntreOrderDetail": return reply("1", "查询成功", detail(order));
            case "findAppointmentRecord": {
                JSONArray records = new JSONArray();
                for (Object o : order.getJSONArray("_records")) {
                    JSONObject r = (JSONObject) o;
                    JSONObject out = new JSONObject(true);
                    out.put("hasSuccess", r.getBooleanValue("hasSuccess"));
                    out.put("placeorderTime", r.getString("placeorderTime"));
                    out.put("content", r.getString("content"));
                    records.add(out);
                }
                return reply("1", "查询成功", records);
            }
            case "workerOrderAppointment": {
                if (!inStatus(status, "8", "9", "11")) return notNow();
                String date = req.p("endDate");
                if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) return reply("0", "请选择上门时间", null);
                if (date.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0) return reply("0", "上门时间不能早于今天", null);
                String content = (req.p("endAmpm") + " 上门").trim()
                        + (req.p("delayReason").isEmpty() ? "" : "，延期原因：" + req.p("delayReason"))
                        + (req.p("remark").isEmpty() ? "" : "，" + req.p("remark"));
                addRecord(order, true, date + " " + req.p("endAmpm"), content, req);
                order.put("ordStatus", "9");
                order.put("ordEnddate", date);
                order.put("ordEndAmpm", req.p("endAmpm"));
                log(order, "已预约顾客，上门时间：" + date + " " + req.p("endAmpm"));
                return reply("1", "预约成功", null);
            }
            case "orderWorkerAppointmentFail": {
                if (!inStatus(status, "8")) return notNow();
                if (req.p("dispatchFailType").isEmpty()) return reply("0", "请选择预约失败原因", null);
                String content = "预约失败" + (req.p("remark").isEmpty() ? "" : "：" + req.p("remark"));
                addRecord(order, false, now(), content, req).put("dispatchFailType", req.p("dispatchFailType"));
                order.put("ordProblemType", "2");
                log(order, content);
                return reply("1", "提交成功", null);
            }
            case "orderWorkerRemarks": {
                String remark = req.p("remark").trim();
                if (remark.isEmpty()) return reply("0", "请填写备注", null);
                String memo = order.getString("ordOutletmemo");
                order.put("ordOutletmemo", (notEmpty(memo) ? memo + "\n" : "") + now().substring(0, 16) + " " + remark);
                order.put("otherImgs", join(order.getString("otherImgs"), req.p("remarkImgs")));
                log(order, "添加备注：" + remark);
                return reply("1", "添加成功", null);
            }
            case "orderWorkerPickup": {
                if (!inStatus(status, "8", "9", "11")) return notNow();
                if (req.p("pickupImgs").isEmpty()) return reply("0", "请上传提货照片", null);
                for (String key : new String[]{"pgPack", "ordGoodsAbnormal", "pgIspick", "ordSignAbnormal",
                        "packVideo", "abnormalRemark", "abnormalPickSignImg"}) {
                    order.put(key, req.p(key));
                }
                order.put("takeImgs", req.p("pickupImgs"));
                order.put("takeImgUrl", req.p("pickupImgs"));
                log(order, "1".equals(req.p("pgIspick")) ? "已提货" : "已提货检查，货物未提");
                return reply("1", "保存成功", null);
            }
            case "orderSignInspection": {
                if (!inStatus(status, "9", "11")) return notNow();
                String images = "1".equals(req.p("ordHomeNormal")) ? req.p("ordHomeNormalImg") : req.p("ordHomeImg");
                if (images.isEmpty()) return reply("0", "请上传验货照片", null);
                order.put("ordHomeNormal", req.p("ordHomeNormal"));
                order.put("ordHomeImg", images);
                order.put("ordHomeVideo", req.p("ordHomeVideo"));
                order.put("otherImgs", join(order.getString("otherImgs"), images));
                order.put("hasInspection", "1");
                log(order, "已签到验货");
                return reply("1", "保存成功", null);
            }
            case "sendOrderCheckCode": {
                if (!inStatus(status, "9", "11")) return notNow();
                String code = digits(4);
                order.put("_checkCode", code);
                send(order.getString("ordGuestphone"), code, "您的订单" + order.getString("ordNo") + "的完工码为" + code
                        + "，请在师傅完成服务后告知师傅。");
                return reply("1", "完工码已发送", null);
            }
            case "sendElectronicsSign": {
                if (!inStatus(status, "9", "11")) return notNow();
                if (codeRequired(order, worker) && !checkCode(order, req.p("ordwkCheck"))) return reply("0", "完工码错误", null);
                if (req.p("finishImgs").isEmpty()) return reply("0", "请上传完工照片", null);
                order.put("finishImgs", req.p("finishImgs"));
                order.put("ordFinishVideo", req.p("ordFinishVideo"));
                log(order, "已提交完工照片，等待顾客签收");
                return reply("1", "提交成功", null);
            }
            case "orderDotWorkerFinish": {
                if (!inStatus(status, "9", "11")) return notNow();
                boolean abnormal = "1".equals(req.p("endabnormalflag"));
                if (codeRequired(order, worker) && (!abnormal || !req.p("ordwkCheck").isEmpty())
                        && !checkCode(order, req.p("ordwkCheck"))) {
                    return reply("0", "完工码错误", null);
                }
                if (req.p("finishImgs").isEmpty()) return reply("0", "请上传完工照片", null);
                order.put("finishImgs", join(req.p("finishImgs"), req.p("signImg")));
                for (String key : new String[]{"ordFinishVideo", "endabnormalflag", "remark", "origins", "abnormalLabel", "returnRemark"}) {
                    order.put(key, req.p(key));
                }
                finish(order, req.p("abnormalLabel"), abnormal ? "异常完工：" + req.p("remark") : "已完工");
                return reply("1", "完工成功", null);
            }
            case "orderWorkerCustomerFinish": {
                if (!inStatus(status, "9", "11")) return notNow();
                Object[] sign = req.files.stream().filter(f -> "signImg".equals(f[0])).findFirst().orElse(null);
                if (sign == null) return reply("0", "请顾客签名", null);
                String signUrl = store("sign", ".png", (byte[]) sign[3]);
                order.put("finishImgs", join(order.getString("finishImgs"), signUrl));
                for (String key : new String[]{"hasInstall", "hasDamaged", "feedback", "abnormalLabel", "returnRemark", "origins"}) {
                    order.put(key, req.p(key));
                }
                finish(order, req.p("abnormalLabel"), "顾客已签收");
                return reply("1", "签收成功", null);
            }
            case "orderWorkerReturnInfo": {
                if (!"10".equals(status) || !"完工未返货".equals(order.getString("ordVisitClassify"))) return notNow();
                if (req.p("returnLogisticsname").isEmpty() || req.p("returnLogisticsno").isEmpty()) {
                    return reply("0", "请填写返货物流和单号", null);
                }
                if (req.p("ordReturnImgs").isEmpty() || req.p("ordReturnWaybill").isEmpty()) return reply("0", "请上传返货凭证和运单照片", null);
                order.put("ordReturnLogisticsname", req.p("returnLogisticsname"));
                order.put("ordReturnLogisticsno", req.p("returnLogisticsno"));
                order.put("returnImgs", join(req.p("ordReturnImgs"), req.p("ordReturnWaybill")));
                order.put("ordVisitClassify", "已返货");
                log(order, "已返货：" + req.p("returnLogisticsname") + " " + req.p("returnLogisticsno"));
                return reply("1", "提交成功", null);
            }
            default:
                return null;
        }
    }

    private JSONObject sendLoginCode(Req req) {
        String phone = req.p("mobile");
        if (phone.isEmpty()) { // a logged-in worker asks for a code to change the password
            JSONObject worker = tokens.get(req.p("token"));
            if (worker == null) return reply("-1", "登录已失效，请重新登录", null);
            phone = worker.getString("wkPhone");
        } else {
            if (captcha == null || !captcha.equalsIgnoreCase(req.p("verifyCode").trim())) return reply("0", "图形验证码错误", null);
            if (workerBy(phone) == null) return reply("0", "该手机号未注册", null);
            captcha = null;
        }
        String code = digits(6);
        smsCodes.put(phone, code);
        send(phone, code, "您的验证码为" + code + "，5分钟内有效，请勿泄露给他人。");
        return reply("1", "验证码已发送", null);
    }

    private JSONObject login(Req req) {
        JSONObject worker = workerBy(req.p("wkPhone").trim());
        if ("account_password".equals(req.p("loginType"))) {
            if (worker == null || !worker.getString("wkPassword").equalsIgnoreCase(req.p("wkPassword"))) {
                return reply("0", "账号或密码错误", null);
            }
        } else {
            if (worker == null) return reply("0", "该手机号未注册", null);
            if (!useSmsCode(worker.getString("wkPhone"), req.p("code").trim())) return reply("0", "验证码错误或已失效", null);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, worker);
        JSONObject user = new JSONObject(true);
        user.put("token", token);
        for (String key : new String[]{"wkId", "wkName", "wkPhone", "wkUsername"}) user.put(key, worker.get(key));
        return reply("1", "登录成功", user);
    }

    private JSONObject resetPassword(Req req) {
        JSONObject worker = workerBy(req.p("mobile"));
        if (worker == null) return reply("0", "该手机号未注册", null);
        if (!useSmsCode(worker.getString("wkPhone"), req.p("code"))) return reply("0", "验证码错误或已失效", null);
        if (req.p("password").isEmpty()) return reply("0", "请输入密码", null);
        worker.put("wkPassword", req.p("password").toLowerCase());
        return reply("1", "密码设置成功", null);
    }

    private JSONObject checkUpdate(Req req) {
        JSONObject version = data.getJSONObject("appVersion");
        int current;
        try {
            current = Integer.parseInt(req.p("versionWorkerCode").trim());
        } catch (NumberFormatException e) {
            current = 0;
        }
        if (!"1".equals(req.p("appType")) || current >= version.getIntValue("versionCode")) {
            return reply("1", "已是最新版本", null);
        }
        JSONObject vo = new JSONObject(true);
        vo.put("url", version.getString("url"));
        vo.put("description", version.getString("description"));
        vo.put("renew", version.getString("renew"));
        JSONObject r = reply("1", "200", null);
        r.put("appUpdateVO", vo);
        return r;
    }

    private JSONObject upload(Req req, boolean batch) {
        List<String> urls = new ArrayList<>();
        for (Object[] f : req.files) {
            if (!"file".equals(f[0])) continue;
            String filename = (String) f[1];
            int dot = filename.lastIndexOf('.');
            String ext = dot >= 0 && dot > filename.length() - 7 ? filename.substring(dot).toLowerCase() : ".jpg";
            String folder = req.p("imgType").replaceAll("[^A-Za-z0-9_-]", "");
            urls.add(store(folder.isEmpty() ? "img" : folder, ext, (byte[]) f[3]));
            if (!batch) break;
        }
        if (urls.isEmpty()) return reply("0", "请选择要上传的文件", null);
        return reply("1", "上传成功", String.join(",", urls));
    }

    private JSONObject orderList(JSONObject worker, Req req) {
        String keyword = req.p("queryCenter").trim();
        boolean search = req.params.containsKey("queryCenter");
        List<String> statuses = switch (req.p("ordStatus")) {
            case "8" -> List.of("8");
            case "9" -> List.of("9", "11", "13");
            case "10" -> List.of("10", "16", "19", "20");
            default -> null;
        };
        List<JSONObject> matches = new ArrayList<>();
        for (Object o : data.getJSONArray("orders")) {
            JSONObject order = (JSONObject) o;
            if (!worker.getString("wkId").equals(order.getString("_wkId"))) continue;
            if (search) {
                boolean hit = false;
                for (String key : new String[]{"ordNo", "ordGuestname", "ordGuestphone", "ordGuestaddress"}) {
                    hit |= order.getString(key) != null && order.getString(key).contains(keyword);
                }
                if (!hit) continue;
            } else if (statuses == null || !statuses.contains(order.getString("ordStatus"))) {
                continue;
            }
            matches.add(order);
        }
        int size = Math.max(1, parseInt(req.p("pageNumber"), 10));
        int page = Math.max(1, parseInt(req.p("currentPage"), 1));
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(matches.size(), page * size); i++) {
            JSONObject order = matches.get(i);
            JSONObject row = new JSONObject(true);
            for (String key : new String[]{"recId", "ordNo", "ordGuestname", "ordGuestphone", "ordGuestaddress", "ordStatus",
                    "ordType", "ordEnddate", "ordArrivaltime", "ordShopendtime", "esHbxendTime", "esAssignTime", "ordLoadno"}) {
                row.put(key, order.get(key));
            }
            row.put("search", search);
            row.put("ordStatusLabel", statusLabel(order.getString("ordStatus")));
            rows.add(row);
        }
        JSONObject model = new JSONObject(true);
        model.put("orderList", rows);
        model.put("currentPage", page);
        model.put("total", matches.size());
        return reply("1", "查询成功", model);
    }

    private static JSONObject detail(JSONObject order) {
        JSONObject out = new JSONObject(true);
        for (Map.Entry<String, Object> e : order.entrySet()) {
            if (!e.getKey().startsWith("_")) out.put(e.getKey(), e.getValue());
        }
        out.put("imgCount", count(order.getString("allGoodsImgUrl")));
        out.put("takeImgCount", count(order.getString("takeImgs")));
        out.put("finishImgCount", count(order.getString("finishImgs")));
        out.put("otherImgCount", count(order.getString("otherImgs")));
        out.put("returnImgCount", count(order.getString("returnImgs")));
        List<String> names = new ArrayList<>();
        JSONArray goods = order.getJSONArray("orderProductList");
        for (int i = 0; goods != null && i < goods.size(); i++) names.add(goods.getJSONObject(i).getString("goodsName"));
        out.put("goodsAllName", String.join(",", names));
        out.put("ordGoodsFirst", names.isEmpty() ? "" : names.get(0));
        return out;
    }

    // ---------------------------------------------------------------- state helpers

    private JSONObject workerBy(String phoneOrUser) {
        if (phoneOrUser.isEmpty()) return null;
        for (Object o : data.getJSONArray("workers")) {
            JSONObject w = (JSONObject) o;
            if (phoneOrUser.equals(w.getString("wkPhone")) || phoneOrUser.equals(w.getString("wkUsername"))) return w;
        }
        return null;
    }

    private JSONObject findOrder(JSONObject worker, String recId) {
        for (Object o : data.getJSONArray("orders")) {
            JSONObject order = (JSONObject) o;
            if (order.getString("recId").equals(recId) && worker.getString("wkId").equals(order.getString("_wkId"))) return order;
        }
        return null;
    }

    private boolean useSmsCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) return false;
        smsCodes.remove(phone);
        return true;
    }

    /** The customer's finish code is asked for unless the order's flag is "7" or the worker's deposit reaches 10000. */
    private static boolean codeRequired(JSONObject order, JSONObject worker) {
        return !"7".equals(order.getString("ordTmallflag")) && worker.getBigDecimal("deposit").doubleValue() < 10000;
    }

    private static boolean checkCode(JSONObject order, String code) {
        return order.getString("_checkCode") != null && order.getString("_checkCode").equals(code.trim());
    }

    /** Finishes the order (10); a return order whose goods were picked up still has to be returned. */
    private static void finish(JSONObject order, String abnormalLabel, String logText) {
        order.put("ordStatus", "10");
        order.put("ordShopendtime", now());
        String type = order.getString("orderType");
        boolean returns = OrderType.RETURN_GOODS.getKey().equals(type) || OrderType.SEND_NEW_BACK_OLD.getKey().equals(type);
        boolean notPicked = Arrays.asList(abnormalLabel.split(",")).contains(AbnormalLabel.NOT_PICK_UP);
        if (returns && !notPicked) order.put("ordVisitClassify", "完工未返货");
        log(order, returns && !notPicked ? logText + "，待返货" : logText);
    }

    private static JSONObject addRecord(JSONObject order, boolean success, String time, String content, Req req) {
        JSONObject record = new JSONObject(true);
        record.put("hasSuccess", success);
        record.put("placeorderTime", time);
        record.put("content", content);
        record.put("isPhone", req.p("isPhone"));
        record.put("callProof", req.p("callProof"));
        record.put("from", req.p("from"));
        order.getJSONArray("_records").add(record);
        return record;
    }

    private static void log(JSONObject order, String text) {
        order.put("orderLogInfo", text);
        order.put("orderLogDate", now());
    }

    private static boolean inStatus(String status, String... allowed) {
        return Arrays.asList(allowed).contains(status);
    }

    private static JSONObject notNow() {
        return reply("0", "订单当前状态不能进行此操作", null);
    }

    private static String statusLabel(String status) {
        return switch (status) {
            case "8" -> "待预约";
            case "9" -> "待服务";
            case "10" -> "已完成";
            case "11" -> "已超期";
            case "13" -> "延期申请中";
            case "16" -> "待结算";
            case "19", "20" -> "已结算";
            default -> status;
        };
    }

    private void send(String phone, String code, String text) {
        OUTBOX.add(new Sms(phone, code, text));
        System.out.println("[stand-in SMS to " + phone + "] " + text);
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    /** Keeps the bytes under /files/<folder>/<id><ext> and returns their full URL. */
    private String store(String folder, String ext, byte[] bytes) {
        String path = "/files/" + folder + "/" + UUID.randomUUID().toString().replace("-", "").substring(0, 16) + ext;
        String type = switch (ext) {
            case ".png" -> "image/png";
            case ".jpg", ".jpeg" -> "image/jpeg";
            case ".mp4" -> "video/mp4";
            case ".html" -> "text/html;charset=UTF-8";
            case ".apk" -> "application/vnd.android.package-archive";
            default -> "application/octet-stream";
        };
        fileTypes.put(path, type);
        fileBytes.put(path, bytes);
        return baseUrl + path;
    }

    private static String join(String a, String b) {
        if (!notEmpty(a)) return b == null ? "" : b;
        return notEmpty(b) ? a + "," + b : a;
    }

    private static int count(String list) {
        return notEmpty(list) ? list.split(",").length : 0;
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    private static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] page(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- pictures (drawn without fonts)

    // segments a..g of a seven-segment digit, per digit
    private static final String[] SEGMENTS = {"abcdef", "bc", "abged", "abgcd", "fgbc", "afgcd", "afgedc", "abc", "abcdefg", "abcdfg"};

    private static void digit(Graphics2D g, int d, int x, int y, int w, int h) {
        String s = SEGMENTS[d];
        int m = y + h / 2;
        if (s.indexOf('a') >= 0) g.drawLine(x, y, x + w, y);
        if (s.indexOf('b') >= 0) g.drawLine(x + w, y, x + w, m);
        if (s.indexOf('c') >= 0) g.drawLine(x + w, m, x + w, y + h);
        if (s.indexOf('d') >= 0) g.drawLine(x, y + h, x + w, y + h);
        if (s.indexOf('e') >= 0) g.drawLine(x, m, x, y + h);
        if (s.indexOf('f') >= 0) g.drawLine(x, y, x, m);
        if (s.indexOf('g') >= 0) g.drawLine(x, m, x + w, m);
    }

    /** Draws a new 4-digit captcha, keeps its code and returns the PNG. */
    private byte[] captchaPng() throws IOException {
        String code = digits(4);
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(235, 240, 245));
        g.fillRect(0, 0, 100, 40);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            g.drawLine(random.nextInt(100), random.nextInt(40), random.nextInt(100), random.nextInt(40));
        }
        g.setStroke(new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
            Graphics2D dg = (Graphics2D) g.create();
            dg.shear((random.nextDouble() - 0.5) * 0.4, 0);
            digit(dg, code.charAt(i) - '0', 12 + i * 22 + random.nextInt(4), 7 + random.nextInt(4), 12, 22);
            dg.dispose();
        }
        g.dispose();
        captcha = code;
        System.out.println("[stand-in captcha] " + code);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A seed picture: a colour taken from its label, a simple framed shape and its number. */
    private static byte[] picture(String label, int number) {
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((label.hashCode() & 0xffff) / 65536f, 0.35f, 0.9f));
        g.fillRect(0, 0, 320, 240);
        g.setColor(Color.DARK_GRAY);
        g.setStroke(new BasicStroke(6));
        g.drawRect(60, 50, 200, 140);
        g.drawOval(120, 80, 80, 80);
        String n = String.valueOf(number);
        for (int i = 0; i < n.length(); i++) digit(g, n.charAt(i) - '0', 20 + i * 24, 20, 14, 24);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
