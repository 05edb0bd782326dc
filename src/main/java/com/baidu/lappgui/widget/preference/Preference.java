/*
 * Models one row of a preference screen. It reads its settings from runtime_* xml attributes,
 * builds and binds its row view, routes taps and keeps its enabled state in step with a
 * dependency. Setters that change what is shown call notifyChanged, and setOrder calls
 * notifyHierarchyChanged, both through the internal listener installed on the row.
 * PreferenceManager ties the rows together: onAttachedToHierarchy stores it, onAttachedToActivity
 * then resolves the dependency key through it, and performClick uses it for the tree listener and
 * to start intents. Rows sort by order, then by title.
 */
package com.baidu.lappgui.widget.preference;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.lappgui.ResHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a preference screen, the app's own port of the platform's Preference keyed to the
 * runtime_* attributes. A tap runs onClick(), then the click listener, then the tree listener of
 * the manager; when none handles it, the row's intent is started through the owning screen.
 */
public class Preference implements Comparable<Preference>, OnDependencyChangeListener {

    public interface OnPreferenceClickListener {
        boolean onPreferenceClick(Preference preference);
    }

    /** Told when a row changes (rebind) or when a group's children change (re-flatten). */
    interface OnPreferenceChangeInternalListener {
        void onPreferenceChange(Preference preference);

        void onPreferenceHierarchyChange(Preference preference);
    }

    /** Extra put on a copy of the row intent when the tap came from a row's own button. */
    static final String EXTRA_DO_ACTION = "key_do_action";

    private final Context mContext;
    private PreferenceManager mPreferenceManager;
    private OnPreferenceClickListener mOnClickListener;
    private OnPreferenceChangeInternalListener mListener;

    /**
     * Integer.MAX_VALUE means no explicit order; compareTo then falls back to the titles.
     */
    private int mOrder = Integer.MAX_VALUE;
    private CharSequence mTitle;
    private CharSequence mSubTitle;
    private CharSequence mSummary;
    private Drawable mTitleImage;
    private Drawable mIcon;
    /**
     * Kept so onBindView can load the icon lazily when only a resource id was set from xml.
     */
    private int mIconResId;
    private String mKey;
    private Intent mIntent;
    private Object mTag;
    private boolean mEnabled = true;
    private boolean mSelectable = true;
    /**
     * When true, onBindView enables or disables every view of the row according to isEnabled().
     */
    private boolean mShouldDisableView = true;
    private String mDependencyKey;
    /**
     * False while the dependency asks to disable its dependents; isEnabled is the AND of this and
     * mEnabled.
     */
    private boolean mDependencyMet = true;
    private int mLayoutResId;
    private int mWidgetLayoutResId;
    /**
     * Rows that named this one as their dependency; the list is created on the first registration.
     */
    private List<Preference> mDependents;

