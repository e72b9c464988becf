package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in's home requests: the home data that the splash screen caches, as XML with one
 * "data" item (name and content) per entry of the data file's "home" list.
 */
class HomeApi {
    static void register(ShopServer shop) {
        shop.on("getHomeData.php", request -> {
            JSONArray items = shop.data.getJSONArray("home");
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><home>");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                xml.append("<data><name>").append(escape(item.getString("name")))
                        .append("</name><content>").append(escape(item.getString("content")))
                        .append("</content></data>");
            }
            return xml.append("</home>").toString();
        });
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
