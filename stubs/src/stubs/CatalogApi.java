package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The stand-in's catalog requests: the categories (getCats.php) and the product lists
 * (getProductsTezol.php: a list by "for", a category, a shop, the favourites, a search or a
 * barcode, with filter, sort and pages of 20), computed from the data file's "categories",
 * "products" and "filters", each product with its shop's state.
 */
class CatalogApi {
    static final int PAGE = 20;

    static void register(ShopServer shop) {
        shop.on("getCats.php", request -> {
            JSONArray out = new JSONArray();
            for (JSONObject cat : list(shop.data.getJSONArray("categories")))
                out.put(withCounts(shop, cat));
            return new JSONObject().put("cats", out).toString();
        });
        shop.on("getProductsTezol.php", request -> products(shop, request));
    }

    static List<JSONObject> list(JSONArray array) {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            items.add(array.optJSONObject(i));
        return items;
    }

    /** The category with "subCount" (its sub-categories) and "shopCount" (shops selling in it). */
    static JSONObject withCounts(ShopServer shop, JSONObject cat) throws Exception {
        JSONArray cats = shop.data.getJSONArray("categories");
        Set<String> shops = new HashSet<>();
        Set<String> tree = subtree(cats, cat.getString("id"));
        for (JSONObject p : list(shop.data.getJSONArray("products")))
            if (tree.contains(p.optString("catId")))
                shops.add(p.optString("shopId"));
        return new JSONObject(cat.toString()).put("subCount", String.valueOf(children(cats, cat.getString("id")).size()))
                .put("shopCount", shops.size()).put("mainCat", cat.optString("parrent").equals("0") ? "1" : "0");
    }

