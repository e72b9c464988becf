/*
 * Fills the step_ln_hor layout with one step_lns view for each StepItem, showing its name and an
 * icon chosen by its state. It then scrolls the step_horscroll view to its right end. The
 * constructor only looks up both views, so it must run after the activity's layout with those ids
 * is set. setSteps appends without clearing, so a second call adds another set of steps.
 */
package app.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import quavedor.net.app.R;

import java.util.List;

/**
 * shows step bar in activities by need steps and current state
 *
 */

public class StepBarView {
    private LinearLayout stepContainer;
    private HorizontalScrollView scroller;
    private Activity activity;

    public StepBarView(Activity activity) {
        this.activity = activity;

        // init views
        stepContainer = activity.findViewById(R.id.step_ln_hor);
        scroller = activity.findViewById(R.id.step_horscroll);
    }

    public void setSteps(List<StepItem> steps) {
        LayoutInflater inflater = activity.getLayoutInflater();

        ImageView stepIndicator;
        // add values to views from steps items
        for (int i = 0; i < steps.size(); i++) {
            // Inflating with a null parent drops the step_lns root's layout attributes, so the
            // container's defaults apply.
            View view = inflater.inflate( R.layout.step_lns, null);

            TextView tv = view.findViewById(R.id.tv_step_name);
            tv.setText(steps.get(i).getName());

            int state = steps.get(i).getState();

            // set step icon define by state
            stepIndicator = view.findViewById(R.id.img_step);
            // States other than 1, 0 and -1 leave the icon that the layout defines.
            if (state == 1) {
                stepIndicator.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.stepview_tick));
            } else if (state == 0) {
                stepIndicator.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.stepview_untick));
            } else if (state == -1) {
                stepIndicator.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.stepview_empty));
            }

            // add view to parent layout
            stepContainer.addView(view);
        }

        // scroll parent view to view end
        scroller.post(new Runnable() {
            @Override
            public void run() {
                // Posting defers the scroll until after the pending layout pass, so the new step
                // views have their widths and FOCUS_RIGHT reaches the real end.
                scroller.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        });

    }
}
