/*
 * Drives a cart button whose label shows either the item count or the formatted total from an
 * opened CartStore, chosen by the display_num_on_bottom_sabad boolean resource. Tapping it opens
 * Home with extra "for" set to 1, and updateCount can also shake the button.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.drawer.AppHelper;

import quavedor.net.app.Home;
import quavedor.net.app.R;

public class CartButton {
    private CardView cartCard;
    private TextView countView;
    private Boolean showCountOnBottom;

    private Activity activity;
    private CartStore cart;

    public CartButton(final Activity activity) {
        this.activity = activity;

        // The store is opened once here and then read on every updateCount call.
        cart = new CartStore(activity);
        cart.open();

        showCountOnBottom = activity.getResources().getBoolean(R.bool.display_num_on_bottom_sabad);
        // Both views are looked up in the activity's own layout, so that layout must contain
        // tvjamsabad and ln_sabad_bottom before the click listener is set.
        countView = activity.findViewById(R.id.tvjamsabad);
        cartCard = activity.findViewById(R.id.ln_sabad_bottom);

        cartCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, Home.class);
                intent.putExtra("for", 1);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.go_up, R.anim.go_down);
            }
        });

        updateCount(false);
    }

    public void updateCount(Boolean shake) {
        if (showCountOnBottom) {
            countView.setText(cart.getCount() + "");
        } else {
            String total = cart.getTotal("0");
            // Trimming makes a total such as " 0 " count as zero; zero shows the padded "  0  "
            // instead of a formatted price.
            if (!total.trim().equals("0")) {
                countView.setText(AppHelper.formatPrice(total));
            } else {
                countView.setText("  0  ");
            }
        }
        if (shake) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.shake);
            cartCard.startAnimation(animation);
            // new Handler() binds to the calling thread's Looper, so a call with shake true needs
            // a thread that has one; the animation is cleared after 600 ms.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cartCard.clearAnimation();
                }
            }, 600);
        }
    }
}
