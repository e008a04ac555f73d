/*
 * A custom View that draws a circular progress ring: a full background circle, a foreground arc
 * whose sweep is a share of 360 degrees, and a centred percentage label. The constructor reads
 * colours, widths, start angle, text size and the initial label value from attributes, then builds
 * the three paints and the shared rectangle and centre point. onSizeChanged fills the rectangle,
 * centre and text baseline from the view size, and onDraw relies on them. setPercent animates the
 * filled share and redraws on each frame.
 */
package com.ralranix.iot.dm.app.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import app.ids.AttrIds
import app.util.NumberFormatUtil
import kotlin.math.max
import kotlin.math.min

class CircleProgress : View {

    //背景圆弧
    private lateinit var mBgArcPaint: Paint
    private var bgColor: Int = 0//背景圆弧的颜色
    private var bgStrokeWidth: Int = 0//背景圆弧的宽度

    //前景圆弧
    private lateinit var mArcPaint: Paint
    private var arcColor: Int = 0//前景圆弧的颜色
    private var arcStrokeWidth: Int = 0//前景圆弧的宽度
    private var startAngle: Float = 0f//前景圆弧的起始角度

    //文字
    private lateinit var mValueTxtPaint: TextPaint
    private var textColor: Int = 0//文字的颜色
    private var textSize: Float = 0f//文字的大小
    /**
     * Filled share of the ring, in the range 0 to 1. Only the animator changes it, so the arc
     * stays empty until setPercent is called.
     */
    private var fraction = 0f
    /**
     * Y coordinate of the label's baseline, computed in onSizeChanged.
     */
    private var textY = 0f

    private var maxValue = 100//wrap_content时使用的默认宽/高

    private var value: Float = 0f//显示的百分比数值

    private lateinit var mRectF: RectF//绘制圆弧的矩形
    private lateinit var mCenterPoint: Point //组件的中心点坐标

    private var radius = 0f //组件的半径

