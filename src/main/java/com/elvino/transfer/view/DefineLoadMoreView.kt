/*
 * A footer for SwipeRecyclerView that shows the load-more state with a spinner and a message line,
 * switched by the four LoadMoreView callbacks. It starts hidden. It becomes visible while loading,
 * while waiting for a tap, or after an error. A tap asks for more data through the listener that
 * onWaitToLoadMore stores, so taps do nothing until that callback has run once.
 */
package com.elvino.transfer.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.util.ResourceUtils
import com.dorverel.share.transfer.R
import com.yanzhenjie.recyclerview.SwipeRecyclerView

// ------------------------------custom LoadMoreView start-----------------------------
class DefineLoadMoreView(context: Context)
    : LinearLayout(context), SwipeRecyclerView.LoadMoreView, View.OnClickListener {

    private val progressBar: ProgressBar
    private val messageView: TextView
    private var loadMoreListener: SwipeRecyclerView.LoadMoreListener? = null

    init {
        val lp = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams = lp
        gravity = Gravity.CENTER
        visibility = View.GONE
        // Converts 60 dp to pixels, rounded to the nearest pixel; at density 2.75 this is 165 +
        // 0.5 = 165.5, which truncates to 165.
        val minHeight = (60 * resources.displayMetrics.density + 0.5).toInt()
        minimumHeight = minHeight

        // Inflates the footer layout into this LinearLayout, so the findViewById calls below find
        // its children.
        View.inflate(context, R.layout.layout_fotter_loadmore, this)
        progressBar = findViewById(R.id.progress_bar)
        messageView = findViewById(R.id.tv_message)
        messageView.setTextColor(ResourceUtils.getColor(R.color.white_90_p))
        // The whole footer takes clicks, but onClick acts only after a listener has been stored.
        setOnClickListener(this)
    }

    override fun onLoading() {
        visibility = View.VISIBLE
        progressBar.visibility = View.VISIBLE
        messageView.visibility = View.VISIBLE
        messageView.text = ResourceUtils.getString(R.string.x_recycler_load_more_message)
    }

    override fun onClick(v: View) {
        // This does nothing while loadMoreListener is still null.
        loadMoreListener?.onLoadMore()
    }

    override fun onLoadFinish(isEmpty: Boolean, isHasMore: Boolean) {
        // Both branches hide the whole footer, so the empty or no-more text set here stays on a
        // view that is GONE until a later callback shows it.
        if (!isHasMore) {
            visibility = View.GONE
            if (isEmpty) {
                progressBar.visibility = View.GONE
                messageView.visibility = View.VISIBLE
                messageView.text = ResourceUtils.getString(R.string.x_recycler_data_empty)
            } else {
                progressBar.visibility = View.GONE
                messageView.visibility = View.VISIBLE
                messageView.text = ResourceUtils.getString(R.string.x_recycler_more_not)
            }
        } else {
            visibility = View.GONE
        }
    }

    override fun onWaitToLoadMore(listener: SwipeRecyclerView.LoadMoreListener) {
        // Stores the listener so that a later tap on the footer can ask for the next page.
        loadMoreListener = listener
        visibility = View.VISIBLE
        progressBar.visibility = View.GONE
        messageView.visibility = View.VISIBLE
        messageView.text = ResourceUtils.getString(R.string.x_recycler_click_load_more)
    }

    override fun onLoadError(errorCode: Int, errorMessage: String) {
        visibility = View.VISIBLE
        progressBar.visibility = View.GONE
        messageView.visibility = View.VISIBLE
        // Shows the caller's text as given, with the spinner hidden.
        messageView.text = errorMessage
    }

}
