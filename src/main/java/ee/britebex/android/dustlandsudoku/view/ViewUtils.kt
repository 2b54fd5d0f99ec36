/*
 * Extension helpers that convert between float and integer geometry, hit-test motion events
 * against rectangles, and center or combine rectangles.
 */
package ee.britebex.android.dustlandsudoku.view

import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent

import kotlin.math.max
import kotlin.math.min

/**
 * Truncates each edge toward zero, so 10.9 becomes 10.
 */
val RectF.rect get() = Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
val PointF.point get() = Point(x.toInt(), y.toInt())

val MotionEvent.pointF get() = PointF(this.x, this.y)

fun RectF.contains(point: PointF) = contains(point.x, point.y)
fun PointF.isIn(rect: RectF) = rect.contains(this)
fun MotionEvent.isIn(rect: RectF) = pointF.isIn(rect)

/**
 * Returns a rectangle of the given size centered in this one; for example, a width of 0..100 and a
 * size of 40 give a margin of 30 and a result of 30..70. A size larger than this rectangle gives a
 * negative margin, so the result spills out on both sides.
 */
fun RectF.centerRectF(size: PointF): RectF {
    val margin = PointF((width() - size.x) / 2, (height() - size.y) / 2)
    
    val left = left + margin.x
    val top = top + margin.y
    val right = left + size.x
    val bottom = top + size.y
    
    return RectF(left, top, right, bottom)
}

fun RectF.centerRectF(rect: RectF) = centerRectF(PointF(rect.width(), rect.height()))


/**
 * Covers both rectangles' extents, including any gap between them.
 */
fun RectF.smallestCommonRectF(other: RectF): RectF {
    val left = min(left, other.left)
    val top = min(top, other.top)
    val right = max(right, other.right)
    val bottom = max(bottom, other.bottom)
    
    return RectF(left, top, right, bottom)
}
