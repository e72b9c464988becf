package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own SQLite store: the cart lines (one per product, with its shop and the rules the
 * product card applies), the favourite products and the search history. Cart lines carry a state;
 * "0" is the open cart. Every call opens the store again if it was closed.
 */
public class CartStore {
    private static Context sharedApp;
    private static SQLiteOpenHelper shared;
    private final SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    /** Every store of one application shares its connection. */
    public CartStore(Context context) {
        synchronized (CartStore.class) {
            if (sharedApp != context.getApplicationContext()) {
                sharedApp = context.getApplicationContext();
                shared = open(sharedApp);
            }
            helper = shared;
        }
    }

    private static SQLiteOpenHelper open(Context context) {
        return new SQLiteOpenHelper(context, "sabad.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE cart (id INTEGER PRIMARY KEY, name TEXT, img TEXT, price TEXT, stock TEXT,"
                        + " num TEXT, oldPrice TEXT, state TEXT, sortOrder INTEGER, wholesaleMin INTEGER,"
                        + " wholesalePrice INTEGER, shopId TEXT, quantity INTEGER, fraction INTEGER, minOrder INTEGER,"
                        + " count REAL, type INTEGER)");
                db.execSQL("CREATE TABLE fav (id INTEGER PRIMARY KEY, name TEXT, price TEXT, img TEXT)");
                db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, value TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public boolean isOpen() {
        return db != null && db.isOpen();
    }

    public void close() {
        helper.close();
    }

    private SQLiteDatabase db() {
        if (!isOpen())
            open();
        return db;
    }

    private long count(String sql, String... args) {
        return DatabaseUtils.longForQuery(db(), sql, args);
    }

    // ---- cart lines ----

    /** Adds a product's line (count is the first amount, type 1 a carton line); false if it failed. */
    public Boolean addItem(String name, String img, int id, String price, String stock, String num, String oldPrice,
                           String state, int sortOrder, int wholesaleMin, int wholesalePrice, String shopId,
                           int weight, int fraction, int minOrder, float count, int type) {
        ContentValues v = new ContentValues();
        v.put("id", id);
        v.put("name", name);
        v.put("img", img);
        v.put("price", price);
        v.put("stock", stock);
        v.put("num", num);
        v.put("oldPrice", oldPrice);
        v.put("state", state);
        v.put("sortOrder", sortOrder);
        v.put("wholesaleMin", wholesaleMin);
        v.put("wholesalePrice", wholesalePrice);
        v.put("shopId", shopId);
        v.put("quantity", weight);
        v.put("fraction", fraction);
        v.put("minOrder", minOrder);
        v.put("count", count);
        v.put("type", type);
        return db().insertWithOnConflict("cart", null, v, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /** How many lines of the product are in the given state. */
    public int compareCart(int id, String state) {
        return (int) count("SELECT COUNT(*) FROM cart WHERE id=? AND state=?", String.valueOf(id), state);
    }

    public boolean hasItem(String id) {
        return count("SELECT COUNT(*) FROM cart WHERE id=?", id) > 0;
    }

    /** The product's amount in the cart, 0 when absent. */
    public float getCartQuantity(String id) {
        Cursor c = db().rawQuery("SELECT count FROM cart WHERE id=?", new String[]{id});
        float count = c.moveToFirst() ? c.getFloat(0) : 0;
        c.close();
        return count;
    }

    /** 1 for a carton line, 0 for single units or an absent product. */
    public int getItemType(String id) {
        return (int) count("SELECT IFNULL(MAX(type), 0) FROM cart WHERE id=?", id);
    }

    public void updateQuantity(int id, float count) {
        ContentValues v = new ContentValues();
        v.put("count", count);
        db().update("cart", v, "id=?", new String[]{String.valueOf(id)});
    }

    public void removeFromCart(String id) {
        db().delete("cart", "id=?", new String[]{id});
    }

    /** Number of lines in the open cart. */
    public int getCount() {
        return countItems("0");
    }

    public int countItems(String state) {
        return (int) count("SELECT COUNT(*) FROM cart WHERE state=?", state);
    }

    /** Sum of the lines in the state, each at its wholesale price once its amount reaches the threshold. */
    public String getTotal(String state) {
        return String.valueOf(count("SELECT IFNULL(SUM(count * CASE WHEN wholesaleMin > 0 AND count >= wholesaleMin"
                + " THEN wholesalePrice ELSE CAST(price AS INTEGER) END), 0) FROM cart WHERE state=?", state));
    }

    /** One row per shop of the open cart, column "shopId". */
    public Cursor getShops() {
        return db().rawQuery("SELECT DISTINCT shopId FROM cart WHERE state='0'", null);
    }

    /** The open cart's lines of one shop, every column. */
    public Cursor getLines(String shopId) {
        return db().rawQuery("SELECT * FROM cart WHERE state='0' AND shopId=?", new String[]{shopId});
    }

    /** Number of lines of one shop in the open cart. */
    public int getCount(String shopId) {
        return (int) count("SELECT COUNT(*) FROM cart WHERE state='0' AND shopId=?", shopId);
    }

    /** One shop's total in the open cart. */
    public String getShopTotal(String shopId) {
        return String.valueOf(count("SELECT IFNULL(SUM(count * CASE WHEN wholesaleMin > 0 AND count >= wholesaleMin"
                + " THEN wholesalePrice ELSE CAST(price AS INTEGER) END), 0) FROM cart WHERE state='0' AND shopId=?", shopId));
    }

    /** The shops of the open cart, comma-separated, or null when it is empty. */
    public String getShopIds() {
        Cursor c = getShops();
        StringBuilder ids = new StringBuilder();
        while (c.moveToNext())
            ids.append(ids.length() > 0 ? "," : "").append(c.getString(0));
        c.close();
        return ids.length() > 0 ? ids.toString() : null;
    }

    /** Removes every line in the state. */
    public void setEmpty(String state) {
        db().delete("cart", "state=?", new String[]{state});
    }

    // ---- favourites ----

    public boolean isFavorite(int id) {
        return count("SELECT COUNT(*) FROM fav WHERE id=?", String.valueOf(id)) > 0;
    }

    /** Adds the product to the favourites, or removes it when fav is false. */
    public void setFavorite(boolean fav, String id, String name, String price, String img) {
        if (fav) {
            ContentValues v = new ContentValues();
            v.put("id", Integer.parseInt(id));
            v.put("name", name);
            v.put("price", price);
            v.put("img", img);
            db().insertWithOnConflict("fav", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        } else
            db().delete("fav", "id=?", new String[]{id});
    }

    public Cursor getFavorites() {
        return db().rawQuery("SELECT * FROM fav", null);
    }

    // ---- search history ----

    /** Keeps the query once, as the newest. */
    public void saveQuery(String query) {
        db().delete("history", "value=?", new String[]{query});
        ContentValues v = new ContentValues();
        v.put("value", query);
        db().insert("history", null, v);
    }

    /** The saved queries, newest first, column "value". */
    public Cursor getHistory() {
        return db().rawQuery("SELECT value FROM history ORDER BY _id DESC", null);
    }

    /** Forgets the search history. */
    public void clearHistory() {
        db().delete("history", null, null);
    }
}
