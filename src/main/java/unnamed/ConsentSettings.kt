package unnamed

import com.usercentrics.sdk.v2.settings.data.CCPASettings

/**
 * The settings in force: their id and version, the services with their consents, whether TCF is on,
 * and the CCPA configuration (null when there is none).
 */
public data class ConsentSettings(
    val settingsId: String,
    val version: String,
    val services: List<ServiceEntry>,
    val isTcfEnabled: Boolean,
    val ccpa: CCPASettings?
)
