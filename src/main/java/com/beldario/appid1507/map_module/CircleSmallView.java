/*
 * Builds a small round button: a 48dp circle layout with a centred icon, whose background turns
 * into a light blue copy while pressed. The icon and colour come from XML attributes or from
 * setIcon and setCircleBackGround. showCircle and hideCircle slide the whole view by animating its
 * bottom margin up or down by 80dp over 500ms, and hideCircle ends with the view GONE. The parent
 * must give this view RelativeLayout params, because the animations cast its layout params to that
 * type.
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
import android.util.Log;
import android.util.StateSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.Helper;

public class CircleSmallView extends RelativeLayout{
    /**
     * Kept for resource lookups and dp conversion in the animation and background methods.
     */
    Context context;
    ImageView icon;
    RelativeLayout circleLayout;
    
    protected CircleSmallView(){
        super(null);
    }

    /**
     * The circle (circleLayout) holds the icon in its centre; it takes the pressed state of this view.
     */
    public CircleSmallView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        // At density 2.0, 48dp is 96px for the circle, and the icon gets half of that, 48px.
        int size = (int) Helper.dipToPixels(context, 48);
        circleLayout = new RelativeLayout(context);
        // The state list background is set on circleLayout, not on this view, so the circle needs
        // this to show its pressed colour when the outer view is pressed.
        circleLayout.setDuplicateParentStateEnabled(true);
        addView(circleLayout, new RelativeLayout.LayoutParams(size, size));
        icon = new ImageView(context);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(size / 2, size / 2);
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        circleLayout.addView(icon, iconParams);
        // Runs last, because setIcon and setCircleBackGround write into icon and circleLayout,
        // which must already exist.
        setAttrs(attrs);
    }
    
    private void setAttrs(AttributeSet attrs) {
        if (attrs != null) {
            // Index 0 is the icon drawable and index 1 the circle colour, which falls back to blue
            // when unset.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircleSmallView, 0, 0);
            
            // set an icon
            setIcon(a.getDrawable(0));
            
            // set a circle background color
            setCircleBackGround(a.getColor(1, Color.BLUE));

            // The TypedArray must be handed back once it has been read.
            a.recycle();
        }
    }

    /**
     * shows a circle with translate animation
     */
    public void showCircle(){
        Log.d("CircleSmallView", "showCircleWithAnimate");
        setVisibility(VISIBLE); // show a circle before animating
        
        final int startMarg = (int) Helper.dipToPixels(context, 80);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        // The current margin is the starting point and is read afresh on each call, so a hide
        // after a show returns the view to the same margin.
        final int finishMarg = params.bottomMargin;
        
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // bottomMargin
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
                // The margin grows from finishMarg to finishMarg plus 80dp. With a start margin of
                // 0 and 80dp equal to 160px, it is 80px halfway through.
                params.bottomMargin = finishMarg + (int)(startMarg * interpolatedTime);
                setLayoutParams(params);
            }
        };

        animation.setDuration(500);
        // The animation runs on circleLayout only to drive applyTransformation. The movement
        // itself comes from rewriting this view's layout params on each frame.
        circleLayout.startAnimation(animation);
    }

    /**
     * hides a circle with translate animation
     */
    public void hideCircle(){
        Log.d("CircleSmallView", "showCircleWithAnimate");
        setVisibility(VISIBLE); // show a circle before animating
        
        final int startMarg = (int) Helper.dipToPixels(context, 80);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        final int finishMarg = params.bottomMargin;
        
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                 // bottomMargin
                 RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
                 // The margin shrinks by 80dp from the value read at the start, so 160px reaches 0
                 // after 500ms.
                 params.bottomMargin = finishMarg - (int)(startMarg * interpolatedTime);
                 setLayoutParams(params);
                 // Only the final frame hides the view, so it stays visible for the whole slide.
                 if(interpolatedTime==1)
                     setVisibility(View.GONE); 
            }
        };

        animation.setDuration(500);
        circleLayout.startAnimation(animation);
    }
    
    /**
     * set a circle background color
     * @param color
     */
    public void setCircleBackGround(int color){
        // mutate gives this view its own state for the shared circle drawable, so changing its
        // colour does not recolour other users of the resource.
        GradientDrawable normalDrawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.circle).mutate();
        if (normalDrawable != null) {
            normalDrawable.setColor(color);
            // A second, independent copy is made from the constant state and tinted LightBlue for
            // the pressed look.
            GradientDrawable pressedCircleDrawable = (GradientDrawable) normalDrawable
                    .getConstantState().newDrawable().mutate();
            pressedCircleDrawable.setColor(context.getResources()
                    .getColor(R.color.LightBlue));

            StateListDrawable stateListDrawable = new StateListDrawable();
            // The first matching state wins and the wildcard matches every state, so the pressed
            // entry must be added before it.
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
     * set an icon for a circle
     * @param drawable
     */
    public void setIcon(Drawable drawable){
        icon.setImageDrawable(drawable);
    }
}
