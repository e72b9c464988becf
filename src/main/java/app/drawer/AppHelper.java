package app.drawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import adapter.OrderItem;
import app.list.MoarefhaItem;
import app.list.PorsantItem;
import app.ui.AppConfig;
import app.ui.ButtonListener;
import app.ui.CartButton;
import app.ui.CartStore;
import app.ui.ItemInfo;
import app.ui.MessageItem;
import app.ui.MessageDialog;
import app.ui.NetworkUtil;
import app.ui.PostDataTask;
import app.ui.ProductInfo;
import app.ui.ProductItem;
import app.ui.TextCallback;
import app.ui.TextFetchTask;
import app.ui.ToastUtil;
import quavedor.net.app.Detailss;
import quavedor.net.app.Productha;
import quavedor.net.app.Login;
import quavedor.net.app.R;
import recycler.BlogPost;
import recycler.QuestionAnswerItem;
import recycler.WithdrawItem;
import quavedor.net.app.PageTextView;
import quavedor.net.app.ShopInfo;

/**
 * The app's shared helper: the stored account, service addresses, typefaces, number formats and the
 * toolbar set-up that every screen uses. An instance wraps one activity's toolbar.
 */
public class AppHelper {
    private final Activity activity;

    public AppHelper(Activity activity) {
        this.activity = activity;
    }

    private ActionBar actionBar() {
        if (!(activity instanceof AppCompatActivity))
            return null;
        AppCompatActivity screen = (AppCompatActivity) activity;
        // A screen that set no action bar takes its layout's toolbar as one.
        if (screen.getSupportActionBar() == null && screen.findViewById(R.id.appbar) instanceof Toolbar)
            screen.setSupportActionBar((Toolbar) screen.findViewById(R.id.appbar));
        return screen.getSupportActionBar();
    }

    public void setTitle(String title) {
        activity.setTitle(title);
        ActionBar bar = actionBar();
        if (bar != null)
            bar.setTitle(title);
    }

    /** Shows the toolbar's back arrow; tapping it closes the screen. */
    public void setupBackButton() {
        ActionBar bar = actionBar();
        if (bar != null)
            bar.setDisplayHomeAsUpEnabled(true);
        Toolbar toolbar = activity.findViewById(R.id.appbar);
        if (toolbar != null)
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
    }

    /** Shows the title on the toolbar. */
    public void setupMenuButtons() {
        ActionBar bar = actionBar();
        if (bar != null)
            bar.setDisplayShowTitleEnabled(true);
    }

    /** Loads the stored account into AppConfig before the first screen asks for it. */
    public static void initialize(Activity activity) {
        AppConfig.userId = getUserId(activity);
        AppConfig.password = getPassword(activity);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isConnected(context);
    }

