/*
 * Builds a 64dp round badge with an icon above a short text; FavoriteHelper sets that text to the
 * favorite count. The icon, background colour and text colour come from XML attributes or the
 * setters. The background is a state list with a light blue copy for the pressed state. All
 * animations are loaded from animation resources and run on the inner circle layout, not on this
 * outer view.
 */
package com.beldario.appid1507.map_module;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.Helper;

public class CircleView extends LinearLayout{
    Context context;
    ImageView icon;
    TextView text;
    RelativeLayout circleLayout;
    
    protected CircleView(){
        super(null);
    }

    /**
     * The circle (circleLayout) holds the icon over the text; it takes the pressed state of this view.
     */
    public CircleView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        // At density 2.0, 64dp is 128px: the icon is 42px square with a 21px top margin, and the
        // text sits 16px above the bottom edge.
        int size = (int) Helper.dipToPixels(context, 64);
        circleLayout = new RelativeLayout(context);
        // The circle carries the state list background, so it copies the pressed state of this
        // outer view.
        circleLayout.setDuplicateParentStateEnabled(true);
        addView(circleLayout, new LinearLayout.LayoutParams(size, size));
        icon = new ImageView(context);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(size / 3, size / 3);
        iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iconParams.topMargin = size / 6;
        circleLayout.addView(icon, iconParams);
        text = new TextView(context);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textParams.bottomMargin = size / 8;
        circleLayout.addView(text, textParams);
        // Runs after both children exist, since the attribute setters write into icon, text and
        // circleLayout.
        setAttrs(attrs);
    }
    
    private void setAttrs(AttributeSet attrs) {
        if (attrs != null) {
            // Indexes 0, 1 and 2 hold the icon, the circle colour (default blue) and the text
            // colour (default white).
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircleView, 0, 0);
            
            // set an icon
            setIcon(a.getDrawable(0));
            
            // set a circle background color
            setCircleBackGround(a.getColor(1, Color.BLUE));
            
            // set a circle text color
            setCircleTextColor(a.getColor(2, Color.WHITE));
            
            // The TypedArray must be handed back once it has been read.
            a.recycle();
        }
    }
    
    
    /**
     * 180 degree rotate animation
     */
    private void rotate180(){
        // The animation is started on circleLayout, so the circle turns together with its icon and
        // text.
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.rotate_around_center_point_180);
        circleLayout.startAnimation(anim);
    }
    
    /**
     * 360 degree rotate animation
     */
    private void rotate360(){
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.rotate_around_center_point_360);
        circleLayout.startAnimation(anim);
    }
    
    /**
     * vibration animation
     */
    public void vibrate(){
        // Uses the same circleLayout target as the rotations.
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.vibrate);
        circleLayout.startAnimation(anim);
    }
    
    /**
     * set a circle background color
     * @param color
     */
    public void setCircleBackGround(int color){
        // Builds the same state list as CircleSmallView: a mutated circle in the given colour,
        // plus a LightBlue copy for the pressed state.
        GradientDrawable normalDrawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.circle).mutate();
        if (normalDrawable != null) {
            normalDrawable.setColor(color);
            GradientDrawable pressedCircleDrawable = (GradientDrawable) normalDrawable
                    .getConstantState().newDrawable().mutate();
            pressedCircleDrawable.setColor(context.getResources()
                    .getColor(R.color.LightBlue));

            // The pressed entry is added first, because the wildcard entry matches any state.
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[] { android.R.attr.state_pressed },
                    pressedCircleDrawable);
            stateListDrawable.addState(StateSet.WILD_CARD, normalDrawable);

            // setBackground exists from API 16; older releases use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                circleLayout.setBackground(stateListDrawable);
            } else {
                circleLayout.setBackgroundDrawable(stateListDrawable);
            }
            
        }
    }
    
    /**
     * set text for the circle
     * @param str
     */
    public void setCircleText(String str){
        text.setText(str);
    }
    
    /**
     * set a text color for the circle
     * @param color
     */
    public void setCircleTextColor(int color){
        text.setTextColor(color);
    }
    
    /**
     * set text for the circle with rotate animation
     * @param str
     */
    public void setCircleTextWithAnimate(final String str){
        // The text is replaced at once, and rotate180 and rotate360 are both started on
        // circleLayout during this call, one after the other.
        rotate180();
        text.setText(str);
        rotate360();
    }
    
    /**
     * set an icon for the circle
     * @param drawable
     */
    public void setIcon(Drawable drawable){
        icon.setImageDrawable(drawable);
    }
}
