package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The stand-in's marketplace requests: the shops of a category, the user's favourite shops, the
 * map's shops and the nearest one, a shop's page and free delivery terms, likes and dislikes,
 * hearts, shop comments, shop registration and courier requests. Shops are the data file's
 * "shops"; what is posted goes to "shopVotes", "shopFavs", "shopComments", "shopRequests" and
 * "peykRequests".
 */
class ShopsApi {
    static void register(ShopServer shop) {
        shop.on("getDefLocation.php", request -> shop.data.getJSONObject("mapCenter").toString());

        shop.on("sellers/getShops.php", request -> {
            if (!request.get("lat").isEmpty())
                return nearest(shop, Double.parseDouble(request.get("lat")), Double.parseDouble(request.get("lon"))).toString();
            JSONArray rows = new JSONArray();
            JSONArray shops = shop.data.getJSONArray("shops");
            boolean onMap = request.get("mapAct").equals("true");
            for (int i = 0; i < shops.length(); i++) {
                JSONObject s = shops.getJSONObject(i);
                boolean fav = isFav(shop, request.get("uid"), s.getInt("id"));
                if (onMap || (request.get("fav").equals("true") ? fav : request.get("catId").isEmpty() || hasCat(s, request.get("catId")))) {
                    JSONObject row = row(shop, s).put("fav", fav ? 1 : 0)
                            .put("catId", request.get("catId").isEmpty() ? s.getJSONArray("cats").get(0) : request.get("catId"));
                    if (onMap)
                        row.put("lat", s.get("lat")).put("lon", s.get("lon"));
                    rows.put(row);
                }
            }
            return rows.toString();
        });

        shop.on("sellers/getShopInfo.php", request -> row(shop, find(shop, request.getInt("id"))).put("tel", find(shop, request.getInt("id")).get("tel")).toString());

        shop.on("sellers/getFreePeyk.php", request -> {
            JSONObject s = find(shop, request.getInt("id"));
            return s.getInt("marz_free") > 0 ? "ارسال رایگان سفارش‌های بالای <b>" + s.getInt("marz_free") + " تومان</b> از " + s.getString("name")
                    : "ارسال رایگان در " + s.getString("name") + " نداریم";
        });

        shop.on("getLikeDislike.php", request -> {
            JSONObject s = find(shop, request.getInt("id"));
            JSONArray votes = list(shop, "shopVotes");
            for (int i = 0; i < votes.length(); i++)
                if (votes.getJSONObject(i).getString("uid").equals(request.get("uid")) && votes.getJSONObject(i).getInt("id") == s.getInt("id"))
                    return "#errشما قبلا نظر خود را درباره این فروشگاه ثبت کرده‌اید";
            votes.put(new JSONObject().put("uid", request.get("uid")).put("id", s.getInt("id")).put("what", request.get("what")));
            String key = request.get("what").equals("like") ? "likes" : "dislikes";
            s.put(key, s.getInt(key) + 1);
            return new JSONObject().put("likes", s.getInt("likes")).put("dislikes", s.getInt("dislikes")).toString();
        });

        shop.on("sellers/setFavShop.php", request -> {
            if (request.getInt("uid") == 0)
                return "err";
            JSONArray favs = list(shop, "shopFavs");
            for (int i = favs.length() - 1; i >= 0; i--)
                if (favs.getJSONObject(i).getString("uid").equals(request.get("uid")) && favs.getJSONObject(i).getInt("id") == request.getInt("id"))
                    favs.remove(i);
            if (request.getInt("fav") == 1)
                favs.put(new JSONObject().put("uid", request.get("uid")).put("id", request.getInt("id")));
            return "ok";
        });

        shop.on("getComments.php", request -> {
            JSONArray comments = new JSONArray();
            JSONArray all = list(shop, "shopComments");
            for (int i = all.length() - 1; i >= 0; i--)
                if (all.getJSONObject(i).getInt("shopId") == request.getInt("id"))
                    comments.put(all.getJSONObject(i));
            return new JSONObject().put("comments", comments).toString();
        });

        shop.on("sendComments.php", request -> {
            if (request.getInt("uid") == 0)
                return "@@برای ثبت نظر ابتدا وارد شوید@@";
            if (request.get("text").trim().length() < 3)
                return "@@متن نظر خیلی کوتاه است@@";
            list(shop, "shopComments").put(new JSONObject().put("shopId", request.getInt("id")).put("name", userName(shop, request.get("uid")))
                    .put("dates", new SimpleDateFormat("yyyy/MM/dd").format(new Date())).put("text", request.get("text")));
            return "ok";
        });

        shop.on("getMainCats.php", request -> {
            JSONArray contacts = new JSONArray();
            JSONArray cats = shop.data.optJSONArray("categories");
            for (int i = 0; cats != null && i < cats.length(); i++) {
                JSONObject c = cats.getJSONObject(i);
                if (c.optString("parrent", "0").equals("0"))
                    contacts.put(new JSONObject().put("id", c.get("id")).put("name", c.getString("name")));
            }
            return new JSONObject().put("contacts", contacts).put("sellerRules", shop.data.getString("sellerRules")).toString();
        });

        shop.on("getSabtForushgah.php", request -> {
            for (String field : new String[]{"namefamil", "name", "catId", "tel"})
                if (request.get(field).trim().isEmpty())
                    return "@@نام، نام فروشگاه، نوع فروشگاه و تلفن را وارد کنید@@";
            list(shop, "shopRequests").put(new JSONObject(request.params));
            return "ok";
        });

        shop.on("getPeykReq.php", request -> {
            if (request.get("mabda").isEmpty() || request.get("maghsad").isEmpty() || request.get("tel").length() < 8)
                return "@@آدرس مبدا، مقصد و شماره تماس را وارد کنید@@";
            list(shop, "peykRequests").put(new JSONObject(request.params));
            return "ok";
        });
    }

