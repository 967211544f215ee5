/*
 * Keeps the user's TCF purpose choices in memory as a Decision, persists them as an encoded TC
 * string in the SDK's key-value storage, and mirrors them to the default shared preferences under
 * IABTCF keys. Each public operation first reads the TCF2 settings and does nothing, or returns
 * null or a failure, when they are absent. acceptAll, denyAll and restoreSession all go through
 * save, which updates memory, storage and the IAB keys in that order.
 */
package unnamed

import android.util.Base64
import androidx.preference.PreferenceManager
import com.usercentrics.sdk.errors.UsercentricsException
import com.usercentrics.sdk.services.tcf.interfaces.TCFData
import com.usercentrics.sdk.services.tcf.interfaces.TCFPurpose
import com.usercentrics.sdk.v2.settings.data.TCF2Settings

/**
 * The TCF 2 side of the CMP: keeps the user's purpose decisions as a TC string (core segment),
 * and publishes them under the IAB keys of the default preferences for the ad and analytics SDKs.
 */
public class TcfService(private val container: DependencyContainer) {

    /**
     * Purpose ids with consent, purpose ids with legitimate interest, and the time of the choice
     * in milliseconds.
     */
    private class Decision(val consents: Set<Int>, val legitimateInterests: Set<Int>, val updatedMillis: Long)

    /**
     * Volatile so that a decision saved on one thread is seen by readers on another; null means no
     * decision yet.
     */
    @Volatile
    private var decision: Decision? = null

    public fun getSettings(): TCF2Settings? = container.settingsService().settings?.data?.tcf2

    // Publishes whether GDPR applies and restores the stored decision.
    public fun finishInitialization() {
        val tcf = getSettings() ?: return
        // A stored string that fails to decode leaves the decision null, as if nothing were
        // stored.
        decision = container.storage.value.keyValueStorage.preferences.getString(TC_STRING_KEY, null)?.let { decode(it) }
        PreferenceManager.getDefaultSharedPreferences(container.context).edit()
            .putInt("IABTCF_CmpSdkID", tcf.cmpId)
            .putInt("IABTCF_CmpSdkVersion", tcf.cmpVersion)
            .putInt("IABTCF_PolicyVersion", POLICY_VERSION)
            .putInt("IABTCF_gdprApplies", if (tcf.R) 1 else 0)
            .apply()
        decision?.let { publish(tcf, it) }
    }

    // True while no purpose has the user's consent.
    public fun isDenied(): Boolean = decision?.consents?.isEmpty() ?: true

    public fun acceptAll() {
        val tcf = getSettings() ?: return
        save(tcf, Decision(tcf.purposeIds.toSet(), tcf.legitimateInterestPurposeIds.toSet(), DateTime().timestampMillis()))
    }

    public fun denyAll() {
        val tcf = getSettings() ?: return
        save(tcf, Decision(emptySet(), emptySet(), DateTime().timestampMillis()))
    }

    // The TC string and every purpose of the settings; consent and legitimate interest are null
    // before the user decided, and legitimate interest stays null where the purpose allows none.
    public fun getTCFData(): TCFData? {
        val tcf = getSettings() ?: return null
        val current = decision
        val purposes = tcf.purposeIds.map { id ->
            TCFPurpose(
                id,
                current?.let { id in it.consents },
                if (current != null && id in tcf.legitimateInterestPurposeIds) id in current.legitimateInterests else null
            )
        }
        return TCFData(current?.let { encode(tcf, it) } ?: "", purposes)
    }

    // Takes the decision of a TC string, e.g. one saved on another device.
    public fun restoreSession(data: String): Result<Unit> {
        val tcf = getSettings() ?: return Result.failure(UsercentricsException("TCF is not enabled"))
        val restored = decode(data) ?: return Result.failure(UsercentricsException("Invalid TC string"))
        save(tcf, restored)
        return Result.success(Unit)
    }

    private fun save(tcf: TCF2Settings, newDecision: Decision) {
        decision = newDecision
        container.storage.value.keyValueStorage.put(TC_STRING_KEY, encode(tcf, newDecision))
        publish(tcf, newDecision)
    }

