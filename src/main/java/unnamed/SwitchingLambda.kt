/*
 * Runs one of twenty-six small actions on a single stored target, picked by caseId, and returns
 * that action's result, or Unit for actions that return nothing. Each branch casts target to the
 * type it needs, so a target of the wrong type makes that branch throw ClassCastException. Cases 0
 * to 24 each have their own branch, and every other caseId, including negative ones, falls to the
 * last branch, which builds a video encoder format.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import coil.compose.AsyncImagePainter
import com.usercentrics.sdk.UpdatedConsentPayload
import com.usercentrics.sdk.mediation.data.MediationResultPayload
import java.io.File
import kotlin.Unit
import kotlin.jvm.internal.Lambda

/**
 * A no-argument function that runs one of several small actions on [target],
 * picked by [caseId].
 */
class SwitchingLambda(val target: Any?, val caseId: Int) : Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any? = when (caseId) {
        // Makes a "usercentrics" subdirectory under the target directory and returns that File;
        // the result of mkdirs is ignored, so the File is returned even if it could not be
        // created.
        0 -> File((target as File), "usercentrics").apply { mkdirs(); Unit }
        1 -> run { (target as java.net.HttpURLConnection).disconnect(); Unit }
        // Unlike cases 5, 6 and 19, which discard the function's result and return Unit, this case
        // returns it.
        2 -> (target as Function0<*>).invoke()
        3 -> (target as AsyncImagePainter).n.value as PainterState
        4 -> (target as BitmapDecoder).decode(
            android.graphics.BitmapFactory.Options()
        )
        5 -> run { (target as Function0<*>).invoke(); Unit }
        6 -> run { (target as Function0<*>).invoke(); Unit }
        7 -> DrawablePainterWrapper(target as com.google.accompanist.drawablepainter.DrawablePainter)
        8 -> ((target as PainterParams).details.label)
        9 -> ((target as ReadOnlyViewProperty).provider.get())
        10 -> run {
            val source = (target as TCFDataSaver).data
            val stacks = source.stacks.sortedWith(StackComparator(16))
            // A stack counts as consented when any of its purposes or special features is.
            stacks.map {
                val purposes = source.purposes.filter { p -> it.purposeIds.contains(p.id) }
                val features = source.specialFeatures.filter { f -> it.specialFeatureIds.contains(f.id) }
                // Comparing with true means a null consent counts as not given.
                val hasConsents = purposes.any { p -> p.consent == true } || features.any { f -> f.consent == true }
                StackConsent(hasConsents, it)
            }.toList()
        }
        11 -> (target as FirstLayerPopupView).resources.getDimensionPixelOffset(
            com.vizorapps.mahjong.R.dimen.ucFirstLayerPopupMargin
        )
        // getDimension returns a float, and toInt truncates it, so for example 12.7 becomes 12.
        12 -> (target as CardsContainerView).context.resources.getDimension(
            com.vizorapps.mahjong.R.dimen.ucCardVerticalMargin
        ).toInt()
        // Same as case 16: reads the lazy value and returns the result of load().
        13 -> ((target as LazyUCLogo).lazyUcLogo.value as UCLogoLoader).load()
        14 -> (target as FirstLayerCardsView).resources.getDimensionPixelOffset(
            com.vizorapps.mahjong.R.dimen.ucFirstLayerCardsVerticalMargin
        )
        15 -> (target as LinkItemView).findViewById<com.usercentrics.sdk.ui.components.UCTextView>(
            com.vizorapps.mahjong.R.id.ucLinkText
        )
        16 -> ((target as LazyUCLogo).lazyUcLogo.value as UCLogoLoader).load()
        17 -> {
            val store = target as DataStorePreferences
            val storage = store.prefs.prefs
            var value: UIVariant? = null
            // A stored variant is read once and then removed from the preferences.
            val raw = storage.sharedPreferences.getString("ui_variant", null)
            // When no variant is stored, or it does not resolve, the key is left in place and
            // "predefined" is returned.
            if (raw != null) {
                val resolved = raw.resolved()
                if (resolved != null) {
                    // The key is removed before valueOf, which needs the resolved text to exactly
                    // match a UIVariant constant name.
                    storage.remove("ui_variant")
                    value = UIVariant.valueOf(resolved)
                }
            }
            value?.name ?: "predefined"
        }
        18 -> run { ConsentEventHub.mediation.handle(target as MediationResultPayload); Unit }
        19 -> run { (target as Function0<*>).invoke(); Unit }
        20 -> run { ConsentEventHub.listener.handle(target as ConsentEvent); Unit }
        21 -> run { ConsentEventHub.updates.handle(target as UpdatedConsentPayload); Unit }
        22 -> run { (target as io.sentry.android.replay.u).e.set(true); Unit }
        23 -> {
            val node = target as io.sentry.android.replay.screenshot.c
            // Returns a new Matrix pre-scaled by two values read from the target.
            Matrix().apply { preScale(node.d.c, node.d.d) }
        }

        24 -> {
            val node = target as io.sentry.android.replay.util.g
            // Returns a Canvas that draws into the bitmap held by the target.
            Canvas(node.b.value as Bitmap)
        }

        else -> {
            val encoder = (target as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.inlineInstall.e)
            val options = encoder.b_3 as io.sentry.android.replay.video.a
            val sentryOptions = encoder.a_4 as io.sentry.g7
            val mimeType = options.f
            var bitRate = options.e
            try {
                val codecInfo = (encoder.c_3 as MediaCodec).codecInfo
                val capabilities = codecInfo.getCapabilitiesForType(mimeType)
                val videoCapabilities = capabilities.videoCapabilities
                // A null videoCapabilities skips the check and keeps the requested rate. Example:
                // with a supported range of 100000 to 8000000 and a requested 10000000, the rate
                // is clamped to 8000000.
                if (videoCapabilities != null && !videoCapabilities.bitrateRange.contains(bitRate)) {
                    sentryOptions.logger.i(
                        io.sentry.d6.DEBUG,
                        "Encoder doesn't support the provided bitRate: $bitRate, the value will be clamped to the closest one"
                    )
                    bitRate = videoCapabilities.bitrateRange.clamp(bitRate)
                }
            } catch (t: Throwable) {
                sentryOptions.logger.a(io.sentry.d6.DEBUG, "Could not retrieve MediaCodec info", t)
            }
            MediaFormat.createVideoFormat(mimeType, options.b, options.c).apply {
                setInteger(
                    MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
                )
                setInteger(MediaFormat.KEY_BIT_RATE, bitRate)
                setFloat(MediaFormat.KEY_FRAME_RATE, options.d)
                setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 6)
            }
        }

    }
}
