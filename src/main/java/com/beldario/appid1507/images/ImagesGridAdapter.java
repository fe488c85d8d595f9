/*
 * Adapter that turns parallel arrays of picture URLs, authors, names and licenses into square
 * thumbnails for a grid. Each cell loads its thumbnail with Picasso, and tapping a cell starts
 * MapGalleryActivity with all four arrays and the tapped position, so the gallery opens at that
 * picture.
 */
package com.beldario.appid1507.images;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.beldario.appid1507.R;
import com.beldario.appid1507.map_module.MapGalleryActivity;

final class ImagesGridAdapter extends BaseAdapter {

	final Context context;
	String[] urls = null;
	String[] authors = null;
	String[] names;
	String[] licenses;

	public ImagesGridAdapter(Context context, String[] urls, String[] authors, String[] names,
                             String[] licenses) {

		this.context = context;
		this.urls = urls;
		this.authors = authors;
        this.names = names;
        this.licenses = licenses;

	}

	/**
	 * Positions index straight into urls; the grid only asks for 0 through getCount() - 1, which
	 * is urls.length - 1.
	 */
	public String getUrl(int position) {
		return urls[position];
	}

	@Override
	public int getCount() {
		return urls.length;
	}

	@Override
	public Object getItem(int position) {
		return getUrl(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled cells arrive as convertView, and since this adapter only ever creates
		// SquareImageView cells, the cast holds; a null means a new cell must be built.
		SquareImageView picture = (SquareImageView) convertView;

		if (picture == null) {
			picture = new SquareImageView(context);
			picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		
		// Get the image URL for the current position.
		String url = getUrl(position);

		// Trigger the download of the URL asynchronously into the image view.
        Picasso.with(context)
				.load(url)
                .fit()
				.placeholder(R.drawable.ic_noimage_small)
				.error(R.drawable.ic_noimage_small)
				.centerCrop()
				.into(picture);

		// The listener is replaced on every bind, so a recycled cell opens the position it now
		// shows rather than the position it was first created for.
		picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (urls != null && authors.length > 0) {
					Intent intent = new Intent(context, MapGalleryActivity.class);
					intent.putExtra("pics_urls", urls);
					intent.putExtra("pics_authors", authors);
					intent.putExtra("pics_names", names);
					intent.putExtra("pics_licenses", licenses);
					intent.putExtra("pic_position", position);
					context.startActivity(intent);
				}
			}
		});

		return picture;
	}
}