    /** A shop as a list row, its comment count counted from the comments. */
    private static JSONObject row(ShopServer shop, JSONObject s) throws Exception {
        int comments = 0;
        JSONArray all = list(shop, "shopComments");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getInt("shopId") == s.getInt("id"))
                comments++;
        JSONObject row = new JSONObject().put("comments", comments);
        for (String key : new String[]{"id", "name", "tozih", "zaman", "address", "logo", "open", "tatil", "tatils", "likes", "dislikes"})
            row.put(key, s.get(key));
        return row;
    }

    /** The shop nearest to the point: its id and name, or an err if it is closed, or no id beyond 20 km. */
    private static JSONObject nearest(ShopServer shop, double lat, double lon) throws Exception {
        JSONObject best = null;
        double bestKm = 20;
        JSONArray shops = shop.data.getJSONArray("shops");
        for (int i = 0; i < shops.length(); i++) {
            JSONObject s = shops.getJSONObject(i);
            double dLat = Math.toRadians(s.getDouble("lat") - lat);
            double dLon = Math.toRadians(s.getDouble("lon") - lon) * Math.cos(Math.toRadians(lat));
            double km = 6371 * Math.sqrt(dLat * dLat + dLon * dLon);
            if (km < bestKm) {
                best = s;
                bestKm = km;
            }
        }
        JSONObject answer = new JSONObject().put("id", "").put("shopName", "").put("err", "");
        if (best != null && best.getInt("open") == 0)
            return answer.put("err", "نزدیک‌ترین فروشگاه، " + best.getString("name") + "، اکنون بسته است");
        return best == null ? answer : answer.put("id", best.get("id")).put("shopName", best.get("name"));
    }

    private static boolean hasCat(JSONObject s, String catId) throws Exception {
        JSONArray cats = s.getJSONArray("cats");
        for (int i = 0; i < cats.length(); i++)
            if (cats.get(i).toString().equals(catId))
                return true;
        return false;
    }

    private static boolean isFav(ShopServer shop, String uid, int id) throws Exception {
        JSONArray favs = list(shop, "shopFavs");
        for (int i = 0; i < favs.length(); i++)
            if (favs.getJSONObject(i).getString("uid").equals(uid) && favs.getJSONObject(i).getInt("id") == id)
                return true;
        return false;
    }

    private static JSONObject find(ShopServer shop, int id) throws Exception {
        JSONArray shops = shop.data.getJSONArray("shops");
        for (int i = 0; i < shops.length(); i++)
            if (shops.getJSONObject(i).getInt("id") == id)
                return shops.getJSONObject(i);
        throw new IllegalArgumentException("no shop " + id);
    }

    /** The user's name from "users", or a plain "user" when the account isn't there. */
    private static String userName(ShopServer shop, String uid) throws Exception {
        JSONArray users = shop.data.optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++)
            if (users.getJSONObject(i).optString("id").equals(uid))
                return (users.getJSONObject(i).optString("name") + " " + users.getJSONObject(i).optString("famil")).trim();
        return "کاربر";
    }

    private static JSONArray list(ShopServer shop, String key) throws Exception {
        if (!shop.data.has(key))
            shop.data.put(key, new JSONArray());
        return shop.data.getJSONArray(key);
    }
}
