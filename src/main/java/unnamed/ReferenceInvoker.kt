/*
 * Packs twenty-seven numbered no-argument callbacks plus a fallback into one function-reference
 * class, choosing the behavior from an integer kind stored at construction. Constructors fill the
 * reflective metadata (owner class, member name, JVM signature) from the bound tables, from the
 * static tables that also supply the receiver, or from explicit arguments. invoke ignores that
 * metadata and dispatches only on kind. Each branch casts the stored receiver to the type its kind
 * expects, so kind and receiver must be paired correctly when the object is created. Kinds 0 to 2
 * return a Boolean thread check, and the other branches perform a side effect and return Unit,
 * except one path that returns null.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.opengl.GLSurfaceView
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.staticrenderer.StaticAdActivity
import kotlin.jvm.internal.FunctionReferenceImpl

// Function reference to a member of the bound receiver; [kind] selects which member is invoked.
class ReferenceInvoker : FunctionReferenceImpl, Function0<Any?> {
    /**
     * Branch selector read by invoke. Each constructor sets it once, and it is not among the
     * values passed to the superclass.
     */
    val kind: Int

    /**
     * Bound constructor: the caller supplies the receiver, and owner, name and signature come from
     * the bound tables keyed by kind, with arity and flags fixed at 0. Kinds absent from those
     * tables fall back to the dismissDialogEffectively entry.
     */
    constructor(receiver: Any?, kind: Int) : super(
        0,
        receiver,
        boundOwner(kind),
        boundName(kind),
        boundSignature(kind),
        0
    ) {
        this.kind = kind
    }

    /**
     * Explicit constructor for callers that supply every metadata value themselves. Nothing here
     * checks that owner, name or signature agree with the branch that kind selects.
     */
    constructor(
        arity: Int,
        receiver: Any?,
        owner: Class<*>,
        name: String,
        signature: String,
        flags: Int,
        kind: Int
    ) : super(arity, receiver, owner, name, signature, flags) {
        this.kind = kind
    }

    /**
     * Static-style constructor: the receiver and the metadata both come from the static tables.
     * Kind 1 gets SharedInstances.threadChecker with the name isBlockingThread, and kind 12 gets
     * StaticAdActivity.p with the name dismiss.
     */
    constructor(kind: Int) : super(
        0,
        staticReceiver(kind),
        staticOwner(kind),
        staticName(kind),
        staticSignature(kind),
        0
    ) {
        this.kind = kind
    }

    /**
     * Dispatches on kind alone. A receiver whose type does not match the cast for its kind fails
     * at that cast, before any side effect of the branch.
     */
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                // The cast only checks the receiver's type. The result depends only on the current
                // thread's name, using a case-sensitive prefix match because ignoreCase is false.
                receiver as ThreadChecker
                val name = Thread.currentThread().name
                name.startsWith("Firebase Background Thread #", false)
            }
            1 -> {
                receiver as ThreadChecker
                val name = Thread.currentThread().name
                // Same test as kind 0 with a different prefix. The two prefixes diverge, so a
                // thread name can match at most one of them.
                name.startsWith("Firebase Blocking Thread #", false)
            }
            2 -> {
                receiver as ThreadChecker
                // True on any thread other than the one owning the main Looper. The check is made
                // against the calling thread, so the answer can differ between calls.
                !Looper.getMainLooper().isCurrentThread
            }
            3 -> {
                // Dismisses the held dialog only while its context is not destroyed. The reference
                // is then cleared whether or not dismiss ran, so a repeated call finds null and
                // only repeats the assignment.
                val holder = receiver as DialogHolder
                val dialog: AppCompatDialog? = holder.dialog
                if (dialog != null) {
                    val context: Context? = dialog.context
                    if (context != null && !ContextChecks.isDestroyed(context)) {
                        holder.dialog?.dismiss()
                    }
                }
                holder.dialog = null
                Unit
            }
            4 -> {
                // Same steps as kind 3, applied to SecondaryDialogHolder's own dialog field.
                val holder = receiver as SecondaryDialogHolder
                val dialog: AppCompatDialog? = holder.dialog
                if (dialog != null) {
                    val context: Context? = dialog.context
                    if (context != null && !ContextChecks.isDestroyed(context)) {
                        holder.dialog?.dismiss()
                    }
                }
                holder.dialog = null
                Unit
            }
            5 -> {
                (receiver as ClosableView).close()
                Unit
            }
            6 -> {
                // Copies text to the clipboard under a label read from labelState's current
                // TextHolder. That value is cast to String, so a non-String value fails before the
                // clipboard is touched.
                val action = receiver as ClipboardCopyAction
                val context: Context = action.context
                val text = action.text
                val label = (action.labelState.current as TextHolder).value as String
                // Any Throwable from fetching the clipboard service or setting the clip is caught
                // and dropped, so a failed copy leaves no trace and still returns Unit.
                try {
                    (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                        .setPrimaryClip(ClipData.newPlainText(label, text))
                } catch (e: Throwable) {
                }
                Unit
            }
            // Kind 7 is the only branch that calls the member named in the default bound metadata,
            // dismissDialogEffectively.
            7 -> {
                (receiver as DialogDismisser).dismissDialogEffectively()
                Unit
            }
            8 -> {
                (receiver as com.moloco.sdk.internal.publisher.nativead.c).handleGeneralAdClick()
                Unit
            }
            9 -> {
                // Passes null and false to updateState on h. Kind 10 first updates j with true and
                // then h with false.
                val closeState = (receiver as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.f).h
                closeState.updateState(null, false)
                Unit
            }
            10 -> {
                val container = receiver as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.o
                container.j.updateState(null, true)
                container.h.updateState(null, false)
                Unit
            }
            11 -> {
                val controller = receiver as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.o
                // Starts SuspendTask with the controller and the SkipOrClose event through
                // CoroutineLauncher on controller.c. After that, it calls c on e only when e is
                // non-null.
                val event = com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.p.SkipOrClose
                CoroutineLauncher.launch(controller.c, null, SuspendTask(controller, event, null, 21), 3)
                val installer = controller.e
                if (installer != null) {
                    installer.c("")
                }
                Unit
            }
            12 -> {
                // Sets the static StaticAdActivity.v state to true. That state is shared by every
                // reference of kind 12, whatever its receiver.
                receiver as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.staticrenderer.b
                val dismissState = StaticAdActivity.v
                dismissState.updateState(null, true)
                Unit
            }
            // Kinds 13 and 15 both call g on the receiver as vast.render.ad.o. Kind 13 first casts
            // to u, so its receiver must satisfy both types.
            13 -> {
                (receiver as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.u
                        as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.o).g()
                Unit
            }
            14 -> {
                (receiver as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.b1).e()
                Unit
            }
            15 -> {
                (receiver as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.o).g()
                Unit
            }
            16 -> {
                // Invokes the click listener from k when one is set; with a null listener the
                // branch does nothing.
                val listener = (receiver as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.dec.b)
                    .k.clickListener as Function0<*>?
                if (listener != null) {
                    listener.invoke()
                }
                Unit
            }
            17 -> {
                // Click-through runs only when clickThroughUrl is non-null. The optional
                // clickThroughListener fires first, then urlOpener receives the URL. With a null
                // URL, neither the listener nor the opener is called.
                val state = (receiver as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.dec.b).k
                val clickThroughUrl = state.clickThroughUrl as String?
                if (clickThroughUrl != null) {
                    val listener = state.clickThroughListener as Function0<*>?
                    if (listener != null) {
                        listener.invoke()
                    }
                    (state.urlOpener as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.a1).a(clickThroughUrl)
                }
                Unit
            }
            18 -> {
                // Kinds 18 and 19 repeat kinds 16 and 17 against the state held in r of the
                // linear.f receiver.
                val listener = (receiver as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.f)
                    .r.clickListener as Function0<*>?
                if (listener != null) {
                    listener.invoke()
                }
                Unit
            }
            19 -> {
                val state = (receiver as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.f).r
                val clickThroughUrl = state.clickThroughUrl as String?
                if (clickThroughUrl != null) {
                    val listener = state.clickThroughListener as Function0<*>?
                    if (listener != null) {
                        listener.invoke()
                    }
                    (state.urlOpener as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.a1).a(clickThroughUrl)
                }
                Unit
            }
            20 -> {
                // Calls b and then d with ad.b.f. The bound metadata reports this kind as
                // onReplay.
                val controller = receiver as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.u
                        as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.o
                controller.b()
                controller.d(com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.b.f)
                Unit
            }
            21 -> {
                // Branches on the value currently held in e_2. A v item drives its companion
                // controller and an x item its linear controller. w and y items only log warnings,
                // and null logs the generic empty-item warning.
                val value = (receiver as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.u
                        as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.o).e_2
                    .value as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.z?
                if (value is com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.v) {
                    val companionController = value.a
                    val clickSource = com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.g.a
                    val clickThroughUrl = companionController.b.d
                    // For a companion item, the three calls happen only when b.d is non-null, in
                    // the order k.b, b, then g.a with that value.
                    if (clickThroughUrl != null) {
                        companionController.k.b(clickSource)
                        companionController.b(com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.a.a)
                        companionController.g.a(clickThroughUrl)
                    }
                } else if (value is com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.x) {
                    val linearController = value.a
                    val clickSource = com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.g.a
                    // A linear item passes true and the same click source g.a to c, with no URL
                    // check here.
                    linearController.c(true, clickSource)
                } else if (value is com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.w) {
                    MolocoLogger.warn("AdController", "Empty CTA DEC playlist item reached")
                } else if (value is com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.y) {
                    MolocoLogger.warn("AdController", "Empty CTA Mraid playlist item reached")
                } else {
                    // A non-null value of any other type goes to WhenErrors.noBranchMatched, and
                    // the branch returns null instead of Unit.
                    if (value != null) {
                        WhenErrors.noBranchMatched()
                        return null
                    }
                    MolocoLogger.warn("AdController", "Empty CTA playlist item reached")
                }
                Unit
            }
            22 -> {
                val player = receiver as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.videoplayer.g
                MolocoLogger.info("SimplifiedExoPlayer", "Init exo player")
                // Nothing happens without a player view. The player is built at most once: when p
                // is already set, only the surface resume below runs, and the existing player is
                // kept.
                val playerView: StyledPlayerView? = player.l_2
                if (playerView != null) {
                    if (player.p == null) {
                        val builder = PlayerBuilder(player.b)
                        val looper = player.o
                        // Each builder setter is preceded by a check that the builder is not yet
                        // built. built is flipped just before PlayerImpl is constructed, so this
                        // builder cannot be reconfigured afterwards.
                        StateChecks.checkState(!builder.built)
                        builder.looper = looper
                        StateChecks.checkState(!builder.built)
                        builder.optionEnabled = true
                        StateChecks.checkState(!builder.built)
                        builder.built = true
                        val exoPlayer = PlayerImpl(builder)
                        playerView.setPlayer(exoPlayer)
                        player.p = exoPlayer
                        // playWhenReady stays false while the listener, volume, the call to b and
                        // the start position are applied. Only afterwards does r decide whether
                        // playback is requested.
                        exoPlayer.setPlayWhenReady(false)
                        exoPlayer.listeners.add(player.s)
                        // Volume is 0.0 when n is true and 1.0 otherwise; no intermediate level is
                        // set here.
                        exoPlayer.setVolume(if (player.n) 0.0f else 1.0f)
                        player.b(exoPlayer, player.m_2)
                        val position = player.u
                        // Seeks to position u within the current item index, passing false as the
                        // third argument.
                        exoPlayer.seekTo(exoPlayer.getCurrentItemIndex(), position, false)
                        if (player.r) {
                            exoPlayer.setPlayWhenReady(true)
                        } else {
                            exoPlayer.setPlayWhenReady(false)
                        }
                        // The duration is published to f, wrapped in render.o, only when g holds
                        // m.a.
                        if (player.g.value == com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.m.a) {
                            val loaded = com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.o(exoPlayer.getDuration())
                            player.f.updateState(null, loaded)
                        }
                    }
                    val surface: View? = playerView.e
                    // The GL surface is resumed on every call that has a view, whether or not the
                    // player was just created.
                    if (surface is GLSurfaceView) {
                        surface.onResume()
                    }
                }
                Unit
            }
            23 -> {
                (receiver as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.videoplayer.g).c()
                Unit
            }
            24 -> {
                (receiver as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.d1).setAdView(null)
                Unit
            }
            25 -> {
                (receiver as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.d1).c()
                Unit
            }
            // Kind 26 calls destroy on e1. Any kind not listed, including negatives and values
            // above 26, falls to the else branch, which sets o on e1 to true.
            26 -> {
                (receiver as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.e1).destroy()
                Unit
            }
            else -> {
                (receiver as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.e1).o
                    .updateState(null, true)
                Unit
            }
        }
    }

    /**
     * Lookup tables for constructor metadata. The bound tables list kinds 8 to 11, 13, 20 and 21
     * and map every other kind to DialogDismisser.dismissDialogEffectively. The static tables list
     * 1, 2 and 12 and map every other kind, including 0, to isBackgroundThread on ThreadChecker.
     */
    companion object {
        /**
         * The owner, name and signature tables must list the same kinds, or a reference would pair
         * one member's name with another's owner. For example, kind 21 yields u, onCTA and
         * onCTA()V.
         */
        private fun boundOwner(kind: Int): Class<*> = when (kind) {
            8 -> com.moloco.sdk.internal.publisher.nativead.c::class.java
            9 -> com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.f::class.java
            10 -> com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.o::class.java
            11 -> com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.o::class.java
            13 -> com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.u::class.java
            20 -> com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.u::class.java
            21 -> com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.u::class.java
            else -> DialogDismisser::class.java
        }

        private fun boundName(kind: Int): String = when (kind) {
            8 -> "handleGeneralAdClick"
            9 -> "onClose"
            10 -> "onClose"
            11 -> "onSkipOrClose"
            13 -> "goNextAdPartOrDismissAd"
            20 -> "onReplay"
            21 -> "onCTA"
            else -> "dismissDialogEffectively"
        }

        /**
         * Signatures are JVM method descriptors. ()V marks a member with no arguments and no
         * result, matching branches that return Unit.
         */
        private fun boundSignature(kind: Int): String = when (kind) {
            8 -> "handleGeneralAdClick()V"
            9 -> "onClose()V"
            10 -> "onClose()V"
            11 -> "onSkipOrClose()V"
            13 -> "goNextAdPartOrDismissAd()V"
            20 -> "onReplay()V"
            21 -> "onCTA()V"
            else -> "dismissDialogEffectively()V"
        }

        /**
         * Kinds 1, 2 and the default share SharedInstances.threadChecker, so thread-check
         * references of different kinds hold the same receiver. Kind 12 instead binds
         * StaticAdActivity.p, read when the constructor runs.
         */
        private fun staticReceiver(kind: Int): Any? = when (kind) {
            1 -> SharedInstances.threadChecker
            2 -> SharedInstances.threadChecker
            12 -> StaticAdActivity.p
            else -> SharedInstances.threadChecker
        }

        private fun staticOwner(kind: Int): Class<*> = when (kind) {
            1 -> ThreadChecker::class.java
            2 -> ThreadChecker::class.java
            12 -> com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.staticrenderer.b::class.java
            else -> ThreadChecker::class.java
        }

        private fun staticName(kind: Int): String = when (kind) {
            1 -> "isBlockingThread"
            2 -> "isNotMainThread"
            12 -> "dismiss"
            else -> "isBackgroundThread"
        }

        /**
         * ()Z marks a boolean result, matching kinds 0 to 2, whose branches return Boolean.
         */
        private fun staticSignature(kind: Int): String = when (kind) {
            1 -> "isBlockingThread()Z"
            2 -> "isNotMainThread()Z"
            12 -> "dismiss()V"
            else -> "isBackgroundThread()Z"
        }
    }
}
