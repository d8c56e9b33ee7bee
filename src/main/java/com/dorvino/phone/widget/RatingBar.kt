package com.dorvino.phone.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Five stars filled up to the current grade; while enabled a tap or drag sets the grade in whole
 * stars and reports it to the listener.
 */
class RatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val count = 5
    private var star = 0f
    private var listener: OnRatingChangeListener? = null
    private val onPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(255, 176, 32) }
    private val offPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(214, 214, 214) }

    init {
        isEnabled = false
    }

    fun setStar(star: Float) {
        this.star = star.coerceIn(0f, count.toFloat())
        invalidate()
    }

    fun setOnRatingChangeListener(l: OnRatingChangeListener) {
        listener = l
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = (20 * resources.displayMetrics.density).toInt()
        setMeasuredDimension(resolveSize(size * count, widthMeasureSpec), resolveSize(size, heightMeasureSpec))
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled || width == 0) return false
        if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
            val grade = ceil(event.x / width * count).coerceIn(1f, count.toFloat())
            if (grade != star) {
                setStar(grade)
                listener?.onRatingChange(grade)
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val cell = width.toFloat() / count
        val r = min(cell, height.toFloat()) / 2
        for (i in 0 until count) {
            canvas.drawPath(starPath(cell * i + cell / 2, height / 2f, r), if (i < star) onPaint else offPaint)
        }
    }

    private fun starPath(cx: Float, cy: Float, r: Float): Path {
        val path = Path()
        for (i in 0 until 10) {
            val radius = if (i % 2 == 0) r else r * 0.45f
            val angle = Math.PI / 5 * i - Math.PI / 2
            val x = cx + (radius * cos(angle)).toFloat()
            val y = cy + (radius * sin(angle)).toFloat()
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
        return path
    }

    interface OnRatingChangeListener {
        fun onRatingChange(f: Float)
    }
}
