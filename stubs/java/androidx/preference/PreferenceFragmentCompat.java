/*
 * Stand-in for androidx.preference's PreferenceFragmentCompat (an AAR): a platform Fragment that
 * inflates a preference XML into plain views kept in the default shared preferences.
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
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

public abstract class PreferenceFragmentCompat extends Fragment {
    public static final String ARG_PREFERENCE_ROOT = "androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT";
    private static final String NS = "http://schemas.android.com/apk/res/android";
    private LinearLayout list;

    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        onCreatePreferences(savedInstanceState, args == null ? null : args.getString(ARG_PREFERENCE_ROOT));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getActivity());
        if (list != null) {
            scroll.addView(list);
        }
        return scroll;
    }

    /**
     * Builds the views of the preferences in the XML: a check box per CheckBoxPreference, a line of
     * text per other titled preference. A non-null rootKey starts at the nested screen of that key.
     */
    public void setPreferencesFromResource(int preferencesResId, String rootKey) {
        Context context = getActivity();
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        try (XmlResourceParser parser = getResources().getXml(preferencesResId)) {
            int depth = -1;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                    depth = -1;
                }
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String key = parser.getAttributeValue(NS, "key");
                if (depth < 0) {
                    if (rootKey == null || rootKey.equals(key)) {
                        depth = parser.getDepth();
                    }
                    continue;
                }
                String title = text(parser, "title");
                if (parser.getName().endsWith("CheckBoxPreference")) {
                    CheckBox box = new CheckBox(context);
                    box.setText(title);
                    box.setChecked(prefs.getBoolean(key, parser.getAttributeBooleanValue(NS, "defaultValue", false)));
                    box.setOnCheckedChangeListener((view, checked) -> prefs.edit().putBoolean(key, checked).apply());
                    list.addView(box);
                } else if (title != null) {
                    TextView line = new TextView(context);
                    line.setText(title);
                    list.addView(line);
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot inflate preferences " + preferencesResId, e);
        }
    }

    private String text(XmlResourceParser parser, String name) {
        int resId = parser.getAttributeResourceValue(NS, name, 0);
        return resId != 0 ? getString(resId) : parser.getAttributeValue(NS, name);
    }
}