    public Preference(Context context, AttributeSet attrs, int defStyle) {
        mContext = context;
        mLayoutResId = ResHelper.getLayoutByName("runtime_preference");
        TypedArray a = context.obtainStyledAttributes(attrs,
                ResHelper.getStyleableArrayByName("runtime_Preference"), defStyle, 0);
        // Only attributes given in the xml or style are visited, and each sets one field, so the
        // reverse order does not matter; absent attributes keep the defaults above.
        for (int i = a.getIndexCount() - 1; i >= 0; i--) {
            int attr = a.getIndex(i);
            if (attr == ResHelper.getStyleableByName("runtime_Preference_runtime_Icon")) {
                mIconResId = a.getResourceId(attr, 0);
            } else if (attr == ResHelper.getStyleableByName("runtime_Preference_runtime_Key")) {
                mKey = a.getString(attr);
            } else if (attr == ResHelper.getStyleableByName("runtime_Preference_runtime_Title")) {
                mTitle = a.getText(attr);
            } else if (attr == ResHelper.getStyleableByName("runtime_Preference_runtime_Subtitle")) {
                mSubTitle = a.getText(attr);
            } else if (attr == ResHelper.getStyleableByName("runtime_Preference_runtime_Summary")) {
                mSummary = a.getText(attr);
            } else if (attr == ResHelper.getStyleableByName("runtime_Preference_runtime_Order")) {
                mOrder = a.getInt(attr, mOrder);
            } else if (attr == ResHelper.getStyleableByName("runtime_Preference_runtime_Layout")) {
                mLayoutResId = a.getResourceId(attr, mLayoutResId);
            } else if (attr == ResHelper.getStyleableByName("runtime_Preference_runtime_WidgetLayout")) {
                mWidgetLayoutResId = a.getResourceId(attr, mWidgetLayoutResId);
            } else if (attr == ResHelper.getStyleableByName("runtime_Preference_runtime_Enabled")) {
                mEnabled = a.getBoolean(attr, true);
            } else if (attr == ResHelper.getStyleableByName("runtime_Preference_runtime_Selectable")) {
                mSelectable = a.getBoolean(attr, true);
            } else if (attr == ResHelper.getStyleableByName("runtime_Preference_runtime_Dependency")) {
                mDependencyKey = a.getString(attr);
            } else if (attr == ResHelper.getStyleableByName("runtime_Preference_runtime_ShouldDisableView")) {
                mShouldDisableView = a.getBoolean(attr, mShouldDisableView);
            }
        }
        a.recycle();
    }

    public Preference(Context context, AttributeSet attrs) {
        this(context, attrs, ResHelper.getAttrByName("runtime_PreferenceStyle"));
    }

    public Preference(Context context) {
        this(context, null);
    }

    public Context getContext() {
        return mContext;
    }

    public void setLayoutResource(int layoutResId) {
        mLayoutResId = layoutResId;
    }

    public void setWidgetLayoutResource(int widgetLayoutResId) {
        mWidgetLayoutResId = widgetLayoutResId;
    }

    /** A fresh row view, bound to this preference. */
    View getView(ViewGroup parent) {
        // Creates a new view on every call; nothing is recycled here.
        View view = onCreateView(parent);
        onBindView(view);
        return view;
    }

