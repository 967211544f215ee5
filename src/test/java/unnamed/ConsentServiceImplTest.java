package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.ralvilor.mahjong.GameHost;
import gms.statistics.AnalyticsSender;
import com.usercentrics.sdk.UserDecision;
import com.usercentrics.sdk.UsercentricsServiceConsent;
import com.usercentrics.sdk.errors.NotReadyException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ConsentServiceImplTest {
    private static final String CMP = "local-cmp";
    private static final String FACEBOOK = "ocv9HNX_g";
    private static final String FIREBASE = "42vRvlulK96R-F";

    private GameHost host;

    private ConsentServiceImpl service() throws Exception {
        host = GameHost.launch();
        return ready(null);
    }

    // The facade's service once it is initialized, and not the given one.
    private ConsentServiceImpl ready(ConsentServiceImpl previous) throws Exception {
        for (int i = 0; i < 250; i++) {
            try {
                ConsentServiceBase service = UsercentricsFacade.getInstance();
                if (service != previous) {
                    return (ConsentServiceImpl) service;
                }
            } catch (NotReadyException e) {
                // not yet
            }
            host.settle();
            Thread.sleep(20);
        }
        throw new AssertionError("consent service not ready");
    }

    private static String consents(List<UsercentricsServiceConsent> consents) {
        return consents.toString();
    }

    private SharedPreferences iab() {
        return PreferenceManager.getDefaultSharedPreferences(host.activity);
    }

    // restoreUserSession is a suspend function returning Result, so its JVM name is mangled.
    private static Object restore(ConsentServiceImpl service, String data) throws Exception {
        for (Method m : ConsentServiceImpl.class.getMethods()) {
            if (m.getName().startsWith("restoreUserSession")) {
                return m.invoke(service, data, new Continuation<Object>() {
                    @Override public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
                    @Override public void resumeWith(Object result) { }
                });
            }
        }
        throw new AssertionError("no restoreUserSession");
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void acceptDenyAndUpdateKeepEssentialServicesOnAndAreStored() throws Exception {
        ConsentServiceImpl service = service();
        String all = "[local-cmp=%1$s, ocv9HNX_g=%2$s, 42vRvlulK96R-F=%2$s, 9dchbL797=%2$s, Gx9iMF__f=%2$s]";
        // GDPR settings start opted out, except the essential CMP service.
        assertEquals(String.format(all, true, false), consents(service.getReadyStatus().b));
        assertTrue(service.getReadyStatus().a);

        assertEquals(String.format(all, true, true), consents(service.acceptAllServices()));
        assertEquals(String.format(all, true, false), consents(service.denyAllServices()));

        // Only the services with a decision change; the essential one stays on; the last of two
        // decisions for a service wins.
        List<UsercentricsServiceConsent> updated = service.updateServices(Arrays.asList(
                new UserDecision(CMP, false), new UserDecision(FIREBASE, false), new UserDecision(FIREBASE, true)));
        assertEquals("[local-cmp=true, ocv9HNX_g=false, 42vRvlulK96R-F=true, 9dchbL797=false, Gx9iMF__f=false]",
                consents(updated));
        assertEquals(3, updated.get(2).c.size());
        assertEquals(ConsentType.EXPLICIT, updated.get(2).d);

        assertFalse(service.getReadyStatus().a);

        // A new start finds the stored consents and does not ask again.
        AnalyticsSender.onCreateApp(host.activity.getApplication());
        ConsentServiceImpl restarted = ready(service);
        assertEquals(consents(updated), consents(restarted.getReadyStatus().b));
        assertFalse(restarted.getReadyStatus().a);
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void ccpaOptOutDeniesAllButEssentialAndWritesTheUsPrivacyString() throws Exception {
        ConsentServiceImpl service = service();
        // Outside the GDPR rule services start opted in, and no banner is needed.
        assertFalse(service.getReadyStatus().c.b);
        assertFalse(service.getReadyStatus().a);

        List<UsercentricsServiceConsent> out = service.saveCcpaOptOut(true);
        assertEquals("[local-cmp=true, ocv9HNX_g=false, 42vRvlulK96R-F=false, 9dchbL797=false, Gx9iMF__f=false]",
                consents(out));
        assertEquals("1YYN", iab().getString("IABUSPrivacy_String", null));
        long stamp = Long.parseLong(service.container.storage.getValue().keyValueStorage.preferences
                .getString("ccpa_timestamp_millis", "0"));
        assertTrue(Math.abs(System.currentTimeMillis() - stamp) < 60_000);

        assertTrue(service.saveCcpaOptOut(false).stream().allMatch(c -> c.b));
        assertEquals("1YNN", iab().getString("IABUSPrivacy_String", null));
    }

    @Test
    @Config(qualifiers = "it-rIT")
    public void ccpaOptOutWithoutCcpaFallsBackToDenyAll() throws Exception {
        ConsentServiceImpl service = service();
        assertEquals("[local-cmp=true, ocv9HNX_g=false, 42vRvlulK96R-F=false, 9dchbL797=false, Gx9iMF__f=false]",
                consents(service.saveCcpaOptOut(true)));
        assertNull(iab().getString("IABUSPrivacy_String", null));
        assertTrue(service.saveCcpaOptOut(false).stream().allMatch(c -> c.b));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void restoreUserSessionTakesStoredConsentsAndTheTcStringsDecision() throws Exception {
        ConsentServiceImpl service = service();
        service.getCmpApi().acceptAll();
        service.acceptAllServices();
        String accepted = iab().getString("IABTCF_TCString", "");
        assertEquals("11111111111", iab().getString("IABTCF_PurposeConsents", ""));

        // The state in memory and the TCF decision move away from the stored session.
        SettingsState state = service.container.settingsState.getValue();
        List<ServiceEntry> denied = new ArrayList<>();
        for (ServiceEntry s : state.settings.getServices()) {
            denied.add(new ServiceEntry(s.getTemplateId(), s.getName(), new ConsentState(s.getConsent().history, s.isEssential()),
                    s.getDataProcessor(), s.getVersion(), s.isEssential(), s.getCategorySlug()));
        }
        ConsentSettings current = state.settings;
        state.settings = new ConsentSettings(current.getSettingsId(), current.getVersion(), denied,
                current.isTcfEnabled(), current.getCcpa());
        service.getCmpApi().denyAll();
        assertEquals("00000000000", iab().getString("IABTCF_PurposeConsents", ""));
        assertFalse(service.getServiceConsents().get(1).b);

        // The mangled function answers with the Result's value: Unit, or the failure.
        assertEquals(Unit.INSTANCE, restore(service, accepted));
        assertTrue(service.getServiceConsents().stream().allMatch(c -> c.b));
        assertEquals("11111111111", iab().getString("IABTCF_PurposeConsents", ""));
        assertEquals("01000011111", iab().getString("IABTCF_PurposeLegitimateInterests", ""));

        // A bad TC string fails, after the stored consents were taken.
        assertTrue(String.valueOf(restore(service, "not-a-tc-string")).startsWith("Failure("));
        assertEquals("11111111111", iab().getString("IABTCF_PurposeConsents", ""));
    }
}
