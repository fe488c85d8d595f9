/*
 * Builds a button with the same rounded look as EasyButton: grey while pressed or focused, the
 * given colour otherwise, with a centred white label at a size the caller picks. It sets no click
 * listener, so callers attach their own.
 */
package com.beldario.appid1507.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.appid1507.helper.Helper;
import com.beldario.appid1507.helper.RoundedDrawble;

public class SimpleEasyButton extends RelativeLayout {

    final String tag = "EasyButton";

    public SimpleEasyButton(Context context, final String text, final int color, final int textSize) {
        super(context);

        // The empty state set is added last because it matches every state and would hide the grey
        // pressed and focused entries if it came first.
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
        // TextView.setTextSize with a single float reads the value as scaled pixels (sp), so the
        // label scales with the user's font setting.
        textView.setTextSize(textSize);
        textView.setTextColor(Color.WHITE);
        addView(textView, params);
    }
}
