/*
 * Reads and updates per-service consent and keeps TCF, GPP and consent mediation in step with it.
 * `initialize` prepares and loads settings and hands the result to `completeInit`. `completeInit`
 * finishes TCF and GPP, logs mediation support, starts the first mediation once, and may pick and
 * store an AB testing variant. The four write methods follow one pattern. Each builds updated
 * service copies and saves them through the consent store under `settingsId`, then builds its
 * return list with `getServiceConsents`. It then routes that list through TCF or straight to
 * mediation, and finally notifies GPP sections.
 */
package unnamed

import com.usercentrics.ccpa.CCPAData
import com.usercentrics.sdk.GeolocationRuleset
import com.usercentrics.sdk.UserDecision
import com.usercentrics.sdk.UsercentricsConsentHistoryEntry
import com.usercentrics.sdk.UsercentricsOptions
import com.usercentrics.sdk.UsercentricsReadyStatus
import com.usercentrics.sdk.UsercentricsServiceConsent
import com.usercentrics.sdk.errors.NotReadyException
import com.usercentrics.sdk.errors.UsercentricsException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Consent service: reads and updates the service consents and keeps TCF, GPP and
 * consent mediation in sync with them.
 */
public class ConsentServiceImpl(
    @JvmField val container: DependencyContainer,
    private val options: UsercentricsOptions
) : ConsentServiceBase() {

    public companion object

    // Set once the initial consent mediation has been launched, so it only runs once.
    private var mediationStarted: Boolean = false

    // Settings ID used when saving consents; replaced by a stored ID during initialization.
    private var settingsId: String = ""

    /**
     * Builds a snapshot from several services and throws `NotReadyException` as soon as settings,
     * translations or variant are missing, checked in that order. Location is passed through
     * without any check.
     */
    @Throws(NotReadyException::class)
    override fun getSettingsSnapshot(): SettingsSnapshot {
        val settings = container.settingsService().settings ?: throw NotReadyException()
        val translations = container.translationService.value.translations ?: throw NotReadyException()
        val variant = container.variantManager.value.variant ?: throw NotReadyException()
        val usercentricsLocation = container.locationService.value.location
        return SettingsSnapshot(
            settings.data,
            settings.services,
            translations,
            variant,
            usercentricsLocation
        )
    }

    /**
     * Recomputed on every read, because nothing here is cached. The ruleset exists only when
     * `options.f` is non-blank, and its second value is the negation of `hideBannerAtLocation`.
     * For example, `hideBannerAtLocation = true` gives `false`.
     */
    override val readyStatus: UsercentricsReadyStatus
        get() {
            val settingsLoader = container.settingsLoader.value
            val geolocationRuleset = if (options.f.isBlank()) {
                null
            } else {
                GeolocationRuleset(
                    settingsLoader.activeSettingsId,
                    !settingsLoader.hideBannerAtLocation
                )
            }
            // `runCatching` turns any exception from `getInitialView` into `false`, so reading
            // `readyStatus` never fails on that part.
            return UsercentricsReadyStatus(
                runCatching { container.variantManager.value.getInitialView() != InitialView.NONE }.getOrElse { false },
                getServiceConsents(),
                geolocationRuleset,
                container.locationService.value.location
            )
        }

    /**
     * Fire-and-forget. The active settings ID and the stored variant are captured when this is
     * called, not when the task runs, and a failed launch goes to `EventFailureCallback`.
     */
    override fun saveDecision(event: AnalyticsEvent) {
        val settingsLoader = container.settingsLoader.value
        val activeSettingsId = settingsLoader.activeSettingsId
        val eventManager = container.analyticsService.value
        val variant = getAbTestingVariant()
        eventManager.dispatcher.launch(
            SuspendTask(
                eventManager,
                event,
                activeSettingsId,
                variant,
                null,
                0
            )
        ).onFailure(
            EventFailureCallback(eventManager, 0)
        )
    }

    /**
     * Returns `null` when no variant was ever stored. `completeInit` writes this same key.
     */
    fun getAbTestingVariant(): String? {
        val keyValueStorage = container.storage.value.keyValueStorage
        return keyValueStorage.preferences.getString("ab_testing_variant", null)
    }

    /**
     * Produces one entry per service in settings order. The last history entry supplies the latest
     * type, so a service with empty history gets `null` there.
     */
    fun getServiceConsents(): ArrayList<UsercentricsServiceConsent> {
        val services = container.settingsState.value.settings.services
        val serviceConsents = ArrayList<UsercentricsServiceConsent>()
        for (service in services) {
            val history = service.consent.history.map {
                UsercentricsConsentHistoryEntry(it.status, it.type, it.timestampInMillis)
            }
            serviceConsents.add(
                UsercentricsServiceConsent(
                    service.templateId,
                    service.consent.status,
                    history,
                    service.consent.history.lastOrNull()?.type,
                    service.dataProcessor,
                    service.version,
                    service.isEssential,
                    service.categorySlug
                )
            )
        }
        return serviceConsents
    }

    fun getCmpApi(): TcfService {
        return container.tcfService.value
    }

    @Throws(NotReadyException::class)
    suspend fun initialize(isReInit: Boolean): Result<Unit> {
        this.container.initializationState.value.isReInitialization = isReInit

        val settingsLoader = this.container.settingsLoader.value
        try {
            settingsLoader.prepare(this.options)
        } catch (e: UsercentricsException) {
            return Result.failure(e)
        }

        // A settings ID stored by an earlier session takes precedence.
        val storedID = this.container.storage.value.storedSettings.settingsId
        // A blank stored ID leaves the current `settingsId` unchanged.
        if (storedID.isNotBlank()) {
            this.settingsId = storedID
        }

        // Any other Throwable from load, not just UsercentricsException, ends initialization as
        // a failure with that cause. Cancellation is passed on.
        val result = try {
            settingsLoader.load(this.settingsId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            return Result.failure(e)
        }

        // Reached only when `load` returned normally, so `completeInit` receives that call's
        // result.
        return this.completeInit(result)
    }

    @Throws(NotReadyException::class)
    fun completeInit(result: Result<Unit>?): Result<Unit> {
        if (result == null) {
            return Result.failure(NotReadyException())
        }
        if (result.exceptionOrNull() != null) {
            return result
        }

        // TCF is finished before GPP. A GPP finalization exception is only logged and never fails
        // initialization.
        if (isTcfEnabled()) {
            getCmpApi().finishInitialization()
        }
        if (isGppEnabled()) {
            try {
                this.container.gppService.value.finalizeGpp()
            } catch (e: Exception) {
                container.logger().error("GPP finalization error: ${e.message}", null)
            }
        }

        // Logs which of the configured services are supported by consent mediation.
        if (options.g) {
            val mediationService = container.mediationService.value
            // Unlike the checks above, missing settings here throw `NotReadyException` instead of
            // returning a failure result.
            val settings = container.settingsService().settings ?: throw NotReadyException()
            val services = settings.services
            val log = mediationService.logger
            log.debug("Consent Mediation is Enabled", null)
            // A service counts as supported when `a` is non-null and is either a key of
            // `servicesById` or equal to the one listed literal. Its name is `e`, or empty when
            // `e` is null. For example, 5 services with 3 matches log "3/5".
            val supportedNames = services.mapNotNull { service ->
                val id = service.a ?: return@mapNotNull null
                val isInConfig = mediationService.config.servicesById.containsKey(id)
                if (!isInConfig && id != "Jy6PlrM3") return@mapNotNull null
                service.e ?: ""
            }
            log.debug("[Mediation] ${supportedNames.size}/${services.size} Services are supported: ${supportedNames.joinToString(" | ")}", null)
        }
        // Runs the initial consent mediation once when mediation is enabled.
        if (options.g && !mediationStarted) {
            // The flag is set before anything is launched. It therefore stays set even if
            // `mediateConsents` later returns early because no variant is available.
            mediationStarted = true
            val currentConsentStates = getServiceConsents()
            if (isTcfEnabled()) {
                val tcfCallback = TcfCallback(this, currentConsentStates, null)
                // With TCF enabled, mediation runs only after the launched block succeeds, through
                // `TcfCallback`. The `null` passed there means no done callback follows.
                container.dispatcher().launch(SuspendBlock(this, null, 7)).onSuccess(ConsentCallback(12, this, tcfCallback))
            } else {
                mediateConsents(currentConsentStates, null)
            }
        }

        // AB testing: when activated with Usercentrics and no variant is stored yet,
        // pick one from the configured variants and store it.
        val currentVariant = getAbTestingVariant()
        // A stored non-blank variant is kept, so a variant is chosen at most once per stored
        // value.
        if (!currentVariant.isNullOrBlank()) {
            container.logger().debug("AB Testing Variant was already selected '$currentVariant'.", null)
        } else {
            val settings = container.settingsService().settings
            val variantsSettings = settings?.data?.D
            val shouldSelectVariant = variantsSettings?.a == true &&
                    variantsSettings?.c_3 == "UC"
            if (shouldSelectVariant) {
                container.logger().debug("AB Testing 'Activate with Usercentrics' option triggered the variant selection.", null)
                val variants = variantsSettings?.a(container.json()) ?: emptyList()
                // Shuffling picks a random entry. An empty list yields "", which fails the blank
                // check below, so nothing is stored.
                val selectedVariant = variants.shuffled().firstOrNull() ?: ""
                if (selectedVariant.isNotBlank() && selectedVariant != getAbTestingVariant()) {
                    val currentVariantsSettings = container.settingsService().settings?.data?.D
                    val variantsList = currentVariantsSettings?.a(container.json()) ?: emptyList()
                    container.logger().debug("Select AB Testing Variant '$selectedVariant'. Admin Interface list: $variantsList.", null)
                    variantsList.contains(selectedVariant)
                    val keyValueStorage = container.storage.value.keyValueStorage
                    keyValueStorage.put("ab_testing_variant", selectedVariant)
                }
            }
        }

        return Result.success(Unit)
    }

    // Restores settings and consents from the stored session, then the TCF data when TCF is enabled.
    suspend fun restoreUserSession(data: String): Result<Unit> {
        // The session's own settings are copied with merged services and placed into
        // `settingsState`. `saveSession` then receives the unmerged session settings and services.
        val session = container.consentStore().loadSession()
        val sessionSettings = session.settings
        val sessionServices = session.services
        val state = container.settingsState.value
        val mergedSettings = sessionSettings.copy(
            services = mergeServices(container.settingsState.value.settings.services, sessionServices)
        )
        state.settings = mergedSettings
        container.storage.value.saveSession(sessionSettings, sessionServices)
        // The `data` argument is used only here, so without TCF it is ignored.
        if (!isTcfEnabled()) {
            return Result.success(Unit)
        }
        // A TCF restore failure is returned as a failure, but the settings already replaced above
        // stay in place.
        val tcfResult = getCmpApi().restoreSession(data)
        val error = tcfResult.exceptionOrNull()
        if (error != null) {
            return Result.failure(error)
        }
        return Result.success(Unit)
    }

    // Hands the consents to consent mediation once the variant is available.
    fun mediateConsents(consents: ArrayList<UsercentricsServiceConsent>, tcfData: TcfConsentData?) {
        // A no-op unless `options.g` is set. A missing variant is logged and the call returns
        // without launching anything.
        if (!options.g) {
            return
        }
        val variant = container.variantManager.value.variant
        if (variant == null) {
            container.logger().error("Consent mediation skipped: variant is not yet available", null)
            return
        }
        // The same job reports success to `MediationCallback` built with 0 and failure to one
        // built with 1.
        val mediationJob = container.dispatcher().launch(SuspendTask(this, consents, tcfData, variant, null, 2))
        mediationJob.onSuccess(MediationCallback(this, 0))
        mediationJob.onFailure(MediationCallback(this, 1))
    }

    fun isGppEnabled(): Boolean {
        // Null settings or data give `false`; either flag being true gives `true`.
        val settings = container.settingsService().settings?.data
        return settings?.v == true || settings?.u?.a == true
    }

    fun isTcfEnabled(): Boolean {
        // This reads `settingsState`, while `isGppEnabled` reads `settingsService`, so the two can
        // reflect different settings objects.
        return container.settingsState.value.settings.isTcfEnabled
    }

    // Notifies listeners about every section present in the current GPP data.
    fun syncGppSections() {
        if (!isGppEnabled()) return
        if (isGppEnabled()) {
            val gppService = container.gppService.value
            // The data is refreshed before section IDs are read, so the IDs come from the latest
            // GPP string. IDs missing from `sectionNames` are skipped, and each known section gets
            // one posted `DispatchAction`.
            gppService.refreshData()
            val sectionIds = gppService.gppString?.getSectionIds() ?: emptyList()
            for (sectionId in sectionIds) {
                val sectionType = GppSection.sectionNames[sectionId.toInt()] ?: continue
                val handler = GppSectionChange(sectionType)
                container.dispatcher().post(DispatchAction(handler, 20))
            }
        }
    }

    // Applies the given decisions; essential services always stay accepted.
    // With TCF enabled and no decisions given, a decision is derived for every service.
    fun updateServices(decisions: List<UserDecision>): ArrayList<UsercentricsServiceConsent> {
        val allServices = container.settingsState.value.settings.services
        val tcfSettings = getCmpApi().getSettings()
        val arePurposesDisabled = tcfSettings?.W ?: false
        val effectiveDecisions = if (isTcfEnabled() && decisions.isEmpty() && arePurposesDisabled) {
            val derivedConsent = !getCmpApi().isDenied()
            allServices.map { UserDecision(it.templateId, derivedConsent) }
        } else {
            decisions
        }
        // With duplicate IDs, the last decision for an ID wins.
        val decisionMap = effectiveDecisions.associate { it.a to it.b }
        // Only services named in a decision are saved, and IDs matching no service are ignored.
        // For example, with services A, B and C and decisions for A and X, only A is updated.
        val updatedServices = allServices
            .filter { decisionMap.containsKey(it.templateId) }
            .map { service ->
                val resolvedConsent = if (service.isEssential) {
                    true
                } else {
                    decisionMap[service.templateId] ?: service.consent.status
                }
                service.copy(consent = ConsentState(service.consent.history, resolvedConsent))
            }
        // When nothing matched, saving is skipped, but the consent list, TCF or mediation, and GPP
        // sync still run.
        if (updatedServices.isNotEmpty()) {
            container.consentStore().saveConsents(settingsId, updatedServices, ConsentAction.UPDATE_SERVICES, ConsentType.EXPLICIT)
        }
        val serviceConsentsList = getServiceConsents()
        // On the TCF path this callback runs via `TcfCallback` after the launched block succeeds.
        // Otherwise it is invoked right after `mediateConsents` with `null`.
        val doneCallback = ConsentCallback(11, this, serviceConsentsList)
        if (isTcfEnabled()) {
            val tcfCallback = TcfCallback(this, serviceConsentsList, doneCallback)
            container.dispatcher().launch(SuspendBlock(this, null, 7)).onSuccess(ConsentCallback(12, this, tcfCallback))
        } else {
            mediateConsents(serviceConsentsList, null)
            doneCallback(null)
        }
        syncGppSections()
        return serviceConsentsList
    }

    fun acceptAllServices(): ArrayList<UsercentricsServiceConsent> {
        val allServices = container.settingsState.value.settings.services
        // Every service, essential or not, is set to accepted and saved, even when the service
        // list is empty.
        val updatedServices = allServices.map { service ->
            service.copy(consent = ConsentState(service.consent.history, true))
        }
        container.consentStore().saveConsents(settingsId, updatedServices, ConsentAction.ACCEPT_ALL_SERVICES, ConsentType.EXPLICIT)
        val serviceConsentsList = getServiceConsents()
        val doneCallback = ConsentCallback(11, this, serviceConsentsList)
        if (isTcfEnabled()) {
            val tcfCallback = TcfCallback(this, serviceConsentsList, doneCallback)
            container.dispatcher().launch(SuspendBlock(this, null, 7)).onSuccess(ConsentCallback(12, this, tcfCallback))
        } else {
            mediateConsents(serviceConsentsList, null)
            doneCallback(null)
        }
        syncGppSections()
        return serviceConsentsList
    }

    // Denies every service except the essential ones.
    fun denyAllServices(): ArrayList<UsercentricsServiceConsent> {
        val allServices = container.settingsState.value.settings.services
        // Each service's consent becomes its `isEssential` value, so only essential services stay
        // accepted.
        val updatedServices = allServices.map { service ->
            val consentValue = service.isEssential
            service.copy(consent = ConsentState(service.consent.history, consentValue))
        }
        container.consentStore().saveConsents(settingsId, updatedServices, ConsentAction.DENY_ALL_SERVICES, ConsentType.EXPLICIT)
        val serviceConsentsList = getServiceConsents()
        val doneCallback = ConsentCallback(11, this, serviceConsentsList)
        if (isTcfEnabled()) {
            val tcfCallback = TcfCallback(this, serviceConsentsList, doneCallback)
            container.dispatcher().launch(SuspendBlock(this, null, 7)).onSuccess(ConsentCallback(12, this, tcfCallback))
        } else {
            mediateConsents(serviceConsentsList, null)
            doneCallback(null)
        }
        syncGppSections()
        return serviceConsentsList
    }

    // Without a CCPA configuration this falls back to deny all / accept all.
    fun saveCcpaOptOut(optOut: Boolean): ArrayList<UsercentricsServiceConsent> {
        val ccpaConfig = container.settingsState.value.settings.ccpa
        // Without a CCPA config, or when `h` is false, an error is logged and the call becomes
        // `denyAllServices` for opt-out and `acceptAllServices` otherwise. No CCPA data is written
        // in that case.
        if (ccpaConfig == null || !ccpaConfig.h) {
            container.logger().error("CCPA was not configured", null)
            return if (optOut) denyAllServices() else acceptAllServices()
        }

        val ccpaService = container.ccpaService.value
        val dataStorage = ccpaService.storage
        // The current time is stored as a decimal millisecond string before the CCPA data is
        // saved.
        val currentTimeMs = DateTime().timestampMillis()
        dataStorage.keyValueStorage.put("ccpa_timestamp_millis", currentTimeMs.toString())

        val ccpaData = CCPAData(
            1,
            true,
            optOut,
            ccpaService.lspact
        )
        ccpaService.ccpaStorage.save(ccpaData)

        // GPP opt-out errors are only logged, so the consent update below still happens.
        if (isGppEnabled()) {
            try {
                container.gppOptOut.value.setOptOut(optOut)
            } catch (e: Exception) {
                container.logger().error("Failed to update GPP opt-out: ${e.message}", null)
            }
        }

        // Essential services stay accepted; all others follow the opt-out choice.
        val consentAction = if (optOut) ConsentAction.DENY_ALL_SERVICES else ConsentAction.ACCEPT_ALL_SERVICES
        val allServices = container.settingsState.value.settings.services
        val updatedServices = allServices.map { service ->
            val consentValue = if (service.isEssential) true else !optOut
            service.copy(consent = ConsentState(service.consent.history, consentValue))
        }
        // The action mirrors the fallback methods, so stored history records opt-out as deny-all
        // and opt-in as accept-all.
        container.consentStore().saveConsents(settingsId, updatedServices, consentAction, ConsentType.EXPLICIT)
        val serviceConsentsList = getServiceConsents()
        val doneCallback = ConsentCallback(11, this, serviceConsentsList)
        if (isTcfEnabled()) {
            val tcfCallback = TcfCallback(this, serviceConsentsList, doneCallback)
            container.dispatcher().launch(SuspendBlock(this, null, 7)).onSuccess(ConsentCallback(12, this, tcfCallback))
        } else {
            mediateConsents(serviceConsentsList, null)
            doneCallback(null)
        }
        syncGppSections()
        return serviceConsentsList
    }
}
