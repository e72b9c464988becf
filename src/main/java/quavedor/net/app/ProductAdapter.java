/*
 * Shows a product list in a RecyclerView, optionally preceded by one category header row, and lets
 * the user add products to a cart, change their quantities, or open a quick-view dialog or the
 * detail screen. Row state comes from the ProductItem list and from a CartStore opened when the
 * adapter is built. Each quantity change writes to the store, updates the item's note, notifies
 * the affected rows, then asks the hosting context (cast to Refreshable) and the optional listener
 * to refresh. The quick-view dialog opens its own CartStore, loads description and images from the
 * server in the background, and wires its plus and minus controls through bindCartControls. The
 * context must be an Activity that implements Refreshable, since it is cast to both.
 */
package quavedor.net.app;

import app.drawer.AppHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.drawer.CategoryAdapter;
import app.ui.AppConfig;
import app.ui.ItemData;
import app.ui.CartStore;
import app.ui.ToastUtil;
import app.ui.ProductItem;
import app.ui.Refreshable;
import app.ui.EmbeddedSlideshow;
import app.ui.TextCallback;
import app.ui.TextFetchTask;


import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import androidx.transition.TransitionManager;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list for product rows. It can be null until appendItems supplies one, and with
     * hasHeader set, adapter position p shows items.get(p - 1).
     */
    private List<ProductItem> items;
    /**
     * View type for ordinary rows when neither special nor the header applies; onCreateViewHolder
     * maps 1 and 2 to their own layouts and any other value, including the default 0, to the
     * normal row layout.
     */
    private int defaultViewType;
    /**
     * hasHeader makes adapter position 0 the category header and adds one to the row count.
     * guestMode is read once in the constructor, and guests are sent to the detail screen instead
     * of the quick dialog.
     */
    Boolean hasHeader = false, guestMode;
    /**
     * Read from a boolean resource in the constructor; when true, products whose shop is not open
     * cannot be added from the row buttons.
     */
    Boolean multiseller = false;
    /**
     * JSON text whose "cats" array fills the header's category list; while it is null the header
     * row is left as inflated.
     */
    String categoriesJson;
    /**
     * hideSabad hides the selling section in each row and the cart section in the dialog.
     * fullWidth is read only when a product view holder is created, so it must be set before rows
     * are built.
     */
    Boolean hideSabad,fullWidth=false;
    /**
     * Holds the header row's views. Its constructor uses the outer context, so the adapter must
     * have been built with a non-null context.
     */
    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        RecyclerView categoriesList;
        CardView categoriesCard;
        TextView categoriesTitle;

        public CategoryViewHolder(View view) {
            super(view);
            categoriesCard = view.findViewById(R.id.cv_cats);
            categoriesList = view.findViewById(R.id.recycleCats);
            // A layout manager is set here and set again on each bind that finds categories.
            categoriesList.setLayoutManager(new LinearLayoutManager(context));
            categoriesTitle = view.findViewById(R.id.tvcats);


        }
    }
    /**
     * Cast to Refreshable after cart changes and to Activity for the background fetch tasks, so it
     * must be both.
     */
    Context context;
    /**
     * Adapter-wide cart store, opened by initStore and closed by release; the dialog methods open
     * their own stores instead.
     */
    CartStore cartStore;
    /**
     * Optional second refresh target, called after the context's refresh; null skips it.
     */
    public Refreshable listener;
    /**
     * Glide options applied to every product image: center crop, then corners rounded by 15 on
     * each side.
     */
    private RequestOptions imageOptions;
    Typeface typeface;
    /**
     * When true every row gets type 255 or 333, so the header type 222 is never returned.
     */
    public boolean special = false;
    /**
     * When true one restaurant layout is used for every non-header row, the description is shown
     * and the counter is forced visible for products in stock.
     */
    public Boolean restaurant = false;
    private LayoutInflater inflater;



    /**
     * With a null context no field is set, so items stays null and getItemCount reports no rows.
     */
    public ProductAdapter(Context context, List<ProductItem> items) {
        if (context != null) {
            inflater = LayoutInflater.from(context);
            this.items = items;
            typeface = AppHelper.getTypeface(context);
            this.context = context;
            initStore();
            guestMode = AppHelper.isGuest(context);
            if (AppHelper.shouldHideSabad(context)) {
                hideSabad=true;
            } else {
                hideSabad=false;
            }
            multiseller = context.getResources().getBoolean(R.bool.multiseller);
            imageOptions = new RequestOptions();
            // Transforms run in order, so the image is cropped to the view's shape before its
            // corners are rounded.
            imageOptions.transform(
                    new CenterCrop(),
                    new GranularRoundedCorners(15,15,15,15)
            );
        }

    }


    /**
     * Checks run from special to header to default. With special false and hasHeader true,
     * position 0 gives 222 and position 3 gives defaultViewType; with special true, position 0
     * gives 255 even if hasHeader is set.
     */
    @Override
    public int getItemViewType(int position) {
        // 255: first row of a special list, 333: other special rows, 222: category header
        if (isFirstPosition(position) && special) {
            return 255;
        }
        if (special)
            return 333;
        if (position == 0 && hasHeader) {
            return 222;
        } else
            return defaultViewType;


    }

    private boolean isFirstPosition(int position) {
        return position == 0;
    }

    /**
     * Called from the constructor and again from binding if the store is null; open is skipped
     * when the store is already open.
     */
    private void initStore() {
        cartStore = new CartStore(context);
        if (!cartStore.isOpen()) {
            cartStore.open();
        }
    }

    /**
     * The product id must parse as an int, as must the available stock; otherwise parseInt throws.
     */
    private void changeQuantity(String id, String type, int pos) {
        // Linear search by id; the break at the end means only the first matching item is changed.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(id)) {
                // Products with options are never changed from the list; they open the detail
                // screen instead.
                if (items.get(i).getHasOptions()==1) {
                    openDetails(items.get(i));
                   return;
                }
                // Current cart quantity, which the step is added to or taken from.
                float count = cartStore.getCartQuantity(id);
                int realMax=items.get(i).getMaxOrder();
                int realAvailable = Integer.parseInt(items.get(i).getStock());
                if (type.equals("plus")) {
                    // The step is one unit step, or the carton size when the cart entry has type 1 (a
                    // carton entry).
                    float x = items.get(i).getStep();
                    if (cartStore.getItemType(id)==1){
                        x= items.get(i).getCarton();

                    }
                    // The per-product cap applies only when it is positive and below stock. With
                    // cap 10, stock 50, 9 in the cart and step 2, 11 is over the cap and a toast
                    // shows. With cap 0 only stock limits: stock 5, 4 in the cart, step 2 gives 6,
                    // over stock, so the not-available toast shows.
                    if (realMax > 0 && realAvailable > realMax && count + x > realMax) {
                        ToastUtil.show(context,context.getString(R.string.max_order_of_prod)+realMax+context.getString(R.string.is_count));
                    } else if (count + x <= realAvailable) {
                        // Stores the new quantity as text built from a float, so 2 plus a step of
                        // 1 is stored as "3.0".
                        items.get(i).setLegacyNote(""+(count + x));
                        cartStore.updateQuantity(Integer.parseInt(id), count + x);
                        ((Refreshable) context).refresh();
                        if (listener != null) {
                            listener.refresh();
                        }
                    } else {
                        ToastUtil.show(context,context.getString(R.string.notmojud));
                    }
                } else {
                    // The minus branch reads the quantity again before subtracting the same step
                    // or carton size as the plus branch.
                    count = cartStore.getCartQuantity(id);
                    float x = items.get(i).getStep();
                    if (cartStore.getItemType(id)==1){
                        x= items.get(i).getCarton();
                    }
                    // Going below a minimum order above 1 clears the item: with minimum 3, count 4
                    // and step 2, 2 is below 3, so count becomes 0 and the entry is removed. A
                    // minimum of 1 or less never clears early.
                    if (items.get(i).getMinOrder()>1 && count-x<items.get(i).getMinOrder()){
                        count=0;
                    } else{
                        count = count - x;
                    }

                    // Any positive remainder, even 0.5, is stored; zero or below removes the
                    // entry.
                    if (count > 0) {
                        items.get(i).setLegacyNote("" + count);
                        cartStore.updateQuantity(Integer.parseInt(id), count);
                    } else if (count < 1)
                        cartStore.removeFromCart(id);
                }
                AppHelper.refreshCartBadge(context);
                // Row 0 triggers a full rebind; any other row rebinds itself and the row after it.
                if (pos != 0) {
                    notifyItemChanged(pos);
                    notifyItemChanged(pos+1);//for numbers
                } else
                    notifyDataSetChanged();
                ((Refreshable) context).refresh();
                if (listener != null) {
                    listener.refresh();
                }

                break;
            }

        }
    }

    /**
     * Affects only view holders created after the call, since the flag is read in the holder
     * constructor.
     */
    public void setFullWidth(boolean fullWidth){
        this.fullWidth=fullWidth;
    }


    /**
     * Opens the detail activity with the product id under "productid" and the name under "name".
     */
    private void openDetails(ProductItem item) {

        Intent intent=new Intent(context,Detailss.class);
        intent.putExtra("productid",item.getId());
        intent.putExtra("name",item.getName());
        context.startActivity(intent);
    }



    /**
     * Null input is ignored. When there is no list yet, the passed list itself becomes the backing
     * list, so later appends add to the caller's list.
     */
    public void appendItems(List<ProductItem> more) {
        if (more != null) {
            if (items == null) {
                items = more;
            } else {
                items.addAll(more);
            }
            notifyItemInserted(items.size());
        }
    }

    /**
     * Every path returns true, so the row buttons always switch to the counter after calling it. A
     * new cart entry is written only when compareCart returns zero or less for this product.
     */
    private Boolean addToCart(String id, int pos, int cartonOrder) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(id)) {
                ProductItem item = items.get(i);
                // The id must parse as an int, and so must the stock on the next lines, or
                // parseInt throws.
                int pid = Integer.parseInt(item.getId());
                int availableRealMax=item.getMaxOrder();
                int availableReal =Integer.parseInt(item.getStock());
                String availableExtra=item.getStock();
                // The per-product cap (maxOrder) replaces the stock figure only when it is
                // positive and below stock: stock 50 with cap 10 stores "10", while cap 0 or cap
                // 60 keeps "50".
                if (availableRealMax>0 && availableReal>availableRealMax){
                    availableExtra= String.valueOf(availableRealMax);
                }
                // When compareCart returns a positive value, nothing is written and no rows or
                // listeners are refreshed.
                if (cartStore.compareCart(pid, "0") <= 0) {

                    // The first amount is the minimum order when that is above the step, as the
                    // counter shows it.
                    int reqAmount = Math.max(item.getStep(), item.getMinOrder());
                    // A carton order starts at one carton instead: with step 1 and minimum 3 the
                    // first amount is 3, but with carton 12 and cartonOrder 1 it is 12.
                    if (cartonOrder==1){
                        reqAmount=item.getCarton();
                    }
                    // The stock text saved with the entry is the capped figure worked out above,
                    // and cartonOrder is passed as the entry's last argument.
                    Boolean result=cartStore.addItem(
                            item.getName(),
                            item.getImage(),
                            Integer.parseInt(item.getId()),
                            item.getPrice(),
                            availableExtra,
                            "1",
                            item.getOldPrice(),
                            "0",
                            item.getSortOrder(),
                            item.getWholesaleMin(),
                            item.getWholesalePrice(),
                            item.getShopId(),
                            item.getWeight(),
                            item.getFraction(),
                            item.getMinOrder(),
                            reqAmount,
                            cartonOrder);
                    // In multishop mode a failed add shows the cart error, but the rows and
                    // listeners below are still refreshed.
                    if (AppHelper.isMultiShop(context) && !result) {
                        AppHelper.showCartError(context);
                    }

                    // As in changeQuantity, row 0 causes a full rebind and other rows rebind only
                    // themselves.
                    if (pos != 0)
                        notifyItemChanged(pos);
                    else
                        notifyDataSetChanged();

                    ((Refreshable) context).refresh();
                    if (listener != null) {
                        listener.refresh();
                    }

                    return true;

                }

            }

        }
        return true;
    }

    /**
     * wholesaleMin is a quantity threshold: at or above it, the wholesale price is shown. With
     * threshold 10 and 12 in the cart, the wholesale price is used. When the threshold is 0,
     * neither branch runs and the text keeps its old value.
     */
    private void refreshPrice(Dialog dialog, CartStore store, ProductItem item) {
        TextView price = dialog.findViewById(R.id.price);
        price.setTypeface(typeface);
        float count = store.getCartQuantity(item.getId());
        if (count >= item.getWholesaleMin() && item.getWholesaleMin() > 0) {
            price.setText(AppHelper.formatPrice(item.getWholesalePrice() + "") + context.getString(R.string.toman) + " ");
        } else if (item.getPrice().length() > 1 && count < item.getWholesaleMin()) {
            price.setText(AppHelper.formatPrice(item.getPrice()) + context.getString(R.string.toman) + " ");
        }

    }


    /**
     * The full rebind makes the RecyclerView ask for view types again, so existing rows are
     * rebuilt with the new layout.
     */
    public void setDefaultViewType(int defaultViewType) {
        this.defaultViewType = defaultViewType;
        notifyDataSetChanged();
    }


    /**
     * The header adds one row: five items with hasHeader give six.
     */
    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        if (hasHeader) {
            return items.size() + 1;
        }
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        if (viewHolder instanceof CategoryViewHolder) {
            // With no categories JSON the header row is left as inflated.
            if (categoriesJson != null) {
                final ProductAdapter.CategoryViewHolder holder = (ProductAdapter.CategoryViewHolder) viewHolder;
                // A resource flag can turn the category list off entirely, leaving the header row
                // empty.
                if (context.getResources().getBoolean(R.bool.show_category_in_product_activity)) {
                    List<ItemData> list = new ArrayList<>();
                    try {
                        JSONObject root = new JSONObject(categoriesJson);
                        JSONArray cats = root.optJSONArray("cats");
                        for (int i = 0; i < cats.length(); i++) {
                            JSONObject cat = cats.optJSONObject(i);
                            ItemData row = new ItemData();
                            row.setName(cat.optString("name"));
                            row.setId(cat.optString("id"));
                            row.setImage("");
                            row.setSubCount(cat.optString("subCount", "0"));
                            // Main categories get parent "0" and an empty image; any other
                            // category takes its image from "img" and its parent from "parrent".
                            if (cat.optString("mainCat").equals("1"))
                                row.setParentId("0");

                            else {
                                row.setImage(cat.optString("img"));
                                row.setParentId(cat.optString("parrent"));
                            }
                            list.add(row);
                        }
                        // The card and title are made visible only when at least one category was
                        // read; an empty array leaves them as the layout sets them.
                        if (list.size() > 0) {

                            CategoryAdapter adapter=new CategoryAdapter(context, list);
                            holder.categoriesList.setLayoutManager(new LinearLayoutManager(context));
                            holder.categoriesList.setAdapter(adapter);

                            holder.categoriesCard.setVisibility(View.VISIBLE);
                            holder.categoriesTitle.setVisibility(View.VISIBLE);

                        }


                    } catch (JSONException e) {
                        // A JSON parse failure prints the trace and leaves the header unchanged.
                        e.printStackTrace();

                    }
                }

            }
        } else if (viewHolder instanceof ProductAdapter.ProductViewHolder) {
            final ProductItem item;
            final int position;
            final ProductAdapter.ProductViewHolder holder = (ProductAdapter.ProductViewHolder) viewHolder;
            // The header takes adapter position 0, so item indexes lag adapter positions by one.
            if (hasHeader)
                position = pos - 1;
            else
                position = pos;
            item = items.get(position);
            // Rows with id "-255" get only a name and image; every click path below also skips
            // this id.
            if (item.getId().equals("-255")) {
                holder.nameText.setText(item.getName());
                String image = item.getImage();
                // The image is a file name, relative to the server url plus "Opitures/";
                // five characters or fewer means no image.
                if (image.length() > 5) {
                    // The image is a file name, loaded from the server url plus "Opitures/".
                    Glide.with(context).load(context.getString(R.string.url) + "Opitures/" + image).apply(imageOptions).into(holder.productImage);

                } else
                    holder.productImage.setVisibility(View.GONE);
            } else {
                holder.nameText.setText(item.getName());
                if (restaurant) {
                    // Literal backslash-n sequences in the description become real line breaks.
                    holder.descriptionText.setText(item.getDescription().replace("\\n", "\n"));
                }
                // Starts from the list price; the step below may swap in the wholesale price.
                String price=item.getPrice();

                // Once the cart quantity reaches the threshold, the wholesale price is shown in
                // place of the list price.
                if (cartStore.hasItem(item.getId()) && item.getWholesaleMin() != 0) {
                    price =  cartStore.getCartQuantity(item.getId()) >= item.getWholesaleMin() ? "" + item.getWholesalePrice() : item.getPrice()+"";
                }
                // A price of one character or less shows no price at all.
                if (item.getPrice().length()>1)
                    holder.priceText.setText(AppHelper.formatPrice(price));
                else
                    holder.priceText.setText("");
                // Cleared on every bind because recycled holders keep text from earlier rows.
                holder.oldPriceText.setText("");
                // An old price of "0" or empty means no discount, and the off text is
                // hidden.
                if (!item.getOldPrice().equals("0") &&item.getOldPrice().length()>0){
                    try {

                        if (item.getOldPrice().length()>1){
                            holder.oldPriceText.setText(AppHelper.formatPrice(item.getOldPrice()));
                        }
                        holder.oldPriceText.setVisibility(View.VISIBLE);
                        // If the price shown is not numeric, the outer catch stops before the off
                        // text is set.
                        double priceValue =  Double.parseDouble(price);
                        double oldPriceValue =0;
                        try {
                          oldPriceValue=Double.parseDouble(item.getOldPrice());
                        }catch (NumberFormatException e){

                        }
                        // The percentage is truncated, not rounded: price 75 and old price 90 give
                        // 83.33 percent, a difference of 16.67, shown as "16%". Price 80 against
                        // 100 gives "20%".
                        double percent = Math.abs((priceValue / oldPriceValue) * 100 - 100);
                        String percentText=String.valueOf(percent);
                        if (percentText.contains("."))
                            percentText=percentText.substring(0,percentText.indexOf("."));
                        holder.offText.setText(percentText + "%");
                        holder.offText.setVisibility(View.VISIBLE);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    holder.offText.setVisibility(View.GONE);
                    holder.oldPriceText.setVisibility(View.INVISIBLE);
                }
                // Ids are kept in view tags so click handlers read which product was tapped.
                holder.plusButton.setTag(item.getId());
                holder.minusButton.setTag(item.getId());

                // Only signed-in users get the tap on the row area; for guests it is turned off.
                if (!guestMode) {
                    holder. goInLayout.setTag(item.getId());
                    holder. goInLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The loop index i is an index into items and is passed on as the
                            // dialog's position.
                            String id =holder. goInLayout.getTag().toString();
                            for (int i = 0; i < items.size(); i++) {
                                if (items.get(i).getId().equals(id)) {
                                    ProductItem item = items.get(i);
                                    if (!item.getId().equals("-255")) {
                                        // Products with options go to the detail screen; others
                                        // open the quick dialog.
                                        if (!guestMode &&  item.getHasOptions()!=1) {
                                            showProductDialog(item, i);
                                        }
                                        else{
                                            openDetails(item);
                                        }
                                    }
                                    break;

                                }
                            }
                        }
                    });
                }  else {
                    holder. goInLayout.setClickable(false);
                    holder. goInLayout.setFocusable(false);
                }

                holder. countText.setTag(item.getId());
                // The position is captured when the row is bound and is already adjusted for the
                // header.
                holder.plusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeQuantity(holder.plusButton.getTag().toString(), "plus",position);
                    }
                });
                holder.minusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeQuantity(holder.minusButton.getTag().toString(), "minus",position);
                    }
                });
                // The store may have been closed by release, so it is reopened before cart
                // lookups.
                if (!cartStore.isOpen()) {
                    cartStore.open();
                }
                holder.addToCartText.setTag(item.getId());
                holder.addToCartText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Animates the swap from the add button to the counter inside the card.
                        TransitionManager.beginDelayedTransition( holder.cardView);
                        if (!item.getId().equals("-255")) {
                            // In multiseller mode, a product whose shop is not open cannot be
                            // added; a store-closed message shows instead.
                            if (!item.isOpen() && multiseller) {
                                ToastUtil.show(context,context.getString(R.string.store_is_close));
                            } else {
                                if (item.getHasOptions()==1)
                                    openDetails(item);
                                else{
                                    // The counter starts at the minimum order when above 1, else
                                    // at the step, or at 1 when the step is below 1: minimum 3
                                    // shows "3", step 0 shows "1", step 2 shows "2".
                                    if (addToCart(v.getTag().toString(), position,0)){
                                        v.setVisibility(View.GONE);
                                        holder. addToCartLayout.setVisibility(View.GONE);
                                        holder.addToCartText.setVisibility(View.GONE);
                                        holder.counterLayout.setVisibility(View.VISIBLE);
                                        if (item.getMinOrder()>1)
                                            holder. countText.setText(String.valueOf(item.getMinOrder()));
                                        else{
                                            if (item.getStep()<1)
                                                holder. countText.setText("1");
                                            else
                                                holder. countText.setText(String.valueOf(item.getStep()));
                                        }}
                                }
                            }
                        }
                    }
                });
                holder.addToCartCartonText.setTag(item.getId());
                holder.addToCartCartonText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TransitionManager.beginDelayedTransition( holder.cardView);
                        if (!item.getId().equals("-255")) {
                            if (!item.isOpen() && multiseller) {
                                ToastUtil.show(context,context.getString(R.string.store_is_close));
                            } else {
                                if (item.getHasOptions()==1)
                                    openDetails(item);
                                else{
                                    // A carton add starts the counter at "1", counting cartons,
                                    // not units.
                                    if (addToCart(v.getTag().toString(), position,1)){
                                        v.setVisibility(View.GONE);
                                        holder. addToCartLayout.setVisibility(View.GONE);
                                        holder.counterLayout.setVisibility(View.VISIBLE);
                                        holder. countText.setText("1");}
                                }
                            }
                        }}
                });
                // Both add buttons are reset to visible first because holders are recycled, then a
                // step of 0 hides the unit button and a carton of 0 hides the carton button.
                holder. addToCartText.setVisibility(View.VISIBLE);
                holder. addToCartCartonText.setVisibility(View.VISIBLE);
                if (item.getStep()==0){
                    holder. addToCartText.setVisibility(View.GONE);
                }
                if (item.getCarton()==0){
                    holder. addToCartCartonText.setVisibility(View.GONE);
                }


                if (cartStore ==null){
                    initStore();
                }
                if (!cartStore.isOpen()){
                    cartStore.open();
                }
                // Reset for recycled holders; later checks may show it again.
                holder.notAvailableText.setVisibility(View.GONE);

                // Products with options never show a counter in the row, even when in the cart.
                if (cartStore.hasItem(item.getId())&& item.getHasOptions()==0) {
                    holder.counterLayout.setVisibility(View.VISIBLE);
                    holder.addToCartLayout.setVisibility(View.GONE);
                    // Fractional products show the float, such as "1.5"; others are cast, so 2.0
                    // shows "2" and 1.5 shows "1".
                    if (item.getFraction()==1)
                        holder. countText.setText(cartStore.getCartQuantity(item.getId()) + "");
                    else
                        holder. countText.setText((int)cartStore.getCartQuantity(item.getId()) + "");

                } else {
                    holder.counterLayout.setVisibility(View.GONE);
                    holder. addToCartLayout.setVisibility(View.VISIBLE);
                    holder.countText.setText("0");

                }
                // Empty or zero stock, or an empty price, replaces all cart controls with the
                // not-available text.
                if (item.getStock().length()==0 || item.getStock().equals("0") || item.getPrice().length()==0){
                    holder. addToCartLayout.setVisibility(View.GONE);
                    holder.addToCartText.setVisibility(View.GONE);
                    holder. notAvailableText.setVisibility(View.VISIBLE);
                    holder.counterLayout.setVisibility(View.GONE);
                    holder. notAvailableText.setText(context.getString(R.string.not_available));
                }
                // When this fails the product's cart entry is removed during binding: zero or
                // empty stock always removes it, and an empty price removes it only in restaurant
                // mode.
                if (item.getStock().length()!=0 && !item.getStock().equals("0") && (item.getPrice().length()!=0 || !restaurant)){
                    if (restaurant){
                        holder.counterLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    cartStore.removeFromCart(item.getId());
                    holder.counterLayout.setVisibility(View.GONE);
                    holder. addToCartText.setVisibility(View.GONE);
                    holder. addToCartLayout.setVisibility(View.GONE);
                }
                // A category id of 0 shows the shop name in place of cart controls, and tapping it
                // fetches the seller's contact.
                if (item.getCategoryId()==0){
                    holder.addToCartLayout.setVisibility(View.GONE);
                    holder.addToCartText.setVisibility(View.GONE);
                    holder. notAvailableText.setVisibility(View.VISIBLE);
                    holder.counterLayout.setVisibility(View.GONE);
                    holder. notAvailableText.setText(item.getShopName());
                    holder.notAvailableText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showSellerContact(item.getShopId());
                        }
                    });
                }
                // Restaurant rows never show the not-available or shop-name text.
                if (restaurant){
                    holder.notAvailableText.setVisibility(View.GONE);
                }
                String image = item.getImage();
                // Names of five characters or fewer count as no image, and the launcher icon is
                // shown.
                if (image.length() > 5) {
                    Glide.with(context).load(context.getString(R.string.url) + "Opitures/" + image).apply(imageOptions).into(holder.productImage);
                } else {
                    holder.productImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_launcher));
                }
                // Gift text longer than one character is shown; otherwise the gift view is hidden.
                if (item.getGift().length()>1){
                    holder.eshantiumText.setVisibility(View.VISIBLE);
                    holder.eshantiumText.setText(item.getGift());
                } else{
                    holder.eshantiumText.setVisibility(View.GONE);
                }

            }
        }

    }

    /**
     * Type 222 is the header. Restaurant mode overrides every other type, including the special
     * first row 255, and types 1 and 2 come from defaultViewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 222) {
            View view = inflater.inflate(R.layout.act_products_header, parent, false);
            return new CategoryViewHolder(view);
        }
        int layout;
        if (restaurant)
            layout = R.layout.sabadrow_resturan;
        else if (viewType == 255)
            layout = R.layout.special_row_header;
        else if (viewType == 1)
            layout = R.layout.sabadrow_vertical;
        else if (viewType == 2)
            layout = R.layout.sabadrow_bigimg;
        else if (viewType == 333)
            layout = R.layout.sabadrow_hor_pishnahad_shegeft_angiz;
        else
            layout = R.layout.sabadrow_hor_normal;
        View view = inflater.inflate(layout, parent, false);
        return new ProductViewHolder(view);
    }

    /**
     * The query value n is a random whole number from 1000000000 to 9999999999. The reply is JSON
     * whose "info" becomes the message and whose "tel" is used for the call button.
     */
    private void showSellerContact(String id) {
        long nonce = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;

        String url = context.getString(R.string.url) + "/getAdminContactInfo.php?n=" + nonce + "&adminId=" + id;
        TextFetchTask task = new TextFetchTask(new TextCallback() {
            @Override
            public void onTextResult(String result) {
                try {
                    JSONObject root = new JSONObject(result);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(root.optString("info"));


                    builder.setPositiveButton(context.getString(R.string.accept), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(context.getString(R.string.call), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // If no app can take the dial intent, a no-phone-number toast
                                // shows.
                                Intent intent = new Intent(Intent.ACTION_DIAL,
                                        Uri.fromParts("tel", root.optString("tel"), null));
                                context.startActivity(intent);
                            } catch (Exception e) {
                                ToastUtil.show(context,context.getString(R.string.no_phone_number_defined));
                            }
                        }
                    });
                    // The message and buttons are styled only after show, since before that the
                    // dialog's views are not created.
                    AppCompatDialog alertDialog = builder.show();
                    TextView messageView = alertDialog.findViewById(android.R.id.message);
                    messageView.setGravity(Gravity.RIGHT);
                    messageView.setTypeface(typeface);
                    Button positiveButton = alertDialog.findViewById(android.R.id.button1);
                    positiveButton.setTypeface(typeface);
                    Button negativeButton = alertDialog.findViewById(android.R.id.button2);
                    negativeButton.setTypeface(typeface);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, true, (Activity) context, "");
        task.execute(url);
    }


    /**
     * When the layout has no R.id.off view, only the image and name are looked up and every other
     * field stays null.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText, descriptionText,oldPriceText;
        TextView plusButton, minusButton,priceText,
                addToCartText, addToCartCartonText,offText,countText, eshantiumText,notAvailableText;
        LinearLayout counterLayout,goInLayout,addToCartLayout,sellingLayout;
        CardView cardContainer;
        ImageView productImage, vijeIcon,barchasbIcon;
        ViewGroup cardView;


        public ProductViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            productImage = itemView.findViewById(R.id.img);
            nameText = itemView.findViewById(R.id.tvname);
            if (nameText != null)
                nameText.setTypeface(typeface);
            offText = itemView.findViewById(R.id.off);
            if (offText != null) {
                addToCartLayout = itemView.findViewById(R.id.ln_addsabad);
                goInLayout = itemView.findViewById(R.id.goin);
                // In hide mode the selling section is hidden when the holder is created, not on
                // each bind.
                if (hideSabad){
                    sellingLayout = itemView.findViewById(R.id.ln_selling);
                    sellingLayout.setVisibility(View.GONE);
                }
                cardView = itemView.findViewById(R.id.card_view);
                priceText = itemView.findViewById(R.id.tvprice);
                eshantiumText= itemView.findViewById(R.id.tv_eshantium);
                if (eshantiumText != null)
                    eshantiumText.setTypeface(typeface);

                notAvailableText = itemView.findViewById(R.id.tvnot);
                notAvailableText.setTypeface(typeface);

                countText = itemView.findViewById(R.id.tedad);
                vijeIcon = itemView.findViewById(R.id.vije);
                vijeIcon.bringToFront();
                barchasbIcon = itemView.findViewById(R.id.barchasb);
                barchasbIcon.setVisibility(View.GONE);
                plusButton = itemView.findViewById(R.id.plus);
                minusButton = itemView.findViewById(R.id.min);
                // The unit add button is looked up inside the card view, the other views in the
                // whole row.
                addToCartText = cardView.findViewById(R.id.tv_addsabad);
                addToCartCartonText = itemView.findViewById(R.id.tv_addsabad_cartoni);
                descriptionText = itemView.findViewById(R.id.tvtozih);
                if (fullWidth){
                    cardContainer=itemView.findViewById(R.id.card_view);
                    // Replaces the card's layout params so it spans the parent's width with height
                    // wrapping its content.
                    cardContainer.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,RecyclerView.LayoutParams.WRAP_CONTENT));
                }
                counterLayout=itemView.findViewById(R.id.tedad_ln);

                oldPriceText=itemView.findViewById(R.id.tvprice2);
                // Adds strike-through to the old price while keeping its other paint flags.
                oldPriceText.setPaintFlags(oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }


        }

        @Override
        public void onClick(View view) {
            // Uses the holder's current adapter position, adjusted by one when a header is shown.
            int pos = getAdapterPosition();
            if (hasHeader)
                pos = pos - 1;
            ProductItem item = items.get(pos);
            if (!item.getId().equals("-255")) {
                // Guests, and products with options, go to the detail screen instead of the
                // quick dialog.
                if (!guestMode && item.getHasOptions()!=1)
                    showProductDialog(item, pos);
                else
                    openDetails(item);
            }

        }
    }


    /**
     * Opens its own cart store, shows the price at once, fetches description and images in the
     * background, then wires cart and favorite controls and shows the dialog.
     */
    private void showProductDialog(final ProductItem item, final int pos) {
        final String id = item.getId();

        final CartStore store =new CartStore(context);
        store.open();

        final Dialog dialog = new Dialog(context, R.style.DialogStyler);
        dialog.setContentView(R.layout.big_product);
        if (hideSabad){
            dialog.findViewById(R.id.ln_big_products_sabad).setVisibility(View.GONE);
        }

        TextView title = dialog.findViewById(R.id.title);
        title.setTypeface(typeface);
        title.setText(item.getName());
        TextView content = dialog.findViewById(R.id.tozih);
        content.setTypeface(typeface);


        // In multishop mode a seller card is shown, and tapping it opens a chat with the product's
        // shop.
        if (AppHelper.isMultiShop(context)) {
            CardView seller = dialog.findViewById(R.id.cv_bigprod_seller);
            seller.setVisibility(View.VISIBLE);
            seller.setCardBackgroundColor(Color.parseColor("#EE5629"));
            dialog.findViewById(R.id.ln_inside).setBackgroundColor(Color.parseColor("#EE5629"));
            seller.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppHelper.openSellerChat(context, item.getShopId());
                }
            });

            ImageView img = dialog.findViewById(R.id.img_bigprod_sellername);
            img.setBackgroundColor(Color.parseColor("#EE5629"));
        }
        TextView price = dialog.findViewById(R.id.price);
        price.setTypeface(typeface);
        float count = store.getCartQuantity(item.getId());
        // Same price rule as refreshPrice, applied when the dialog opens.
        if (count >= item.getWholesaleMin() && item.getWholesaleMin() > 0) {
            price.setText(AppHelper.formatPrice(item.getWholesalePrice() + "") + context.getString(R.string.toman) +" ");
        } else if (item.getPrice().length() > 1 && count < item.getWholesaleMin()) {
            price.setText(AppHelper.formatPrice(item.getPrice()) + context.getString(R.string.toman)+" ");
        }
        final String image = item.getImage();

        // Random whole number from 1000000000 to 9999999999 sent as n with the request.
        long nonce = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;

        TextFetchTask task = new TextFetchTask(new TextCallback() {
            @Override
            public void onTextResult(String result) {
                // A reply equal to this literal skips everything, so the loading indicator stays
                // visible.
                if (!result.equals("errordade")) {
                    try {
                        JSONObject root = new JSONObject(result);

                        if (AppHelper.isMultiShop(context)) {
                            // The seller name is written only while the dialog is still showing.
                            if (dialog != null && dialog.isShowing()) {
                                TextView sellerName = dialog.findViewById(R.id.tv_bigprod_sellername);
                                sellerName.setText("فروشنده : " + root.optString("adminName"));
                            }
                        }

                        // The description comes as HTML in "tozih" and is rendered into the
                        // content view.
                        content.setText(Html.fromHtml(root.optString("tozih")));
                        JSONArray imgs = root.optJSONArray("images");
                        // Each entry's "img" becomes one photo of the slideshow built inside the
                        // dialog.
                        if (imgs != null) {
                            String[] photos = new String[imgs.length()];
                            for (int i = 0; i < imgs.length(); i++) {
                                photos[i] = imgs.optJSONObject(i).optString("img");
                            }
                            new EmbeddedSlideshow(context, photos, dialog);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Hidden after any reply other than the literal above, even when the JSON
                    // failed to parse.
                    dialog.findViewById(R.id.pg_loading).setVisibility(View.GONE);
                    dialog.findViewById(R.id.frm_slideshow).setVisibility(View.VISIBLE);
                }
            }

        }, false, (Activity) context, "");
        // The request carries the product id, the random number and the current user id.
        task.execute(context.getString(R.string.url) + "/getProdImages.php?id=" + id + "&n=" + nonce + "&uid=" + AppConfig.userId);

        bindCartControls(item,dialog,pos);//init sabad

        ImageView fav = dialog.findViewById(R.id.fav);
        // The heart icon starts filled or empty from the local favorite flag.
        if (store.isFavorite(Integer.parseInt(id))) {
            fav.setImageDrawable(context.getResources().getDrawable(R.drawable.ghalb_to_por));
        } else {
            fav.setImageDrawable(context.getResources().getDrawable(R.drawable.ghalb_to_khali));
        }

        fav.bringToFront();
        fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user id of "0" means not signed in, so the login dialog shows instead.
                if (AppConfig.userId.equals("0")) {
                    AppHelper.showLoginDialog(context);
                } else {
                    try {
                        // The local flag and icon change first, then the change is synced with the
                        // user id; any failure is printed and the icon may be left switched.
                        if (store.isFavorite(Integer.parseInt(id))) {
                            fav.setImageDrawable(context.getResources().getDrawable(R.drawable.ghalb_to_khali));
                            store.setFavorite(false, id, "", "", image);
                            AppHelper.syncFavorite(false, Integer.parseInt(id), AppConfig.userId, context);

                        } else {
                            fav.setImageDrawable(context.getResources().getDrawable(R.drawable.ghalb_to_por));
                            store.setFavorite(true, id, "", "", image);
                            AppHelper.syncFavorite(true, Integer.parseInt(id), AppConfig.userId, context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Width and height are copied into params before show but applied after it, so the dialog
        // fills the screen width.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Opens another cart store for the dialog. Controls appear only for products already in the
     * cart; the minus handler calls this method again after removing the item.
     */
    private void bindCartControls(final ProductItem item,final Dialog dialog,final int pos ) {
        final String id = item.getId();

        final CartStore store =new CartStore(context);
        store.open();


        final LinearLayout addLayout = dialog.findViewById(R.id.added_ln);

        addLayout.setVisibility(View.GONE);

        final TextView addMessage = dialog.findViewById(R.id.addsabad);
        addMessage.setVisibility(View.GONE);

        // Products with category id 0 show the shop name and fetch the seller contact on tap, as
        // in the list rows.
        if (item.getCategoryId()==0){
            addLayout.setVisibility(View.GONE);
            addMessage.setVisibility(View.VISIBLE);
            addMessage.setText(item.getShopName());
            addMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSellerContact(item.getShopId());
                }
            });
        }
        else if (item.getStock().length()==0 || item.getStock().equals("0") || item.getPrice().length()<=2){
            addMessage.setVisibility(View.VISIBLE);
            addMessage.setText(context.getString(R.string.not_available));
        } else {
            // Products not in the cart get neither the counter nor a message, since both were
            // hidden above.
            if (store.hasItem(id)) {
                addLayout.setVisibility(View.VISIBLE);

                final TextView numberOfItems = dialog.findViewById(R.id.numitems);
                numberOfItems.setTypeface(typeface);
                // Fractional products show the float quantity; others show it cast to int.
                if (item.getFraction()==1 || String.valueOf(item.getStep()).contains(".5"))
                    numberOfItems.setText(store.getCartQuantity(id) + "");
                else
                    numberOfItems.setText((int)cartStore.getCartQuantity(id) + "");
                ImageView plusIV = dialog.findViewById(R.id.plus);
                plusIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same cap and stock limits as the list's plus action, using the dialog's
                        // store.
                        float count = store.getCartQuantity(id);
                        int realAvailable = Integer.parseInt(item.getStock());
                        int realMax = item.getMaxOrder();
                        float x = item.getStep();
                        if (store.getItemType(id)==1)
                            x = item.getCarton();
                        if (realMax > 0 && realAvailable > realMax && count + x > realMax) {
                            ToastUtil.show(context,context.getString(R.string.max_order_of_prod) + realMax + context.getString(R.string.is_count));
                        } else if (count + x <= realAvailable) {

                            // Updates the list row's note and rebinds the row at the item index
                            // passed in.
                            items.get(pos).setLegacyNote(""+(count + x));
                            notifyItemChanged(pos);

                            store.updateQuantity(Integer.parseInt(id), count + x);
                            if (item.getFraction()==1)
                               numberOfItems.setText((count + x) + "");
                            else
                                numberOfItems.setText((int)(count + x) + "");
                            ((Refreshable) context).refresh();
                            if (listener != null) {
                                listener.refresh();
                            }
                        } else
                            ToastUtil.show(context,context.getString(R.string.notmojud));
                        // Runs after every tap, so the price switches once the wholesale threshold
                        // is crossed.
                        refreshPrice(dialog,store,item);
                    }
                });

                ImageView minIV = dialog.findViewById(R.id.mines);
                minIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        float count = store.getCartQuantity(id);
                        float x = item.getStep();
                        if (store.getItemType(id)==1)
                            x = item.getCarton();

                        // Same minimum-order rule as the list: with minimum 3, count 4 and step 2,
                        // the count drops to 0.
                        if (item.getMinOrder()>1 && count-x<item.getMinOrder()){
                            count=0;
                        } else{
                            count = count - x;
                        }
                        if (count > 0) {

                            items.get(pos).setLegacyNote(""+(count));
                            notifyItemChanged(pos);


                            cartStore.updateQuantity(Integer.parseInt(id), count);
                        } else if (count < 1)  {
                            cartStore.removeFromCart(id);
                            notifyItemChanged(pos);
                            bindCartControls(item,dialog,pos);
                        }
                        if (item.getFraction()==1)
                        numberOfItems.setText((count) + "");
                        else
                        numberOfItems.setText((int)(count) + "");
                        ((Refreshable) context).refresh();
                        if (listener != null) {
                            listener.refresh();
                        }
                        refreshPrice(dialog,store,item);
                    }
                });
            }

        }

    }

    /**
     * The listener is refreshed after each cart change, after the context.
     */
    public void setListener(Refreshable listener) {
        this.listener = listener;
    }

    /** Drops the listener and closes the cart store when the row is no longer shown. */
    public void release() {
        // A later bind reopens the store, since onBindViewHolder checks isOpen before using it.
        listener = null;
        cartStore.close();
    }


}
