/* Stand-in for androidx.activity's ActivityResultRegistryOwner (the library is an AAR): a marker here. */
package androidx.activity.result;

public interface ActivityResultRegistryOwner {
}
