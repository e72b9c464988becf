package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;

/**
 * The stand-in's cart and order requests: the cart's shop names, the user's delivery addresses,
 * orders made from the cart lines sent (answering the tracking code), order counts, lists, details
 * and tracking, the courier's position, the purchases list and the after-delivery survey. Orders,
 * addresses and survey answers live in the data's "orders", "addresses" and "feedback" keys.
 */
class CartApi {
    /** Order states by code, in the order an order goes through them. */
    static final int[] STEPS = {1, 3, 5, 9};
    static final String[] STEP_NAMES = {"ثبت سفارش", "آماده سازی", "ارسال", "تحویل"};

    static String stateName(int stat) {
        switch (stat) {
            case 0: return "در انتظار پرداخت";
            case 1: return "ثبت شده، در انتظار تایید فروشگاه";
            case 3: return "در حال آماده سازی";
            case 5: return "ارسال شده، پیک در راه است";
            case 9: return "تحویل شده";
            case 10: return "لغو شده";
            case 11: return "مرجوعی";
        }
        return "";
    }

    static void register(ShopServer shop) {
        shop.on("getShopNames.php", request -> {
            JSONArray found = new JSONArray();
            for (String id : request.get("shopIdes").split("[^0-9]+")) {
                JSONObject s = find(shop.data.optJSONArray("shops"), "id", id);
                if (s != null)
                    found.put(new JSONObject().put("id", id).put("name", s.optString("name"))
                            .put("logo", s.optString("logo")).put("marz_free", s.optString("marz_free")));
            }
            return new JSONObject().put("shops", found).toString();
        });
        shop.on("getAddresses.php", request -> {
            JSONArray mine = new JSONArray();
            for (JSONObject a : list(shop, "addresses"))
                if (a.getString("uid").equals(request.get("uid")))
                    mine.put(a);
            return new JSONObject().put("addresses", mine).toString();
        });
        shop.on("addAddress.php", request -> {
            if (request.get("uid").equals("0") || request.get("address").trim().length() < 5)
                return "errordade";
            JSONArray all = shop.data.getJSONArray("addresses");
            String id = String.valueOf(maxId(all, "id") + 1);
            all.put(new JSONObject().put("id", id).put("uid", request.get("uid"))
                    .put("address", request.get("address").trim()).put("mobile", request.get("mobile")));
            return id;
        });
        shop.on("delAddress.php", request -> {
            JSONArray all = shop.data.getJSONArray("addresses");
            for (int i = 0; i < all.length(); i++)
                if (all.getJSONObject(i).getString("id").equals(request.get("id"))
                        && all.getJSONObject(i).getString("uid").equals(request.get("uid"))) {
                    all.remove(i);
                    return "ok";
                }
            return "errordade";
        });
        shop.on("shoopingCart.php", request -> request.get("submitNazarat").equals("true")
                ? feedback(shop, request) : submitOrder(shop, request));
        shop.on("confrimDelOrder.php", request -> {
            JSONObject order = order(shop, request.get("id"));
            if (order == null || !order.getString("uid").equals(request.get("uid")) || order.getInt("stat") != 9)
                return "errordade";
            order.put("confirmed", true);
            return "ok";
        });
        shop.on("getNazarSanji.php", request -> {
            JSONObject f = shop.data.getJSONObject("feedback");
            return new JSONObject().put("zaf", f.opt("zaf")).put("ghovat", f.opt("ghovat")).toString();
        });
        shop.on("getOrderMains.php", request -> {
            int[] count = new int[12];
            for (JSONObject o : list(shop, "orders"))
                if (o.getString("uid").equals(request.get("uid")))
                    count[o.getInt("stat")]++;
            JSONObject user = find(shop.data.optJSONArray("users"), "id", request.get("uid"));
            // The screen shows "allOrders" on its waiting-for-payment row.
            return new JSONObject().put("amadeSaziSefaresh", count[3]).put("allOrders", count[0]).put("laghv", count[10])
                    .put("tahvilshode", count[9]).put("marjue", count[11])
                    .put("name", user == null ? "" : user.optString("name") + " " + user.optString("famil")).toString();
        });
        shop.on("getOrders.php", request -> {
            String stat = request.get("stat").equals("waitingPayment") ? "0" : request.get("stat");
            JSONArray orders = new JSONArray();
            for (JSONObject o : list(shop, "orders"))
                if (o.getString("uid").equals(request.get("uid"))
                        && (stat.equals("999") || stat.equals(String.valueOf(o.getInt("stat"))))) {
                    JSONObject s = find(shop.data.optJSONArray("shops"), "id", o.getString("shop"));
                    orders.put(new JSONObject().put("code", o.getString("code")).put("date", o.getString("date"))
                            .put("shop", s == null ? "" : s.optString("name")).put("total", total(o))
                            .put("stat", stateName(o.getInt("stat"))).put("statCode", o.getInt("stat"))
                            .put("confirmed", o.optBoolean("confirmed")));
                }
            return new JSONObject().put("orders", orders).toString();
        });
        shop.on("getOrderDetails.php", request -> {
            JSONObject o = order(shop, request.get("id"));
            if (o == null)
                return "{}";
            JSONArray states = new JSONArray();
            int reached = -1;
            for (int i = 0; i < STEPS.length; i++)
                if (o.getInt("stat") >= STEPS[i] && o.getInt("stat") <= 9)
                    reached = i;
            for (int i = 0; i < STEPS.length; i++)
                states.put(new JSONObject().put("name", STEP_NAMES[i]).put("stat", i <= reached ? 1 : i == reached + 1 ? 0 : -1));
            return new JSONObject().put("items", o.getJSONArray("items")).put("total_pay_price", total(o))
                    .put("stat", stateName(o.getInt("stat"))).put("states", states).toString();
        });
        shop.on("peygiriSefaresh2.php", request -> {
            JSONObject o = order(shop, request.get("codePeygiri"));
            return o == null ? "سفارشی با کد " + request.get("codePeygiri") + " پیدا نشد"
                    : "وضعیت سفارش " + o.getString("code") + ": " + stateName(o.getInt("stat"));
        });
        shop.on("getPeykLocation.php", request -> {
            JSONObject o = order(shop, request.get("id"));
            return o == null || o.getInt("stat") != 5 ? "errordade" : o.getJSONObject("peyk").toString();
        });
        shop.on("getListKharid.php", request -> {
            JSONArray items = new JSONArray();
            long sum = 0;
            for (JSONObject o : list(shop, "orders"))
                if (o.getString("uid").equals(request.get("uid")) && o.getInt("stat") == 9) {
                    for (int i = 0; i < o.getJSONArray("items").length(); i++)
                        items.put(o.getJSONArray("items").get(i));
                    sum += total(o);
                }
            return new JSONObject().put("items", items).put("total_pay_price", sum).toString();
        });
    }

