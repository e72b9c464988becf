/*
 * Binds shop records from a ProductInfo list to the rows of a shop list, with text, logo, open or
 * closed state, counts and a favorite heart. A tap on the row opens a products screen, and taps on
 * the logo or info text open ShopInfo. The comment area opens Comments. The like and dislike areas
 * call sendLikeDislike, and its server reply rewrites that row's counts. setQuery stores a search
 * string that onBindViewHolder uses to collapse rows that don't match. The heart flips the model's
 * favorite flag and saves it through AppHelper.
 */
package app.drawer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import quavedor.net.app.Comments;
import quavedor.net.app.Productha;
import quavedor.net.app.Products;
import quavedor.net.app.R;
import quavedor.net.app.ShopInfo;

import app.ui.AppConfig;
import app.ui.ProductInfo;
import app.ui.TextCallback;
import app.ui.TextFetchTask;
import app.ui.ToastUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shop list rows. open is 0 for a closed shop, favorite the heart state and reopenHours the
 * closed-status text.
 */
public class ShopsAdapter extends RecyclerView.Adapter<ShopsAdapter.ShopViewHolder> {
    /**
     * The adapter writes into these items directly: like counts and favorite flags are changed in
     * place.
     */
    private List<ProductInfo> shops;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Search text; null or empty shows every row.
     */
    private String query;
    /**
     * Loaded once here and applied to each text view as holders are created.
     */
    private Typeface typeface;

    public ShopsAdapter(Context context, List<ProductInfo> shops) {
        // With a null context nothing is assigned, so shops stays null and getItemCount reports 0.
        if (context != null) {
            inflater = LayoutInflater.from(context);
            this.shops = shops;
            this.context = context;
            typeface = AppHelper.getTypeface(context);
        }
    }