    private fun publish(tcf: TCF2Settings, current: Decision) {
        // The IAB purpose strings are as long as the highest purpose id; for example, purposes 1,
        // 3 and 4 with consent for 1 and 4 give "1001", and no purposes give an empty string.
        val length = tcf.purposeIds.maxOrNull() ?: 0
        PreferenceManager.getDefaultSharedPreferences(container.context).edit()
            .putString("IABTCF_TCString", encode(tcf, current))
            .putString("IABTCF_PurposeConsents", bits(length) { it in current.consents })
            .putString("IABTCF_PurposeLegitimateInterests", bits(length) { it in current.legitimateInterests })
            .apply()
    }

    private fun bits(length: Int, isSet: (Int) -> Boolean): String =
        (1..length).joinToString("") { if (isSet(it)) "1" else "0" }

    // The TCF v2 core segment: no vendors, no publisher restrictions.
    private fun encode(tcf: TCF2Settings, current: Decision): String {
        val out = StringBuilder()
        fun put(value: Long, width: Int) {
            for (i in width - 1 downTo 0) out.append(if ((value shr i) and 1L == 1L) '1' else '0')
        }
        // The TC string counts time in tenths of a second and decode multiplies back, so 1234 ms
        // is written as 12 and restored as 1200 ms.
        val deciseconds = current.updatedMillis / 100
        // Falls back to EN when the settings have no language or its code is not two characters
        // long.
        val language = container.settingsService().settings?.data?.language?.uppercase()?.takeIf { it.length == 2 } ?: "EN"
        put(2, 6)
        put(deciseconds, 36)
        // The same time is written twice, as the created and last-updated fields; decode reads the
        // second one, bits 42 to 77.
        put(deciseconds, 36)
        put(tcf.cmpId.toLong(), 12)
        put(tcf.cmpVersion.toLong(), 12)
        put(1, 6)
        // Each letter is stored as its distance from 'A' in six bits; for example, EN becomes 4
        // and 13.
        put((language[0] - 'A').toLong(), 6)
        put((language[1] - 'A').toLong(), 6)
        put(0, 12)
        put(POLICY_VERSION.toLong(), 6)
        put(1, 1)
        put(0, 1)
        put(0, 12)
        // The fields before this point take 152 bits, so purpose consents fill bits 152 to 175 and
        // legitimate interests fill 176 to 199, where decode reads them; ids above 24 are not
        // encoded.
        for (id in 1..24) put(if (id in current.consents) 1 else 0, 1)
        for (id in 1..24) put(if (id in current.legitimateInterests) 1 else 0, 1)
        put(0, 1)
        put(0, 12)
        put(0, 16)
        put(0, 1)
        put(0, 16)
        put(0, 1)
        put(0, 12)
        // The fields total 259 bits, which are padded with zeros to 264, or 33 bytes.
        while (out.length % 8 != 0) out.append('0')
        val bytes = ByteArray(out.length / 8) { i -> out.substring(i * 8, i * 8 + 8).toInt(2).toByte() }
        return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }

    private fun decode(tcString: String): Decision? {
        val bytes = try {
            // Only the part before the first dot is decoded, so any segments after the core one
            // are ignored.
            Base64.decode(tcString.substringBefore('.'), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        } catch (e: IllegalArgumentException) {
            return null
        }
        val bitString = bytes.joinToString("") { (it.toInt() and 0xFF).toString(2).padStart(8, '0') }
        // Rejects strings too short to hold both purpose ranges, or whose first six bits are not
        // version 2.
        if (bitString.length < 200 || bitString.substring(0, 6).toInt(2) != 2) return null
        val updated = bitString.substring(42, 78).toLong(2) * 100
        val consents = (1..24).filter { bitString[151 + it] == '1' }.toSet()
        val legitimateInterests = (1..24).filter { bitString[175 + it] == '1' }.toSet()
        return Decision(consents, legitimateInterests, updated)
    }

    public companion object {
        // Where the TC string is kept in the consent SDK's own preferences.
        public const val TC_STRING_KEY: String = "tc_string"
        private const val POLICY_VERSION = 4
    }
}
