package unnamed;

import android.content.Context;
import android.os.LocaleList;

import com.usercentrics.sdk.UsercentricsLocation;

import java.util.Locale;

/**
 * Where the user is, as the device's locale tells (its country).
 */
public final class LocationService {
    public final UsercentricsLocation location;

    public LocationService(Context context) {
        LocaleList locales = context.getResources().getConfiguration().getLocales();
        Locale locale = locales.isEmpty() ? Locale.getDefault() : locales.get(0);
        location = new UsercentricsLocation(locale.getCountry());
    }
}
