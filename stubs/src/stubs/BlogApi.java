package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The stand-in's blog, messages and information pages: blog categories with the gallery, a
 * category's posts 20 a page, a post's body and comments, the members' comments and ratings
 * (kept on the post), the user's messages and the pages by name ("w"). Data: "blog" (cats,
 * gallery, posts), "messages" (uid, onvan, matn, dates), "pages" (w to HTML; a page holding
 * {uid} is the user's own and is only given to a member, with the id filled in).
 */
class BlogApi {
    static void register(ShopServer shop) {
        shop.on("getBlogCats.php", request -> {
            JSONObject blog = shop.data.getJSONObject("blog");
            return new JSONObject().put("cats", blog.getJSONArray("cats"))
                    .put("gallery", blog.getJSONArray("gallery")).toString();
        });
        shop.on("getBlog.php", request -> {
            JSONArray posts = shop.data.getJSONObject("blog").getJSONArray("posts");
            JSONArray page = new JSONArray();
            int skip = request.getInt("page") * 20;
            for (int i = 0; i < posts.length() && page.length() < 20; i++) {
                JSONObject post = posts.getJSONObject(i);
                if (post.getString("cat").equals(request.get("id")) && skip-- <= 0)
                    page.put(new JSONObject().put("id", post.getString("id")).put("onvan", post.getString("onvan"))
                            .put("img", post.getString("img")).put("dates", post.getString("dates")));
            }
            return page.toString();
        });
        shop.on("getBlogDetails.php", request -> {
            JSONObject post = post(shop, request.get("id"));
            return post == null ? "errordade" : post.getString("matn");
        });
        shop.on("getBlogComments.php", request -> {
            JSONObject post = post(shop, request.get("id"));
            if (post == null)
                return "errordade";
            return new JSONObject().put("img", post.getString("img")).put("name", post.getString("onvan"))
                    .put("comments", post.getJSONArray("comments")).toString();
        });
        shop.on("sendMsgComments.php", request -> {
            JSONObject post = post(shop, request.get("rowid"));
            String uid = request.get("uid");
            if (post == null || uid.isEmpty() || uid.equals("0"))
                return "@@نظر ثبت نشد";
            post.getJSONArray("comments").put(new JSONObject().put("uid", uid).put("name", userName(shop, uid))
                    .put("dates", new SimpleDateFormat("yyyy/MM/dd").format(new Date()))
                    .put("msg", request.get("commentTxt")).put("rate", request.get("rate")));
            return "ok";
        });
        shop.on("disTut.php", request -> {
            JSONObject post = post(shop, request.get("rowid"));
            if (post == null)
                return "errordade";
            post.getJSONObject("rates").put(request.get("uid"), Float.parseFloat(request.get("selecteEmtiz")));
            return "ok";
        });
        shop.on("getNotifications.php", request -> {
            JSONArray all = shop.data.getJSONArray("messages");
            JSONArray mine = new JSONArray();
            for (int i = 0; i < all.length(); i++)
                if (all.getJSONObject(i).getString("uid").equals(request.get("uid")))
                    mine.put(all.getJSONObject(i));
            return mine.toString();
        });
        shop.on("getPage.php", request -> {
            String page = shop.data.getJSONObject("pages").optString(request.get("w"), null);
            String uid = request.get("uid");
            if (page == null || page.contains("{uid}") && (uid.isEmpty() || uid.equals("0")))
                return "errordade";
            return page.replace("{uid}", uid);
        });
    }

    private static JSONObject post(ShopServer shop, String id) throws Exception {
        JSONArray posts = shop.data.getJSONObject("blog").getJSONArray("posts");
        for (int i = 0; i < posts.length(); i++)
            if (posts.getJSONObject(i).getString("id").equals(id))
                return posts.getJSONObject(i);
        return null;
    }

    /** The member's name from the accounts, if they are kept; else a plain label. */
    private static String userName(ShopServer shop, String uid) throws Exception {
        JSONArray users = shop.data.optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.optString("id").equals(uid))
                return (user.optString("name") + " " + user.optString("famil")).trim();
        }
        return "کاربر " + uid;
    }
}
