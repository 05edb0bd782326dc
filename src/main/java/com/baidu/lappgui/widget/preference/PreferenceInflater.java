/*
 * Turns a preference xml resource into a tree of Preference objects. inflate skips to the first
 * start tag and either creates the root from it or uses the root it is given. inflateChildren then
 * walks each element below the current depth. It creates each preference by reflection, adds it to
 * its parent group, and recurses into its children. Any parse, I/O or construction failure comes
 * out as InflateException, and the parser is always closed.
 */
package com.baidu.lappgui.widget.preference;

import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Builds preferences from xml: a tag is a class of this package (or a full class name) with a
 * (Context, AttributeSet) constructor; an &lt;intent&gt; child becomes its parent's intent.
 */
class PreferenceInflater {

    private static final String PREFIX = "com.baidu.lappgui.widget.preference.";
    private static final String INTENT_TAG_NAME = "intent";

    private final Context mContext;
    private final PreferenceManager mPreferenceManager;

    PreferenceInflater(Context context, PreferenceManager preferenceManager) {
        mContext = context;
        mPreferenceManager = preferenceManager;
    }

    PreferenceScreen inflate(XmlResourceParser parser, PreferenceScreen root) {
        try {
            // One AttributeSet view of the parser serves every element, since it always reflects
            // the element the parser is on.
            AttributeSet attrs = Xml.asAttributeSet(parser);
            int type;
            // Skips the prolog, comments and whitespace up to the first element.
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            }
            if (type != XmlPullParser.START_TAG) {
                throw new InflateException(parser.getPositionDescription() + ": No start tag found!");
            }
            // With a root given, the xml's root element is not instantiated; only its children are
            // added to that root.
            PreferenceScreen screen = root;
            if (screen == null) {
                screen = (PreferenceScreen) createItem(parser.getName(), attrs);
                // Attached before the children are added, so addPreference hands each child this
                // manager.
                screen.onAttachedToHierarchy(mPreferenceManager);
            }
            inflateChildren(parser, screen, attrs);
            return screen;
        } catch (XmlPullParserException e) {
            throw new InflateException(e.getMessage(), e);
        } catch (IOException e) {
            throw new InflateException(parser.getPositionDescription() + ": " + e.getMessage(), e);
        } finally {
            // The parser is closed on success and on every failure path.
            parser.close();
        }
    }

    private void inflateChildren(XmlResourceParser parser, Preference parent, AttributeSet attrs)
            throws XmlPullParserException, IOException {
        // Loops until the end tag at the parent's own depth; deeper end tags and text are skipped.
        int depth = parser.getDepth();
        int type;
        while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                && type != XmlPullParser.END_DOCUMENT) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (INTENT_TAG_NAME.equals(name)) {
                // Intent.parseIntent reads the intent element and its contents, so they are not
                // taken as preferences.
                parent.setIntent(Intent.parseIntent(mContext.getResources(), parser, attrs));
            } else {
                // A parent with preference children must be a PreferenceGroup, or the cast throws
                // ClassCastException.
                Preference item = createItem(name, attrs);
                ((PreferenceGroup) parent).addPreference(item);
                inflateChildren(parser, item, attrs);
            }
        }
    }

    private Preference createItem(String name, AttributeSet attrs) {
        // A name without a dot is taken from this package, e.g. PreferenceScreen becomes
        // com.baidu.lappgui.widget.preference.PreferenceScreen.
        String className = name.indexOf('.') < 0 ? PREFIX + name : name;
        try {
            return (Preference) Class.forName(className).getConstructor(Context.class, AttributeSet.class)
                    .newInstance(mContext, attrs);
        } catch (Exception e) {
            // Any reflection failure, such as a missing class, missing constructor or a
            // constructor that throws, is reported with the xml position.
            throw new InflateException(attrs.getPositionDescription() + ": Error inflating class " + className, e);
        }
    }
}
