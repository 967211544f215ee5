// Stand-in for the Usercentrics SDK's A/B testing settings: enabled (a), who activates a variant
// (c_3, "UC" for Usercentrics), and the variants as a JSON object whose keys a(json) lists.
package com.usercentrics.sdk.v2.settings.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import unnamed.JsonFormat;

public final class VariantsSettings {
    public final boolean a;
    public final String c_3;
    public final String variantsJson;

    public VariantsSettings(boolean enabled, String activateWith, String variantsJson) {
        this.a = enabled;
        this.c_3 = activateWith;
        this.variantsJson = variantsJson;
    }

    public List<String> a(JsonFormat json) {
        List<String> names = new ArrayList<>();
        JSONObject variants = json.parseObject(variantsJson);
        for (Iterator<String> it = variants.keys(); it.hasNext(); ) {
            names.add(it.next());
        }
        return names;
    }
}
