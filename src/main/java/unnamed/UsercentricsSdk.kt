package unnamed

import android.content.Context
import com.usercentrics.sdk.UsercentricsOptions
import java.util.concurrent.Callable
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

/**
 * Starts the consent SDK: builds the container and the consent service for the options, hands the
 * service to the facade, and initializes it on the container's worker thread. One initialization
 * runs at a time; a request made meanwhile waits in pendingInit and runs when it ends.
 */
public object UsercentricsSdk {

    @JvmField
    @Volatile
    public var isInitializing: Boolean = false

    @JvmField
    @Volatile
    public var pendingInit: UsercentricsInitTask? = null

    @JvmStatic
    public fun initialize(options: UsercentricsOptions, context: Context) {
        isInitializing = true
        val isReInit = UsercentricsFacade.hasInstance()
        val container = DependencyContainer(context.applicationContext, options)
        val service = ConsentServiceImpl(container, options)
        UsercentricsFacade.begin(service)
        container.dispatcher().launch(Callable<Any?> {
            val failure = try {
                runInitialization(service, isReInit)
            } catch (t: Throwable) {
                t
            }
            finish(service, failure)
        })
    }

    // initialize suspends nowhere, so the coroutine has ended when startCoroutine returns.
    private fun runInitialization(service: ConsentServiceImpl, isReInit: Boolean): Throwable? {
        var failure: Throwable? = null
        val block: suspend () -> Result<Unit> = { service.initialize(isReInit) }
        block.startCoroutine(Continuation(EmptyCoroutineContext) { outcome ->
            failure = outcome.exceptionOrNull() ?: outcome.getOrNull()?.exceptionOrNull()
        })
        return failure
    }

    // Runs on the worker thread; the facade answers the waiting callbacks on the main thread.
    private fun finish(service: ConsentServiceImpl, failure: Throwable?) {
        UsercentricsFacade.finish(service, failure)
        isInitializing = false
        val next = pendingInit
        pendingInit = null
        next?.run()
    }
}
