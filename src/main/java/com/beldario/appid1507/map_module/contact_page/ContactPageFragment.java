/*
 * Shows one map entry, activity.pages[position].data, as a page with its title, type, distance,
 * coordinates, contact fields, description license, rating counters, favorite, share and gallery.
 * onAttach keeps the host ContactPageActivity and the page index, onCreateView binds every view
 * and fills it from the entry's string map, and onPicsDownloaded later reads activity.pendingData
 * to store rating counts and swap in the gallery's first image. onPicsDownloaded needs
 * onCreateView to have run, since it uses photoView and returns early while rootView is null. Each
 * vote is kept in preferences under "contact_page_fragment_is_rated" plus serverId as 1 for good,
 * -1 for bad or 0 for none.
 */
package com.beldario.appid1507.map_module.contact_page;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1507.R;
import com.beldario.appid1507.database.MarkersLicense;
import com.beldario.appid1507.database.MarkersTable;
import com.beldario.appid1507.helper.ColorsManager;
import com.beldario.appid1507.helper.Helper;
import com.beldario.appid1507.helper.MyPreferencesManager;
import com.beldario.appid1507.helper.Settings;
import com.beldario.appid1507.images.LicenseImageView;
import com.beldario.appid1507.map_module.AddUserPointActivity;
import com.beldario.appid1507.map_module.FavoriteHelper;
import com.beldario.appid1507.map_module.DistanceCalculator;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Shows one marker, activity.pages[position], with its contact data, rating, gallery and
 * description license. View fields are set in onCreateView.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ContactPageFragment extends Fragment {
	/**
	 * Host activity, set in onAttach; its pages array, location, databaseType and mainDbFileName
	 * drive everything this page shows.
	 */
	ContactPageActivity activity;
	View rootView;
	TextView titleView;
	TextView addressView;
	/**
	 * position indexes activity.pages; titleColor is taken from ColorsManager in onCreateView and
	 * used for the distance text.
	 */
	int position, titleColor;
	/**
	 * The entry's server_id, used both as the analytics event label and as the suffix of the vote
	 * preference key, so each server id has its own vote.
	 */
	String serverId;
	ImageView shareButton, favoriteButton;
	ImageView showOnMapButton;
	LicenseImageView photoView;
	ImageView addPhotoButton; // add photo to object
	TextView typeView, locationView, coordinatesView, authorView;
	LinearLayout addressLayout; // show or hide address when it empty
	MyPreferencesManager preferences;
	TextView descriptionView;
	LinearLayout descriptionContainer; // show or hide description when it
										// empty
	ImageView ratingGoodImage, ratingBadImage;
	TextView ratingGoodView, ratingBadView;
	TextView addReviewView;
	EasyTracker tracker;

	LinearLayout contactContainer; // show or hide contact data when it empty
	TextView telephoneTitle, telephoneData, emailTitle, emailData, siteTitle,
			siteData, openingHoursTitle, openingHoursData, descriptionAuthorView;
	TextView descriptionLicenseView;

	/**
	 * Gallery link per image, filled alongside the other gallery arrays but not passed to the
	 * slider.
	 */
	String[] picLinks;
	final String TAG = "ContactPageFragment";
	/**
	 * Parallel arrays where index i describes gallery item i; they stay null until
	 * onPicsDownloaded finds a non-empty gallery, so a photo tap before then sends null extras.
	 */
	String[] pictureUrls = null, authors = null, pictureLicenses = null, authorLinks = null;
	/**
	 * Vote held for this entry: 1 good, -1 bad, 0 none, reloaded from preferences after each
	 * change.
	 */
	int ratedState = 0;
	Logger logger = Helper.getMyLog(ContactPageFragment.class
			.getName());
	/**
	 * Counters shown next to the rating icons; they come from the entry when databaseType is above
	 * 0 and start at 0 otherwise.
	 */
	int ratingPlus = 0, ratingMinus = 0;

	/**
	 * Inflates the license layout and makes links in its text view clickable; both buttons only
	 * close the dialog.
	 */
	final void showLicenseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.license, null);
		TextView licenseLink = (TextView) view.findViewById(R.id.license_text);
		licenseLink.setMovementMethod(LinkMovementMethod.getInstance());
		builder.setView(view);
		builder.setPositiveButton(getString(R.string.default_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					} // end of onClick
				});

		builder.setNegativeButton(getString(R.string.default_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});

		builder.show();
	} // end of showLicenseDialog

	/**
	 * Leaves the layout's title text in place when the entry has no "name" value; titleView must
	 * be bound before this runs.
	 */
	protected void showTitle() {

		Object titleTemp = activity.pages[position].data.get("name");
		if (titleTemp != null) {
			titleView.setText(titleTemp.toString());
		}
	} // end of showTitle

	public void onPicsDownloaded(Object object) {
		logger.info("Download pics for object finished");
		if (object == null)
			return;
		// A null rootView means onCreateView has not run, so no views exist to fill yet.
		if (rootView == null)
			return;
		// The data comes from activity.pendingData; the argument is only checked for null.
		JSONObject mainObject = (JSONObject) activity.pendingData;
		JSONArray picsArray = (JSONArray) mainObject
				.get("gallery");

		Log.d(TAG, "result= " + mainObject);
		logger.info("picsArray= " + picsArray);
		// Only entries from databaseType above 1 write counts back; the values go to the markers
		// table, not to the counters already on screen.
		if (activity.databaseType > 1) {
			Object ratingPlusTemp = mainObject.get("rating_plus");
			Object ratingMinusTemp = mainObject.get("rating_minus");
			Object serverIdTemp = mainObject.get("id");
			MarkersTable mainTable = new MarkersTable(activity,
					activity.mainDbFileName);
			// Empty or missing counts are skipped, and the update runs only with a non-empty id
			// and at least one count, e.g. rating_plus "5", no rating_minus and id "42" sets
			// ratingPlus to 5 in the row whose server_id is 42.
			ContentValues cv = new ContentValues();
			if (ratingPlusTemp != null && !ratingPlusTemp.toString().equals(""))
				cv.put("ratingPlus",
						ratingPlusTemp.toString());
			if (ratingMinusTemp != null
					&& !ratingMinusTemp.toString().equals(""))
				cv.put("ratingMinus",
						ratingMinusTemp.toString());

			if (serverIdTemp != null && !serverIdTemp.toString().equals("")
					&& cv.size() > 0)
				mainTable.update(
						cv,
						"server_id=?",
						new String[] { serverIdTemp.toString() });

			// Closed whether or not an update ran, since the table is opened above either way.
			mainTable.closeDatabase();
		} // end of show rating for points from main database

		// A missing or empty gallery leaves the photo view and the arrays as they were.
		if (picsArray != null && picsArray.size() > 0) {
			pictureUrls = new String[picsArray.size()];
			authors = new String[picsArray.size()];
			pictureLicenses = new String[picsArray.size()];
			picLinks = new String[picsArray.size()];
			authorLinks = new String[picsArray.size()];

			for (int i = 0; i < picsArray.size(); i++) {
				JSONObject picsItem = (JSONObject) picsArray
						.get(i);
				// A null item returns at once, so the arrays stay partly filled and no image is
				// shown.
				if (picsItem == null)
					return;
				// Each missing key becomes an empty string so the slider extras hold no null
				// elements for read items.
				Object pictureUrlTemp = picsItem.get("picture_url");
				if (pictureUrlTemp != null)
					pictureUrls[i] = pictureUrlTemp.toString();
				else
					pictureUrls[i] = "";
				Object authorTemp = picsItem.get("author");
				if (authorTemp != null)
					authors[i] = authorTemp.toString();
				else
					authors[i] = "";
				Object licenseTemp = picsItem.get("pictureLicense");
				if (licenseTemp != null)
					pictureLicenses[i] = licenseTemp.toString();
				else
					pictureLicenses[i] = "";

				Object authorLinkTemp = picsItem.get("authorLink");
				if (authorLinkTemp != null)
					authorLinks[i] = authorLinkTemp.toString();
				else
					authorLinks[i] = "";

				Object picLinkTemp = picsItem.get("picLink");
				if (picLinkTemp != null)
					picLinks[i] = picLinkTemp.toString();
				else
					picLinks[i] = "";
			} // end of get info about each gallery image

			// Only the first image is loaded here; an empty first URL keeps the current picture,
			// yet its license data is still set.
			if (pictureUrls[0] != null && !pictureUrls[0].equals(""))
				photoView.setImageByUrl(pictureUrls[0]);
			photoView.setLicenseInfo(authorLinks[0], picLinks[0], pictureLicenses[0]);
			photoView.setImageScaleType(0);

			// The photo count is passed as text, e.g. a gallery of 3 items gives "3".
			photoView.setPhotoAmount(picsArray.size() + "");

			// Replaces the listener set in onCreateView; the arrays are fields, so the slider gets
			// whatever they hold at tap time, starting at image 0.
			photoView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// open picture in separate activity
					Intent intent = new Intent(activity,
							SliderPageActivity.class);
					intent.putExtra("d", pictureUrls);
					intent.putExtra("e", authors);
					intent.putExtra("f", pictureLicenses);
					intent.putExtra("h", authorLinks);
					intent.putExtra("position", 0);
					activity.startActivity(intent);
				} // end of on click function
			}); // end of change default photo

		} // end of pics array isn't empty
	} // end of onPicsDownloaded

	/**
	 * Only the exact text "success" shows the thank-you message; any other text shows "Error", and
	 * a null result throws on equals.
	 */
	public void showResultMessage(String result) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (result.equals("success"))
			builder.setMessage(getString(R.string.default_thank_you));
		else
			builder.setMessage("Error");
		builder.setPositiveButton(getString(R.string.default_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		builder.show();
	} // end of showResultMessage

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a ContactPageActivity or this cast throws. position indexes
		// activity.pages throughout and is 0 without arguments.
		this.activity = (ContactPageActivity) activity;
		// Missing arguments fall back to the first page.
		Bundle args = getArguments();
		if (args != null)
			position = args.getInt("position");
		else
			position = 0;

	}

	/**
	 * Only calls super; this class inflates no menu items, while onOptionsItemSelected handles the
	 * edit item.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Binds views in a set order: titleView before showTitle, typeView before ShareListener reads
	 * it, and photoView before onPicsDownloaded can use it. Each section hides its container when
	 * its entry data is empty.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		tracker = EasyTracker.getInstance(activity);
		rootView = inflater.inflate(R.layout.contact_page_fragment, container,
				false);
		preferences = new MyPreferencesManager(activity);
		addressView = (TextView) rootView
				.findViewById(R.id.contact_page_address);
		titleView = (TextView) rootView.findViewById(R.id.contact_page_title);
		addressLayout = (LinearLayout) rootView
				.findViewById(R.id.contact_page_address_layout);

		showTitle();

		// Same map as activity.pages[position].data, read under both names below.
		HashMap<String, String> infoFromSql = activity.pages[position].data;

		titleColor = new ColorsManager(activity).getTitleColor();

		serverId = infoFromSql.get("server_id");
		// add GA tracking
		GoogleAnalytics.getInstance(activity).getTracker("UA-00000000-0").send(MapBuilder.createEvent("open page", new Settings().getAppId(activity),
				serverId, null).build());

		typeView = (TextView) rootView.findViewById(R.id.contact_page_type);
		typeView.setText(new DistanceCalculator().getTypeName(activity,
				serverId));
		// The host title comes from the pager's current item, not from this page's position, since
		// the pager may build neighbor pages before they are shown.
		activity.showTitle(activity.pages[activity.viewPager.getCurrentItem()].data
				.get("name"));

		ratingGoodImage = (ImageView) rootView
				.findViewById(R.id.contact_page_fragment_rating_good_image);
		ratingBadImage = (ImageView) rootView
				.findViewById(R.id.contact_page_fragment_rating_bad_image);
		ratingGoodView = (TextView) rootView
				.findViewById(R.id.contact_page_fragment_rating_good);
		ratingBadView = (TextView) rootView
				.findViewById(R.id.contact_page_fragment_rating_bad);
		// Restores this entry's vote so the rating listeners start from the stored state.
		ratedState = preferences.loadIntPreferences("contact_page_fragment_is_rated"
				+ serverId);
		if (activity.databaseType > 0) // show rating for points from main database
		{
			String ratingPlusTemp = infoFromSql
					.get("ratingPlus");
			if (ratingPlusTemp != null && !ratingPlusTemp.equals("")) {
				// Integer.valueOf throws on non-numeric text; a count of 0 shows "-", e.g. "0"
				// gives "-" and "12" gives "12".
				ratingPlus = Integer.valueOf(ratingPlusTemp);
				if (ratingPlus != 0)
					ratingGoodView.setText(ratingPlus + "");
				else
					ratingGoodView.setText("-");
			} // end of rating good not empty
			String ratingMinusTemp = infoFromSql
					.get("ratingMinus");
			if (ratingMinusTemp != null && !ratingMinusTemp.equals("")) {
				ratingMinus = Integer.valueOf(ratingMinusTemp);
				if (ratingMinus != 0)
					ratingBadView.setText(ratingMinusTemp + "");
				else
					ratingBadView.setText("-");
			} // end of rating minus not empty

		} // end of show rating for points from main database
		else {// show almost default rating for points from user's database
			// Entries from the user's own database have no server counts, so only the user's vote
			// shows as "1" and ratingPlus and ratingMinus stay 0.
			if (ratedState == 1)
				ratingGoodView.setText("1");
			else if (ratedState == -1)
				ratingBadView.setText("1");
		} // end of show default rating for points from user's database
		ratingGoodImage
				.setOnClickListener(new RatingGoodClickListener(this));
		ratingBadImage
				.setOnClickListener(new RatingBadClickListener(this));

		addReviewView = (TextView) rootView
				.findViewById(R.id.contact_page_fragment_add_review);
		addReviewView
				.setOnClickListener(new AddReviewClickListener(this));

		Object addressTemp = activity.pages[position].data
				.get("address");
		// Whitespace-only addresses count as empty and hide the whole address row.
		if (addressTemp == null || addressTemp.toString().trim().equals("")) {
			addressLayout.setVisibility(View.GONE);
		} else {
			addressLayout.setVisibility(View.VISIBLE);
			addressView.setText(addressTemp.toString());
		}

		locationView = (TextView) rootView
				.findViewById(R.id.contact_page_location);
		double longitude = 0;
		double latitude = 0;
		String latitudeTemp = activity.pages[position].data
				.get("latitude");
		String longitudeTemp = activity.pages[position].data
				.get("longitude");
		// Distance is shown only when the host has a location; otherwise locationView keeps its
		// layout text.
		if (activity.location != null) {
			// A missing coordinate stays 0, so the distance is then measured to latitude or
			// longitude 0.
			if (latitudeTemp != null && !latitudeTemp.equals(""))
				latitude = Double.valueOf(latitudeTemp);
			if (longitudeTemp != null && !longitudeTemp.equals(""))
				longitude = Double.valueOf(longitudeTemp);

			Location currentLocation;
			currentLocation = new Location("network");
			currentLocation.setLatitude(latitude);
			currentLocation.setLongitude(longitude);

			// distanceTo gives metres, divided here into kilometres; e.g. 16093.44 m is 16.09344
			// km, which in US or GB locales becomes 10.00 miles.
			float distance = activity.location.distanceTo(currentLocation) / 1000;
			// if user in US or UK display distance in miles, otherwise -
			// in kilometers
			if (Locale.getDefault().getCountry().equals("US")
					|| Locale.getDefault().getCountry().equals("GB")) {
				distance = (float) ((distance) / 1.609344);
				// String.format uses the default locale, so the decimal separator may be a comma.
				locationView.setText(String.format("%.2f", distance) + " "
						+ activity.getString(R.string.default_mills));
			} else
				locationView.setText(String.format("%.2f", distance) + " "
						+ activity.getString(R.string.default_kilometers));

			locationView.setTextColor(titleColor);

		} // end of current location not null

		coordinatesView = (TextView) rootView
				.findViewById(R.id.contact_page_coordinates);
		// Raw strings are joined, so missing coordinates print as "null, null".
		coordinatesView.setText(latitudeTemp + ", " + longitudeTemp);

		authorView = (TextView) rootView.findViewById(R.id.contact_page_author);
		authorView.setMovementMethod(LinkMovementMethod.getInstance());
		authorView.setOnClickListener(new AuthorLicenseClickListener(this));
		Object authorTemp = activity.pages[position].data
				.get("author");
		// An "openstreetmap.org" author leaves the view untouched; "Foursquare" still gets its
		// text but is hidden.
		if (authorTemp != null
				&& !authorTemp.toString().equals("openstreetmap.org")) {
			if (authorTemp.toString().equals("Foursquare"))
				authorView.setVisibility(View.GONE);
			else
				authorView.setVisibility(View.VISIBLE);
			authorView.setText(authorTemp.toString());
		}
		if (infoFromSql.get("gallery_author") != null) {
		}

		showOnMapButton = (ImageView) rootView
				.findViewById(R.id.contact_page_fragment_show_on_map);
		showOnMapButton.setOnClickListener(new ShowOnMapClickListener(this));
		shareButton = (ImageView) rootView
				.findViewById(R.id.contact_page_fragment_share);
		shareButton.setOnClickListener(new ShareListener());

		favoriteButton = (ImageView) rootView
				.findViewById(R.id.contact_page_fragment_favorite);
		FavoriteHelper favoriteHelper = new FavoriteHelper(activity);
		favoriteHelper.updateFavoriteViews(
				activity.pages[position].data.get("server_id"), favoriteButton,
				null, null);
		favoriteHelper.bindContactFavoriteClick(favoriteButton,
				activity.pages[position].data, null, null);

		photoView = (LicenseImageView) rootView
				.findViewById(R.id.contact_page_fragment_license_imageview);
		Display display = activity.getWindowManager().getDefaultDisplay();
		int width;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		} else {
			width = display.getWidth(); // depreciated
		}
		// The photo height is two thirds of the screen width, e.g. width 1080 gives height 720.
		ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (width / 1.5));
		photoView.setLayoutParams(params);

		// Set before any gallery data arrives, so the arrays may still be null when tapped;
		// onPicsDownloaded replaces this listener.
		photoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// open picture in separate activity
				Intent intent = new Intent(activity, SliderPageActivity.class);
				intent.putExtra("d", pictureUrls);
				intent.putExtra("e", authors);
				intent.putExtra("f", pictureLicenses);
				intent.putExtra("h", authorLinks);
				intent.putExtra("position", 0);
				activity.startActivity(intent);
			} // end of on click function
		}); // end of change default photo

		addPhotoButton = (ImageView) rootView
				.findViewById(R.id.contact_page_fragment_add_photo);
		addPhotoButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Asks for confirmation first; the chosen button's listener gets this
						// fragment.
						new AlertDialog.Builder(activity).setMessage(R.string.contact_page_add_photo)
								.setPositiveButton(R.string.default_ok, new AddPhotoConfirmListener(ContactPageFragment.this))
								.setNegativeButton(R.string.default_cancel, new AddPhotoCancelListener(ContactPageFragment.this)).show();
					}
				});

		// telephone, email, site, opening hours
		contactContainer = (LinearLayout) rootView
				.findViewById(R.id.contact_page_fragment_contact_container);
		telephoneTitle = (TextView) rootView
				.findViewById(R.id.contact_page_fragment_telephone_title);
		telephoneData = (TextView) rootView
				.findViewById(R.id.contact_page_fragment_telephone_data);
		emailTitle = (TextView) rootView
				.findViewById(R.id.contact_page_fragment_email_title);
		emailData = (TextView) rootView
				.findViewById(R.id.contact_page_fragment_email_data);
		siteTitle = (TextView) rootView
				.findViewById(R.id.contact_page_fragment_site_title);
		siteData = (TextView) rootView
				.findViewById(R.id.contact_page_fragment_site_data);
		openingHoursData = (TextView) rootView
				.findViewById(R.id.contact_page_fragment_opening_hours_data);
		openingHoursTitle = (TextView) rootView
				.findViewById(R.id.contact_page_fragment_opening_hours_title);

		String telephone = activity.pages[position].data
				.get("tel_ext");
		String email = activity.pages[position].data.get("email");
		String site = activity.pages[position].data.get("website");
		String openingHours = activity.pages[position].data
				.get("opening_hours");
		// With all four contact fields empty the whole contact block is hidden.
		if ((telephone == null || telephone.equals(""))
				&& (email == null || email.equals(""))
				&& (site == null || site.equals(""))
				&& (openingHours == null || openingHours.equals("")))
			contactContainer.setVisibility(View.GONE);
		else {
			contactContainer.setVisibility(View.VISIBLE);
			// Rows are only made visible here; an empty field keeps whatever visibility the layout
			// gives its row.
			if (telephone != null && !telephone.equals("")) {
				telephoneTitle.setVisibility(View.VISIBLE);
				telephoneData.setVisibility(View.VISIBLE);
				telephoneData.setText(telephone);
			}

			if (email != null && !email.equals("")) {
				emailTitle.setVisibility(View.VISIBLE);
				emailData.setVisibility(View.VISIBLE);
				emailData.setText(email);
			}

			if (site != null && !site.equals("")) {
				siteTitle.setVisibility(View.VISIBLE);
				siteData.setVisibility(View.VISIBLE);
				siteData.setText(site);
			}

			if (openingHours != null && !openingHours.equals("")) {
				// Semicolon-separated hours go one per line, e.g. "Mo-Fr 9-18; Sa 10-14" becomes
				// "Mo-Fr 9-18" and "Sa 10-14"; "; " is replaced first so no line starts with a
				// space.
				openingHours = openingHours.replaceAll("; ", "\n").replaceAll(
						";", "\n");
				openingHoursTitle.setVisibility(View.VISIBLE);
				openingHoursData.setVisibility(View.VISIBLE);
				openingHoursData.setText(openingHours);
			}
		} // end of show contact container
		descriptionContainer = (LinearLayout) rootView
				.findViewById(R.id.contact_page_fragment_description_container);
		descriptionView = (TextView) rootView
				.findViewById(R.id.contact_page_fragment_description);
		String description = activity.pages[position].data
				.get("description");
		if (description != null && !description.equals("")) {
			descriptionContainer.setVisibility(View.VISIBLE);
			descriptionView.setText(description);
		} else
			descriptionContainer.setVisibility(View.GONE);

		descriptionAuthorView = (TextView) rootView
				.findViewById(R.id.contact_page_fragment_description_author);
		descriptionLicenseView = (TextView) rootView
				.findViewById(R.id.contact_page_fragment_description_license);
		descriptionLicenseView.setOnClickListener(new DescriptionLicenseClickListener(this));
		String author = activity.pages[position].data
				.get("descriptionAuthor");
		String descriptionAuthorLink = activity.pages[position].data
				.get("descriptionUrl");
		// Needs both an author id and a description URL; the license table row for that authorId
		// supplies the shown author name and the license HTML.
		if (author != null && !author.equals("") && descriptionAuthorLink != null && !descriptionAuthorLink.equals("")) 
		{
			MarkersLicense mainLicenseTable = new MarkersLicense(activity,
					activity.mainDbFileName);
			SparseArray<HashMap<String, String>> licensesArray = mainLicenseTable
					.select(new String[] { "author", "authorUrl", "license" }, "authorId=?", new String[]{author});
			String authorUrl = "";
			// With no matching license row the author and license views keep their layout
			// visibility.
			if(licensesArray != null && licensesArray.size() > 0)
			{
				HashMap<String, String> licenses = licensesArray.get(0);
				 descriptionAuthorView.setMovementMethod(LinkMovementMethod.getInstance());

				 // The link text is the table's author name while the target is the entry's
				 // descriptionUrl.
				 authorUrl = "<a href=\""+descriptionAuthorLink+"\">"+licenses.get("author")+"</a>";
				 descriptionAuthorView.setText(Html.fromHtml(authorUrl));
				 descriptionLicenseView.setMovementMethod(LinkMovementMethod.getInstance());
				 descriptionLicenseView.setText((Html.fromHtml(licenses.get("license"))));
				 descriptionAuthorView.setVisibility(View.VISIBLE);
				 descriptionLicenseView.setVisibility(View.VISIBLE);
			}
		} else
		{
			descriptionAuthorView.setVisibility(View.GONE);
			descriptionLicenseView.setVisibility(View.GONE);
		}
		// Lets the fragment take part in the options menu so the edit item reaches
		// onOptionsItemSelected.
		setHasOptionsMenu(true);

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Clears the support Fragment's private child manager after detach, so a later attach does
		// not reuse the one bound to the old host; a missing or inaccessible field ends in a
		// RuntimeException.
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "press!");
		// Below Honeycomb every item is reported as handled without acting.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			return true;
		switch (item.getItemId()) {
		case R.id.map_action_edit_point:
			// Opens the point editor with the entry's name, description and id; it is started
			// through the host, so request 5644 returns to the host's result handler.
			Intent intent = new Intent(activity, AddUserPointActivity.class);
			intent.putExtra("name", 
					activity.pages[position].data.get("name"));
			intent.putExtra("description", 
					activity.pages[position].data.get("description"));
			intent.putExtra("id", 
					activity.pages[position].data.get("id"));
			activity.startActivityForResult(intent,
					5644);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// update rating
	public class UpdateRatingGoodListener implements OnClickListener {
		/**
		 * Branches on ratedState, the stored vote. From none it adds a good vote, from good it
		 * removes it, from bad it moves the vote across both counters. The counters on screen,
		 * the stored preference and ratedState change.
		 */
		@Override
		public void onClick(View v) {
			// Example: ratedState -1 with plus 3 and minus 2 takes the last branch, giving plus 4,
			// minus 1 and a stored vote of 1.
			if (ratedState == 0) {
				ratingGoodView.setText(String.valueOf(++ratingPlus));
				preferences.saveIntPreferences(
						"contact_page_fragment_is_rated" + serverId, 1);
			} // end of mark rated point as "good"
			else if (ratedState == 1) {
				ratingGoodView.setText(String.valueOf(--ratingPlus));
				preferences.saveIntPreferences(
						"contact_page_fragment_is_rated" + serverId, 0);
			} // end of remove "good"
			else {
				ratingGoodView.setText(String.valueOf(++ratingPlus));
				ratingBadView.setText(String.valueOf(--ratingMinus));
				preferences.saveIntPreferences(
						"contact_page_fragment_is_rated" + serverId, 1);
			} // end of mark point as "good" and remove "bad"
			// Reloading from preferences keeps ratedState equal to what was just stored.
			ratedState = preferences.loadIntPreferences("contact_page_fragment_is_rated" + serverId);
		} // end of onClick function
	} // end of UpdateRatingGoodListener class

	/**
	 * Mirror of the good-vote listener: from none it adds a bad vote, from bad it removes it, and
	 * from good it moves the vote, e.g. plus 4 and minus 1 become plus 3 and minus 2 with -1
	 * stored.
	 */
	public class UpdateRatingBadListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (ratedState == 0) {
				ratingBadView.setText(String.valueOf(++ratingMinus));
				preferences.saveIntPreferences(
						"contact_page_fragment_is_rated" + serverId, -1);
			} // end of mark rated point as "bad"
			else if (ratedState == -1) {
				ratingBadView.setText(String.valueOf(--ratingMinus));
				preferences.saveIntPreferences(
						"contact_page_fragment_is_rated" + serverId, 0);
			} // end of remove "bad"
			else {
				ratingBadView.setText(String.valueOf(++ratingMinus));
				ratingGoodView.setText(String.valueOf(--ratingPlus));
				preferences.saveIntPreferences(
						"contact_page_fragment_is_rated" + serverId, -1);
			} // end of mark point to "bad" and remove "good"
			ratedState = preferences.loadIntPreferences("contact_page_fragment_is_rated" + serverId);
		} // end of onClick
	} // end of UpdateRatingBadListener

	/**
	 * Opens the entry's web page when Importer reports a connection, choosing the web view
	 * activity by SDK level; otherwise shows a not-online toast.
	 */
	public class AddReviewListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (new Importer(activity).isOnline()) {
				// Pages on the site count from 1, so position 0 opens page 1.
				int page = position + 1;
				Intent intent;
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					intent = new Intent(activity,
							WebViewWithProgressBarActivity.class);
				else
					intent = new Intent(activity,
							WebViewWithProgressBarActivityApiGreaterThanNine.class);

				intent.putExtra(
						"url",
						new Importer(activity).pref.getUrlPrefix()
								+ Settings.MARKERS_INFO_PAGE + page);
				// Started from the fragment, so request 5666 returns to this fragment's result
				// handler.
				startActivityForResult(intent, 5666);
			} else
				Toast.makeText(activity,
						getString(R.string.default_not_online),
						Toast.LENGTH_LONG).show();
		} // end of onClick
	} // end of addReviewListener class
		// end of update rating functions

	public class ShowOnMapListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Only when imDisplayNoPoints returns false does it send the entry's name and
			// coordinates with flag "goto" back as RESULT_OK and close the host; otherwise the tap
			// does nothing.
			if (!new DistanceCalculator().imDisplayNoPoints(
					activity.pages[position])) {
				Intent intent = new Intent();
				intent.putExtra("flag", "goto");
				intent.putExtra(MarkersTable.COLUMN_NAME, 
						activity.pages[position].data.get("name"));
				intent.putExtra(MarkersTable.COLUMN_LATITUDE,
						activity.pages[position].data.get("latitude"));
				intent.putExtra(MarkersTable.COLUMN_LONGITUDE, 
						activity.pages[position].data.get("longitude"));
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();} // end of display point at map
		}

	}

	/**
	 * Builds a share text and hands it to ACTION_SEND as plain text without a chooser.
	 */
	public class ShareListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			String description = "";
			String address = "";
			String type = "";
			String authorText="";
			
			Object authorTemp = activity.pages[position].data.get(MarkersTable.COLUMN_AUTHOR);
			if (authorTemp != null) {
				authorText=authorTemp.toString();
			}

			Object typeTemp=typeView.getText();
			if(typeTemp!=null){
				type=typeTemp.toString();
			}
			
			description = activity.pages[position].data
					.get(MarkersTable.COLUMN_DESCRIPTION);
			if (description == null)
				description = "";
			address = activity.pages[position].data
					.get(MarkersTable.COLUMN_ADDRESS);
			if (address == null)
				address = "";
			
			String body = "";
			// A missing or empty latitude or longitude falls back to the store link alone.
			if(TextUtils.isEmpty(activity.pages[position].data
					.get(MarkersTable.COLUMN_LATITUDE)) || TextUtils.isEmpty(activity.pages[position].data
					.get(MarkersTable.COLUMN_LONGITUDE))){
				
				// The fallback quotes the shown title and adds the store link for this package.
				body="\""+titleView.getText().toString()+"\""+": https://play.google.com/store/apps/details?id="+activity.getPackageName();
			}else{
				// Directions link from the current location, e.g. latitude "50.45" and longitude
				// "30.52" give .../Current+Location/50.45,30.52.
				String navigationUrl="https://www.google.com/maps/dir/Current+Location/"+activity.pages[position].data
				.get(MarkersTable.COLUMN_LATITUDE)+","+activity.pages[position].data
				.get(MarkersTable.COLUMN_LONGITUDE);
				body="Find more <a href=\""+navigationUrl+"\">"+activity.pages[position].data
						.get(MarkersTable.COLUMN_NAME)+"</a> at https://play.google.com/store/apps/details?id="+activity.getPackageName();
			}
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			
			// Html.fromHtml turns the anchor into styled text whose link text is the entry name.
			sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
		}
	}

	/**
	 * Same flow and URL as AddReviewListener, including request code 5666, so results from both
	 * arrive under one code.
	 */
	public class AddPhotoListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// open the page for adding a photo
			if (new Importer(activity).isOnline()) {
				int page = position + 1;
				Intent intent;
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					intent = new Intent(activity,
							WebViewWithProgressBarActivity.class);
				else
					intent = new Intent(activity,
							WebViewWithProgressBarActivityApiGreaterThanNine.class);

				intent.putExtra(
						"url",
						new Importer(activity).pref.getUrlPrefix()
								+ Settings.MARKERS_INFO_PAGE + page);
				startActivityForResult(intent, 5666);
			} else
				Toast.makeText(activity,
						getString(R.string.default_not_online),
						Toast.LENGTH_LONG).show();
		}
	}
}
