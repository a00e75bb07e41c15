package com.evmevik.messenger;

import android.support.v4.app.Fragment;

/** Common base of the app's support-library fragments. */
public class BaseFragment extends Fragment {
}
