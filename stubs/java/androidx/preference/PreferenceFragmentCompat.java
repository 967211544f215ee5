/*
 * Stand-in for androidx.preference's PreferenceFragmentCompat (an AAR): a platform Fragment that
 * shows the check boxes of a preference XML, kept in the default shared preferences.
 */
package androidx.preference;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.xmlpull.v1.XmlPullParser;

/**
 * This extends the platform android.app.Fragment, while the library's class extends the androidx
 * Fragment.
 */
public abstract class PreferenceFragmentCompat extends Fragment {
    private static final String NS = "http://schemas.android.com/apk/res/android";
    private LinearLayout list;

    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing opens a nested screen, so there is no root key.
        onCreatePreferences(savedInstanceState, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getActivity());
        if (list != null) {
            scroll.addView(list);
        }
        return scroll;
    }

    /** Builds a check box per CheckBoxPreference in the XML; rootKey is always null here. */
    public void setPreferencesFromResource(int preferencesResId, String rootKey) {
        Context context = getActivity();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        try (XmlResourceParser parser = getResources().getXml(preferencesResId)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only tags ending in CheckBoxPreference become views here; the library shows
                // every preference in the XML.
                if (event != XmlPullParser.START_TAG || !parser.getName().endsWith("CheckBoxPreference")) {
                    continue;
                }
                String key = parser.getAttributeValue(NS, "key");
                CheckBox box = new CheckBox(context);
                box.setText(parser.getAttributeValue(NS, "title"));
                box.setChecked(prefs.getBoolean(key, parser.getAttributeBooleanValue(NS, "defaultValue", false)));
                box.setOnCheckedChangeListener((view, checked) -> prefs.edit().putBoolean(key, checked).apply());
                list.addView(box);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot inflate preferences " + preferencesResId, e);
        }
    }
}
