/*
 * Keeps the subtitle translation target language. The companion object builds the full language
 * list from three parallel string arrays. It also stores the chosen language code and a
 * first-translate flag in one private SharedPreferences file. The instance side reads and writes
 * language rows through the player database DAO inside viewModelScope. Results return through
 * three listener interfaces held as weak references, so a call whose listener was never set, or
 * was already collected, reports nothing. getLanguageModelList merges stored rows with the
 * caller's lists; insetLanguageModel stores a row and marks its code selected, which
 * getLocalSelectedLanguageModel later reads back.
 */
package com.dorverel.transfer.feature.player.ui.subtitle.viewmodel

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.player.history.LanguageDao
import app.player.database.PlayerDatabaseManager
import com.dorverel.transfer.feature.player.ui.model.LanguageModel
import com.dorverel.transfer.feature.translate.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

/**
 * The suppression covers the commit() calls below, which write to disk synchronously on the
 * calling thread instead of queuing the write as apply() would.
 */
@SuppressLint("ApplySharedPref")
class LanguageModelViewModel : ViewModel() {
    companion object {
        // ==================== 常量定义 ====================

        /** SharedPreferences 文件名 */
        const val TRANSLATE_LANGUAGE_MODEL = "TRANSLATE_LANGUAGE_MODEL"

        /** 选中语言代码键名 */
        const val LANGUAGE_CODE = "LANGUAGE_CODE"

        /** 首次翻译标记键名 */
        const val FIRST_TRANSLATE_TAG = "FIRST_TRANSLATE_TAG"

        // ==================== 工厂方法 ====================

        /**
         * 根据资源数组构建语言模型列表
         * @param context 上下文
         * @return 语言模型列表
         */
        private fun buildLanguageModels(context: Context): ArrayList<LanguageModel> {
            // A fresh list is built on every call, so callers may mutate it freely.
            val list = ArrayList<LanguageModel>()
            val languageNames = context.resources.getStringArray(R.array.translate_language_name)
            val languageCodes = context.resources.getStringArray(R.array.translate_language_code)
            val languageNamesCN = context.resources.getStringArray(R.array.translate_local_lang_map_array)
            // The loop runs over the name array, so the code and local-name arrays must have at
            // least as many entries, or indexing throws.
            languageNames.indices.forEach { index ->
                list.add(
                    LanguageModel(
                        languageCode = languageCodes[index],
                        languageName = languageNames[index],
                        languageNameCN = languageNamesCN[index],
                        timestamp = System.currentTimeMillis()
                    )
                )
            }
            return list
        }


        /**
         * 保存语言代码
         * @param context 上下文
         * @param languageCode 语言代码
         */
        private fun saveLanguageCode(context: Context, languageCode: String) {
            // The boolean result of commit() is ignored, so a failed write goes unnoticed here.
            context.getSharedPreferences(TRANSLATE_LANGUAGE_MODEL, Context.MODE_PRIVATE)
                .edit()
                .putString(LANGUAGE_CODE, languageCode).commit()
        }

        /**
         * 获取已保存的语言代码
         * @param context 上下文
         * @return 语言代码
         */
        private fun getSavedLanguageCode(context: Context): String {
            // A missing key yields an empty string, and the elvis operator also turns a null
            // result into an empty string, so callers never get null.
            return context.getSharedPreferences(TRANSLATE_LANGUAGE_MODEL, Context.MODE_PRIVATE)
                .getString(LANGUAGE_CODE, "") ?: ""
        }

        /**
         * 标记首次翻译完成
         * @param context 上下文
         */
        private fun markFirstTranslateDone(context: Context) {
            // Writing false means the first translation has happened; the flag reads as true until
            // this runs once.
            context.getSharedPreferences(TRANSLATE_LANGUAGE_MODEL, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(FIRST_TRANSLATE_TAG, false).commit()
        }

        /**
         * 获取首次翻译标记
         * @param context 上下文
         * @return 是否为首次翻译
         */
        private fun getFirstTranslateFlag(context: Context): Boolean {
            // The default of true makes a fresh install, or a file without this key, count as a
            // first translation.
            return context.getSharedPreferences(TRANSLATE_LANGUAGE_MODEL, Context.MODE_PRIVATE)
                .getBoolean(FIRST_TRANSLATE_TAG, true)
        }

        /**
         * 判断是否首次翻译
         * @param context 上下文
         * @return 是否为首次翻译
         */
        @JvmStatic
        fun isFirstTranslate(context: Context): Boolean {
            return getFirstTranslateFlag(context)
        }

        /**
         * 处理首次翻译
         * @param context 上下文
         */
        @JvmStatic
        fun handleFirstTranslate(context: Context) {
            markFirstTranslateDone(context)
        }

        /**
         * 判断字幕是否为新翻译
         * @param context 上下文
         * @param sessionTag 会话标记
         * @return 是否为新翻译
         */
        @JvmStatic
        fun isSubtitleTranslateNew(context: Context, sessionTag: String): Boolean {
            // Returns the same stored flag as isFirstTranslate, so both change together when
            // handleFirstTranslate runs.
            return getFirstTranslateFlag(context)
        }

        /**
         * 保存选中的语言代码
         * @param context 上下文
         * @param languageCode 语言代码
         */
        @JvmStatic
        fun saveSelectedLanguageCode(context: Context, languageCode: String) {
            saveLanguageCode(context, languageCode)
        }

        /**
         * 清除选中的语言代码
         * @param context 上下文
         */
        @JvmStatic
        fun clearSelectedLanguageCode(context: Context) {
            // Clearing stores an empty string rather than removing the key;
            // getLocalSelectedLanguageModel treats that blank value as no selection.
            saveLanguageCode(context, "")
        }

        @JvmStatic
        fun createLanguageModelList(context: Context): ArrayList<LanguageModel> {
            return buildLanguageModels(context)
        }


        /**
         * 获取已选中的语言代码
         * @param context 上下文
         * @return 语言代码
         */
        @JvmStatic
        fun getSelectedLanguageCode(context: Context): String {
            return getSavedLanguageCode(context)
        }
    }

    interface OnLanguageModelListListener {
        fun onLanguageModelListLoaded(
            commonlyUsedLanguageModelList: ArrayList<LanguageModel>,
            languageModelList: ArrayList<LanguageModel>
        )
    }

    interface OnLanguageModelListener {
        fun onLanguageModelLoaded(languageModel: LanguageModel)
    }

    interface OnInsetLanguageModelListener {
        fun onInsetCompleted(insetRowId: Long)
    }

    /**
     * The DAO is resolved on first use, inside the first coroutine that touches it, not at
     * construction.
     */
    private val languageModelDao: LanguageDao by lazy {
        PlayerDatabaseManager.getInstance().languageDao
    }

    /**
     * A weak reference lets the listener, often a screen, be collected while this ViewModel lives
     * on; each setter replaces any earlier listener.
     */
    private var insetLanguageModelWeakRef: WeakReference<OnInsetLanguageModelListener>? = null

    /**
     * 设置插入语言模型监听器
     * @param listener 插入语言模型监听器
     */
    fun setOnInsetLanguageModelListener(listener: OnInsetLanguageModelListener) {
        insetLanguageModelWeakRef = WeakReference(listener)
    }

    /**
     * 语言模型监听器的弱引用
     */
    private var languageModelWeakRef: WeakReference<OnLanguageModelListener>? = null

    /**
     * 设置语言模型监听器
     * @param listener 语言模型监听器
     */
    fun setOnLanguageModelListener(listener: OnLanguageModelListener) {
        this.languageModelWeakRef = WeakReference(listener)
    }

    /**
     * 语言模型列表监听器的弱引用
     */
    private var languageModelListWeakRef: WeakReference<OnLanguageModelListListener>? = null

    /**
     * 设置语言模型列表监听器
     * @param listener 语言模型列表监听器
     */
    fun setOnLanguageModelListListener(listener: OnLanguageModelListListener) {
        this.languageModelListWeakRef = WeakReference(listener)
    }

    /**
     * 过滤未包含的数据
     */
    suspend fun filterCommonlyUsedLanguageModelList(
        oldCommonlyUsedLanguageModelList: ArrayList<LanguageModel>,
        languageModelList: ArrayList<LanguageModel>
    ): ArrayList<LanguageModel> {
        // Appends to languageModelList each old commonly used entry whose code has no match in it,
        // then returns that same mutated list. For example, stored rows [fr, de] and old common
        // [de, ja] give [fr, de, ja].
        return withContext(Dispatchers.IO) {
            val filteredLanguageModelList = java.util.ArrayList<LanguageModel>()
            oldCommonlyUsedLanguageModelList.forEach { itCommonlyUsedLanguageModel ->
                val targetLanguageModel =
                    languageModelList.firstOrNull { itLanguageModel -> itCommonlyUsedLanguageModel.languageCode == itLanguageModel.languageCode }
                if (targetLanguageModel == null) filteredLanguageModelList.add(
                    itCommonlyUsedLanguageModel
                )
            }
            languageModelList.addAll(filteredLanguageModelList)
            return@withContext languageModelList
        }
    }

    /**
     * 过滤包含的数据
     */
    suspend fun filterOtherLanguageModelList(
        commonlyUsedLanguageModelList: ArrayList<LanguageModel>,
        oldLanguageModelList: ArrayList<LanguageModel>
    ): ArrayList<LanguageModel> {
        // For each commonly used entry, collects the last item in oldLanguageModelList with the
        // same code and removes those items from that list, which is mutated and returned. For
        // example, other [en, fr, ja] and common [fr, de, ja] leave [en].
        return withContext(Dispatchers.IO) {
            val filteredLanguageModelList = java.util.ArrayList<LanguageModel>()
            commonlyUsedLanguageModelList.forEach { itTargetLanguageModel ->
                val sourceLanguageModel =
                    oldLanguageModelList.lastOrNull { itSourceLanguageModel -> itTargetLanguageModel.languageCode == itSourceLanguageModel.languageCode }
                if (sourceLanguageModel != null) filteredLanguageModelList.add(
                    sourceLanguageModel
                )
            }
            // Only the last match per code is collected, so an earlier item with the same code
            // stays unless it is equal to a collected one.
            oldLanguageModelList.removeAll(filteredLanguageModelList)
            return@withContext oldLanguageModelList
        }
    }

    /**
     * 获取语言模型列表
     * @param oldCommonlyUsedList 旧的常用语言模型列表
     * @param otherList 旧的其他语言模型列表
     */
    fun getLanguageModelList(
        oldCommonlyUsedList: ArrayList<LanguageModel>,
        otherList: ArrayList<LanguageModel>
    ) {
        // The order matters: the merged common list must exist before the other list is filtered
        // against it. The callback runs after withContext returns to the scope's main dispatcher.
        viewModelScope.launch {
            val allLanguageModelList =
                ArrayList<LanguageModel>(languageModelDao.getAllLanguages())
            val commonlyUsedLanguageModelList = filterCommonlyUsedLanguageModelList(
                oldCommonlyUsedList, allLanguageModelList
            )
            val languageModelList = filterOtherLanguageModelList(
                commonlyUsedLanguageModelList, otherList
            )
            languageModelListWeakRef?.get()?.onLanguageModelListLoaded(
                commonlyUsedLanguageModelList,
                languageModelList
            )
        }
    }

    /**
     * 插入语言模型
     * @param context 上下文
     * @param languageModel 语言模型
     */
    fun insetLanguageModel(context: Context, languageModel: LanguageModel) {
        viewModelScope.launch {
            // The timestamp is set on the caller's own object, so that instance also changes.
            languageModel.timestamp = System.currentTimeMillis()
            val insertRowId = languageModelDao.insert(languageModel)
            // The code is saved only after insert returns. If insert throws, the coroutine ends
            // before saving or notifying.
            LanguageModelViewModel.saveSelectedLanguageCode(context, languageModel.languageCode)
            insetLanguageModelWeakRef?.get()?.onInsetCompleted(insertRowId)
        }
    }

    /**
     * 获取当前选中的语言模型
     * @param context 上下文
     */
    fun getLocalSelectedLanguageModel(context: Context) {
        viewModelScope.launch {
            val languageCode = LanguageModelViewModel.getSelectedLanguageCode(context)
            // A blank code covers both a never-saved value and one cleared by
            // clearSelectedLanguageCode, so no database lookup happens.
            if (languageCode.isBlank()) return@launch
            val languageModel = languageModelDao.findByLanguageCode(languageCode)
            // If no row has the code, the listener is not called at all, so callers get no signal
            // for a missing language.
            languageModel?.let { languageModelWeakRef?.get()?.onLanguageModelLoaded(it) }
        }
    }

}
