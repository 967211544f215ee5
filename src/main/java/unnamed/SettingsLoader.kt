/*
 * prepare chooses the settings id, and load fetches and parses those settings and writes them into
 * the container. load with a blank id falls back to activeSettingsId, so prepare has to run first.
 * load sets the container's loaded settings, translations, consent settings and variant, in that
 * order, and only after the fetch and both parses have succeeded.
 */
package unnamed

import com.usercentrics.sdk.UsercentricsOptions
import com.usercentrics.sdk.errors.UsercentricsException
import com.usercentrics.sdk.v2.settings.api.SettingsApi
import com.usercentrics.sdk.v2.settings.data.CCPASettings
import com.usercentrics.sdk.v2.settings.data.TCF2Settings
import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.settings.data.VariantsSettings
import org.json.JSONObject

/**
 * Picks the settings for the user's location from the ruleset (prepare), then loads them into the
 * container together with the stored consents (load).
 */
public class SettingsLoader(private val container: DependencyContainer) {

    // The settings id that the ruleset gave for the location, or that load loaded.
    @Volatile
    public var activeSettingsId: String = ""
        /**
         * Only prepare and load write this id.
         */
        private set

    // True when the ruleset's rule for the location says no banner is needed there.
    @Volatile
    public var hideBannerAtLocation: Boolean = false
        private set

    @Throws(UsercentricsException::class)
    public fun prepare(options: UsercentricsOptions) {
        // When f is blank, the id in a is used unchanged, and the banner is never hidden.
        if (options.f.isBlank()) {
            // Without a ruleset the settings id of the options is used everywhere.
            if (options.a.isBlank()) {
                throw UsercentricsException("Neither a settings id nor a ruleset id was given")
            }
            activeSettingsId = options.a
            hideBannerAtLocation = false
            return
        }
        // Rules are checked in array order and the first match wins. For example, country "de"
        // matches a rule listing "DE".
        val ruleSet = SettingsApi.fetchRuleSet(options.f)
        val country = container.locationService.value.location.countryCode
        val rules = ruleSet.optJSONArray("rules")
        if (rules != null) {
            for (i in 0 until rules.length()) {
                val rule = rules.getJSONObject(i)
                val locations = rule.getJSONArray("locations")
                if ((0 until locations.length()).any { locations.getString(it).equals(country, ignoreCase = true) }) {
                    activeSettingsId = rule.getString("settingsId")
                    hideBannerAtLocation = false
                    return
                }
            }
        }
        // This is reached when no rule matches or the ruleset has no "rules" array. A missing
        // defaultRule or settingsId throws.
        val defaultRule = ruleSet.getJSONObject("defaultRule")
        activeSettingsId = defaultRule.getString("settingsId")
        hideBannerAtLocation = defaultRule.optBoolean("noShow", false)
    }

    // Loads the settings with this id (the active ones when blank).
    public fun load(settingsId: String): Result<Unit> = runCatching {
        val id = settingsId.ifBlank { activeSettingsId }
        val json = SettingsApi.fetchSettings(id)
        val settings = parseSettings(json)
        val services = parseServices(json)
        // The id is recorded only after the fetch and both parses succeed, so a failed load leaves
        // it unchanged.
        activeSettingsId = id
        container.settingsService().settings = LoadedSettings(settings, services)
        container.translationService.value.translations = Translations(settings.firstLayerTexts)

        // Essential services are always on; the others start from the settings' default until a
        // stored session of the same settings gives them the user's consent.
        val defaults = services.map {
            ServiceEntry(
                it.a,
                it.e,
                ConsentState(emptyList(), it.essential || settings.defaultConsent),
                it.dataProcessor,
                it.version,
                it.essential,
                it.category
            )
        }
        val stored = container.storage.value.storedSettings
        // Stored consents are used only if they come from the same settings id and contain at
        // least one service. Otherwise every service gets the defaults.
        val hasSession = stored.settingsId == id && stored.services.isNotEmpty()
        val merged = if (hasSession) mergeServices(defaults, stored.services) else defaults
        container.settingsState.value.settings = ConsentSettings(id, settings.version, merged, settings.tcf2 != null, settings.u)

        // TCF wins over CCPA. CCPA needs u present with h true, and otherwise the variant is
        // DEFAULT.
        val variant = when {
            settings.tcf2 != null -> ConsentVariant.TCF
            settings.u?.h == true -> ConsentVariant.CCPA
            else -> ConsentVariant.DEFAULT
        }
        container.variantManager.value.variant = variant
    }

    private fun parseSettings(json: JSONObject): UsercentricsSettings {
        val tcf2 = json.optJSONObject("tcf2")?.let { tcf ->
            val purposes = tcf.getJSONArray("purposes")
            val ids = ArrayList<Int>()
            val legitimateInterestIds = HashSet<Int>()
            for (i in 0 until purposes.length()) {
                val purpose = purposes.getJSONObject(i)
                ids.add(purpose.getInt("id"))
                // Purpose ids marked legitimateInterest go into both collections.
                if (purpose.optBoolean("legitimateInterest")) legitimateInterestIds.add(purpose.getInt("id"))
            }
            // gdprApplies defaults to true when the key is missing. The other flags default to
            // false and the numbers to 0.
            TCF2Settings(
                tcf.optBoolean("gdprApplies", true),
                tcf.optBoolean("servicesFollowTcf"),
                ids,
                legitimateInterestIds,
                tcf.optInt("cmpId"),
                tcf.optInt("cmpVersion")
            )
        }
        val ccpa = json.optJSONObject("ccpa")?.let {
            CCPASettings(it.optBoolean("gppSignaling"), it.optBoolean("active"), it.optBoolean("lspact"))
        }
        val variants = json.optJSONObject("variants")?.let {
            // When the key is absent, the variants text defaults to "{}".
            VariantsSettings(it.optBoolean("enabled"), it.optString("activateWith"), it.optString("variants", "{}"))
        }
        return UsercentricsSettings(
            json.getString("version"),
            json.optString("language", "en"),
            json.optBoolean("defaultConsent"),
            tcf2,
            variants,
            ccpa,
            json.optBoolean("gppEnabled"),
            strings(json.optJSONObject("firstLayer")),
            strings(json.optJSONObject("mediation"))
        )
    }

    private fun parseServices(json: JSONObject): List<UsercentricsService> {
        // Services keep their array order. Only templateId is required; the other fields default
        // to "" or false.
        val array = json.getJSONArray("services")
        return (0 until array.length()).map { i ->
            val service = array.getJSONObject(i)
            UsercentricsService(
                service.getString("templateId"),
                service.optString("name"),
                service.optString("version"),
                service.optString("category"),
                service.optString("dataProcessor"),
                service.optBoolean("essential")
            )
        }
    }

    private fun strings(json: JSONObject?): Map<String, String> {
        // A LinkedHashMap keeps the keys in the order the JSON returns them. A null object gives
        // an empty map.
        val map = LinkedHashMap<String, String>()
        json?.keys()?.forEach { key -> map[key] = json.getString(key) }
        return map
    }
}
