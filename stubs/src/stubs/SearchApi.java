package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stand-in's search requests, computed from the data file's "products" (and "shops" for seller
 * names the products lack): getProductsTezol.php with for=search (a page of 20 products whose name
 * holds "search", optionally of "catId") or with pid (the product whose id or code is the scanned
 * one, else "#not"), and getSearchMarketPlace.php (the same matches as one row per shop). Other
 * getProductsTezol.php requests go to the answer registered before this one.
 */
class SearchApi {
    static void register(ShopServer shop) {
        ShopServer.Api catalog = shop.api("getProductsTezol.php");
        shop.on("getProductsTezol.php", request -> {
            if (!request.get("pid").isEmpty()) {
                for (JSONObject p : products(shop))
                    if (p.optString("id").equals(request.get("pid")) || p.optString("code").equals(request.get("pid")))
                        return new JSONArray().put(p).toString();
                return "#not";
            }
            if (request.get("for").equals("search") || catalog == null)
                return page(matches(shop, request), request.getInt("page")).toString();
            return catalog.answer(request);
        });
        shop.on("getSearchMarketPlace.php", request -> {
            Map<String, JSONObject> rows = new LinkedHashMap<>();
            JSONArray found = page(matches(shop, request), request.getInt("page"));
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

    private static java.util.List<JSONObject> products(ShopServer shop) throws Exception {
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        JSONArray all = shop.data.optJSONArray("products");
        for (int i = 0; all != null && i < all.length(); i++)
            list.add(all.getJSONObject(i));
        return list;
    }

    private static JSONArray matches(ShopServer shop, ShopServer.Request request) throws Exception {
        String text = request.get("search").trim().toLowerCase();
        String catId = request.get("catId");
        JSONArray found = new JSONArray();
        for (JSONObject p : products(shop))
            if (p.optString("name").toLowerCase().contains(text) && (catId.isEmpty() || p.optString("catId").equals(catId)))
                found.put(p);
        return found;
    }

    private static JSONArray page(JSONArray found, int page) throws Exception {
        JSONArray part = new JSONArray();
        for (int i = page * 20; i < found.length() && i < page * 20 + 20; i++)
            part.put(found.get(i));
        return part;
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
