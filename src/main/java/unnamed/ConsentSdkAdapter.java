/*
 * Bridges one of four third-party SDKs (AppsFlyer, Crashlytics, Firebase Analytics or IronSource)
 * to the shared ConsentSdk contract, and kind chooses the SDK for this instance. setConsent turns
 * a single granted flag plus a PrivacyRegulation into that SDK's consent calls. setConsentFlags
 * sends separate ad and analytics flags only for Firebase and defers to the base class for the
 * others. SDK errors are caught, passed to reportError and turned into a false result instead of
 * propagating.
 */
package unnamed;

import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.ktx.FirebaseCrashlyticsKt;
import com.google.firebase.ktx.Firebase;
import com.ironsource.mediationsdk.IronSource;

import kotlin.Pair;

public final class ConsentSdkAdapter extends ConsentSdk {
    public ConsentSdkAdapter(SdkInfo info, int kind) {
        // Kinds 0 to 3 give AppsFlyer, Crashlytics, Firebase and Iron Source, the same names
        // getName returns for those kinds.
        super(kind == 1 ? "Crashlytics" : kind == 2 ? "Firebase" : kind == 3 ? "Iron Source" : "AppsFlyer", info);
        this.kind = kind;
        this.info = info;
    }

    /**
     * Under CCPA the IronSource do_not_sell metadata is the inverse of granted, so granted true
     * sends "false"; any other regulation uses setConsent. It returns false only after a reported
     * throw.
     */
    private boolean applyConsent(boolean granted, PrivacyRegulation regulation) {
        try {
            if (regulation == PrivacyRegulation.CCPA) {
                IronSource.setMetaData("do_not_sell", String.valueOf(!granted));
            } else {
                IronSource.setConsent(granted);
            }
            return true;
        } catch (Throwable t) {
            reportError(t);
            return false;
        }
    }

    @Override
    public boolean setConsent(boolean granted, PrivacyRegulation regulation) {
        boolean handled = true;
        switch (this.kind) {
            case 0:
                try {
                    // Ordinals 0 and 1 both send granted for the last three consent values and
                    // differ only in the first constructor argument. Ordinal 2 turns on TCF
                    // collection and ignores granted. Any other ordinal makes no call yet still
                    // returns true.
                    int ordinal = regulation.ordinal();
                    if (ordinal == 0) {
                        AppsFlyerConsent consentData = new AppsFlyerConsent(true, granted, granted, granted);
                        AppsFlyerLib.getInstance().setConsentData(consentData);
                    } else if (ordinal == 1) {
                        AppsFlyerConsent consentData = new AppsFlyerConsent(false, granted, granted, granted);
                        AppsFlyerLib.getInstance().setConsentData(consentData);
                    } else if (ordinal == 2) {
                        AppsFlyerLib.getInstance().enableTCFDataCollection(true);
                    }

                } catch (Throwable t) {
                    reportError(t);
                    handled = false;
                }
                break;
            case 1:
                try {
                    // granted directly switches Crashlytics collection on or off.
                    FirebaseCrashlyticsKt.getCrashlytics(Firebase.INSTANCE).setCrashlyticsCollectionEnabled(granted);
                } catch (Throwable t) {
                    reportError(t);
                    handled = false;
                }

                break;
            case 2:
                try {
                    FirebaseAnalytics analytics = FirebaseHelpers.getAnalytics();
                    // A missing Analytics instance returns false at once, without a reportError
                    // call.
                    if (analytics != null) {
                        analytics.b(SingleEntryMaps.of(new Pair(ConsentCategory.ANALYTICS_STORAGE, granted ? ConsentState.GRANTED : ConsentState.DENIED)));
                        analytics.a.zzq(granted);
                    } else {
                        return false;
                    }
                } catch (Throwable t) {
                    reportError(t);
                    handled = false;
                }
                break;
            default:
                // Kind 3 and any other unlisted value use the IronSource path.
                handled = applyConsent(granted, regulation);
                break;
        }
        return handled;
    }

    @Override
    public boolean setConsentFlags(ConsentFlags flags) {
        switch (this.kind) {
            case 2:
                try {
                    FirebaseAnalytics firebaseAnalytics = FirebaseHelpers.getAnalytics();
                    if (firebaseAnalytics != null) {
                        // Each flag becomes GRANTED or DENIED for its own category, and the
                        // analytics flag is also passed on separately below, as in setConsent.
                        Pair adStorage = new Pair<>(ConsentCategory.AD_STORAGE, flags.adStorage ? ConsentState.GRANTED : ConsentState.DENIED);
                        Pair adPersonalization = new Pair<>(ConsentCategory.AD_PERSONALIZATION, flags.adPersonalization ? ConsentState.GRANTED : ConsentState.DENIED);
                        Pair adUserData = new Pair<>(ConsentCategory.AD_USER_DATA, flags.adUserData ? ConsentState.GRANTED : ConsentState.DENIED);
                        Pair analyticsStorage = new Pair(ConsentCategory.ANALYTICS_STORAGE, flags.analytics ? ConsentState.GRANTED : ConsentState.DENIED);
                        firebaseAnalytics.b(EntryMaps.of(adStorage, adPersonalization, adUserData, analyticsStorage));
                        firebaseAnalytics.a.zzq(flags.analytics);
                    } else {
                        return false;
                    }
                } catch (Throwable t) {
                    reportError(t);
                    return false;
                }

                return true;
            default:
                // Only Firebase overrides flag handling; other kinds keep the base behaviour.
                return super.setConsentFlags(flags);
        }
    }

    @Override
    public final SdkInfo getInfo() {
        return info;
    }

    @Override
    public final String getName() {
        switch (this.kind) {
            case 0:
                return "AppsFlyer";
            case 1:
                return "Crashlytics";
            case 2:
                return "Firebase";
            default:
                // Any kind outside 0 to 2 reads as Iron Source.
                return "Iron Source";
        }
    }

    @Override
    public Integer getIdentifier() {
        // Only the Firebase kind reports the fixed identifier 755; the others use the base value.
        if (this.kind != 2) return super.getIdentifier();

        return 755;
    }

    public final int kind;
    public final SdkInfo info;
}
