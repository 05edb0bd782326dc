package com.baidu.lappgui.widget.preference;

import android.app.Fragment;

/**
 * A fragment showing a preference hierarchy. The screens build their lists themselves
 * (getPreferenceFragment() gives null), so only the type is needed.
 */
public abstract class PreferenceFragment extends Fragment {
}
