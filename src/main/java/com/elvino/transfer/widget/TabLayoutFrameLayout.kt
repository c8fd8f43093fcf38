/*
 * Draws a horizontal row of tabs, each an inflated icon-and-title item placed by start margin
 * inside a FrameLayout, followed by a narrow divider. Callers fill titles and the two icon lists,
 * then call refreshTabs. updateSelection swaps icons by selectedPosition. onPageScrolled and
 * selectTab share needRefresh, targetPosition and tabViews to slide tabs after the first left by
 * up to one title width as pages change.
 */
package com.elvino.transfer.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.dorverel.share.transfer.R
import app.ui.tab.TabClickListener
import kotlin.math.max

class TabLayoutFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Picks which tab gets the selected icon; selectTab only reads it, so it changes through
     * updateSelection or direct assignment.
     */
    var selectedPosition = 0
    private var tabSpacing = 0
    var onItemTabListener: OnItemTabListener? = null
    val titles = arrayListOf<String>()
    val selectImages = arrayListOf<Int>()
    val unSelectImages = arrayListOf<Int>()
    private var lastPosition = 0
    private var lastOffset = 0f
    /**
     * Last index requested through selectTab; onPageScrolled compares it with the scrolled
     * position to tell approach from retreat.
     */
    private var targetPosition = 0

    private val screenWidth: Int
        get() {
            val windowManager =
                context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val dm = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(dm)
            return dm.widthPixels
        }

    private val itemDefaultSpace by lazy { context.resources.getDimension(R.dimen.dp16).toInt() }

    private val itemIconWidth by lazy { context.resources.getDimension(R.dimen.dp28).toInt() }

    private val itemTitleMarStart by lazy { context.resources.getDimension(R.dimen.dp8).toInt() }

    private val itemTitleWidth by lazy { context.resources.getDimension(R.dimen.dp64).toInt() }

    private var nextIndex = 1

    private val tabViews = arrayListOf<View>()

    /**
     * While false, onPageScrolled leaves tab offsets alone; selectTab can clear it, and a scroll
     * reversal or a zero offset sets it again.
     */
    private var needRefresh = true

    /**
     * Titles is still empty here, so this only clears children; tabs appear once a caller fills
     * the lists and calls refreshTabs.
     */
    init {
        buildTabs()
    }

    interface OnItemTabListener {
        fun onTabSelected(v: View?, position: Int)
    }

    /** Builds the tabs again from titles and the icon lists. */
    fun refreshTabs() = buildTabs()

    fun buildTabs() {
        removeAllViews()
        tabViews.clear()

        if (titles.isNullOrEmpty()) {
            return
        }

        val size = titles.size

        // With icon 84, gap 24, title 192, default space 48, a 1080 px screen and 4 titles:
        // contentSpace is 300 + 3·84 = 552, allSpace is 528, and tabSpacing is (96 + 528) / 3 =
        // 208. The max keeps a single tab from dividing by zero.
        val contentSpace = (itemIconWidth + itemTitleMarStart + itemTitleWidth) + ((size - 1) * itemIconWidth)

        val allSpace = screenWidth - contentSpace

        tabSpacing = (itemDefaultSpace * 2 + allSpace) / max(1, (size - 1))

        for (position in 0 until size) {
            val itemView =
                LayoutInflater.from(context).inflate(R.layout.layout_main_tab, null, false)

            val itemStartSpace = itemView.findViewById<View>(R.id.itemStartSpace)
            val itemEndSpace = itemView.findViewById<View>(R.id.itemEndSpace)

            // The first tab leads with the default space, later tabs lead with tabSpacing, and
            // only the last one gets trailing space.
            when (position) {
                0 -> {
                    itemStartSpace.layoutParams.width = itemDefaultSpace
                    itemEndSpace.layoutParams.width = 0
                }
                titles.size - 1 -> {
                    itemStartSpace.layoutParams.width = tabSpacing
                    itemEndSpace.layoutParams.width = itemDefaultSpace
                }
                else -> { // 中间
                    itemStartSpace.layoutParams.width = tabSpacing
                    itemEndSpace.layoutParams.width = 0
                }
            }

            val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
            )
            // Position comes from margins rather than a linear container: with the numbers above,
            // tab 1 starts at 348 px and tab 2 at 348 + 84 + 208 = 640.
            layoutParams.marginStart =
                (if (position > 0) ((itemIconWidth + itemTitleMarStart + itemTitleWidth) + itemDefaultSpace) + itemIconWidth * (position - 1) + tabSpacing * (position - 1)
                else 0)
            itemView.layoutParams = layoutParams

            val selected = selectedPosition == position

            val itemTabIconIv = itemView.findViewById<ImageView>(R.id.itemTabIconIv)
            val itemTabTitleTv = itemView.findViewById<TextView>(R.id.itemTabTitleTv)

            val tabIcon = getTabIcon(position, selected)

            // getTabIcon gives -1 when the icon list is too short, leaving the ImageView as
            // inflated.
            if (tabIcon != -1) {
                itemTabIconIv.setImageResource(tabIcon)
            }

            itemTabTitleTv.text = titles[position]
            itemView.setOnClickListener(TabClickListener(this, position, itemView))
            tabViews.add(itemView)
            addView(itemView)
        }

        val divider = View(context).apply {
            setBackgroundColor(Color.parseColor("#FF080D12"))
        }
        val layoutParams = FrameLayout.LayoutParams(
            itemIconWidth, FrameLayout.LayoutParams.MATCH_PARENT
        )
        layoutParams.marginStart = screenWidth - itemDefaultSpace
        divider.layoutParams = layoutParams

        addView(divider)
    }


    override fun onDetachedFromWindow() {
        // After this, onPageScrolled, updateSelection and selectTab stop moving tabs until
        // buildTabs runs again, though the views stay as children.
        tabViews.clear()
        super.onDetachedFromWindow()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Forces an exact width one title width larger than the parent's size, whatever the spec
        // mode.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(
                width + itemTitleWidth, MeasureSpec.EXACTLY
            ), heightMeasureSpec
        )
    }

    fun getTabIcon(position: Int, selected: Boolean): Int {
        return when {
            selected && position < selectImages.size -> {
                selectImages[position]
            }
            !selected && position < unSelectImages.size -> {
                unSelectImages[position]
            }
            else -> {
                -1
            }
        }
    }

    fun onPageScrolled(position: Int, positionOffset : Float) {
        // When targetPosition lies ahead, a falling position or offset means the page is moving
        // back; otherwise a rising one does. Either case re-enables refresh.
        if (targetPosition - position > 0) {
            if (lastPosition > position) {
                // 向左
                needRefresh = true
            }
            if (lastPosition == position && lastOffset > positionOffset) {
                // 向左
                needRefresh = true
            }
        } else {
            if (lastPosition < position) {
                needRefresh = true
            }
            if (lastPosition == position && lastOffset < positionOffset) {
                // 向右
                needRefresh = true
            }
        }
        // A zero offset means the page has settled, so offsets are always refreshed then.
        if (positionOffset == 0F) {
            needRefresh = true
        }
        if (needRefresh && !tabViews.isNullOrEmpty()) {
            // 更新TAB
            nextIndex = if ((titles.size - 1) > (position + 1)) (position + 1) else titles.size - 1
            val size = tabViews.size
            for (index in 0 until size) {
                if (index > 0) {
                    if (index < nextIndex) {
                        tabViews[index].translationX = -itemTitleWidth.toFloat();
                    } else if (index > nextIndex) {
                        tabViews[index].translationX = 0F;
                    } else if (index == nextIndex && nextIndex != position) {
                        tabViews[index].translationX = -itemTitleWidth * positionOffset;
                    } else if (index == nextIndex && nextIndex == position && nextIndex == titles.size - 1) {
                        tabViews[index].translationX = -itemTitleWidth.toFloat();
                    }
                }
            }
        }
        // Saved on every call, refreshed or not, so the next call can detect direction.
        lastPosition = position;
        lastOffset = positionOffset;
    }

    fun updateSelection(position: Int) {
        selectedPosition = position
        if (tabViews.isNullOrEmpty()) {
            return
        }
        val size = tabViews.size
        for (index in 0 until size) {
            val itemView = tabViews[index]
            val selected = selectedPosition == index

            val itemTabIconIv = itemView.findViewById<ImageView>(R.id.itemTabIconIv)

            val tabIcon = getTabIcon(index, selected)
            if (tabIcon != -1) {
                itemTabIconIv.setImageResource(tabIcon)
            }
        }

    }

    companion object {
        @JvmStatic
        fun selectTab(
            tab: TabLayoutFrameLayout, position: Int, v: View?, forceRefresh: Boolean = false
        ) {
            // Without forceRefresh, tabs 1 through position jump straight to the shifted state,
            // and scroll callbacks are ignored until a reversal or settle. The listener is
            // notified even when position is already selected.
            if (position != tab.selectedPosition) {
                tab.needRefresh = forceRefresh
                tab.targetPosition = position
                if (!tab.tabViews.isNullOrEmpty() && !tab.needRefresh) {
                    val size = tab.tabViews.size
                    for (index in 0 until size) {
                        if (index > 0) {
                            if (index <= position) {
                                tab.tabViews[index].translationX = -tab.itemTitleWidth.toFloat();
                            } else if (index > position) {
                                tab.tabViews[index].translationX = 0F;
                            }
                        }
                    }
                }
            }
            tab.onItemTabListener?.onTabSelected(v, position)
        }
    }

}
