package com.baidu.lappgui.widget.preference;

/**
 * Notified when the state of a preference that others depend on changes.
 */
interface OnDependencyChangeListener {
    /**
     * Called when the dependency changes.
     * 
     * @param dependent The {@link Preference} whose dependency changed.
     * @param disableDependent Set true to disable this Preference.
     */
    void onDependencyChanged(Preference dependent, boolean disableDependent);
}