    @Override
    public ShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.shops_items, parent, false);
        return new ShopViewHolder(view);
    }

    /**
     * Shared by the logo tap and the info text tap; the shop id is the only extra.
     */
    private void openShopInfo(String shopId) {
        Intent intent = new Intent(context, ShopInfo.class);
        intent.putExtra("shopId", shopId);
        context.startActivity(intent);
    }

    /**
     * User id "0" means no login, and only a toast is shown. On success the likes and dislikes of
     * row position are overwritten and only that row is rebound. A "#err" result shows the rest of the
     * text as the message.
     */
    private void sendLikeDislike(String shopId, String what, int position) {
        if (AppHelper.getUserId(context).equals("0")) {
            ToastUtil.show(context, context.getString(R.string.only_users_can_do_that));
        } else {
            // A ten-digit n between 1,000,000,000 and 9,999,999,999, the same way CartFragment
            // builds it, so each request URL differs.
            long nonce = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
            // The task receives context cast to Activity, so a logged-in tap on like or dislike
            // needs this adapter to hold an Activity.
            TextFetchTask textFetchTask = new TextFetchTask(new TextCallback() {
                @Override
                public void onTextResult(String result) {
                    if (result.equals("errordade")) {
                        ToastUtil.show(context, context.getString(R.string.problemload));
                    } else if (result.contains("#err")) {
                        ToastUtil.show(context, result.replace("#err", ""));
                    } else {
                        try {
                            JSONObject response = new JSONObject(result);
                            // optInt yields 0 for a missing key. position is the index captured
                            // when the row was bound.
                            shops.get(position).setLikes(response.optInt("likes"));
                            shops.get(position).setDislikes(response.optInt("dislikes"));
                            notifyItemChanged(position);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, false, (Activity) context, "");
            // what is "like" or "disLike", as passed by the two click handlers.
            textFetchTask.execute(context.getString(R.string.url) + "/getLikeDislike.php?n=" + nonce
                    + "&uid=" + AppHelper.getUserId(context) + "&what=" + what + "&id=" + shopId);
        }
    }

    @Override
    public void onBindViewHolder(ShopViewHolder holder, int position) {
        final ProductInfo shop = shops.get(position);
        holder.titleText.setText(shop.getName());
        holder.descriptionText.setText(shop.getDescription());
        holder.deliverTimeText.setText(shop.getDeliveryTime());
        holder.addressText.setText(shop.getAddress());

        // Logos of five characters or fewer count as absent. "ab.png" (6) loads from the server's
        // Opitures path, while "a.png" (5) or "" shows the launcher icon.
        String shopImage = shop.getLogo();
        if (shopImage.length() > 5)
            Glide.with(context).load(context.getString(R.string.url) + "Opitures/" + shopImage).into(holder.shopImage);
        else
            holder.shopImage.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_launcher));

        // Listeners are set again on every bind because holders are reused for other shops, and
        // each listener captures this row's shop.
        holder.shopImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShopInfo(shop.getShopId());
            }
        });

        // Closed shop. onHoliday 1 shows tatilsText instead of the countdown. For reopenHours, "-1"
        // hides the countdown, "0" shows the generic "in some minutes" text, and any other value
        // is shown in orange before accept_orders.
        if (shop.getOpen() == 0) {
            // The GIF is cached on disk as source data. tatilText shows reopenHours as is, even
            // when it is "-1" or "0".
            Glide.with(context).asGif().load(R.raw.close).
                    diskCacheStrategy(DiskCacheStrategy.DATA).into(holder.statusImage);
            holder.tatilImage.setVisibility(View.VISIBLE);
            holder.tatilText.setVisibility(View.VISIBLE);
            holder.tatilText.setText(shop.getReopenHours());
            if (shop.getOnHoliday() == 1) {
                holder.tatilsText.setVisibility(View.VISIBLE);
                holder.timeLeftText.setVisibility(View.GONE);

            } else {
                holder.tatilsText.setVisibility(View.GONE);
                holder.timeLeftText.setVisibility(View.VISIBLE);
                if (!shop.getReopenHours().equals("-1")) {
                    if (!shop.getReopenHours().equals("0")) {
                        holder.timeLeftText.setText(Html.fromHtml("<font color='#FA8E03'>"
                                + shop.getReopenHours() + "</font> " + context.getString(R.string.accept_orders)));
                    } else {
                        holder.timeLeftText.setText(Html.fromHtml(context.getString(R.string.from)
                                + context.getString(R.string.accept_orders_in_some_mins)));
                    }
                } else {
                    holder.timeLeftText.setVisibility(View.GONE);
                }
            }
        } else {
            // Both branches set the visibility of the tatil image, the tatil text, the countdown
            // and tatilsText, so a recycled holder keeps nothing from the other state. An open
            // shop also gets a fixed message in tatilsText.
            Glide.with(context).asGif().load(R.raw.open)
                    .diskCacheStrategy(DiskCacheStrategy.DATA).into(holder.statusImage);
            holder.tatilImage.setVisibility(View.GONE);
            holder.tatilText.setVisibility(View.GONE);
            holder.timeLeftText.setVisibility(View.GONE);
            holder.tatilsText.setVisibility(View.VISIBLE);
            holder.tatilsText.setText("7 روز هفته و 24 ساعت شبانه روز پذیرش سفارش شما هستیم");
        }

        // Prefixing "" turns the count into text, so setText never takes a number as a resource
        // id.
        holder.commentText.setText("" + shop.getComments());
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Comments.class);
                intent.putExtra("admins", "admin");
                // shopId must parse as an int here. Comments gets it as a number, with the name as
                // onvan and "admin" under admins.
                intent.putExtra("id", Integer.parseInt(shop.getShopId()));
                intent.putExtra("onvan", shop.getName());
                context.startActivity(intent);
            }
        });

        holder.likesText.setText("" + shop.getLikes());
        holder.disLikesText.setText("" + shop.getDislikes());

        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is fixed at bind time, and it is the row that sendLikeDislike later
                // refreshes.
                sendLikeDislike(shop.getShopId(), "like", position);
            }
        });

        holder.disLikeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendLikeDislike(shop.getShopId(), "disLike", position);
            }
        });

        holder.freePeykText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppHelper.showFreeDelivery(context, shop.getShopId());
            }
        });

        // collapse rows whose title and address don't contain the search query
        if (query != null && query.length() > 0 && !shop.getName().contains(query)
                && !shop.getAddress().contains(query)) {
            // The row is both hidden and given 0 by 0 layout params. The else branch restores full
            // width and wrapped height, which a reused holder needs. contains is case-sensitive:
            // query "Pi" matches "Pizza" but not "pizza".
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }

        holder.infoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openShopInfo(shop.getShopId());
            }
        });

        holder.infoText.setVisibility(View.VISIBLE);

        // favorite 0 shows the empty heart, and any other value the filled heart.
        if (shop.getFavorite() == 0) {
            holder.likeImage.setImageDrawable(ContextCompat.getDrawable(context,
                    R.drawable.ghalb_to_khali));
        } else {
            holder.likeImage.setImageDrawable(ContextCompat.getDrawable(context,
                    R.drawable.ghalb_to_por));
        }
        holder.likeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the heart locally and saves it with saveFavoriteShop.
                // It reads AppConfig.userId, not AppHelper.getUserId.
                if (AppConfig.userId.equals("0")) {
                    AppHelper.showLoginDialog(context);
                } else {
                    int favorite;
                    if (shop.getFavorite() == 0) {
                        holder.likeImage.setImageDrawable(ContextCompat.getDrawable(context,
                                R.drawable.ghalb_to_por));
                        favorite = 1;
                        // The drawable is swapped first. saveFavoriteShop then gets true when
                        // adding and false when removing, and the model is updated last so the
                        // next bind draws the same heart.
                        AppHelper.saveFavoriteShop(favorite != 0, shop.getShopId(),
                                AppConfig.userId, context);
                        shop.setFavorite(favorite);
                    } else {
                        holder.likeImage.setImageDrawable(ContextCompat.getDrawable(context,
                                R.drawable.ghalb_to_khali));
                        favorite = 0;
                        AppHelper.saveFavoriteShop(favorite != 0, shop.getShopId(),
                                AppConfig.userId, context);
                        shop.setFavorite(favorite);
                    }
                }
            }
        });
    }

    public void setQuery(String query) {
        // Every row is rebound so the filter applies at once. Rows are hidden, not removed, so
        // getItemCount stays the list size.
        this.query = query;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list, as left by a null context, counts as empty.
        if (shops == null) {
            return 0;
        }
        return shops.size();
    }

    /**
     * Finds the row's views once per holder. The whole row is its own click listener.
     */
    class ShopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleText, descriptionText, deliverTimeText, addressText, infoText, likesText,
                disLikesText, freePeykText, tatilText, tatilsText, timeLeftText, commentText;
        CircleImageView shopImage;
        LinearLayout commentLayout, likeLayout, disLikeLayout;
        ImageView statusImage, tatilImage, likeImage;

        public ShopViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            infoText = itemView.findViewById(R.id.img_shopitem_info);
            infoText.setTypeface(typeface);
            commentLayout = itemView.findViewById(R.id.ln_comment);
            likeLayout = itemView.findViewById(R.id.ln_like);
            disLikeLayout = itemView.findViewById(R.id.ln_dis_like);
            tatilImage = itemView.findViewById(R.id.img_tatil);
            likesText = itemView.findViewById(R.id.tv_likes);
            likesText.setTypeface(typeface);
            disLikesText = itemView.findViewById(R.id.tv_dis_likes);
            disLikesText.setTypeface(typeface);
            freePeykText = itemView.findViewById(R.id.tv_free_peyk);
            freePeykText.setTypeface(typeface);
            tatilsText = itemView.findViewById(R.id.tv_tatils);
            tatilsText.setTypeface(typeface);
            tatilText = itemView.findViewById(R.id.tv_tatil);
            tatilText.setTypeface(typeface);
            timeLeftText = itemView.findViewById(R.id.tv_time_left);
            timeLeftText.setTypeface(typeface);
            commentText = itemView.findViewById(R.id.tv_comment);
            commentText.setTypeface(typeface);
            titleText = itemView.findViewById(R.id.onvan);
            titleText.setTypeface(typeface);
            titleText.setSelected(true);
            deliverTimeText = itemView.findViewById(R.id.time_deliver);
            deliverTimeText.setTypeface(typeface);
            addressText = itemView.findViewById(R.id.address);
            addressText.setTypeface(typeface);
            descriptionText = itemView.findViewById(R.id.tozih);
            descriptionText.setTypeface(typeface);
            shopImage = itemView.findViewById(R.id.img);
            likeImage = itemView.findViewById(R.id.imglike);
            statusImage = itemView.findViewById(R.id.tv_open_close);
        }

        @Override
        public void onClick(View view) {
            // Products or Productha is picked by useProductsScreen. catId and chooseId both carry
            // the category id, and getIsOpen is open as text, "0" when closed.
            ProductInfo shop = shops.get(getAdapterPosition());
            Intent intent;
            if (AppHelper.useProductsScreen(context))
                intent = new Intent(context, Products.class);
            else
                intent = new Intent(context, Productha.class);
            intent.putExtra("catId", shop.getCategoryId());
            intent.putExtra("chooseId", shop.getCategoryId());
            intent.putExtra("onvan", shop.getName());
            intent.putExtra("shopId", shop.getShopId());
            intent.putExtra("zaman", shop.getDeliveryTime());
            intent.putExtra("img", shop.getLogo());
            intent.putExtra("getIsOpen", String.valueOf(shop.getOpen()));
            intent.putExtra("fromShops", "true");
            intent.putExtra("tozih", shop.getDescription());
            context.startActivity(intent);
        }
    }
}
