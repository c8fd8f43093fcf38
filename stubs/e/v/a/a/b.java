// Stands for the tab style of the tab library com.zhengsr.tablib (not served) under its obfuscated
// name e.v.a.a.b: the fields the code sets. TabFlowLayout draws the selected tab on k.
package e.v.a.a;

public class b {
    public int a;
    public int i;
    public int j;
    /** Drawable resource behind the selected tab (0: none). */
    public int k;
    public boolean l;
    public float m;
    public int q;
}
