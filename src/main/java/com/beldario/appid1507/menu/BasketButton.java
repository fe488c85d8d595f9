/*
 * Builds a basket button from three views: a hidden progress bar, a 50dp icon to its right on a
 * rounded background in the title colour, and a white count label laid over them. The label shows
 * how many rows Orders returns for product_id, and updateCount refreshes it. countView and
 * progressBar are static, so updateCount, called from anywhere, writes to the views of the most
 * recently built button. A click constructs an IntentChooser with the "busket" type.
 */
package com.beldario.appid1507.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.appid1507.R;
import com.beldario.appid1507.database.Orders;
import com.beldario.appid1507.helper.ColorsManager;
import com.beldario.appid1507.helper.Helper;
import com.beldario.appid1507.helper.IntentChooser;
import com.beldario.appid1507.helper.Settings;

import java.util.HashMap;

public class BasketButton extends RelativeLayout {

    /**
     * Static and shared by every instance; each constructor replaces it with its own label.
     */
    static TextView countView;
    static ProgressBar progressBar;

    public BasketButton(final Context context) {
        super(context);
        // 5dp converted to pixels, applied to all four sides.
        int dp = (int) Helper.dipToPixels(context, 5);
        setPadding(
                dp,
                dp,
                dp,
                dp
        );
        progressBar = new ProgressBar(context);
        int iconWidth = (int) Helper.dipToPixels(context, 50);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout
                .LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // A fixed id lets the icon's RIGHT_OF rule refer to the bar; INVISIBLE keeps the bar's
        // space in the layout while it is hidden.
        progressBar.setId(641);
        progressBar.setVisibility(View.INVISIBLE);
        addView(progressBar, progressParams);
        ImageView iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.busket);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                iconWidth,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        iconParams.addRule(RelativeLayout.RIGHT_OF, progressBar.getId());
        addView(iconView, iconParams);
        int iconPaddingHorizontal = (int) Helper.dipToPixels(context, 14);
        int iconPaddingVertical = (int) Helper.dipToPixels(context, 10);
        iconView.setPadding(
                iconPaddingHorizontal,
                iconPaddingVertical,
                iconPaddingHorizontal,
                iconPaddingVertical
        );
        float rad = Helper.dipToPixels(context, 10);
        // The eight values are x and y radii for each of the four corners, all 10dp, so every
        // corner is rounded equally.
        RoundRectShape rectShape = new RoundRectShape(new float[]{
                rad,
                rad,
                rad,
                rad,
                rad,
                rad,
                rad,
                rad
        }, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(rectShape);
        shapeDrawable.getPaint().setColor(new ColorsManager(context).getTitleColor());
        iconView.setBackgroundDrawable(shapeDrawable);
        countView = new TextView(context);
        // Placeholder text; the updateCount call at the end of the constructor replaces it with
        // the real count.
        countView.setText("15");
        countView.setTextSize(10.0f);
        int countPaddingRight = (int) Helper.dipToPixels(context, 11);
        int countPaddingBottom = (int) Helper.dipToPixels(context, 4);
        countView.setPadding(
                0,
                0,
                countPaddingRight,
                countPaddingBottom
        );
        countView.setTextColor(Color.WHITE);
        // The label has no layout rule, so its 100dp box starts at the left edge over the bar and
        // icon; right and bottom gravity plus the padding place the number in the box's lower
        // right corner.
        countView.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
        int countWidth = (int) Helper.dipToPixels(context, 100);
        RelativeLayout.LayoutParams countLayoutParams = new RelativeLayout
                .LayoutParams(countWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(countView, countLayoutParams);
        updateCount(context);
        setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                new IntentChooser(
                        context,
                        "busket",
                        null,
                        ""
                );
            }
        });
    }

    /**
     * Does nothing before any button has been built, because countView is still null; otherwise it
     * shows the number of product_id rows returned, e.g. three rows show "3".
     */
    public static void updateCount(Context context) {
        if (countView != null) {
            Log.d("ActionBarView", "reloadButtonValue");
            SparseArray<HashMap<String, String>> values = new Orders(
                    context,
                    new Settings().getDbFileName(context)
            ).select(new String[]{
                    "product_id"
            });
            countView.setText("" + values.size());
        }
    }
}
