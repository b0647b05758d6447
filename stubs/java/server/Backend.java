package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the backend's business side: the accounts, sub-numbers and applications that the
 * real backend holds. It starts from {dataDir}/seed.json (users and their numbers, free numbers,
 * products with their agreement PDF, the version record, business halls) and every answer is
 * worked out from the request and this state.
 */
public class Backend {

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private static final Set<String> PLAIN = new HashSet<>(Arrays.asList("/wxh-server/version/getVersionV4",
            "/wxh-server/captcha/getCaptcha", "/wxh-server/login/smsCaptcha", "/wxh-server/login/checkSmsCaptcha",
            "/wxh-server/manager/getMinorsV4", "/crash"));
    private static final Set<String> SIGNED = new HashSet<>(Arrays.asList("/wxh-server/app/getBlackList",
            "/wxh-server/app/setBlackList", "/wxh-server/app/getMinorCyclePowerOnOff",
            "/wxh-server/app/setMinorCyclePowerOnOff", "/wxh-server/cloud/setMinorPowerOnOff",
            "/wxh-server/app/setRefuseCall", "/wxh-server/app/setRefuseSms", "/wxh-server/app/rejectSmsOperation",
            "/wxh-server/app/setAlias", "/wxh-server/app/getCallRecord", "/cancelOrder", "/wxh-server/app/cannelUserV4",
            "/checkValidMsg", "/qryNumsV4", "/custCheckV4", "/createMinorV42", "/ocrInfoV4", "/identityCompareV4",
            "/wxh-server/certCard/checkOneCertMultiCards", "/wxh-server/nopaper/canNoPage",
            "/wxh-server/nopaper/getNoPagePaper", "/wxh-server/nopaper/subNoPagePaper",
            "/wxh-server/certCard/busiHallSearch", "/repairCard", "/upgradeAI", "/sendValidMsg", "/selectNumV4"));
    /** A chosen number is held for an application this long (the client counts 25 minutes). */
    private static final long HOLD_MS = 25 * 60 * 1000L;

    static class User {
        String mdn;
        int limitNum;
        int limitMonth;
        int informedCard;
        int supportAI;
        boolean paperless;
        JSONObject identity;
        int seq;
        String qryDay;
        int qryCount;
        final List<Sub> subs = new ArrayList<>();
    }

    static class Sub {
        String seqNo;
        String minor;
        String curStatus = "1";
        String alias = "";
        String tagAI = "0";
        String validStatus = "1";
        String aiEffectTime;
        String refuseCall = "1";
        String refuseSms = "1";
        String created = "";
        String certNum = "";
        int heldSms;
        int repairs;
        final Set<String> black = new LinkedHashSet<>();
        final Map<String, String> cycle = new LinkedHashMap<>();
        final List<JSONObject> calls = new ArrayList<>();
    }

    static class Apply {
        String requestCode;
        String mdn;
        String subMdn;
        String productCode;
        long selectedAt;
        String certNum = "";
        String certName = "";
        String validMsg;
        boolean faceOk;
        boolean cardImg;
    }

    private final File dataDir;
    private final Properties settings;
    private final JSONObject seed;
    private final Random random = new Random();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String[]> smsCodes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Apply> applies = new LinkedHashMap<>();
    private final List<String> freeNumbers = new ArrayList<>();
    private final List<JSONObject> crashes = new ArrayList<>();
    private final List<JSONObject> cancellations = new ArrayList<>();
    private int callIds;

