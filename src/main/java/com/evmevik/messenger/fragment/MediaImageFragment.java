/*
 * Shows one image full screen on a black background, with an optional caption overlay and a back
 * button. onCreateView does all the work: it binds the views, reads the image URI, caption and
 * aspect ratio from the fragment arguments, and wires the click handlers. When the caption is
 * non-empty, taps on the image switch the overlay between shown and hidden, tracked by the
 * detailsVisible flag. When the caption is empty, the overlay is hidden and no tap handler is set.
 */
package com.evmevik.messenger.fragment;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatTextView;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.Hala.Messenger.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class MediaImageFragment extends Fragment {

    /**
     * Reassigned by every newInstance call, so it refers only to the most recently created
     * fragment.
     */
    static MediaImageFragment instance;
    /**
     * Static and set from the hosting activity on each onCreateView, so any later fragment
     * replaces it.
     */
    public static FragmentManager fragmentManager;
    SimpleDraweeView mediaImageView;
    RelativeLayout imageContainerLayout;
    FrameLayout imageContainer;

    String path = "";
    String caption = "";
    LinearLayout detailsLayout;

    public AppCompatTextView captionView;
    /**
     * Starts true because the details overlay is visible when the layout is inflated; each tap on
     * the image flips it.
     */
    boolean detailsVisible = true;
    /**
     * Aspect ratio handed to the image view; if "ratio" is missing from the arguments,
     * Bundle.getFloat yields 0.
     */
    float ratio = 1.0f;

    public static MediaImageFragment newInstance() {
        instance = new MediaImageFragment();
        return instance;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_media_image, container, false);

        fragmentManager = getActivity().getSupportFragmentManager();
        imageContainer = (FrameLayout) rootView.findViewById(R.id.image_container);
        imageContainer.setBackgroundColor(0xff000000);
        mediaImageView = (SimpleDraweeView) rootView.findViewById(R.id.media_image_iv);
        imageContainerLayout = (RelativeLayout) rootView.findViewById(R.id.image_container_layout);
        captionView = (AppCompatTextView) rootView.findViewById(R.id.media_image_tv_caption);

        ImageView backButton = (ImageView) rootView.findViewById(R.id.image_fragment_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the activity so closing the viewer follows the same path as the
                // system back key.
                getActivity().onBackPressed();
            }
        });

        Bundle bundle = this.getArguments();

        // Without arguments, path and caption keep their empty defaults and no image URI is set.
        if (bundle != null) {
            path = bundle.getString("image_url");
            caption = bundle.getString("caption_text");
            ratio = bundle.getFloat("ratio");
            mediaImageView.setImageURI(Uri.parse(path));
            captionView.setText(caption);
            // Turns web addresses, e-mail addresses, phone numbers and map addresses in the
            // caption into clickable links; it must follow setText because it scans the text
            // already in the view.
            Linkify.addLinks(captionView, Linkify.ALL);

            mediaImageView.setAspectRatio(ratio);
        }

        detailsLayout = (LinearLayout) rootView.findViewById(R.id.details_layout);

        // An empty caption means there is nothing to show, so the overlay stays hidden and taps on
        // the image do nothing.
        if (!caption.equals("")) {

            // Tapping the image toggles the caption overlay
            mediaImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (detailsVisible) {
                        // Hiding sets the layout to GONE, attaches a 500 ms fade-out and clears
                        // the background.
                        detailsLayout.setVisibility(View.GONE);

                        Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                        fadeOut.setDuration(500);

                        detailsLayout.setAnimation(fadeOut);
                        detailsLayout.animate();
                        fadeOut.start();

                        // View.setBackground exists only from API level 16, so older devices use
                        // setBackgroundDrawable; both get null to drop the background.
                        if (Build.VERSION.SDK_INT >= 16)
                            detailsLayout.setBackground(null);
                        else
                            detailsLayout.setBackgroundDrawable(null);

                        detailsVisible = false;

                    } else {
                        // Showing mirrors the hide branch: the translucent black background is
                        // restored along with a 500 ms fade-in so the caption stays readable over
                        // the image.
                        detailsLayout.setVisibility(View.VISIBLE);

                        detailsLayout.setBackgroundColor(getResources().getColor(R.color.transparent_black));

                        Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                        fadeIn.setDuration(500);

                        detailsLayout.setAnimation(fadeIn);
                        detailsLayout.animate();
                        fadeIn.start();

                        detailsVisible = true;
                    }
                }
            });

        } else {
            detailsLayout.setVisibility(View.GONE);
        }
        return rootView;

    }

}
