/*
 * Switches the map toolbar between its normal state and a search state for an EasyMapActivity, and
 * drives that activity's drawer, drawer toggle, options menu and search results layout directly.
 * The constructor finds the search views. After that, setSearchMode(true) opens search and
 * setSearchMode(false) closes it. The toolbar navigation button chooses between the drawer and
 * closing search by reading the shared searchClosed flag. animateNavigationIcon turns the burger
 * into an arrow and back by feeding slide offsets into the drawer toggle.
 */
package com.beldario.appid1507.map_module.easymap;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.appid1507.R;

import java.lang.reflect.Field;

public class EasyMapSearchController {
    final String tag = "EasyMapToolbarSearch";
    EditText searchView;
    EasyMapActivity activity;
    /**
     * True while search is closed, so it starts true. The navigation click handler reads it to
     * decide whether a tap closes search or opens the drawer.
     */
    protected boolean searchClosed = true;
    /**
     * Set just before the offset animation starts and cleared in its end callback.
     */
    boolean isAnimating;
    Toolbar toolbar;
    LinearLayout searchContainer;
    ProgressBar loader;

    /**
     * Both fields must be assigned before initViews runs, because initViews reads activity and
     * toolbar.
     */
    public EasyMapSearchController(EasyMapActivity activity, Toolbar toolbar) {
        this.activity = activity;
        this.toolbar = toolbar;
        initViews();
    }

    private void animateNavigationIcon(final NavIcon newIcon, final ActionBarDrawerToggle actionBarDrawerToggle, boolean animate) {
        if (animate) {
            // The toggle draws a burger at offset 0 and an arrow at offset 1, so the animation
            // runs from the old icon to the new one. BURGER gives start 1 and end |1-1| = 0; ARROW
            // gives start 0 and end 1.
            float start = newIcon == NavIcon.BURGER ? 1.0f : 0;
            float end = Math.abs(start - 1);
            // Below Honeycomb there is no ValueAnimator, so when animate is set nothing changes on
            // screen there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ValueAnimator offsetAnimator = ValueAnimator.ofFloat(start, end);
                offsetAnimator.setDuration(300);
                offsetAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator offsetAnimator) {
                        float offset = (Float) offsetAnimator.getAnimatedValue();
                        // A null drawer view is passed because the slide offset alone drives how
                        // the toggle draws its icon.
                        actionBarDrawerToggle.onDrawerSlide(null, offset);
                    }
                });

                offsetAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isAnimating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                isAnimating = true;
                offsetAnimator.start();
            }
        } else {
            // Without animation the toggle jumps straight to its closed (burger) or opened (arrow)
            // state.
            if (newIcon == NavIcon.BURGER) {
                actionBarDrawerToggle.onDrawerClosed(null);
            } else {
                actionBarDrawerToggle.onDrawerOpened((View) null);
            }
        }
    }

    protected void initViews() {
        searchView = (EditText) activity.findViewById(R.id.search_view);
        searchContainer = (LinearLayout) activity.findViewById(R.id.search_container);
        loader = (ProgressBar) activity.findViewById(R.id.search_loader);
        ImageView clear = (ImageView) activity.findViewById(R.id.search_clear);
        // Use the custom cursor drawable; ignored where the field is not available
        try {
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.set(searchView, R.drawable.cursor);
        } catch (Exception e) {
        }
        // The clear icon only empties the text; search stays open.
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setText("");
            }
        });
        // Search starts hidden, which matches searchClosed starting as true.
        searchContainer.setVisibility(View.GONE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order matters: an open drawer is closed first, then open search is closed, and
                // only if neither applies does the button open the drawer.
                if (activity.mDrawer.isDrawerVisible(GravityCompat.START)) {
                    activity.mDrawer.closeDrawers();
                } else if (!searchClosed) {
                    setSearchMode(false);
                } else {
                    activity.mDrawer.openDrawer(GravityCompat.START);
                }
            }
        });
    }

    public void setSearchMode(boolean on) {
        if (on) {
            searchClosed = false;
            // The drawer is locked closed while searching, so a swipe cannot open it over the
            // search field; closing search unlocks it again.
            activity.mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            activity.optionsMenu.findItem(R.id.action_bar_search).setVisible(false);
            searchContainer.setVisibility(View.VISIBLE);
            animateNavigationIcon(NavIcon.ARROW, activity.drawerToggle, true);
            searchView.requestFocus();
            // The text search dialog opens 200 ms after the container is shown and focused.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.showTextSearchDialog();
                }
            }, 200);
        } else {
            searchClosed = true;
            // The results are cleared at once, while the container and the search menu item wait
            // 200 ms in the runnable below.
            activity.searchResultsLayout.removeAllViews();
            activity.searchResultsLayout.setVisibility(View.GONE);
            activity.mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            searchView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchContainer.setVisibility(View.GONE);
                    activity.optionsMenu.findItem(R.id.action_bar_search).setVisible(true);
                }
            }, 200);
            animateNavigationIcon(NavIcon.BURGER, activity.drawerToggle, true);
            // Hides the soft keyboard that the focused search field may have raised.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }
    }
}
