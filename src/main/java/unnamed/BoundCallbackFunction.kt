/*
 * Routes a one-argument callback to one of many receivers by an integer id, so that a single
 * function-reference type can stand for many bound method references. Each constructor fixes the
 * receiver and callbackId once. The companion helpers use the same id to pick the owner, name and
 * signature passed to the parent reference. When invoke is called, the id selects a branch that
 * casts the receiver and the argument, calls into them, and returns either Unit or the value it
 * produced. The branches cover consent dialogs and link actions, page selection in a list pager,
 * banner and full-screen ad rendering, and video mute tracking.
 */
package unnamed

import android.content.Context
import android.content.res.Resources
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.staticrenderer.StaticAdActivity
import com.usercentrics.sdk.ui.secondLayer.component.header.UCSecondLayerHeader
import com.vizorapps.mahjong.R
import kotlin.jvm.internal.FunctionReferenceImpl

class BoundCallbackFunction : FunctionReferenceImpl, Function1<Any?, Any?> {

    /**
     * Selects the invoke branch. It is set in each constructor and never changes, so one instance
     * always behaves the same way. Ids outside 0..23 fall into the final else branch.
     */
    @JvmField
    val callbackId: Int

    /**
     * Builds a bound reference with arity 1 and flags 0, taking owner, name and signature from the
     * companion helpers. For example, id 6 reports UCSecondLayerHeader.onLanguageSelected(String),
     * while id 0 falls back to ErrorCallback.invoke(Throwable).
     */
    constructor(receiver: Any?, callbackId: Int) : super(
        1,
        receiver,
        ownerFor(callbackId),
        nameFor(callbackId),
        signatureFor(callbackId),
        0
    ) {
        this.callbackId = callbackId
    }

    /**
     * Lets the caller supply all the reference metadata directly. Only callbackId decides what
     * invoke does, whatever name or signature is passed.
     */
    constructor(
        arity: Int,
        receiver: Any?,
        owner: Class<*>,
        name: String,
        signature: String,
        flags: Int,
        callbackId: Int
    ) : super(arity, receiver, owner, name, signature, flags) {
        this.callbackId = callbackId
    }

    /**
     * Fixed to id 16 with StaticAdActivity.p as the receiver. Branch 16 ignores the receiver and
     * reads StaticAdActivity.r instead.
     */
    constructor() : super(
        1,
        StaticAdActivity.p,
        com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.staticrenderer.b::class.java,
        "onButtonRendered",
        BUTTON_RENDERED_SIGNATURE,
        0
    ) {
        callbackId = 16
    }

