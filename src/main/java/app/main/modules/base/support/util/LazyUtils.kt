package app.main.modules.base.support.util

/** Lazy values: synchronized by default, or in the mode given; the unsafe form for main-thread use. */
object LazyUtils {

    @JvmStatic
    fun <T> lazyDefault(initializer: () -> T): Lazy<T> = kotlin.lazy(initializer)

    @JvmStatic
    fun <T> lazyWithMode(mode: LazyThreadSafetyMode, initializer: () -> T): Lazy<T> = kotlin.lazy(mode, initializer)

    @JvmStatic
    fun <T> createLazy(initializer: () -> T): Lazy<T> = kotlin.lazy(initializer)

    @JvmStatic
    fun <T> create(initializer: () -> T): Lazy<T> = kotlin.lazy(initializer)

    @JvmStatic
    fun <T> def(initializer: () -> T): Lazy<T> = kotlin.lazy(initializer)

    @JvmStatic
    fun <T> lazy(initializer: () -> T): Lazy<T> = kotlin.lazy(initializer)

    @JvmStatic
    fun <T> lazyInit(initializer: () -> T): Lazy<T> = kotlin.lazy(initializer)

    @JvmStatic
    fun <T> lazyValue(initializer: () -> T): Lazy<T> = kotlin.lazy(initializer)

    @JvmStatic
    fun <T> newAppUnSafeLazy(initializer: () -> T): Lazy<T> = kotlin.lazy(LazyThreadSafetyMode.NONE, initializer)

    /** Sorts the list in place. */
    @JvmStatic
    fun <T> sortList(list: MutableList<T>, comparator: Comparator<in T>) {
        list.sortWith(comparator)
    }

    /** Compares two times; a missing one counts as the earliest. */
    @JvmStatic
    fun compareLongs(first: Long?, second: Long?): Int = compareValues(first ?: Long.MIN_VALUE, second ?: Long.MIN_VALUE)
}
