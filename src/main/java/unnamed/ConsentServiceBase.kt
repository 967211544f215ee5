package unnamed

import com.usercentrics.sdk.UsercentricsReadyStatus
import com.usercentrics.sdk.errors.NotReadyException

/**
 * What the facade hands out: the CMP data, the ready status and the recording of user decisions.
 */
public abstract class ConsentServiceBase {

    @Throws(NotReadyException::class)
    public abstract fun getSettingsSnapshot(): SettingsSnapshot

    public abstract val readyStatus: UsercentricsReadyStatus

    public abstract fun saveDecision(event: AnalyticsEvent)

    // The settings, services, texts, variant and location; NotReadyException before they are loaded.
    @Throws(NotReadyException::class)
    public fun getCmpData(): SettingsSnapshot = getSettingsSnapshot()
}