    /**
     * Each branch casts receiver and p1 without checks, so pairing an id with the wrong receiver
     * or argument type fails with ClassCastException at call time.
     */
    override fun invoke(p1: Any?): Any? = when (callbackId) {
        // Returns the task's own result unchanged, while most other branches return Unit.
        0 -> (receiver as SuspendTask).run(p1 as TaskContinuation)
        1 -> {
            (receiver as ErrorCallback).invoke(p1 as Throwable)
            Unit
        }
        2 -> {
            val isChecked = p1 as Boolean
            val toggle = receiver as StateToggle
            // The toggle's state is set before onStateChanged receives the same boolean.
            toggle.setCurrentState(isChecked)
            toggle.onStateChanged.invoke(isChecked)
            Unit
        }
        3 -> {
            (receiver as HtmlLinkHandler).onHtmlLinkClick(p1 as HtmlLinkType)
            Unit
        }
        // Same behavior as id 3, and the companion reports both ids with the same owner, name and
        // signature.
        4 -> {
            (receiver as HtmlLinkHandler).onHtmlLinkClick(p1 as HtmlLinkType)
            Unit
        }
        5 -> {
            val navigation = p1 as HtmlLinkType
            val forwarder = receiver as LinkActionForwarder
            val controller = forwarder.controller
            // Only ordinals 0, 1 and 2 map to a button. Any other link type is ignored, and the
            // branch still returns Unit.
            when (navigation.ordinal) {
                0 -> controller.onButtonClick(ConsentButtonType.ACCEPT_ALL)
                1 -> controller.onButtonClick(ConsentButtonType.DENY_ALL)
                2 -> controller.onButtonClick(ConsentButtonType.MORE)
            }
            Unit
        }
        6 -> {
            (receiver as UCSecondLayerHeader).c(p1 as String)
            Unit
        }
        // Finds the page that holds an item id and expands that item. If no list holds a card with
        // that id, or its adapter has no page index, nothing happens.
        7 -> {
            val itemId = p1 as String
            val pager = receiver as LayerPager
            // First list whose items contain an entry with the given id, with that entry's position
            val match = pager.adaptersByList
                .asSequence()
                .map { it.value to it.key }
                .map { (holder, rv) -> rv to holder.items.indexOfFirst { (it as? IdentifiedCardItem)?.id == itemId }}
                .firstOrNull { it.second > -1 }

            match?.let { (rv, index) ->
                val holder = pager.adaptersByList[rv] as CardAdapter
                // The page is looked up by adapter, not by list, so the adapter must be registered
                // in pageIndexes for the jump to happen.
                val pageIndex = pager.pageIndexes[holder]

                if (pageIndex != null) {
                    pager.selectPage.invoke(pageIndex)
                    pager.onPageSelected.invoke()
                    // Leaves only the found position expanded. For example, index 3 gives
                    // expandedPositions = {3} before the adapter redraws.
                    holder.expandedPositions.f0()
                    holder.expandedPositions.clear()
                    holder.expandedPositions.add(index)
                    holder.notifyDataSetChanged()
                    // Scrolls to the last item first, then posts PositionTask to the list's
                    // message queue. The task therefore runs after the current work on the UI
                    // thread, including the data change and scroll above.
                    rv.scrollToPosition(holder.items.size - 1)
                    rv.post(PositionTask(rv, index, 8))
                }
            }
            Unit
        }
        8 -> {
            (receiver as TabView).selectTab((p1 as Number).toInt())
            Unit
        }
        9 -> {
            LinkOpener.open((receiver as Context), p1 as String)
            Unit
        }
        10 -> {
            // Shows a cancelable details dialog. The dismiss reference points at dialogObject and
            // is created before the dialog exists; dialogObject only receives the shown dialog at
            // the end.
            val controller = (receiver as ConsentController)
            val content = p1 as DetailsContent
            val context = controller.context
            val theme = controller.theme
            val dialogObject = DetailsDialog()

            val binding = DialogBinding(
                content,
                NoArgFunctionReference(
                    0,
                    dialogObject,
                    DetailsDialog::class.java,
                    "dismissDialog",
                    "dismissDialog()V",
                    0,
                    3
                )
            )

            val contextThemeWrapper = ContextThemeWrapper(context, R.style.BaseTheme)
            val view = DetailsDialogView(contextThemeWrapper, theme, binding)

            val builder = AlertDialog.Builder(context, R.style.DialogBaseTheme)
            builder.setCancelable(true)
            builder.setView(view)
            builder.create()
            // The window can be null, and then the size change is skipped. Otherwise the dialog
            // spans the full width and wraps its content in height.
            val dialog = builder.show()
            val window: Window? = dialog.window
            window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )

            // This must be assigned before the dismiss reference is invoked, because that
            // reference only knows dialogObject and not the dialog itself.
            dialogObject.dialog = dialog
            Unit
        }
        // Same flow as id 10, but with info content, InfoDialogView and dismiss reference id 4.
        11 -> {
            val controller = (receiver as ConsentController)
            val content = p1 as InfoContent
            val context = controller.context
            val theme = controller.theme
            val dialogObject = InfoDialog()

            val binding = DialogBinding(
                content,
                NoArgFunctionReference(
                    0,
                    dialogObject,
                    InfoDialog::class.java,
                    "dismissDialog",
                    "dismissDialog()V",
                    0,
                    4
                )
            )

            val contextThemeWrapper = ContextThemeWrapper(context, R.style.BaseTheme)
            val view = InfoDialogView(contextThemeWrapper, theme, binding)

            val builder = AlertDialog.Builder(context, R.style.DialogBaseTheme)
            builder.setCancelable(true)
            builder.setView(view)
            builder.create()
            val dialog = builder.show()
            val window: Window? = dialog.window
            window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )

