// Stands for TabFlowLayout of the tab library com.zhengsr.tablib (not served), with the obfuscated
// members the code calls: a row of tabs made by an adapter (e.v.a.b.b.c), one of them selected,
// following a ViewPager2. The selected tab's text (id K) takes colour L, the others M.
package com.zhengsr.tablib.view.flow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import e.v.a.a.b;
import e.v.a.b.b.c;

public class TabFlowLayout extends LinearLayout {
    /** The helper that makes the tabs follow a pager. */
    public final Tabs C = new Tabs();
    /** Selected position. */
    public int H;
    public ViewPager2 J;
    public int K;
    public int L;
    public int M;
    private c<?> adapter;
    private b style = new b();

    public TabFlowLayout(Context context) {
        this(context, null);
    }

    public TabFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public c<?> getAdapter() {
        return adapter;
    }

    /** Sets the tab style. */
    public void a(b style) {
        this.style = style;
    }

    public <T> void setAdapter(c<T> adapter) {
        this.adapter = adapter;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int n = 0; n < adapter.data.size(); n++) {
            final int position = n;
            final T item = adapter.data.get(n);
            View tab = inflater.inflate(adapter.layoutId, this, false);
            adapter.a(tab, item, position);
            tab.setOnClickListener(v -> {
                select(position);
                adapter.b(v, item, position);
            });
            addView(tab);
        }
        select(H);
    }

    /** Moves the selection mark to a tab. */
    public void setItemAnim(int position) {
        select(position);
    }

    void select(int position) {
        H = position;
        for (int n = 0; n < getChildCount(); n++) {
            View tab = getChildAt(n);
            boolean selected = n == position;
            tab.setSelected(selected);
            if (style.k != 0) {
                tab.setBackgroundResource(selected ? style.k : 0);
            }
            View text = K == 0 ? null : tab.findViewById(K);
            if (text instanceof TextView && L != M) {
                ((TextView) text).setTextColor(selected ? L : M);
            }
        }
    }

    /** Follows a pager: the page selected there selects its tab. */
    public class Tabs {
        public int l;
        public int m;
        public int n;

        public void a(ViewPager2 pager) {
            pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    select(position);
                }
            });
        }
    }
}
