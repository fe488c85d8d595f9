/*
 * Builds a rounded button with a centred white label. Its background turns grey while pressed or
 * focused and shows the caller's colour otherwise. Unless type is "send", a click constructs an
 * IntentChooser from the type, the value and the label text.
 */
package com.beldario.appid1507.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.appid1507.helper.Helper;
import com.beldario.appid1507.helper.IntentChooser;
import com.beldario.appid1507.helper.RoundedDrawble;

public class EasyButton extends RelativeLayout {

    final String tag = "EasyButton";

    public EasyButton(final Context context, final String text, final int color,
                      final String type, final String value) {
        super(context);
        // States are matched in the order they are added, so the empty set, which matches any
        // state, goes last as the fallback. Pressed and focused use grey with a 10dp size, and the
        // normal state uses the given colour with 7dp.
        StateListDrawable stroke = new StateListDrawable();
        stroke.addState(new int[]{android.R.attr.state_pressed},
                new RoundedDrawble(
                        Helper.dipToPixels(context, 10),
                        Color.GRAY
                ));
        stroke.addState(new int[]{android.R.attr.state_focused},
                new RoundedDrawble(
                        Helper.dipToPixels(context, 10),
                        Color.GRAY
                ));
        stroke.addState(
                new int[]{},
                new RoundedDrawble(
                        Helper.dipToPixels(context, 7),
                        color
                ));
        setBackgroundDrawable(stroke);
        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout
                .LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setText(text);
        textView.setTextSize(12);
        textView.setTextColor(Color.WHITE);
        addView(textView, params);
        // type must not be null, since it is compared here. A "send" button gets no listener from
        // this class, so clicks on it do nothing here.
        if (!type.equals("send")) {
            setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    Log.d(tag, "EasyButton");
                    new IntentChooser(
                            context,
                            type,
                            value,
                            text
                    );
                }
            });
        }
    }
}
