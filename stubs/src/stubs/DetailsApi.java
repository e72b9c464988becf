package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in's product detail requests: a product with its description and images ("details",
 * else its own) and its seller's name, a seller's contact, favourites ("favorites"), stock and
 * discount alerts ("alerts") and product questions ("questions", listed once confirmed).
 */
class DetailsApi {
    static void register(ShopServer shop) {
        shop.on("getProdImages.php", request -> {
            JSONObject product = find(shop.data.optJSONArray("products"), "id", request.get("id"));
            if (product == null)
                return "errordade";
            JSONObject seller = find(shop.data.optJSONArray("shops"), "id", product.optString("shopId"));
            JSONObject more = shop.data.optJSONObject("details") == null ? null : shop.data.getJSONObject("details").optJSONObject(request.get("id"));
            JSONArray images = new JSONArray();
            JSONArray names = more == null ? null : more.optJSONArray("images");
            for (int i = 0; names != null && i < names.length(); i++)
                images.put(new JSONObject().put("img", names.getString(i)));
            if (images.length() == 0 && product.optString("img").length() > 0)
                images.put(new JSONObject().put("img", product.optString("img")));
            // the product itself too, for the details screen that is opened with its id only
            return new JSONObject().put("tozih", product.optString("tozih", more == null ? "" : more.optString("tozih")))
                    .put("adminName", seller == null ? "" : seller.optString("name"))
                    .put("images", images).put("products", new JSONArray().put(CatalogApi.withShop(shop, product))).toString();
        });
        shop.on("getAdminContactInfo.php", request -> {
            JSONObject seller = find(shop.data.optJSONArray("shops"), "id", request.get("adminId"));
            if (seller == null)
                return new JSONObject().put("info", "").put("tel", "").toString();
            return new JSONObject().put("info", seller.optString("name") + "\n" + seller.optString("address"))
                    .put("tel", seller.optString("tel")).toString();
        });
        shop.on("setFavorite.php", request -> {
            JSONArray favorites = list(shop, "favorites");
            String key = request.get("uid") + ":" + request.get("pid");
            for (int i = favorites.length() - 1; i >= 0; i--)
                if (favorites.getString(i).equals(key))
                    favorites.remove(i);
            if (request.get("what").equals("add"))
                favorites.put(key);
            return "ok";
        });
        shop.on("getAlerter.php", request -> {
            JSONArray alerts = list(shop, "alerts");
            JSONObject alert = null;
            for (int i = 0; i < alerts.length(); i++)
                if (alerts.getJSONObject(i).optString("uid").equals(request.get("uid"))
                        && alerts.getJSONObject(i).optInt("prodId") == request.getInt("prodId"))
                    alert = alerts.getJSONObject(i);
            if (request.get("w").equals("save")) {
                if (alert == null)
                    alerts.put(alert = new JSONObject().put("uid", request.get("uid")).put("prodId", request.getInt("prodId")));
                alert.put("mojud", request.get("mojud").equals("true") ? 1 : 0)
                        .put("takhfifdar", request.get("takhfifdar").equals("true") ? 1 : 0);
            }
            return alert == null ? "{\"stat\":\"empty\"}" : alert.toString();
        });
        shop.on("getQuestionAnswer.php", request -> {
            JSONArray questions = list(shop, "questions");
            if (request.get("what").equals("QA")) {
                if (request.get("uid").equals("0") || request.get("msg").trim().isEmpty())
                    return "err";
                JSONObject user = find(shop.data.optJSONArray("users"), "id", request.get("uid"));
                questions.put(new JSONObject().put("id", questions.length() + 1).put("pid", request.getInt("pid"))
                        .put("uid", request.get("uid")).put("parent", request.getInt("question_id"))
                        .put("name", user == null ? "" : user.optString("name") + " " + user.optString("famil"))
                        .put("date", java.time.LocalDate.now().toString()).put("question", request.get("msg"))
                        .put("answer", "").put("confirmed", 0));
                return "ok";
            }
            // getQA: the product's confirmed questions, newest first, ten a page
            JSONArray page = new JSONArray();
            int skip = request.getInt("page") * 10;
            for (int i = questions.length() - 1; i >= 0 && page.length() < 10; i--) {
                JSONObject q = questions.getJSONObject(i);
                if (q.optInt("pid") == request.getInt("pid") && q.optInt("confirmed") == 1 && skip-- <= 0)
                    page.put(q);
            }
            return new JSONObject().put("qa", page).toString();
        });
    }

    /** The entry of a list whose field has the given value, or null. */
    static JSONObject find(JSONArray list, String field, String value) throws Exception {
        for (int i = 0; list != null && i < list.length(); i++)
            if (list.getJSONObject(i).optString(field).equals(value))
                return list.getJSONObject(i);
        return null;
    }

    private static JSONArray list(ShopServer shop, String key) throws Exception {
        if (!shop.data.has(key))
            shop.data.put(key, new JSONArray());
        return shop.data.getJSONArray(key);
    }
}