    Backend(File dataDir, Properties settings) throws IOException, JSONException {
        this.dataDir = dataDir;
        this.settings = settings;
        seed = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "seed.json").toPath()),
                StandardCharsets.UTF_8));
        JSONArray list = seed.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            JSONObject u = list.getJSONObject(i);
            User user = newUser(u.getString("mdn"), u);
            JSONArray subs = u.optJSONArray("subs");
            for (int j = 0; subs != null && j < subs.length(); j++) {
                JSONObject s = subs.getJSONObject(j);
                Sub sub = addSub(user, s.getString("minor"), s.optString("certNum", ""));
                sub.alias = s.optString("alias", "");
                sub.curStatus = s.optString("curStatus", "1");
                sub.refuseCall = s.optString("refuseCallState", "1");
                sub.refuseSms = s.optString("refuseSmsState", "1");
                sub.heldSms = s.optInt("heldSms", 0);
                sub.validStatus = s.optString("validStatus", "1");
                JSONArray black = s.optJSONArray("black");
                for (int k = 0; black != null && k < black.length(); k++) {
                    sub.black.add(black.getString(k));
                }
                JSONObject cycle = s.optJSONObject("cycle");
                for (Iterator<String> it = cycle == null ? null : cycle.keys(); it != null && it.hasNext(); ) {
                    String timeId = it.next();
                    sub.cycle.put(timeId, cycle.getString(timeId));
                }
                JSONArray calls = s.optJSONArray("calls");
                for (int k = 0; calls != null && k < calls.length(); k++) {
                    addCall(sub, calls.getJSONObject(k));
                }
            }
        }
        for (int i = 0; i < list.length(); i++) {
            // An application whose number is chosen and not yet confirmed: held from the start.
            JSONObject pending = list.getJSONObject(i).optJSONObject("pending");
            if (pending != null) {
                Apply a = new Apply();
                a.requestCode = pending.getString("requestCode");
                a.mdn = list.getJSONObject(i).getString("mdn");
                a.subMdn = pending.getString("subMdn");
                a.productCode = pending.getString("productCode");
                a.selectedAt = System.currentTimeMillis();
                a.certName = pending.optString("certName", "");
                a.certNum = pending.optString("certNum", "");
                a.faceOk = pending.optBoolean("faceOk");
                applies.put(a.requestCode, a);
            }
        }
        JSONArray free = seed.getJSONArray("freeNumbers");
        for (int i = 0; i < free.length(); i++) {
            freeNumbers.add(free.getString(i));
        }
    }

    boolean knows(String path) {
        return PLAIN.contains(path) || SIGNED.contains(path);
    }

    /** The SMS login code last issued for mdn (also printed), for tests that play the phone. */
    public synchronized String smsCode(String mdn) {
        String[] issued = smsCodes.get(mdn);
        return issued == null ? null : issued[0];
    }

    /** The text of an issued, not yet checked captcha. */
    public synchronized String captchaText(String captchaId) {
        return captchas.get(captchaId);
    }

    /** The validation code issued by /sendValidMsg for an application. */
    public synchronized String validMsg(String requestCode) {
        Apply a = applies.get(requestCode);
        return a == null ? null : a.validMsg;
    }

    /** Crash reports received so far. */
    public synchronized List<JSONObject> crashes() {
        return new ArrayList<>(crashes);
    }

    /** The numbers removed so far, each with the reason index and remark it was removed with. */
    public synchronized List<JSONObject> cancellations() {
        return new ArrayList<>(cancellations);
    }

    /** One sub-number as held here (alias, power, switches, blacklist, schedule, held SMS, photo uploads), or null. */
    public synchronized JSONObject sub(String mdn, String minor) throws JSONException {
        Sub s = users.containsKey(mdn) ? find(users.get(mdn), minor) : null;
        return s == null ? null : subJson(users.get(mdn), s).put("curStatus", s.curStatus).put("black", new JSONArray(s.black))
                .put("cycle", new JSONObject(s.cycle)).put("heldSms", s.heldSms).put("repairs", s.repairs);
    }

    /** Logs a call on mdn's sub-number minor, as the network does (callType "1" incoming). */
    public synchronized void addCall(String mdn, String minor, String callType, String otherMdn, String startTime)
            throws JSONException {
        addCall(find(users.get(mdn), minor), new JSONObject().put("callType", callType)
                .put("otherMdn", otherMdn).put("startTime", startTime));
    }

    /** The number held for mdn's open application, or null when none is open. */
    public synchronized String heldNumber(String mdn) {
        for (Apply a : applies.values()) {
            if (a.mdn.equals(mdn) && a.subMdn != null) {
                return a.subMdn;
            }
        }
        return null;
    }

    /** Changes a setting (e.g. "update" to none/optional/forced) while running. */
    public void set(String name, String value) {
        settings.setProperty(name, value);
    }

    synchronized JSONObject handle(String path, JSONObject body, Server.Sig sig, String version)
            throws JSONException, IOException {
        switch (path) {
            case "/crash":
                crashes.add(body);
                System.out.println("[stub] crash report: " + body);
                return reply(0, "");
            case "/wxh-server/version/getVersionV4":
                return version(version);
            case "/wxh-server/captcha/getCaptcha":
                return captcha();
            case "/wxh-server/login/smsCaptcha":
                return sendSmsCode(body);
            case "/wxh-server/login/checkSmsCaptcha":
                return login(body);
            case "/wxh-server/manager/getMinorsV4":
                return minors(tokens.get(body.optString("accessToken", null)));
            default:
        }
        String mdn = body.has("userMdn") ? body.getString("userMdn") : body.optString("phoneNo", "");
        User u = users.get(mdn);
        List<String> own = new ArrayList<>();
        tokens.forEach((token, owner) -> {
            if (owner.equals(mdn)) {
                own.add(token);
            }
        });
        if (u == null || own.isEmpty() || sig == null || !sig.matches(mdn, own)) {
            JSONObject r = reply(-1, "登录信息已失效，请重新登录");
            return r.put("rtn", -1);
        }
        expire();
        Sub sub = find(u, body.optString("subMdn"));
        Apply a = applies.get(body.optString("requestCode"));
        if (a != null && !a.mdn.equals(mdn)) {
            a = null;
        }
        boolean needSub = path.startsWith("/wxh-server/app/") || path.startsWith("/wxh-server/cloud/")
                || path.equals("/repairCard") || path.equals("/upgradeAI");
        if (needSub && !path.equals("/wxh-server/app/getCallRecord") && sub == null) {
            return reply(2, "号码不存在");
        }
        switch (path) {
            case "/wxh-server/app/getBlackList":
                return reply(0, "").put("list", String.join(",", sub.black));
            case "/wxh-server/app/setBlackList":
                if (body.optString("list").isEmpty()) {
                    return reply(3, "号码不能为空");
                }
                if ("0".equals(body.optString("setType"))) {
                    sub.black.add(body.getString("list"));
                } else {
                    sub.black.remove(body.getString("list"));
                }
                return reply(0, "");
            case "/wxh-server/app/getMinorCyclePowerOnOff": {
                JSONArray data = new JSONArray();
                for (Map.Entry<String, String> e : sub.cycle.entrySet()) {
                    data.put(new JSONObject().put("timeID", e.getKey()).put("timeIDStatus", e.getValue()));
                }
                return reply(0, "").put("data", data);
            }
            case "/wxh-server/app/setMinorCyclePowerOnOff": {
                String timeId = body.optString("timeID");
                if (!timeId.matches("[1-7](:[1-7])*,\\d{8}") || !isSwitch(body.optString("setType"))) {
                    return reply(3, "时间设置有误");
                }
                // One slot per week type: days 1-5 are the workday slot, 6-7 the weekend slot.
                boolean weekend = timeId.charAt(0) >= '6';
                sub.cycle.keySet().removeIf(k -> (k.charAt(0) >= '6') == weekend);
                sub.cycle.put(timeId, body.getString("setType"));
                return reply(0, "");
            }
            case "/wxh-server/cloud/setMinorPowerOnOff":
                if (!isSwitch(body.optString("setType"))) {
                    return reply(3, "参数有误");
                }
                sub.curStatus = body.getString("setType");
                return reply(0, "");
            case "/wxh-server/app/setRefuseCall":
                if (!isSwitch(body.optString("refuseCallState"))) {
                    return reply(3, "参数有误");
                }
                sub.refuseCall = body.getString("refuseCallState");
                return reply(0, "").put("refuseCallState", sub.refuseCall);
            case "/wxh-server/app/setRefuseSms":
                if (!isSwitch(body.optString("refuseSmsState"))) {
                    return reply(3, "参数有误");
                }
                sub.refuseSms = body.getString("refuseSmsState");
                return reply(0, "").put("refuseSmsState", sub.refuseSms);
            case "/wxh-server/app/rejectSmsOperation": {
                int count = sub.heldSms;
                if ("1".equals(body.optString("operationType"))) {
                    sub.heldSms = 0;
                }
                return reply(0, "").put("smsCount", String.valueOf(count));
            }
            case "/wxh-server/app/setAlias":
                sub.alias = body.optString("alias", "");
                return reply(0, "");
            case "/wxh-server/app/getCallRecord": {
                String since = body.optString("lastRequestTs", "1970-01-01 00:00:00");
                JSONArray data = new JSONArray();
                for (Sub s : u.subs) {
                    for (JSONObject call : s.calls) {
                        if (call.getString("startTime").compareTo(since) > 0) {
                            data.put(new JSONObject(call.toString()).put("subMdn", s.minor));
                        }
                    }
                }
                return reply(0, "").put("data", data);
            }
            case "/wxh-server/app/cannelUserV4":
                cancellations.add(new JSONObject().put("subMdn", sub.minor).put("cancelCause", body.opt("cancelCause"))
                        .put("cancelMemo", body.opt("cancelMemo")));
                u.subs.remove(sub);
                freeNumbers.add(sub.minor);
                return reply(0, "").put("delaytime", Integer.parseInt(settings.getProperty("delaytime", "1")));
            case "/repairCard":
                if (body.optString("cardImg").isEmpty()) {
                    return reply(9, "请上传照片");
                }
                sub.repairs++;
                sub.validStatus = "1";
                return reply(0, "");
            case "/upgradeAI":
                sub.tagAI = "1";
                sub.aiEffectTime = now("yyyyMMdd");
                return reply(0, "");
            case "/wxh-server/nopaper/canNoPage":
                return reply(0, "").put("data", u.paperless);
            case "/wxh-server/certCard/checkOneCertMultiCards": {
                int held = 0;
                for (User other : users.values()) {
                    for (Sub s : other.subs) {
                        held += s.certNum.equals(body.optString("cardNo")) ? 1 : 0;
                    }
                }
                int limit = Integer.parseInt(settings.getProperty("certLimit", String.valueOf(seed.optInt("certLimit", 5))));
                return held >= limit ? reply(1, "该证件名下号码已达上限") : reply(0, "");
            }
            case "/wxh-server/certCard/busiHallSearch": {
                // The halls of the applicant's province, told by the first two digits of the ID number.
                String certNum = a != null && !a.certNum.isEmpty() ? a.certNum : u.identity.getString("citizen_id");
                String area = certNum.substring(0, 2) + "0000";
                JSONArray list = new JSONArray();
                JSONArray halls = seed.getJSONArray("halls");
                for (int i = 0; i < halls.length(); i++) {
                    JSONObject h = halls.getJSONObject(i);
                    if (h.getString("areaCode").equals(area)
                            && h.getString("name").contains(body.optString("hallName"))) {
                        list.put(new JSONObject().put("name", h.getString("name"))
                                .put("description", h.getString("address")));
                    }
                }
                return reply(0, "").put("item", new JSONObject().put("list", list));
            }
            case "/custCheckV4":
                return custCheck(u, body.optString("requestCode"));
            default:
        }
        if (a == null) {
            return reply(5, "申请已失效，请重新申请").put("rtn", 5).put("data", new JSONObject().put("pdfInfo", ""));
        }
        switch (path) {
            case "/cancelOrder":
                release(a);
                return reply(0, "");
            case "/qryNumsV4":
                return queryNumbers(u, body.optString("number"));
            case "/selectNumV4": {
                String number = body.optString("subMdn");
                if (!seed.getJSONObject("products").has(body.optString("productCode"))) {
                    return reply(8, "套餐不存在");
                }
                if (!number.equals(a.subMdn) && !freeNumbers.remove(number)) {
                    return reply(7, "该号码已被选走，请重新选择");
                }
                if (a.subMdn != null && !a.subMdn.equals(number)) {
                    freeNumbers.add(a.subMdn);
                }
                a.subMdn = number;
                a.productCode = body.getString("productCode");
                a.selectedAt = System.currentTimeMillis();
                return reply(0, "").put("selectTime", format(a.selectedAt, "yyyyMMddHHmmss"));
            }
            case "/sendValidMsg":
                a.validMsg = digits(6);
                System.out.println("[stub] validation code for " + a.requestCode + ": " + a.validMsg);
                return reply(0, "");
            case "/checkValidMsg":
                if (a.validMsg == null || !a.validMsg.equals(body.optString("validMsg"))) {
                    return reply(1000, "验证码错误");
                }
                a.validMsg = null;
                return reply(0, "");
            case "/ocrInfoV4":
                return ocr(u, a, body);
            case "/identityCompareV4":
                if (a.certNum.isEmpty()) {
                    return rtn(2, "请先识别身份证");
                }
                a.faceOk = a.certName.equals(body.optString("name")) && a.certNum.equals(body.optString("citizen_id"))
                        && image(body.optString("querypackage"));
                return a.faceOk ? rtn(0, "") : rtn(1, "身份信息比对不一致");
            case "/wxh-server/nopaper/getNoPagePaper": {
                JSONObject product = seed.getJSONObject("products").optJSONObject(body.optString("productCode"));
                if (product == null) {
                    return reply(4, "套餐不存在").put("data", new JSONObject().put("pdfInfo", ""));
                }
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                    gz.write(Files.readAllBytes(new File(dataDir, product.getString("agreement")).toPath()));
                }
                return reply(0, "").put("data", new JSONObject().put("pdfInfo",
                        Base64.getEncoder().encodeToString(zipped.toByteArray())));
            }
            case "/wxh-server/nopaper/subNoPagePaper":
                if (body.optString("signImg").isEmpty()) {
                    return reply(9, "请先签名");
                }
                return complete(u, a, body.optString("productCode"));
            case "/createMinorV42":
                a.cardImg = body.has("cardImg");
                return complete(u, a, a.productCode);
            default:
                return reply(404, "unknown");
        }
    }

    private JSONObject version(String clientVersion) throws JSONException {
        JSONObject out = new JSONObject(seed.getJSONObject("version").toString());
        JSONObject data = out.getJSONObject("data");
        String update = settings.getProperty("update", "none");
        int[] v = new int[3];
        String[] parts = (clientVersion == null ? "" : clientVersion).split("\\.");
        for (int i = 0; i < 3 && i < parts.length; i++) {
            v[i] = parts[i].matches("\\d+") ? Integer.parseInt(parts[i]) : 0;
        }
        String current = v[0] + "." + v[1] + "." + v[2];
        String latest = update.equals("none") ? current : v[0] + "." + v[1] + "." + (v[2] + 1);
        data.put("versionname", latest);
        data.put("versioncode", String.valueOf(v[0] * 10000 + v[1] * 100 + v[2] + (latest.equals(current) ? 0 : 1)));
        data.put("force", update.equals("forced") ? "1" : "0");
        data.put("forceversionname", settings.getProperty("forceversionname", update.equals("forced") ? latest : current));
        data.put("enablegray", settings.getProperty("gray", "0"));
        out.getJSONObject("actionInfo").put("actionTag", settings.getProperty("action", "0"));
        return out.put("code", 0);
    }

    /** The promoted splash image the version record's actionInfo names: two bands of colour. */
    byte[] actionImage() throws IOException {
        BufferedImage img = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(220, 40, 40));
        g.fillRect(0, 0, 360, 640);
        g.setColor(new Color(250, 250, 250));
        g.fillRect(0, 440, 360, 200);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return png.toByteArray();
    }

    private JSONObject captcha() throws JSONException, IOException {
        String id = Long.toHexString(random.nextLong());
        String text = digits(4);
        captchas.put(id, text);
        // Seven-segment digits on a noisy background, so no font is needed.
        int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(235, 240, 245));
        g.fillRect(0, 0, 100, 40);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            g.drawLine(random.nextInt(100), random.nextInt(40), random.nextInt(100), random.nextInt(40));
        }
        g.setColor(new Color(30, 60, 120));
        for (int i = 0; i < 4; i++) {
            int m = segments[text.charAt(i) - '0'];
            int x = 10 + i * 22;
            int y = 6;
            int[][] rects = {{x, y, 14, 3}, {x + 11, y, 3, 14}, {x + 11, y + 14, 3, 14}, {x, y + 25, 14, 3},
                    {x, y + 14, 3, 14}, {x, y, 3, 14}, {x, y + 13, 14, 3}};
            for (int s = 0; s < 7; s++) {
                if ((m & (1 << s)) != 0) {
                    g.fillRect(rects[s][0], rects[s][1], rects[s][2], rects[s][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        JSONObject data = new JSONObject().put("captchaId", id)
                .put("captchaStr", Base64.getEncoder().encodeToString(png.toByteArray()));
        return reply(200, "").put("data", data);
    }

    private JSONObject sendSmsCode(JSONObject body) throws JSONException {
        String expected = captchas.remove(body.optString("captchaId"));
        String mdn = body.optString("userMdn");
        if (expected == null || !expected.equals(body.optString("captchaCode"))) {
            return reply(1, "图形验证码错误");
        }
        if (!mdn.matches("1\\d{10}")) {
            return reply(2, "手机号码有误");
        }
        String code = digits(6);
        long ttl = Long.parseLong(settings.getProperty("smsTtl", "300")) * 1000;
        smsCodes.put(mdn, new String[] {code, String.valueOf(System.currentTimeMillis() + ttl)});
        System.out.println("[stub] SMS code for " + mdn + ": " + code);
        return reply(0, "");
    }

    private JSONObject login(JSONObject body) throws JSONException {
        String mdn = body.optString("userMdn");
        String[] issued = smsCodes.get(mdn);
        if (issued == null || !issued[0].equals(body.optString("code"))) {
            return reply(1000, "短信验证码错误");
        }
        smsCodes.remove(mdn);
        if (System.currentTimeMillis() > Long.parseLong(issued[1])) {
            return reply(1001, "短信验证码已过期");
        }
        if (!users.containsKey(mdn)) {
            newUser(mdn, seed.getJSONObject("newUser"));
        }
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, mdn);
        return reply(0, "").put("data", new JSONObject().put("token", token).toString());
    }

    private JSONObject minors(String mdn) throws JSONException {
        User u = mdn == null ? null : users.get(mdn);
        if (u == null) {
            return reply(-1, "登录信息已失效，请重新登录");
        }
        expire();
        JSONObject r = reply(0, "").put("userMdn", u.mdn).put("limitMonth", String.valueOf(u.limitMonth))
                .put("limitNum", String.valueOf(u.limitNum)).put("supportInformedCard", u.informedCard)
                .put("supportAI", u.supportAI);
        JSONArray data = new JSONArray();
        for (Sub s : u.subs) {
            data.put(subJson(u, s).put("curStatus", s.curStatus).put("aiEffectTime", s.aiEffectTime));
        }
        // An order waits for its confirmation once its number is held and its face check passed.
        for (Apply a : applies.values()) {
            if (a.mdn.equals(u.mdn) && a.subMdn != null && a.faceOk) {
                r.put("noActive", new JSONObject().put("requestCode", a.requestCode).put("productCode", a.productCode)
                        .put("subMdn", a.subMdn).put("selectTime", format(a.selectedAt, "yyyyMMddHHmmss"))
                        .put("countdownTime", a.selectedAt + HOLD_MS - System.currentTimeMillis())
                        .put("certNum", a.certNum).put("certName", a.certName));
            }
        }
        return r.put("data", data);
    }

    private JSONObject custCheck(User u, String requestCode) throws JSONException {
        if (requestCode.isEmpty()) {
            return reply(3, "参数有误");
        }
        // A new application replaces any earlier one of this user, giving its number back.
        for (Apply old : new ArrayList<>(applies.values())) {
            if (old.mdn.equals(u.mdn)) {
                release(old);
            }
        }
        int thisMonth = 0;
        for (Sub s : u.subs) {
            thisMonth += s.created.equals(now("yyyyMM")) ? 1 : 0;
        }
        if (u.subs.size() >= u.limitNum) {
            return reply(2, "您的小号数量已达上限");
        }
        if (thisMonth >= u.limitMonth) {
            return reply(2, "本月申请次数已达上限");
        }
        Apply a = new Apply();
        a.requestCode = requestCode;
        a.mdn = u.mdn;
        applies.put(requestCode, a);
        return reply(0, "");
    }

    private JSONObject queryNumbers(User u, String pattern) throws JSONException {
        int perDay = seed.getJSONObject("version").getJSONObject("data").optInt("qryNumInDay", 10);
        if (!now("yyyyMMdd").equals(u.qryDay)) {
            u.qryDay = now("yyyyMMdd");
            u.qryCount = 0;
        }
        if (u.qryCount >= perDay) {
            return reply(6, "今日查询次数已用完");
        }
        List<String> match = new ArrayList<>();
        for (String n : freeNumbers) {
            if (n.contains(pattern)) {
                match.add(n);
            }
        }
        // Each query shows the next page of matches.
        List<String> page = new ArrayList<>();
        for (int i = 0; i < Math.min(10, match.size()); i++) {
            page.add(match.get((u.qryCount * 10 + i) % match.size()));
        }
        u.qryCount++;
        return reply(0, "").put("serialNumbers", String.join(",", page)).put("numOfQry", perDay - u.qryCount);
    }

    private JSONObject ocr(User u, Apply a, JSONObject body) throws JSONException {
        if (!image(body.optString("photoInfo"))) {
            return rtn(1, "身份证照片无法识别");
        }
        JSONObject id = u.identity;
        JSONObject result = new JSONObject();
        String[] keys = body.optInt("cardType") == 2 ? new String[] {"valid_date_begin", "valid_date_end", "agency"}
                : new String[] {"name", "gender", "nation", "birthday", "address", "citizen_id"};
        for (String key : keys) {
            result.put(key, id.getString(key));
        }
        if (body.optInt("cardType") != 2) {
            a.certName = id.getString("name");
            a.certNum = id.getString("citizen_id");
        }
        return rtn(0, "").put("idcard_ocr_result", result);
    }

    private JSONObject complete(User u, Apply a, String productCode) throws JSONException {
        if (a.subMdn == null || !a.faceOk) {
            return reply(8, "申请信息不完整，请重新申请");
        }
        if (!a.productCode.equals(productCode)) {
            return reply(8, "套餐与所选不符");
        }
        Sub s = addSub(u, a.subMdn, a.certNum);
        s.created = now("yyyyMM");
        if (seed.getJSONObject("products").getJSONObject(productCode).optBoolean("ai")) {
            s.tagAI = "1";
            s.aiEffectTime = now("yyyyMMdd");
        }
        applies.remove(a.requestCode);
        return reply(0, "").put("data", new JSONArray().put(subJson(u, s).put("effectTime", now("yyyyMMdd"))));
    }

    /** A number as the client reads it; tag11645 (AI offered) follows the account's supportAI. */
    private JSONObject subJson(User u, Sub s) throws JSONException {
        return new JSONObject().put("seqNo", s.seqNo).put("minor", s.minor).put("alias", s.alias)
                .put("tag11645", String.valueOf(u.supportAI)).put("tagAI", s.tagAI).put("validStatus", s.validStatus)
                .put("refuseCallState", s.refuseCall).put("refuseSmsState", s.refuseSms);
    }

    private User newUser(String mdn, JSONObject u) throws JSONException {
        User user = new User();
        user.mdn = mdn;
        user.limitNum = u.optInt("limitNum", 3);
        user.limitMonth = u.optInt("limitMonth", 2);
        user.informedCard = u.optInt("supportInformedCard", 1);
        user.supportAI = u.optInt("supportAI", 0);
        user.paperless = u.optBoolean("paperless", true);
        user.identity = u.has("identity") ? u.getJSONObject("identity")
                : seed.getJSONObject("newUser").getJSONObject("identity");
        users.put(mdn, user);
        return user;
    }

    private Sub addSub(User u, String minor, String certNum) {
        Sub s = new Sub();
        s.seqNo = String.valueOf(++u.seq);
        s.minor = minor;
        s.certNum = certNum;
        u.subs.add(s);
        return s;
    }

    private void addCall(Sub s, JSONObject call) throws JSONException {
        s.calls.add(new JSONObject().put("callType", call.getString("callType"))
                .put("otherMdn", call.getString("otherMdn")).put("startTime", call.getString("startTime"))
                .put("callID", "C" + (++callIds)));
    }

    private Sub find(User u, String minor) {
        for (Sub s : u.subs) {
            if (s.minor.equals(minor)) {
                return s;
            }
        }
        return null;
    }

    /** Drops applications whose held number has run out of time. */
    private void expire() {
        for (Apply a : new ArrayList<>(applies.values())) {
            if (a.subMdn != null && System.currentTimeMillis() > a.selectedAt + HOLD_MS) {
                release(a);
            }
        }
    }

    private void release(Apply a) {
        applies.remove(a.requestCode);
        if (a.subMdn != null) {
            freeNumbers.add(a.subMdn);
        }
    }

    private static boolean isSwitch(String value) {
        return value.equals("0") || value.equals("1");
    }

    private static boolean image(String base64) {
        try {
            return base64.length() > 0 && Base64.getMimeDecoder().decode(base64).length > 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private static String now(String pattern) {
        return format(System.currentTimeMillis(), pattern);
    }

    private static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    private static JSONObject reply(int code, String err) throws JSONException {
        JSONObject r = new JSONObject().put("code", code).put("err", err);
        return code == 0 || code == 200 ? r : r.put("msg", err);
    }

    private static JSONObject rtn(int rtn, String err) throws JSONException {
        return new JSONObject().put("rtn", rtn).put("err", err);
    }
}
