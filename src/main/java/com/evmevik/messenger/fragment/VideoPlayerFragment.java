/*
 * Plays one video full screen with system playback controls, a caption overlay and a back button.
 * Setup is split across two lifecycle steps. First, onCreateView binds the views and uses the
 * caption argument to decide whether the overlay can be toggled. Then onActivityCreated, which
 * runs later with those views in place, sets the caption text, loads the video URI from the
 * "image_url" argument and starts playback. Taps on the video area switch the overlay between
 * shown and hidden, tracked by detailsVisible.
 */
package com.evmevik.messenger.fragment;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.MediaController;
import android.widget.VideoView;

import com.Hala.Messenger.R;

public class VideoPlayerFragment extends Fragment {

    /**
     * Reassigned by each newInstance call, so it holds only the latest fragment.
     */
    static VideoPlayerFragment instance;
    VideoView videoView;
    ImageView backButton;
    LinearLayout videoLayout;

    String caption = "";
    LinearLayout detailsLayout;

    public AppCompatTextView captionView;
    /**
     * True at start because the overlay is visible after inflation; each tap on the video area
     * flips it.
     */
    boolean detailsVisible = true;
    FrameLayout videoContainer;

    public static VideoPlayerFragment newInstance() {
        instance = new VideoPlayerFragment();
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Anchoring the controller to the video view positions its playback bar over the video.
        MediaController mediaController = new MediaController(getActivity());
        mediaController.setAnchorView(videoView);


        // Stays empty when no arguments were supplied.
        String filePath = "";

        Bundle bundle = this.getArguments();

        if (bundle != null) {
            filePath = bundle.getString("image_url");
            caption = bundle.getString("caption_text");
        }
        captionView.setText(caption);
        Linkify.addLinks(captionView, Linkify.ALL);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(filePath));
        // Focus lets the video view and its controller receive key events.
        videoView.requestFocus();
        // Playback begins as soon as the activity is created, without waiting for a tap.
        videoView.start();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.feed_row_video, container, false);

        videoContainer = (FrameLayout) rootView.findViewById(R.id.frame_video_container);
        videoContainer.setBackgroundColor(0xff000000);
        videoView = (VideoView) rootView.findViewById(R.id.video_view);
        backButton = (ImageView) rootView.findViewById(R.id.video_fragment_back);

        detailsLayout = (LinearLayout) rootView.findViewById(R.id.details_layout);

        captionView = (AppCompatTextView) rootView.findViewById(R.id.media_video_tv_caption);
        videoLayout = (LinearLayout) rootView.findViewById(R.id.video_layout);
        // The empty-string default keeps caption non-null when the key is missing, so the equals
        // check below never sees null.
        if (getArguments() != null) caption = getArguments().getString("caption_text", "");

        // With a caption, taps on the video area toggle the overlay; without one, the overlay
        // stays hidden and no tap handler is attached.
        if (!caption.equals("")) {

            // Tapping the video area toggles the caption overlay
            videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (detailsVisible) {
                        // Hiding sets the overlay to GONE and drops its background; each branch
                        // attaches a 500 ms animation.
                        detailsLayout.setVisibility(View.GONE);

                        // setBackground was added in API level 16, so older versions clear the
                        // background through setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= 16)
                            detailsLayout.setBackground(null);
                        else
                            detailsLayout.setBackgroundDrawable(null);

                        detailsVisible = false;

                        Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                        fadeIn.setDuration(500);

                        detailsLayout.setAnimation(fadeIn);
                        detailsLayout.animate();
                        fadeIn.start();

                    } else {
                        // Showing makes the overlay visible again and restores the translucent
                        // black background behind the caption.
                        detailsLayout.setVisibility(View.VISIBLE);

                        Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                        fadeOut.setDuration(500);

                        detailsLayout.setAnimation(fadeOut);
                        detailsLayout.animate();
                        fadeOut.start();

                        detailsLayout.setBackgroundColor(getResources().getColor(R.color.transparent_black));

                        detailsVisible = true;
                    }
                }
            });

            Linkify.addLinks(captionView, Linkify.ALL);

        } else {
            detailsLayout.setVisibility(View.GONE);
        }
        return rootView;
    }


}
