// Stand-in for a service of the Usercentrics settings as the server sends it: template id (a),
// name (e), and the fields the SDK builds its consent state from.
package com.usercentrics.sdk.v2.settings.data;

public final class UsercentricsService {
    public final String a;
    public final String e;
    public final String version;
    public final String category;
    public final String dataProcessor;
    public final boolean essential;

    public UsercentricsService(String templateId, String name, String version, String category,
                               String dataProcessor, boolean essential) {
        this.a = templateId;
        this.e = name;
        this.version = version;
        this.category = category;
        this.dataProcessor = dataProcessor;
        this.essential = essential;
    }
}
