/*
 * A root preference group that binds itself to a ListView. It reuses one flattening adapter and
 * acts as the list's click listener. A row click is passed to that row's preference, with this
 * screen as the screen argument.
 */
package com.baidu.lappgui.widget.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.lappgui.ResHelper;

/**
 * The root of a preference hierarchy; shown in a ListView with its categories as rows.
 */
public final class PreferenceScreen extends PreferenceGroup implements AdapterView.OnItemClickListener {

    /**
     * Created on the first bind and reused afterwards, so rebinding does not re-flatten or
     * re-register listeners.
     */
    private PreferenceGroupAdapter mRootAdapter;

    public PreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs, ResHelper.getAttrByName("runtime_PreferenceScreenStyle"));
    }

    public void bind(ListView listView) {
        listView.setOnItemClickListener(this);
        if (mRootAdapter == null) {
            mRootAdapter = new PreferenceGroupAdapter(this);
        }
        listView.setAdapter(mRootAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the item from the list's own adapter, so positions match the rows shown; rows
        // whose item is not a Preference are ignored.
        Object item = parent.getAdapter().getItem(position);
        if (item instanceof Preference) {
            ((Preference) item).performClick(this, 0);
        }
    }
}