    private static SharedPreferences settings(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** The home data request for this user and city; callers append their own parameters. */
    public static String getServiceUrl(Context context) {
        return context.getString(R.string.url) + "getHomeData.php?uid=" + getUserId(context)
                + "&city=" + settings(context).getString("cityId", "0");
    }

    /** Keeps the last response of a screen, under its name and page, for offline use. */
    public static void saveResponse(Context context, String response, String screen, int page) {
        settings(context).edit().putString("response_" + screen + "_" + page, response).commit();
    }

    public static String getUserId(Context context) {
        return settings(context).getString("uid_no_change", "0");
    }

    public static String getPassword(Context context) {
        return settings(context).getString("p", "");
    }

    public static String getOstanId(Context context) {
        return settings(context).getString("ostanId", "0");
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isGuest(Context context) {
        return getUserId(context).equals("0");
    }

    public static Typeface getTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface getBoldTypeface(Context context) {
        return Typeface.DEFAULT_BOLD;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.setStatusBarColor(color);
    }

    /** Gives the toolbar's texts the app's typeface and the status bar the app's colour. */
    public static void initActionBar(Activity activity) {
        setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.colorPrimaryDark));
        View toolbar = activity.findViewById(R.id.appbar);
        if (toolbar instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) toolbar;
            for (int i = 0; i < group.getChildCount(); i++)
                if (group.getChildAt(i) instanceof TextView)
                    ((TextView) group.getChildAt(i)).setTypeface(getBoldTypeface(activity));
        }
    }

    /** "1250000" becomes "1,250,000"; text that is not a number is returned as it is. */
    public static String formatPrice(String price) {
        try {
            return new DecimalFormat("#,###").format(Double.parseDouble(price.trim()));
        } catch (NumberFormatException e) {
            return price;
        }
    }

    /** Tells a guest that this needs an account and offers the login screen. */
    public static void showLoginDialog(final Context context) {
        final MessageDialog dialog = new MessageDialog((Activity) context, "", context.getString(R.string.for_req_login_first));
        dialog.setType(MessageDialog.COLOR_WARNING);
        dialog.setOkText(context.getString(R.string.login));
        dialog.setCancelText(context.getString(R.string.cancel));
        dialog.setListener(new ButtonListener() {
            @Override
            public void onButtonClick(int button) {
                dialog.dismiss();
                if (button == 1)
                    context.startActivity(new Intent(context, Login.class));
            }
        });
        dialog.show();
    }

    /** Whether this shop offers the wallet (charge, transfer, withdraw, history). */
    public static Boolean isWalletEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.wallet);
    }

    /** Opens the service's payment page that charges the signed-in user's wallet. */
    public static void chargeWallet(Activity activity) {
        if (isGuest(activity)) {
            showLoginDialog(activity);
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.url)
                + "addFund.php?uid=" + getUserId(activity) + "&p=" + Uri.encode(getPassword(activity)))));
    }

    /** Forgets the stored account: the user is a guest again. */
    public static void logout(Activity activity) {
        settings(activity).edit().remove("uid_no_change").remove("p").remove("mobile").remove("name")
                .remove("famil").remove("dates").remove("avatar").commit();
        AppConfig.userId = "0";
        AppConfig.password = "";
        AppConfig.mobile = "";
    }

    /** The lines of an order from its "items" array (name, img, count, price); null if the reply is not JSON. */
    public static List<OrderItem> parseItems(String response) {
        try {
            JSONArray items = new JSONObject(response).getJSONArray("items");
            List<OrderItem> list = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject line = items.getJSONObject(i);
                OrderItem item = new OrderItem();
                item.setName(line.optString("name"));
                item.setImage(line.optString("img"));
                item.setCount(line.optString("count"));
                item.setPrice(line.optString("price"));
                list.add(item);
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Shows a fragment's title (a string resource) on its host screen's toolbar. */
    public static void setupHeader(View view, int titleRes, Activity activity) {
        new AppHelper(activity).setTitle(activity.getString(titleRes));
    }

    /** The content of the cached home data's item with this name, or "" when there is none. */
    public static String getHomeItem(Context context, String name) {
        try {
            NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(
                    new StringReader(settings(context).getString("homedata", "")))).getElementsByTagName("data");
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
                if (item.getElementsByTagName("name").item(0).getTextContent().equals(name))
                    return item.getElementsByTagName("content").item(0).getTextContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** Whether the home data has arrived; without it the drawer's items don't act. */
    public static boolean isLoaded(Activity activity) {
        return settings(activity).getString("homedata", "").length() > 0;
    }

    /** Whether the service asks for the classic category screen (Cats) rather than Cats_digi. */
    public static boolean useClassicCats(Activity activity) {
        return getHomeItem(activity, "classic_cats").equals("true");
    }

    /** Whether the service asks for categories to open as plain product lists (Products). */
    public static boolean isProductsListMode(Activity activity) {
        return getHomeItem(activity, "products_list").equals("true");
    }

    /** Opens a banner's link: "product" (its id), "cat" (a category id) or a web address. */
    public static void openLink(Context context, String type, String link) {
        Intent intent;
        if (type.equals("product")) {
            intent = new Intent(context, Detailss.class);
            intent.putExtra("productid", link);
            intent.putExtra("id", link);
        } else if (type.equals("cat")) {
            intent = new Intent(context, Productha.class);
            intent.putExtra("id", link);
            intent.putExtra("catId", link);
            intent.putExtra("chooseId", link);
        } else if (link.startsWith("http")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        } else {
            return;
        }
        context.startActivity(intent);
    }

    /** Asks a member which goods they want and sends the request to the shop. */
    public static void requestGoods(final Activity activity) {
        if (isGuest(activity)) {
            showLoginDialog(activity);
            return;
        }
        final EditText input = new EditText(activity);
        input.setTypeface(getTypeface(activity));
        new AlertDialog.Builder(activity).setMessage(R.string.request_goods).setView(input)
                .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String query = new Uri.Builder().appendQueryParameter("uid", getUserId(activity))
                                .appendQueryParameter("text", input.getText().toString()).build().getEncodedQuery();
                        new PostDataTask(new TextCallback() {
                            @Override
                            public void onTextResult(String result) {
                                ToastUtil.show(activity, activity.getString(result.equals("ok")
                                        ? R.string.req_submitted_will_be_checked_in_48_hours : R.string.error_dade));
                            }
                        }, true, activity, "", query).execute(activity.getString(R.string.url) + "requestGoods.php");
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /** Shares the app's link, which the home data gives, through any app the user picks. */
    public static void inviteFriends(Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.invite_text) + "\n" + getHomeItem(activity, "app_link"));
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.invite_friends)));
    }

    /** Whether the open cart has no lines. */
    public static Boolean isBasketEmpty(Activity activity) {
        return new CartStore(activity).getCount() == 0;
    }

    /** Products of a service answer: a JSON array, or an object with a "products" array; null when there are none. */
    public static List<ProductItem> parseProducts(String json) {
        JSONArray array;
        try {
            array = json.trim().startsWith("{") ? new JSONObject(json).optJSONArray("products") : new JSONArray(json);
        } catch (Exception e) {
            return null;
        }
        if (array == null || array.length() == 0)
            return null;
        List<ProductItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject p = array.optJSONObject(i);
            ProductItem item = new ProductItem();
            item.setId(p.optString("id"));
            item.setName(p.optString("name"));
            item.setImage(p.optString("img"));
            item.setPrice(p.optString("price"));
            item.setOldPrice(p.optString("oldPrice", "0"));
            item.setStock(p.optString("stock"));
            item.setMaxOrder(p.optInt("maxOrder"));
            item.setStep(p.optInt("step", 1));
            item.setCarton(p.optInt("carton"));
            item.setMinOrder(p.optInt("minOrder"));
            item.setWholesaleMin(p.optInt("wholesaleMin"));
            item.setWholesalePrice(p.optInt("wholesalePrice"));
            item.setHasOptions(p.optInt("hasOptions"));
            item.setOpen(p.optInt("open", 1) == 1);
            item.setShopId(p.optString("shopId"));
            item.setShopName(p.optString("shopName"));
            item.setCategoryId(p.optInt("catId"));
            item.setGift(p.optString("gift"));
            item.setFraction(p.optInt("fraction"));
            item.setDescription(p.optString("tozih"));
            item.setWeight(p.optInt("weight"));
            item.setSortOrder(p.optInt("sortOrder"));
            item.setCode(p.optString("code"));
            item.setLink(p.optString("link"));
            items.add(item);
        }
        return items;
    }

    /** Whether the app sells the products of many shops (seller names, shop screens). */
    public static boolean isMultiShop(Context context) {
        return context.getResources().getBoolean(R.bool.multiseller);
    }

    /** Whether a category opens the list of its shops before their products. */
    public static boolean opensShopsFirst(Context context) {
        return context.getResources().getBoolean(R.bool.cats_open_shops);
    }

    /** Whether categories use the two-level "digi" screen (Cats_digi): the service doesn't ask for classic ones. */
    public static boolean isDigiCategoryStyle(Context context) {
        return !getHomeItem(context, "classic_cats").equals("true");
    }

    /** Whether product cards hide their cart controls (a catalogue without ordering). */
    public static boolean shouldHideSabad(Context context) {
        return context.getResources().getBoolean(R.bool.hide_sabad);
    }

    /** Tells the user that the product could not be put into the cart. */
    public static void showCartError(Context context) {
        ToastUtil.show(context, context.getString(R.string.cart_add_failed));
    }

    /** Updates and shakes the screen's cart button, if it has one, after the cart changed. */
    public static void refreshCartBadge(Context context) {
        if (context instanceof Activity && ((Activity) context).findViewById(R.id.ln_sabad_bottom) != null)
            new CartButton((Activity) context).updateCount(true);
    }

    /** A product's questions from getQuestionAnswer.php's JSON ("qa" list), or null if it is not that JSON. */
    public static List<QuestionAnswerItem> parseQuestionAnswers(String json) {
        try {
            JSONArray qa = new JSONObject(json).getJSONArray("qa");
            List<QuestionAnswerItem> list = new ArrayList<>();
            for (int i = 0; i < qa.length(); i++) {
                JSONObject o = qa.getJSONObject(i);
                list.add(new QuestionAnswerItem(o.optString("id"), o.optString("name"), o.optString("date"),
                        o.optString("question"), o.optString("answer")));
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Tells the service that the user added (true) or removed a product from their favourites. */
    public static void syncFavorite(boolean add, int productId, String uid, Context context) {
        new TextFetchTask(new TextCallback() {
            @Override
            public void onTextResult(String result) {
            }
        }, false, (Activity) context, "").execute(context.getString(R.string.url) + "setFavorite.php?what="
                + (add ? "add" : "remove") + "&pid=" + productId + "&uid=" + uid);
    }

    /** Opens a text chat (SMS) with the seller whose admin id is given, at the number the service has for them. */
    public static void openSellerChat(final Context context, String adminId) {
        new TextFetchTask(new TextCallback() {
            @Override
            public void onTextResult(String result) {
                String tel = "";
                try {
                    tel = new JSONObject(result).optString("tel");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (tel.length() > 0)
                    context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", tel, null)));
                else
                    ToastUtil.show(context, context.getString(R.string.no_phone_number_defined));
            }
        }, true, (Activity) context, "").execute(context.getString(R.string.url) + "getAdminContactInfo.php?adminId=" + adminId);
    }

    /** The withdraw requests of getKifWithdraw.php's JSON array; null when the answer is not one. */
    public static List<WithdrawItem> parseWithdraws(String json) {
        List<WithdrawItem> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject w = array.getJSONObject(i);
                items.add(new WithdrawItem(w.optString("mablagh"), w.optString("date"), w.optString("status")));
            }
        } catch (JSONException e) {
            return null;
        }
        return items;
    }

    /** The commissions ("porsant" list) of getMoarefha.php's answer; null when it can't be read. */
    public static List<PorsantItem> getPorsants(String json) {
        List<PorsantItem> items = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(json).getJSONArray("porsant");
            for (int i = 0; i < array.length(); i++) {
                JSONObject p = array.getJSONObject(i);
                items.add(new PorsantItem(p.optString("mablagh"), p.optString("desc"), p.optString("date")));
            }
        } catch (JSONException e) {
            return null;
        }
        return items;
    }

    /** The referred users ("moarefha" list) of getMoarefha.php's answer; null when it can't be read. */
    public static List<MoarefhaItem> getMoarefhas(String json) {
        List<MoarefhaItem> items = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(json).getJSONArray("moarefha");
            for (int i = 0; i < array.length(); i++) {
                JSONObject m = array.getJSONObject(i);
                items.add(new MoarefhaItem(m.optString("name"), m.optString("mobile"), m.optString("date")));
            }
        } catch (JSONException e) {
            return null;
        }
        return items;
    }

    /** The blog categories ("cats": id, onvan, img) of a getBlogCats.php answer; null if it is none. */
    public static List<ItemInfo> parseCategories(String json) {
        try {
            JSONArray cats = new JSONObject(json).getJSONArray("cats");
            List<ItemInfo> list = new ArrayList<>();
            for (int i = 0; i < cats.length(); i++) {
                JSONObject c = cats.getJSONObject(i);
                ItemInfo item = new ItemInfo();
                item.setId(c.getString("id"));
                item.setTitle(c.getString("onvan"));
                item.setUrl(c.optString("img"));
                list.add(item);
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The posts (id, onvan, img, dates) of a getBlog.php answer; null if it is none. */
    public static List<BlogPost> parseBlogPosts(String json) {
        try {
            JSONArray posts = new JSONArray(json);
            List<BlogPost> list = new ArrayList<>();
            for (int i = 0; i < posts.length(); i++) {
                JSONObject p = posts.getJSONObject(i);
                BlogPost post = new BlogPost();
                post.id = p.getString("id");
                post.title = p.getString("onvan");
                post.image = p.optString("img");
                post.date = p.optString("dates");
                list.add(post);
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The messages (onvan, matn, dates) of a getNotifications.php answer; null if it is none. */
    public static List<MessageItem> getMessages(String json) {
        try {
            JSONArray messages = new JSONArray(json);
            List<MessageItem> list = new ArrayList<>();
            for (int i = 0; i < messages.length(); i++) {
                JSONObject m = messages.getJSONObject(i);
                MessageItem item = new MessageItem();
                item.title = m.getString("onvan");
                item.text = m.optString("matn");
                item.date = m.optString("dates");
                list.add(item);
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Offers the blog post's title and its address on the shop's site to the apps that share text. */
    public static void shareItem(Activity activity, String id, String title) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, title + "\n" + activity.getString(R.string.url) + "blog.php?id=" + id);
        activity.startActivity(Intent.createChooser(send, title));
    }

    /** A web view client that opens the links tapped in a page in the browser instead. */
    public static WebViewClient getWebViewClient(final Activity activity) {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        };
    }

    /**
     * Shops from the service's JSON array. open is 0 for a closed shop; tatil is the hours to
     * opening ("0" soon, "-1" unknown) and tatils 1 on holiday. Rows for the map carry lat and lon.
     */
    public static List<ProductInfo> parseShops(String json) {
        List<ProductInfo> shops = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                ProductInfo shop = new ProductInfo();
                shop.setShopId(o.optString("id"));
                shop.setName(o.optString("name"));
                shop.setLat(o.optString("lat"));
                shop.setLon(o.optString("lon"));
                shop.setDescription(o.optString("tozih"));
                shop.setDeliveryTime(o.optString("zaman"));
                shop.setAddress(o.optString("address"));
                shop.setLogo(o.optString("logo"));
                shop.setOpen(o.optInt("open"));
                shop.setReopenHours(o.optString("tatil"));
                shop.setOnHoliday(o.optInt("tatils"));
                shop.setLikes(o.optInt("likes"));
                shop.setDislikes(o.optInt("dislikes"));
                shop.setComments(o.optInt("comments"));
                shop.setFavorite(o.optInt("fav"));
                shop.setCategoryId(o.optString("catId"));
                shops.add(shop);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return shops;
    }

    /** Keeps (or drops) the shop among the user's favourite shops on the service. */
    public static void saveFavoriteShop(boolean favorite, String shopId, String uid, final Context context) {
        new TextFetchTask(new TextCallback() {
            @Override
            public void onTextResult(String result) {
                if (!result.equals("ok"))
                    ToastUtil.show(context, context.getString(R.string.problemload));
            }
        }, false, (Activity) context, "").execute(context.getString(R.string.url) + "sellers/setFavShop.php?uid="
                + uid + "&p=" + Uri.encode(getPassword(context)) + "&id=" + shopId + "&fav=" + (favorite ? 1 : 0));
    }

    /** Shows the shop's free delivery terms, a page of text from the service. */
    public static void showFreeDelivery(Context context, String shopId) {
        Intent intent = new Intent(context, PageTextView.class);
        intent.putExtra("title", context.getString(R.string.free_delivery));
        intent.putExtra("url", context.getString(R.string.url) + "sellers/getFreePeyk.php?id=" + shopId);
        context.startActivity(intent);
    }

    /** Whether a shop opens as one list of its products (Products) rather than by category (Productha). */
    public static boolean useProductsScreen(Context context) {
        return context.getResources().getBoolean(R.bool.multiseller);
    }

    /** Opens the shop's page (ShopInfo). */
    public static void openShopPage(Activity activity, String shopId) {
        Intent intent = new Intent(activity, ShopInfo.class);
        intent.putExtra("shopId", shopId);
        activity.startActivity(intent);
    }

    /** Builds the side menu (NavDrawer) when the screen's layout has one, opened by the toolbar button. */
    public void setupDrawer() {
        Toolbar toolbar = activity.findViewById(R.id.appbar);
        if (activity.findViewById(R.id.DrawerLayout) == null || toolbar == null)
            return;
        final NavDrawer drawer = new NavDrawer(activity);
        toolbar.setNavigationIcon(new DrawerArrowDrawable(activity));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer();
            }
        });
    }
}
