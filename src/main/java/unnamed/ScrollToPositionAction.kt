package unnamed

import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Lambda

// Scrolls the list so that the given screen y position ends up [offset] pixels below its top.
class ScrollToPositionAction(
    val host: ScrollHost,
    val recyclerView: RecyclerView,
    val offset: Int
) : Lambda<Any?>(1), Function1<Any?, Any?> {

    override fun invoke(value: Any?): Any? {
        val targetY = (value as Number).toInt()
        // Runs before the list position is measured.
        host.beforeScroll.invoke()
        val location = intArrayOf(0, 0)
        recyclerView.getLocationOnScreen(location)
        // Delta example: target 900, list top 200, offset 50 scrolls 650 pixels down; negative
        // scrolls up.
        recyclerView.smoothScrollBy(0, targetY - location[1] - offset)
        return Unit
    }
}
