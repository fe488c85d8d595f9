/*
 * Builds one gallery page: it reads a picture URL plus author, name and license strings from the
 * fragment arguments, inflates a layout holding a LicenseImageView, and passes those values to it.
 */
package com.beldario.appid1507.images;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldario.appid1507.R;

public class GalleryFragment extends Fragment {

    LicenseImageView licenseImageView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();

        // The four argument keys must match the keys used by whatever code creates this fragment;
        // Bundle.getString returns null for a missing key, and that null is passed on unchanged.
        String picUrl = arguments.getString("pic_url");
        String authors = arguments.getString("pic_author");
        String names = arguments.getString("pic_name");
        String licenses = arguments.getString("pic_license");

        View view = inflater.inflate(R.layout.gallery_fragment, container, false);

        licenseImageView = (LicenseImageView) view.findViewById(R.id.gallery_fragment_image);

        licenseImageView.setLicenseInfo(authors, names, licenses);
        licenseImageView.setImageByUrl(picUrl);
        // Type 3 selects FIT_CENTER in LicenseImageView.setImageScaleType, so the whole picture
        // stays visible on the page.
        licenseImageView.setImageScaleType(3);


        return view;
    }

}