    private val totalAngle = 360f //圆弧展示的总角度数
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        //获取控件属性
        readAttributes(context, attrs)
        //初始化画笔
        initPaints()
    }

    //绘制圆弧
    private fun drawArcs(canvas: Canvas) {
        //1.绘制背景
        canvas.save()
        // The background is always a full circle starting at 0, whatever startAngle is.
        canvas.drawArc(mRectF, 0f, 360f, false, mBgArcPaint)
        //2.绘制进度
        val sweepAngle = totalAngle * fraction
        // The sweep grows clockwise from startAngle. For example, a fraction of 0.25 gives 90
        // degrees.
        canvas.drawArc(mRectF, startAngle, sweepAngle, false, mArcPaint)
        canvas.restore()
    }

    //绘制文字
    private fun drawValue(canvas: Canvas) {
        // The label uses value, not fraction, so the attribute value is shown until the first
        // animation frame replaces it.
        val str: String = NumberFormatUtil.formatSmart(value.toDouble()) + "%"
        canvas.drawText(str, mCenterPoint.x.toFloat(), textY, mValueTxtPaint)
    }

    //获取控件属性
    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, AttrIds.circleProgress)
        // The numeric indexes refer to positions in AttrIds.circleProgress, so they must match
        // that array's order. The stroke widths default to 10 px.
        bgColor = typedArray.getColor(3, Color.WHITE)
        bgStrokeWidth = typedArray.getDimensionPixelSize(4, 10)
        arcColor = typedArray.getColor(0, Color.WHITE)
        arcStrokeWidth = typedArray.getDimensionPixelSize(2, 10)
        startAngle = typedArray.getFloat(1, 0.0f)
        textColor = typedArray.getColor(6, Color.BLACK)
        textSize = typedArray.getDimension(7, 14f)
        value = typedArray.getFloat(5, 0.0f)
        typedArray.recycle()
    }

    //初始化画笔
    private fun initPaints() {
        mRectF = RectF()
        mCenterPoint = Point()
        //背景的弧形
        mBgArcPaint = Paint()
        mBgArcPaint.isAntiAlias = true
        mBgArcPaint.color = bgColor
        mBgArcPaint.style = Paint.Style.STROKE//对线进行填充
        mBgArcPaint.strokeWidth = bgStrokeWidth.toFloat()
        //前景的弧形
        mArcPaint = Paint()
        mArcPaint.isAntiAlias = true
        mArcPaint.color = arcColor
        mArcPaint.style = Paint.Style.STROKE//对线进行填充
        mArcPaint.strokeWidth = arcStrokeWidth.toFloat()
        mArcPaint.strokeCap = Paint.Cap.ROUND//结尾为圆角，StrokeCap.BUTT为平的
        //文字
        mValueTxtPaint = TextPaint()
        mValueTxtPaint.isAntiAlias = true
        mValueTxtPaint.textSize = textSize
        mValueTxtPaint.color = textColor
        mValueTxtPaint.typeface = Typeface.DEFAULT_BOLD
        mValueTxtPaint.textAlign = Paint.Align.CENTER
    }

    // 获得文字的高度
    private fun getTextHeight(paint: Paint): Float {
        val fm: Paint.FontMetrics = paint.fontMetrics
        // Ascent is negative, so this is its magnitude minus the descent. Adding half of it to the
        // centre y roughly centres the glyphs vertically.
        return Math.abs(fm.ascent) - fm.descent
    }

    //计算规格
    private fun measureSize(measureSpec: Int, defaultValue: Int): Int {
        //获得模式
        val specMode = MeasureSpec.getMode(measureSpec)
        // 获取宽/高尺寸，单位像素
        val specSize = MeasureSpec.getSize(measureSpec)
        val size: Int = when (specMode) {
            //表明Spec已被指定
            MeasureSpec.EXACTLY -> {
                specSize
            }
            //表明Spec被设定了上限
            MeasureSpec.AT_MOST -> {
                // With wrap_content the default is capped by the parent's limit. For example, a
                // default of 100 and a limit of 80 give 80.
                min(defaultValue, specSize)
            }
            //未指定Spec
            else -> {
                defaultValue
            }
        }
        return size
    }

    //百分比动画函数
    fun setPercent(value: Float) {
        // The argument is a fraction, not a percent: 0.4 ends at a 144 degree arc with a label of
        // 40%. Each call starts from the current fraction, so a new target continues from where
        // the ring is now.
        animateProgress(fraction, value)
    }

    private fun animateProgress(start: Float, end: Float) {
        val mAnimator = ValueAnimator.ofFloat(start, end)
        mAnimator.duration = 500
        mAnimator.addUpdateListener {
            fraction = it.animatedValue as Float
            // Keeps the label in step with the arc as a percentage.
            value = fraction * 100
            invalidate()
        }
        mAnimator.start()
    }

    override fun onDraw(canvas: Canvas) {
        // Text is drawn first, so the arcs paint over it wherever they overlap.
        drawValue(canvas)//绘制文字
        drawArcs(canvas)//绘制圆弧
    }

    // 设置wrap_content的默认宽 / 高值,
    // 默认宽/高的设定并无固定依据,根据需要灵活设置
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measureSize(widthMeasureSpec, maxValue), measureSize(heightMeasureSpec, maxValue))
    }

    //初始化位置参数，例如圆心，半径
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        //避免圆弧陷进背景弧的范围之内
        val strokeWidth = max(bgStrokeWidth, arcStrokeWidth)
        // Both strokes are fitted inside the padded area. For example, 200x200 with no padding and
        // a stroke of 10 gives (200 - 20) / 2 = 90. The integer division happens before the
        // conversion to float.
        radius = (min(w - paddingLeft - paddingRight - strokeWidth * 2, h - paddingTop - paddingBottom - strokeWidth * 2) / 2).toFloat()
        //计算组件的中心坐标，方便绘图
        mCenterPoint.x = w / 2
        mCenterPoint.y = h / 2
        //使矩形居于中心,相应地调整坐标
        mRectF.left = mCenterPoint.x - radius - (strokeWidth / 2).toFloat()
        mRectF.top = mCenterPoint.y - radius - (strokeWidth / 2).toFloat()
        mRectF.right = mCenterPoint.x + radius + (strokeWidth / 2).toFloat()
        mRectF.bottom = mCenterPoint.y + radius + (strokeWidth / 2).toFloat()
        // 计算baseline
        textY = mCenterPoint.y + getTextHeight(mValueTxtPaint) / 2
    }
}
