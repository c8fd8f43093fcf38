// Stands for the tab adapter of the tab library com.zhengsr.tablib (not served) under its
// obfuscated name e.v.a.b.b.c: one tab per item, inflated from one layout; a binds a tab, b is
// its click.
package e.v.a.b.b;

import android.view.View;

import java.util.List;

public abstract class c<T> {
    public final int layoutId;
    public final List<T> data;

    public c(int layoutId, List<T> data) {
        this.layoutId = layoutId;
        this.data = data;
    }

    public abstract void a(View view, T item, int position);

    public void b(View view, T item, int position) {
    }
}