            dialogObject.dialog = dialog
            Unit
        }
        // Wraps the returned long in LongValue. Id 14 does the same.
        12 -> LongValue((receiver as com.moloco.sdk.internal.publisher.g).a((p1 as Number).toLong()))
        13 -> {
            // Builds a banner ad view for the bid, attaches it and returns it. Along the way, the
            // view, the bid details and a shown-state job are stored in banner.r.
            val bid = p1 as com.moloco.sdk.internal.ortb.model.u
            val banner = receiver as com.moloco.sdk.internal.publisher.m0
            val scope: AdScope = banner.q
            val context: Context = banner.b_3
            val size = banner.l
            banner.a(null)
            val adView = banner.h.invoke(
                banner.b_3,
                banner.d,
                bid,
                banner.g,
                banner.i,
                banner.k,
                banner.m,
                banner.s
            ) as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.e
            val adState = banner.r
            adState.c = adView
            val bidData = bid.d
            adState.d = bidData.d
            val url = bid.c
            adState.e = if (url != null) com.moloco.sdk.internal.publisher.z(url) else null
            val extension = bidData.e
            adState.g = extension?.a?.b
            adState.h = extension?.a?.a
            adState.b = extension?.a != null
            adView.setAdShowListener(banner.w)
            // Cancels the job from an earlier bid before starting a new one, so at most one
            // collector from this branch runs per stored state.
            val previousJob: CancellableJob? = adState.f as LaunchedJob?
            previousJob?.cancel(null)
            // The new view's own stream is used only when banner.f is false and the view is
            // non-null. Otherwise the banner's isViewShown stream is collected.
            val currentView = adState.c as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.e?
            val shown: StateStream =
                if (!banner.f && currentView != null) currentView.l() else banner.isViewShown()
            val filtered = StreamOperator(shown, com.moloco.sdk.internal.publisher.h0(2, 0, null), 1)
            val handler = com.moloco.sdk.internal.publisher.i0(banner, adState, null)
            // The returned job is kept in adState.f so that the next call through this branch can
            // cancel it.
            adState.f = StreamLauncher.collectIn(StreamOperator(filtered, handler, 3), scope)
            val widthDp = size.a
            val heightDp = size.b.toFloat()
            // Converts dp to pixels with the system density, truncating the result. For example,
            // 320 by 50 dp at density 2.75 gives 880 by 137 px.
            val width = (widthDp * Resources.getSystem().displayMetrics.density).toInt()
            val height = (Resources.getSystem().displayMetrics.density * heightDp).toInt()
            val params = FrameLayout.LayoutParams(width, height)
            params.gravity = Gravity.CENTER_HORIZONTAL
            banner.addView(adView, params)
            // True only when the bid extension carried a non-null a. In that case a transparent
            // overlay, as tall as the banner, is laid over the ad.
            if (adState.b) {
                val overlay = com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.r0(context)
                overlay.layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                overlay.setBackgroundColor(0)
                // The collector for touches is launched before the touch listener is attached, so
                // it is started before the listener feeds any events in.
                val touches: EventStream = EventStreams.create(0, 0, 7)
                ScopeLauncher.start(scope, null, SuspendBlock(touches, banner, null, 14), 3)
                overlay.setOnTouchListener(com.moloco.sdk.internal.publisher.g0(banner, overlay, touches))
                val overlayHeight = (heightDp * Resources.getSystem().displayMetrics.density).toInt()
                banner.addView(overlay, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, overlayHeight))
            }
            val config = banner.g
            val privacyButton = com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.f(config, context)
            val buttonParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            // Pins the button to the bottom-start corner. Because it is added last, it draws above
            // the ad view and the overlay.
            buttonParams.gravity = Gravity.START or Gravity.BOTTOM
            // The padding below is in raw pixels, not dp.
            privacyButton.setPadding(12, 0, 0, 12)
            privacyButton.setPrivacyUrl("https://cdn-f.adsmoloco.com/moloco-cdn/privacy.html")
            privacyButton.setOnButtonRenderedListener(com.moloco.sdk.acm.db.f(banner, 1))
            privacyButton.layoutParams = buttonParams
            banner.addView(privacyButton)
            adView
        }
        14 -> LongValue((receiver as com.moloco.sdk.internal.publisher.g).a((p1 as Number).toLong()))
        15 -> {
            // Chooses a renderer for the bid, stores it in ad.i together with the bid details and
            // the click URL, and returns it.
            val bid = p1 as com.moloco.sdk.internal.ortb.model.u
            val ad = receiver as com.moloco.sdk.internal.publisher.z0
            val adState = ad.i
            val recorder = ad.m
            val watermark = ad.k
            val eventService = ad.d
            val config = ad.g
            val context: Context = ad.b_3
            ad.a(null)
            val bidData = bid.d
            val url = bid.c
            val extension = bidData.c
            val templateInfo = bidData.a
            val details = bidData.d
            val renderer: Any?
            if (extension?.a == true) {
                // Defaults to true when the nested value is missing.
                val flag = bidData.c?.b?.a ?: true
                val markup = bid.a
                val tracker = com.moloco.sdk.internal.services.y(config, eventService)
                renderer = com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.i(
                    context,
                    markup,
                    tracker,
                    watermark,
                    com.moloco.sdk.service_locator.i.a(),
                    com.moloco.sdk.service_locator.j.b(),
                    recorder,
                    flag
                )
                adState.a = renderer
                adState.c = details
                adState.d = if (url != null) com.moloco.sdk.internal.publisher.z(url) else null
            } else {
                // The template path also stores the factory result in ad.r and a template field in
                // ad.s, then builds the renderer from the whole bid.
                ad.r = ad.h.invoke(templateInfo) as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.l
                ad.s = templateInfo?.g
                val staticRenderer = com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.j0(
                    context,
                    eventService,
                    bid,
                    config,
                    watermark,
                    recorder
                )
                adState.a = staticRenderer
                adState.c = details
                adState.d = if (url != null) com.moloco.sdk.internal.publisher.z(url) else null
                renderer = staticRenderer
            }
            renderer
        }
        // The receiver is unused. When StaticAdActivity.r is null, the button is dropped without
        // any effect.
        16 -> {
            val button = p1 as com.moloco.sdk.xenoss.sdkdevkit.android.core.services.d
            val activityState = StaticAdActivity.r
            if (activityState != null) {
                activityState.e.d.a(button)
            }
            Unit
        }
        17 -> {
            (receiver as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.u)
                .f(p1 as com.moloco.sdk.xenoss.sdkdevkit.android.core.services.d)
            Unit
        }

        // Returns the receiver's result for the continuation, as ids 0 and 23 do.
        18 -> (receiver as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.b1).c(p1 as TaskContinuation)
        19 -> {
            // The error is wrapped before it is handed to b, so the linear renderer receives the
            // wrapped value rather than the raw error.
            val error = p1 as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.l
            val linear = receiver as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.f
            linear.b(com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.c(error))
            Unit
        }
        20 -> {
            // Stores the new mute state, then reports it with the current position and ad id. The
            // tracker.c URLs are used when muted and tracker.d when unmuted; a null list sends
            // nothing.
            val muted = p1 as Boolean
            val linear = receiver as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.f
            val adId = linear.i
            val state: StateCell = linear.j
            state.update(null, muted)
            val tracker = linear.w
            val position = linear.z
            if (muted) {
                val urls = tracker.c
                if (urls != null) {
                    tracker.k.a(urls, null, position, adId)
                }
            } else {
                val urls = tracker.d
                if (urls != null) {
                    tracker.k.a(urls, null, position, adId)
                }
            }
            Unit
        }
        21 -> {
            (receiver as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.u)
                .f(p1 as com.moloco.sdk.xenoss.sdkdevkit.android.core.services.d)
            Unit
        }
        22 -> {
            (receiver as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.u)
                .f(p1 as com.moloco.sdk.xenoss.sdkdevkit.android.core.services.d)
            Unit
        }
        23 -> (receiver as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.r).c(p1 as TaskContinuation)
        else -> {
            // Reached by every id not matched above, including negative ids. Listener k is used
            // when renderer.l is true and j otherwise; a null listener means the error is dropped.
            val error = p1 as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.d
            val renderer = receiver as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.e1
            if (renderer.l) {
                renderer.k?.a(com.facebook.applinks.b.l(error))
            } else {
                renderer.j?.a(com.facebook.applinks.b.l(error))
            }
            Unit
        }
    }

    // Owner, name and signature reported for the bound reference, chosen by callback id
    private companion object {
        /**
         * Shared by the no-arg constructor and by ids 17, 21 and 22.
         */
        const val BUTTON_RENDERED_SIGNATURE =
            "onButtonRendered(Lcom/moloco/sdk/xenoss/sdkdevkit/android/core/services/CustomUserEventBuilderService\$UserInteraction\$Button;)V"

        /**
         * Only ids 3, 4, 6, 17, 21 and 22 get their own owner. Every other id reports
         * ErrorCallback, whatever its branch actually does. nameFor and signatureFor use the same
         * id groups and must stay in step with this one.
         */
        fun ownerFor(callbackId: Int): Class<*> = when (callbackId) {
            3, 4 -> HtmlLinkHandler::class.java
            6 -> UCSecondLayerHeader::class.java
            17, 21, 22 -> com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.u::class.java
            else -> ErrorCallback::class.java
        }

        fun nameFor(callbackId: Int): String = when (callbackId) {
            3, 4 -> "onHtmlLinkClick"
            6 -> "onLanguageSelected"
            17, 21, 22 -> "onButtonRendered"
            else -> "invoke"
        }

        /**
         * The fallback describes invoke(Throwable) returning void, which matches the fallback
         * owner and name.
         */
        fun signatureFor(callbackId: Int): String = when (callbackId) {
            3, 4 -> "onHtmlLinkClick(Lcom/usercentrics/sdk/models/settings/PredefinedUIHtmlLinkType;)V"
            6 -> "onLanguageSelected(Ljava/lang/String;)V"
            17, 21, 22 -> BUTTON_RENDERED_SIGNATURE
            else -> "invoke(Ljava/lang/Throwable;)V"
        }
    }
}