    protected View onCreateView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with the parent for its layout params but not attached; the caller adds it.
        View layout = inflater.inflate(mLayoutResId, parent, false);
        ViewGroup widgetFrame = (ViewGroup) layout.findViewById(ResHelper.getIdByName("runtime_widget_frame"));
        if (widgetFrame != null) {
            // A row without a widget layout hides the frame so it takes no space.
            if (mWidgetLayoutResId != 0) {
                inflater.inflate(mWidgetLayoutResId, widgetFrame);
            } else {
                widgetFrame.setVisibility(View.GONE);
            }
        }
        return layout;
    }

    protected void onBindView(View view) {
        TextView titleView = (TextView) view.findViewById(ResHelper.getIdByName("runtime_title"));
        if (titleView != null) {
            titleView.setText(mTitle);
            // An empty title hides its view; the title image is placed at the end of the text.
            titleView.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, mTitleImage, null);
        }
        setText(view, "runtime_subtitle", mSubTitle);
        setText(view, "runtime_summary", getSummary());
        ImageView iconView = (ImageView) view.findViewById(ResHelper.getIdByName("runtime_icon"));
        if (iconView != null) {
            // The drawable from xml is loaded on the first bind and then kept in mIcon.
            if (mIcon == null && mIconResId != 0) {
                mIcon = mContext.getResources().getDrawable(mIconResId);
            }
            if (mIcon != null) {
                iconView.setImageDrawable(mIcon);
            }
            iconView.setVisibility(mIcon != null ? View.VISIBLE : View.GONE);
        }
        View more = view.findViewById(ResHelper.getIdByName("runtime_more_indicator"));
        if (more != null) {
            // The more indicator shows whenever an intent is set. setIntent does not request a
            // rebind, so a change shows on the next bind.
            more.setVisibility(mIntent != null ? View.VISIBLE : View.GONE);
        }
        // With mShouldDisableView false, the row's views keep their own enabled state.
        if (mShouldDisableView) {
            setEnabledStateOnViews(view, isEnabled());
        }
    }

    private static void setText(View view, String idName, CharSequence text) {
        TextView textView = (TextView) view.findViewById(ResHelper.getIdByName(idName));
        if (textView != null) {
            textView.setText(text);
            textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Walks the whole view tree, so widgets such as a checkbox are greyed out along with the row.
     */
    private void setEnabledStateOnViews(View v, boolean enabled) {
        v.setEnabled(enabled);
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = vg.getChildCount() - 1; i >= 0; i--) {
                setEnabledStateOnViews(vg.getChildAt(i), enabled);
            }
        }
    }

    public void setOrder(int order) {
        if (order != mOrder) {
            mOrder = order;
            // A new order can change the sort position, so the hierarchy is told rather than just
            // this row.
            notifyHierarchyChanged();
        }
    }

    public int getOrder() {
        return mOrder;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
        notifyChanged();
    }

    public void setTitle(int titleResId) {
        setTitle(mContext.getString(titleResId));
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public void setSubTitle(CharSequence subTitle) {
        mSubTitle = subTitle;
        notifyChanged();
    }

    /** An image shown at the end of the title (e.g. a badge); null removes it. */
    public void setTitleImage(Drawable image) {
        mTitleImage = image;
        notifyChanged();
    }

    public void setTitleImage(int imageResId) {
        setTitleImage(mContext.getResources().getDrawable(imageResId));
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
        notifyChanged();
    }

    public void setIcon(int iconResId) {
        // The id is stored too, but the drawable is loaded now, so later binds do not reload it.
        mIconResId = iconResId;
        setIcon(mContext.getResources().getDrawable(iconResId));
    }

    public CharSequence getSummary() {
        return mSummary;
    }

    public void setSummary(CharSequence summary) {
        mSummary = summary;
        notifyChanged();
    }

    public void setKey(String key) {
        // No listener is told; dependents look keys up only in onAttachedToActivity.
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }

    public void setIntent(Intent intent) {
        mIntent = intent;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    public void setEnabled(boolean enabled) {
        if (mEnabled != enabled) {
            mEnabled = enabled;
            // Dependents are told first, with the new state, and then this row is rebound. E.g.
            // disabling a row whose dependency is met sends true to each dependent.
            notifyDependencyChange(shouldDisableDependents());
            notifyChanged();
        }
    }

    public boolean isEnabled() {
        // A row can be disabled by itself or by its dependency, and both must allow it to be
        // enabled.
        return mEnabled && mDependencyMet;
    }

    public void setSelectable(boolean selectable) {
        if (mSelectable != selectable) {
            mSelectable = selectable;
            notifyChanged();
        }
    }

    public boolean isSelectable() {
        return mSelectable;
    }

    public void setOnPreferenceClickListener(OnPreferenceClickListener listener) {
        mOnClickListener = listener;
    }

    /** Called first on a tap; subclasses (e.g. two-state rows) change their state here. */
    protected void onClick() {
    }

    /**
     * A tap on the row (from 0) or on its own button (from != 0, the screen is then null). The
     * intent of an unhandled tap is started through the owning screen; a tap from a button puts
     * "key_do_action" on a copy of it.
     */
    void performClick(PreferenceScreen preferenceScreen, int from) {
        // A disabled row ignores the tap completely: onClick does not run, so its state does not
        // change.
        if (!isEnabled()) {
            return;
        }
        onClick();
        // A click listener that returns true ends the chain, so neither the tree listener nor the
        // intent is used.
        if (mOnClickListener != null && mOnClickListener.onPreferenceClick(this)) {
            return;
        }
        PreferenceManager manager = mPreferenceManager;
        // mPreferenceManager is set only by onAttachedToHierarchy, so a detached row stops here
        // even if it has an intent.
        if (manager == null) {
            return;
        }
        PreferenceManager.OnPreferenceTreeClickListener treeListener = manager.getOnPreferenceTreeClickListener();
        // The tree listener is asked only when a screen is given, so taps on a row's own button go
        // straight to the intent.
        if (preferenceScreen != null && treeListener != null
                && treeListener.onPreferenceTreeClick(preferenceScreen, this)) {
            return;
        }
        if (mIntent != null) {
            Intent intent = mIntent;
            if (from != 0) {
                // The copy keeps the stored intent free of the extra, so a later tap on the row
                // itself sends no key_do_action.
                intent = new Intent(mIntent);
                intent.putExtra(EXTRA_DO_ACTION, from);
            }
            manager.startActivity(intent);
        }
    }

    PreferenceManager getPreferenceManager() {
        return mPreferenceManager;
    }

    void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        mPreferenceManager = preferenceManager;
    }

    /** The whole tree is in place: the dependency can be looked up now. */
    void onAttachedToActivity() {
        // Must run after every row is in the manager's tree, since the key is looked up there; an
        // unknown key throws IllegalStateException.
        if (!TextUtils.isEmpty(mDependencyKey) && mPreferenceManager != null) {
            Preference dependency = mPreferenceManager.findPreference(mDependencyKey);
            if (dependency == null) {
                throw new IllegalStateException("Dependency \"" + mDependencyKey
                        + "\" not found for preference \"" + mKey + "\" (title: \"" + mTitle + "\"");
            }
            dependency.registerDependent(this);
        }
    }

    private void registerDependent(Preference dependent) {
        if (mDependents == null) {
            mDependents = new ArrayList<Preference>();
        }
        // A second registration of the same row does not add it twice, but still pushes the
        // current state to it.
        if (!mDependents.contains(dependent)) {
            mDependents.add(dependent);
        }
        // The dependent gets this row's current state at once; e.g. a disabled dependency disables
        // it right away.
        dependent.onDependencyChanged(this, shouldDisableDependents());
    }

    public void notifyDependencyChange(boolean disableDependents) {
        if (mDependents != null) {
            // Each dependent may pass the change on to its own dependents, so a chain of rows
            // updates in one call.
            for (Preference dependent : mDependents) {
                dependent.onDependencyChanged(this, disableDependents);
            }
        }
    }

    @Override
    public void onDependencyChanged(Preference dependency, boolean disableDependent) {
        // Acts only when the state flips: a met dependency receiving true, or an unmet one
        // receiving false. E.g. when a dependency sends true, mDependencyMet becomes false,
        // isEnabled becomes false, and this row's own dependents are told in turn; a second true
        // changes nothing.
        if (mDependencyMet == disableDependent) {
            mDependencyMet = !disableDependent;
            notifyDependencyChange(shouldDisableDependents());
            notifyChanged();
        }
    }

    public boolean shouldDisableDependents() {
        // By default, a row that is itself disabled, whether by setEnabled or by its own
        // dependency, disables its dependents.
        return !isEnabled();
    }

    void setOnPreferenceChangeInternalListener(OnPreferenceChangeInternalListener listener) {
        mListener = listener;
    }

    protected void notifyChanged() {
        if (mListener != null) {
            // Only the listener set through setOnPreferenceChangeInternalListener is told; without
            // one, the change shows at the next bind.
            mListener.onPreferenceChange(this);
        }
    }

    protected void notifyHierarchyChanged() {
        if (mListener != null) {
            mListener.onPreferenceHierarchyChange(this);
        }
    }

    @Override
    public int compareTo(Preference another) {
        // If either row has an explicit order, the orders decide: order 1 against an unordered row
        // gives -1. Two unordered rows compare titles ignoring case, e.g. "abc" sorts before
        // "ABD", with null titles last; the same title object, including two nulls, gives 0.
        if (mOrder != Integer.MAX_VALUE || another.mOrder != Integer.MAX_VALUE) {
            return mOrder < another.mOrder ? -1 : (mOrder == another.mOrder ? 0 : 1);
        } else if (mTitle == another.mTitle) {
            return 0;
        } else if (mTitle == null) {
            return 1;
        } else if (another.mTitle == null) {
            return -1;
        }
        return mTitle.toString().compareToIgnoreCase(another.mTitle.toString());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + mKey + ", " + mTitle + "]";
    }
}