    /**
     * Records an order of one shop from the lines sent ("productId:count@..."), priced from the
     * products data (wholesale once a line's count reaches wholesaleMin), to the chosen address of
     * the user; answers "ok@@" and the tracking code.
     */
    static String submitOrder(ShopServer shop, ShopServer.Request request) throws Exception {
        String uid = request.get("uid");
        if (uid.equals("0"))
            return "error@@ابتدا وارد حساب کاربری شوید";
        JSONObject address = find(shop.data.getJSONArray("addresses"), "id", request.get("addressId"));
        if (address == null || !address.getString("uid").equals(uid))
            return "error@@آدرس تحویل را انتخاب کنید";
        JSONArray items = new JSONArray();
        for (String line : request.get("items").split("@")) {
            String[] part = line.split(":");
            JSONObject p = part.length == 2 ? find(shop.data.optJSONArray("products"), "id", part[0]) : null;
            double count = p == null ? 0 : Double.parseDouble(part[1]);
            if (p != null && p.optString("shopId").equals(request.get("shopId")) && count > 0)
                items.put(new JSONObject().put("id", part[0]).put("name", p.optString("name")).put("img", p.optString("img"))
                        .put("count", count % 1 == 0 ? (Object) (long) count : count)
                        .put("price", p.optInt("wholesaleMin") > 0 && count >= p.optInt("wholesaleMin") ? p.optLong("wholesalePrice") : p.optLong("price")));
        }
        if (items.length() == 0)
            return "error@@سبد خرید این فروشگاه خالی است";
        JSONArray orders = shop.data.getJSONArray("orders");
        String code = String.valueOf(maxId(orders, "code") + 1);
        orders.put(new JSONObject().put("code", code).put("uid", uid).put("shop", request.get("shopId"))
                .put("address", address.getString("address")).put("date", LocalDate.now().toString()).put("stat", 1)
                .put("items", items).put("comment", request.get("tozihat")).put("replace", request.get("replace")));
        return "ok@@" + code;
    }

    /** Keeps the survey's answers for a delivered order of the user; answers "ok". */
    static String feedback(ShopServer shop, ShopServer.Request request) throws Exception {
        JSONObject o = order(shop, request.get("order_codeRahgiri"));
        if (o == null || !o.getString("uid").equals(request.get("uid")) || o.getInt("stat") != 9)
            return "errordade";
        shop.data.getJSONObject("feedback").getJSONArray("answers").put(new JSONObject().put("order", o.getString("code"))
                .put("emoji", request.get("emoji")).put("zaf", request.get("checked"))
                .put("ghovat", request.get("checkedGhovat")).put("text", request.get("nazareman")));
        return "ok";
    }

    static long total(JSONObject order) throws Exception {
        long sum = 0;
        for (int i = 0; i < order.getJSONArray("items").length(); i++) {
            JSONObject line = order.getJSONArray("items").getJSONObject(i);
            sum += Math.round(line.getLong("price") * line.getDouble("count"));
        }
        return sum;
    }

    static JSONObject order(ShopServer shop, String code) {
        return find(shop.data.optJSONArray("orders"), "code", code);
    }

    static JSONObject find(JSONArray array, String key, String value) {
        for (int i = 0; array != null && i < array.length(); i++)
            if (String.valueOf(array.optJSONObject(i).opt(key)).equals(value))
                return array.optJSONObject(i);
        return null;
    }

    static java.util.List<JSONObject> list(ShopServer shop, String key) throws Exception {
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        JSONArray array = shop.data.getJSONArray(key);
        for (int i = 0; i < array.length(); i++)
            list.add(array.getJSONObject(i));
        return list;
    }

    static long maxId(JSONArray array, String key) throws Exception {
        long max = 0;
        for (int i = 0; i < array.length(); i++)
            max = Math.max(max, Long.parseLong(array.getJSONObject(i).getString(key)));
        return max;
    }
}