    static List<JSONObject> children(JSONArray cats, String id) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : list(cats))
            if (c.optString("parrent").equals(id))
                out.add(c);
        return out;
    }

    /** The category's id and those under it, each walked once (a main category of id 0 is its own child). */
    static Set<String> subtree(JSONArray cats, String id) {
        Set<String> ids = new HashSet<>(Arrays.asList(id));
        List<String> walk = new ArrayList<>(ids);
        for (int i = 0; i < walk.size(); i++)
            for (JSONObject c : children(cats, walk.get(i)))
                if (ids.add(c.optString("id")))
                    walk.add(c.optString("id"));
        return ids;
    }

    /** The product as the service answers it: with its shop's "open" (0 closed), when the shop is known. */
    static JSONObject withShop(ShopServer shop, JSONObject p) throws Exception {
        JSONObject s = CartApi.find(shop.data.optJSONArray("shops"), "id", p.optString("shopId"));
        return s == null ? p : new JSONObject(p.toString()).put("open", s.opt("open"));
    }

    static long price(JSONObject p) {
        return p.optLong("price");
    }

    static String products(ShopServer shop, ShopServer.Request request) throws Exception {
        JSONArray cats = shop.data.getJSONArray("categories");
        List<JSONObject> all = list(shop.data.getJSONArray("products"));
        if (!request.get("pid").isEmpty()) {
            for (JSONObject p : all)
                if (p.optString("code").equals(request.get("pid")))
                    return new JSONArray().put(withShop(shop, p)).toString();
            return "#not";
        }
        String what = request.get("for");
        String catId = request.get("catId");
        String category = request.get("chooseId").isEmpty() ? catId : request.get("chooseId");
        Set<String> tree = category.isEmpty() ? null : subtree(cats, category);
        List<String> favs = Arrays.asList(request.get("ids").split(","));
        List<String> chosen = Arrays.asList(request.get("filter").split("-"));
        Set<Integer> groups = new HashSet<>();
        for (JSONObject f : list(shop.data.getJSONArray("filters")))
            if (chosen.contains(f.getString("id")))
                groups.add(f.getInt("parrent"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : all) {
            boolean ok = (tree == null || tree.contains(p.optString("catId")))
                    && (request.get("shopId").isEmpty() || p.optString("shopId").equals(request.get("shopId")))
                    && (!what.equals("haraj") || p.optLong("oldPrice") > price(p))
                    && (!what.equals("porForush") || p.optInt("sold") > 0)
                    && (!what.equals("specialRows") || p.optString("row").equals(request.get("id")))
                    && (!what.equals("fav") || favs.contains(p.optString("id")))
                    && (!what.equals("search") || p.optString("name").contains(request.get("search")))
                    && (!request.get("mojud").equals("1") || p.optInt("stock") > 0)
                    && (request.get("minPrice").isEmpty() || price(p) >= Long.parseLong(request.get("minPrice")))
                    && (request.get("maxPrice").isEmpty() || price(p) <= Long.parseLong(request.get("maxPrice")));
            // Within a filter group any chosen option will do; every group with a choice must match.
            for (int group : groups) {
                boolean match = false;
                JSONArray options = p.optJSONArray("options");
                for (int i = 0; options != null && i < options.length(); i++)
                    for (JSONObject f : list(shop.data.getJSONArray("filters")))
                        match |= f.getString("id").equals(options.optString(i)) && f.getInt("parrent") == group
                                && chosen.contains(f.getString("id"));
                ok &= match;
            }
            if (ok)
                found.add(withShop(shop, p));
        }
        String sort = request.get("sort");
        if (sort.isEmpty())
            sort = what.equals("porForush") ? "numforush" : what.equals("jadidtarinha") ? "id_desc" : "";
        Comparator<JSONObject> order = null;
        switch (sort) {
            case "alpha": order = (a, b) -> byAlphabet(a.optString("name"), b.optString("name")); break;
            case "numvisit": order = Comparator.comparingInt((JSONObject p) -> p.optInt("visits")).reversed(); break;
            case "numforush": order = Comparator.comparingInt((JSONObject p) -> p.optInt("sold")).reversed(); break;
            case "id_desc": order = Comparator.comparingInt((JSONObject p) -> p.optInt("id")).reversed(); break;
            case "price_asc": order = Comparator.comparingLong(CatalogApi::price); break;
            case "price_desc": order = Comparator.comparingLong(CatalogApi::price).reversed(); break;
            case "takhfif": order = Comparator.comparingLong((JSONObject p) -> p.optLong("oldPrice") - price(p)).reversed(); break;
        }
        if (order != null)
            found.sort(order);
        int from = Math.min(found.size(), request.getInt("page") * PAGE);
        JSONObject answer = new JSONObject().put("products", new JSONArray(found.subList(from, Math.min(found.size(), from + PAGE))));
        JSONArray subs = new JSONArray();
        List<JSONObject> cluster = new ArrayList<>();
        if (!catId.isEmpty()) {
            for (JSONObject c : children(cats, catId))
                subs.put(withCounts(shop, c));
            // The path of the category's parents, the main one first.
            for (String id = parentOf(cats, catId); !id.equals("0") && !id.isEmpty(); id = parentOf(cats, id))
                for (JSONObject c : list(cats))
                    if (c.getString("id").equals(id))
                        cluster.add(0, c);
        }
        long min = Long.MAX_VALUE, max = 0;
        for (JSONObject p : all) {
            min = Math.min(min, price(p));
            max = Math.max(max, price(p));
        }
        return answer.put("cats", subs).put("cluster", new JSONArray(cluster)).put("options", shop.data.getJSONArray("filters"))
                .put("pricesFiilter", new JSONArray().put(new JSONObject().put("price", min)).put(new JSONObject().put("price", max)))
                .toString();
    }

    static final String ALPHABET = "آابپتثجچحخدذرزژسشصضطظعغفقکگلمنوهی";

    /** Names in the order of the Persian alphabet; other characters (spaces, digits) by their code, before the letters. */
    static int byAlphabet(String a, String b) {
        for (int i = 0; i < Math.min(a.length(), b.length()); i++) {
            int x = ALPHABET.indexOf(a.charAt(i)) < 0 ? a.charAt(i) : 0x10000 + ALPHABET.indexOf(a.charAt(i));
            int y = ALPHABET.indexOf(b.charAt(i)) < 0 ? b.charAt(i) : 0x10000 + ALPHABET.indexOf(b.charAt(i));
            if (x != y)
                return Integer.compare(x, y);
        }
        return Integer.compare(a.length(), b.length());
    }

    static String parentOf(JSONArray cats, String id) {
        for (JSONObject c : list(cats))
            if (c.optString("id").equals(id))
                return c.optString("parrent");
        return "";
    }
}
