/*
 * Binds account script names on a ShopServer to handlers that look users up in the shared data's
 * "users" array by a field's string value (first match wins) and edit those JSON objects in place,
 * so later requests see the change. Replies are plain strings: a message after "@@", short tokens
 * such as "ok", "errordade", "notFound" or "notEnough", or JSON or HTML text. Guarded requests
 * pass through member, which needs the uid's stored password in a parameter whose name differs per
 * request. Balance changes go through move, which adds a signed amount to "kifpul" and appends a
 * dated entry to a "history" array made on first use; a transfer debits the sender before
 * crediting the target. When "sms" is "true", sign-in and sign-up first get "code" back with a
 * random code from 10000 to 99999 stored per mobile, and go on once a matching code is sent.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * The stand-in's account requests: sign-in and sign-up (with an SMS code when the app asks for
 * one), profile and password, card number, wallet (history page, charge page, transfer, withdraw
 * requests), referrals and the support link. Accounts are the data file's "users" list.
 */
class AccountApi {
    static void register(ShopServer shop) {
        shop.on("login.php", request -> {
            JSONObject user = find(shop, "mobile", request.get("mobile"));
            if (user == null)
                return "@@کاربری با این شماره یافت نشد";
            if (!user.optString("pass").equals(request.get("pass")))
                return "@@رمز عبور اشتباه است";
            String check = checkCode(shop, request);
            return check != null ? check : account(user);
        });
        shop.on("register.php", request -> {
            String mobile = request.get("mobile");
            JSONObject user = find(shop, "mobile", mobile);
            if (user != null && !request.get("nopass").equals("true"))
                return "@@این شماره موبایل قبلا ثبت شده است";
            if (!mobile.matches("09\\d{9}"))
                return "@@شماره موبایل نادرست است";
            String check = checkCode(shop, request);
            if (check != null)
                return check;
            if (user == null) {
                JSONArray users = shop.data.getJSONArray("users");
                user = new JSONObject().put("id", String.valueOf(users.length() + 1)).put("mobile", mobile)
                        .put("pass", request.get("pass")).put("name", request.get("name"))
                        .put("famil", request.get("famil")).put("dates", today()).put("avatar", "")
                        .put("kifpul", 0).put("moaref", request.get("moaref"));
                users.put(user);
            }
            return account(user);
        });
        shop.on("editProfile.php", request -> {
            JSONObject user = member(shop, request, "p");
            if (user == null)
                return request.get("for").equals("pass") ? "@@رمز عبور فعلی اشتباه است" : "errordade";
            if (request.get("for").equals("pass"))
                user.put("pass", request.get("newpass"));
            else
                user.put("name", request.get("name")).put("famil", request.get("famil"));
            return "ok";
        });
        shop.on("getShomareCart.php", request -> {
            if (request.get("for").equals("saving")) {
                JSONObject user = member(shop, request, "p");
                if (user == null)
                    return "err";
                user.put("card", new JSONObject().put("et1", request.get("et1")).put("et2", request.get("et2"))
                        .put("et3", request.get("et3")).put("et4", request.get("et4")));
                return "ok";
            }
            JSONObject user = find(shop, "id", request.get("uid"));
            return user == null || !user.has("card") ? "{}" : user.getJSONObject("card").toString();
        });
        shop.on("getKifPulHistory.php", request -> {
            JSONObject user = find(shop, "id", request.get("uid"));
            if (user == null)
                return "errordade";
            StringBuilder html = new StringBuilder("<b>موجودی: " + user.optLong("kifpul") + " تومان</b><br>");
            JSONArray history = history(user);
            for (int i = history.length() - 1; i >= 0; i--) {
                JSONObject entry = history.getJSONObject(i);
                html.append("<br>").append(entry.getString("date")).append(" — ").append(entry.getString("desc"))
                        .append(": ").append(entry.getLong("mablagh")).append(" تومان");
            }
            return html.toString();
        });
        shop.on("addFund.php", request -> {
            JSONObject user = member(shop, request, "p");
            if (user == null)
                return "<html><body>کاربر یافت نشد</body></html>";
            long amount = request.getInt("mablagh");
            if (amount > 0) {
                move(user, amount, "شارژ کیف پول");
                return "<html><body>کیف پول شما " + amount + " تومان شارژ شد</body></html>";
            }
            return "<html><body><form method=\"post\">مبلغ (تومان): <input name=\"mablagh\">"
                    + "<input type=\"submit\" value=\"پرداخت\"></form></body></html>";
        });
        shop.on("enteghaleMojudi.php", request -> {
            JSONObject user = member(shop, request, "pass");
            if (user == null)
                return "@@اطلاعات حساب شما نادرست است";
            JSONObject target = find(shop, "mobile", request.get("mobileTarget"));
            long amount = request.getInt("mablagh");
            if (target == null || target == user)
                return "notFound";
            if (amount <= 0 || amount > user.optLong("kifpul"))
                return "notEnough";
            move(user, -amount, "انتقال به " + target.getString("mobile"));
            move(target, amount, "دریافت از " + user.getString("mobile"));
            return "ok";
        });
        shop.on("getKifWithdraw.php", request -> {
            JSONObject user = find(shop, "id", request.get("uid"));
            return user == null ? "errordade" : withdraws(user).toString();
        });
        shop.on("kifpul_req.php", request -> {
            JSONObject user = find(shop, "id", request.get("uid"));
            long amount = request.getInt("mablagh");
            if (user == null)
                return "errordade";
            if (amount <= 0 || amount > user.optLong("kifpul"))
                return "موجودی کیف پول کافی نیست";
            move(user, -amount, "برداشت از کیف پول");
            withdraws(user).put(new JSONObject().put("id", withdraws(user).length() + 1).put("mablagh", amount)
                    .put("date", today()).put("status", "در انتظار بررسی"));
            return "ok";
        });
        shop.on("getMoarefha.php", request -> {
            JSONObject user = find(shop, "id", request.get("uid"));
            if (user == null)
                return "errordade";
            JSONArray referred = new JSONArray();
            JSONArray users = shop.data.getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                JSONObject other = users.getJSONObject(i);
                if (other.optString("moaref").equals(user.getString("mobile")))
                    referred.put(new JSONObject().put("name", other.optString("name") + " " + other.optString("famil"))
                            .put("mobile", other.getString("mobile")).put("date", other.optString("dates")));
            }
            JSONArray porsants = user.optJSONArray("porsant");
            return new JSONObject().put("porsant", porsants == null ? new JSONArray() : porsants)
                    .put("moarefha", referred).toString();
        });
        shop.on("getTelegramSupport.php", request -> shop.data.optString("supportLink"));
    }

    /**
     * With "sms" asked for, the first call sends a code to the mobile (with the app's hash, kept
     * under "smsCodes") and answers "code"; the second must bring it. Null when all is well.
     */
    private static String checkCode(ShopServer shop, ShopServer.Request request) throws Exception {
        if (!request.get("sms").equals("true"))
            return null;
        if (!shop.data.has("smsCodes"))
            shop.data.put("smsCodes", new JSONObject());
        JSONObject codes = shop.data.getJSONObject("smsCodes");
        if (request.get("code").isEmpty()) {
            codes.put(request.get("mobile"), String.valueOf(10000 + (int) (Math.random() * 90000)));
            codes.put(request.get("mobile") + "_hash", request.get("hash"));
            return "code";
        }
        return request.get("code").equals(codes.optString(request.get("mobile"))) ? null : "@@کد تایید نادرست است";
    }

    private static String account(JSONObject user) throws Exception {
        return new JSONObject().put("id", user.getString("id")).put("mobile", user.getString("mobile"))
                .put("name", user.optString("name")).put("famil", user.optString("famil"))
                .put("dates", user.optString("dates")).put("avatar", user.optString("avatar")).toString();
    }

    static JSONObject find(ShopServer shop, String field, String value) throws Exception {
        JSONArray users = shop.data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++)
            if (users.getJSONObject(i).optString(field).equals(value))
                return users.getJSONObject(i);
        return null;
    }

    /** The user of uid whose password is the parameter passName, or null. */
    private static JSONObject member(ShopServer shop, ShopServer.Request request, String passName) throws Exception {
        JSONObject user = find(shop, "id", request.get("uid"));
        return user != null && user.optString("pass").equals(request.get(passName)) ? user : null;
    }

    private static void move(JSONObject user, long amount, String desc) throws Exception {
        user.put("kifpul", user.optLong("kifpul") + amount);
        history(user).put(new JSONObject().put("date", today()).put("mablagh", amount).put("desc", desc));
    }

    private static JSONArray history(JSONObject user) throws Exception {
        if (!user.has("history"))
            user.put("history", new JSONArray());
        return user.getJSONArray("history");
    }

    private static JSONArray withdraws(JSONObject user) throws Exception {
        if (!user.has("withdraws"))
            user.put("withdraws", new JSONArray());
        return user.getJSONArray("withdraws");
    }

    private static String today() {
        return LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
    }
}
