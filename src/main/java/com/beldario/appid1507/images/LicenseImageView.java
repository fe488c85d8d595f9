/*
 * Compound view that combines a picture, an info icon and a more-photos badge from the
 * license_imageview layout. The constructors inflate that layout into this RelativeLayout, look up
 * the children, and then apply two drawable XML attributes for the default picture and the info
 * icon. Callers then fill it in: setImageByUrl loads the picture with Picasso, setLicenseInfo
 * makes the info icon visible and opens a dialog showing the author, link and license as HTML with
 * clickable links, and setPhotoAmount reveals the badge with a count.
 */
package com.beldario.appid1507.images;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.Helper;
import com.beldario.appid1507.map_module.contact_page.ContactPageFragment;

import java.util.logging.Logger;

public class LicenseImageView extends RelativeLayout {

    ImageView imageView;
    ImageView infoImage;
    ImageView morePhotoImage;
    TextView photoAmount;
    Context context;

    Logger logger = Helper.getMyLog(ContactPageFragment.class.getName());

    /**
     * Both shorter constructors chain to the three-argument one, so setup runs the same way
     * whether the view is built in code or inflated from XML.
     */
    public LicenseImageView(Context context) {
        this(context, null);
    }

    public LicenseImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LicenseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
        // initViews must run before setAttrs, because the attribute setters write into child views
        // that exist only after inflation.
        setAttrs(attrs);
    }

    private void initViews(Context context) {

        logger.info("Init LicenceImageView");

        this.context = context;
        // Passing this view as the root attaches the inflated children directly under this layout.
        inflate(this.context, R.layout.license_imageview, this);

        imageView = (ImageView) findViewById(R.id.license_imageview_image);
        infoImage = (ImageView) findViewById(R.id.license_imageview_info);
        morePhotoImage = (ImageView) findViewById(R.id.license_imageview_more_photo);
        photoAmount = (TextView) findViewById(R.id.license_imageview_photo_amount);
    }

    private void setAttrs(AttributeSet attrs) {
        if (attrs != null) {

            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.LicenseImageView, 0, 0);


            // Indexes 0 and 1 are positions in R.styleable.LicenseImageView; an attribute absent
            // from the XML yields a null drawable, which clears that image.
            setDefaultImage(ta.getDrawable(0));
            setInfoImage(ta.getDrawable(1));

            // recycle hands the TypedArray back for reuse, so it must come after the last read
            // from it.
            ta.recycle();
        }
    }

    /**
     * The strings are captured here but parsed only when the icon is tapped, so each tap builds a
     * fresh dialog; calling this again replaces the earlier listener.
     */
    public void setLicenseInfo(final String author, final String link, final String license) {
        infoImage.setVisibility(View.VISIBLE);
        infoImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                View dialogView = View.inflate(context, R.layout.license_imageview_alert, null);

                TextView tvAuthor = (TextView) dialogView.findViewById(R.id.license_imageview_alert_author);
                TextView tvLicense = (TextView) dialogView.findViewById(R.id.license_imageview_alert_license);
                TextView tvLink = (TextView) dialogView.findViewById(R.id.license_imageview_alert_link);

                tvAuthor.setMovementMethod(LinkMovementMethod.getInstance());
                // Html.fromHtml turns anchors into link spans, and LinkMovementMethod makes those
                // spans respond to taps inside the dialog.
                tvAuthor.setText(Html.fromHtml(author));

                tvLicense.setMovementMethod(LinkMovementMethod.getInstance());
                tvLicense.setText(Html.fromHtml(license));

                tvLink.setMovementMethod(LinkMovementMethod.getInstance());
                tvLink.setText(Html.fromHtml(link));


                builder.setView(dialogView);
                // The OK listener has an empty body because an AlertDialog button dismisses the
                // dialog by itself.
                builder.setPositiveButton(context.getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                builder.show();
            }
        });
    }

    public void setDefaultImage(Drawable image) {
        imageView.setImageDrawable(image);
    }


    public void setImageByUrl(String url) {
        Picasso.with(context)
                .load(url)
                .error(R.drawable.ic_noimage_big)
                .placeholder(R.drawable.ic_noimage_big)
                .into(imageView);

    }


    /**
     * The codes map as 0 to CENTER_CROP, 1 to CENTER, 2 to CENTER_INSIDE and 3 to FIT_CENTER; any
     * other value leaves the current scale type unchanged.
     */
    public void setImageScaleType(int type) {

        if (type == 0) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if (type == 1) {
            imageView.setScaleType(ImageView.ScaleType.CENTER);
        } else if (type == 2) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else if (type == 3) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

    }

    public void setInfoImage(Drawable image) {
        infoImage.setImageDrawable(image);
    }

    /**
     * Shows the more-photos icon and the count text together, with the amount displayed exactly as
     * given.
     */
    public void setPhotoAmount(String amount) {
        morePhotoImage.setVisibility(View.VISIBLE);
        photoAmount.setVisibility(View.VISIBLE);
        photoAmount.setText(amount);
    }
}
