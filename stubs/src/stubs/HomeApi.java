package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in's home requests: the home data that the splash screen caches, as XML with one
 * "data" item (name and content) per entry of the data file's "home" list, the special rows and
 * product strips getting their products; the drawer's cities, links and goods requests.
 */
class HomeApi {
    static void register(ShopServer shop) {
        shop.on("getHomeData.php", request -> {
            JSONArray items = shop.data.getJSONArray("home");
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><home>");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                Object content = item.get("content");
                if (content instanceof JSONObject)
                    content = withProducts(shop, new JSONObject(content.toString()));
                xml.append("<data><name>").append(escape(item.getString("name")))
                        .append("</name><content>").append(escape(content.toString()))
                        .append("</content></data>");
            }
            return xml.append("</home>").toString();
        });
        shop.on("getCities.php", request -> new JSONObject().put("cities", shop.data.getJSONArray("cities")).toString());
        shop.on("getTelegram.php", request -> homeItem(shop, "telegram"));
        shop.on("getInstagram.php", request -> homeItem(shop, "instagram"));
        shop.on("requestGoods.php", request -> {
            if (request.get("uid").equals("0") || request.get("text").trim().isEmpty())
                return "errordade";
            shop.data.getJSONArray("goodsRequests").put(new JSONObject().put("uid", request.get("uid"))
                    .put("text", request.get("text")));
            return "ok";
        });
    }

    /**
     * Gives each special row the products marked with its id ("row") and each strip of "rows" the
     * products of its category.
     */
    static JSONObject withProducts(ShopServer shop, JSONObject content) throws Exception {
        for (String key : new String[]{"specialRows", "rows"}) {
            JSONArray rows = content.optJSONArray(key);
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                JSONArray products = new JSONArray();
                JSONArray all = shop.data.optJSONArray("products");
                for (int j = 0; all != null && j < all.length(); j++)
                    if (all.getJSONObject(j).optString(key.equals("rows") ? "catId" : "row").equals(row.getString("id")))
                        products.put(CatalogApi.withShop(shop, all.getJSONObject(j)));
                row.put("products", products.toString());
            }
        }
        return content;
    }

    static String homeItem(ShopServer shop, String name) throws Exception {
        JSONArray items = shop.data.getJSONArray("home");
        for (int i = 0; i < items.length(); i++)
            if (items.getJSONObject(i).getString("name").equals(name))
                return items.getJSONObject(i).getString("content");
        return "";
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
