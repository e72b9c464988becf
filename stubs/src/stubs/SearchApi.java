package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stand-in's marketplace search (getSearchMarketPlace.php): the products that the catalog's
 * search finds (getProductsTezol.php with for=search, same page and category) as one row per shop,
 * titled with the shop's name, whose id is the shop's.
 */
class SearchApi {
    static void register(ShopServer shop) {
        shop.on("getSearchMarketPlace.php", request -> {
            JSONArray found = new JSONObject(CatalogApi.products(shop, request)).getJSONArray("products");
            Map<String, JSONObject> rows = new LinkedHashMap<>();
            for (int i = 0; i < found.length(); i++) {
                JSONObject p = found.getJSONObject(i);
                String shopId = p.optString("shopId", "0");
                if (!rows.containsKey(shopId))
                    rows.put(shopId, new JSONObject().put("id", shopId).put("title", shopName(shop, p))
                            .put("catId", request.get("catId")).put("header_image", "").put("products", new JSONArray()));
                rows.get(shopId).getJSONArray("products").put(p);
            }
            return new JSONObject().put("rows", new JSONArray(rows.values())).toString();
        });
    }

    private static String shopName(ShopServer shop, JSONObject product) throws Exception {
        if (!product.optString("shopName").isEmpty())
            return product.optString("shopName");
        JSONArray shops = shop.data.optJSONArray("shops");
        for (int i = 0; shops != null && i < shops.length(); i++)
            if (shops.getJSONObject(i).optString("id").equals(product.optString("shopId")))
                return shops.getJSONObject(i).optString("name");
        return "";
    }
}
