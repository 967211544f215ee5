package unnamed

/**
 * A service of the active settings together with its consent.
 */
public data class ServiceEntry(
    val templateId: String,
    val name: String,
    val consent: ConsentState,
    val dataProcessor: String,
    val version: String,
    val isEssential: Boolean,
    val categorySlug: String
)

/**
 * The current services, each taking the consent of the stored service with its template id.
 * Stored services that are no longer in the settings are dropped; essential services stay accepted.
 */
public fun mergeServices(current: List<ServiceEntry>, stored: List<ServiceEntry>): List<ServiceEntry> {
    val storedById = stored.associateBy { it.templateId }
    return current.map { service ->
        val storedService = storedById[service.templateId] ?: return@map service
        val status = service.isEssential || storedService.consent.status
        service.copy(consent = ConsentState(storedService.consent.history, status))
    }
}
