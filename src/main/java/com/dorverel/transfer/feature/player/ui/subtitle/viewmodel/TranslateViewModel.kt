/*
 * Drives subtitle translation for the player: it pulls the text of each language in a
 * SubtitleEntity, runs it through a chain of Google and Bing translators chosen from remote
 * config, and rebuilds an entity with the same timings and translated text. In
 * handleMultiTranslate, data flows from getTranslateLangMap to multiTranslate per language, then
 * to createSubtitleEntity, the OnMultiTranslateListener and saveTranslateLangMap.
 * saveTranslateLangMap caches the result in TranslateContentDao under "<subtitlePath>_<toLang>",
 * and loadLocalSubtitleEntity reads that cache back and reports through OnSubtitleEntityListener.
 * Both listeners are held weakly and must be registered before results arrive. Each
 * handleMultiTranslate call cancels the job of the previous one, tracked in transJob.
 */
package com.dorverel.transfer.feature.player.ui.subtitle.viewmodel

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.media.subtitle.SubtitleBodyEntity
import app.media.subtitle.SubtitleEntity
import app.config.Preconditions as Check
import app.config.RemoteConfig as Config
import app.player.local.GuideUtils
import app.player.history.TranslateContentDao
import com.google.gson.reflect.TypeToken
import com.dorverel.transfer.feature.player.ui.model.LanguageModel
import com.dorverel.transfer.feature.player.ui.model.TranslateContentModel
import com.dorverel.transfer.feature.translate.translator.TranslatorSetting
import com.dorverel.transfer.feature.translate.translator.handler.MultiResultHandler
import com.dorverel.transfer.feature.translate.translator.iterface.multi.IMultiTranslator
import com.dorverel.transfer.feature.translate.translator.multi.BingMultiTranslator
import com.dorverel.transfer.feature.translate.translator.multi.GoogleMultiTranslator
import com.dorverel.transfer.feature.translate.translator.multi.MultiTransData
import com.dorverel.transfer.feature.translate.translator.multi.MultiTransResult
import com.dorverel.transfer.feature.translate.translator.multi.MultiTranslateChain
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import java.lang.ref.WeakReference
import java.lang.reflect.Type

class TranslateViewModel : ViewModel() {
    /**
     * Job of the current handleMultiTranslate run; it is set back to null only when a run reaches
     * its last step.
     */
    var transJob: Job? = null
    /**
     * Listeners are held weakly, so the caller must keep its own strong reference or the callbacks
     * are silently skipped.
     */
    private var onSubtitleEntityWeakRef: WeakReference<OnSubtitleEntityListener>? = null
    private var onMultiTranslateWeakRef: WeakReference<OnMultiTranslateListener>? = null
    /**
     * Reused across calls: createMultiTranslatorChains clears and refills this same list and hands
     * it to each new chain.
     */
    private val multiTranslatorList = ArrayList<IMultiTranslator>()
    /**
     * Built on first access through the provider objects; languageModelViewModel is a plain
     * instance, not obtained from a ViewModelProvider, so the framework never clears it.
     */
    private val translateContentModelDao: TranslateContentDao by lazy(TranslateContentModelDaoProvider)
    private val languageModelViewModel: LanguageModelViewModel by lazy(LanguageModelViewModelProvider)
    private val transSp: SharedPreferences by lazy(TransSpProvider)

    /**
     * The string keys are read from the remote config store under SECTION_KEY;
     * TRANSLATE_CONTENT_MODEL_KEEP_COUNT is the number of cached rows kept.
     */
    companion object {
        const val SINGLE_TRANSLATE_TEXT_LENGTH = 9000
        const val TRANSLATE_COUNT = "translate_count"
        const val TRANSLATE_RETRY_CODE = "translate_retry_code"
        const val TRANSLATE_TTK_SUB_END_OFFSET = "translate_ttk_sub_end_offset"
        const val TRANSLATE_TTK_SUB_START = "translate_ttk_sub_start"
        const val TRANSLATE_TTK_MATCHER = "translate_ttk_matcher"
        const val TRANSLATE_TKK_INDEX_STR = "translate_tkk_index_str"
        const val TRANSLATE_CHAIN = "translate_chain"
        const val TRANSLATE_CHAIN_NEW_USER = "translate_chain_new_user"
        const val TRANSLATE_NEW_USER_DAY = "translate_new_user_day"
        const val TRANSLATE_CONTENT_MODEL_KEEP_COUNT = 30
        const val TRANSLATE_TOKEN_KEY_LIST = "translate_token_key_list"
        const val BING = "bing"
        const val GOOGLE = "google"
        const val SECTION_KEY = "player_ui"
        const val TRANSLATE_CONFIG = "translate_config"
        const val GOOGLE_TRANSLATE_CONFIG = "google_translate_config"
    }

    /**
     * Rebuilds the translator order from remote config on every call, so config changes apply to
     * the next translation. Users within their first TRANSLATE_NEW_USER_DAY days (default 3) get
     * the TRANSLATE_CHAIN_NEW_USER order, defaulting to Bing then Google; later users get
     * TRANSLATE_CHAIN, defaulting to Google then Bing.
     */
    private fun createMultiTranslatorChains(): List<IMultiTranslator> {
        //根据配置生成 translator 列表
        Check.checkState(Config.initialized, "please call init method first")
        val ssTranslateConfig = Config.getConfigStore(SECTION_KEY, TRANSLATE_CONFIG)
        val translateNewUserDay = ssTranslateConfig.getLong(TRANSLATE_NEW_USER_DAY, 3)
        // The first call stores the current time, so the new-user window is measured from the
        // first time a chain is built.
        var firstUseTime = transSp.getLong("tran_first_user_time", 0L)
        if (firstUseTime == 0L) {
            firstUseTime = System.currentTimeMillis()
            transSp.edit().putLong("tran_first_user_time", firstUseTime).apply()
        }
        val chainList: List<String>?
        val timeMs = System.currentTimeMillis() - firstUseTime
        // Days become milliseconds in Long arithmetic: the default 3 gives 3 × 86,400,000 =
        // 259,200,000 ms, so a user whose first chain was built 4 days ago takes this branch.
        if (timeMs > translateNewUserDay * 24 * 3600 * 1000) {
            val listType: Type = object : TypeToken<List<String>>() {
            }.type
            chainList = ssTranslateConfig.getList(TRANSLATE_CHAIN, listType, listOf(GOOGLE, BING))
        } else {
            val listType: Type = object : TypeToken<List<String>>() {
            }.type
            chainList = ssTranslateConfig.getList(TRANSLATE_CHAIN_NEW_USER, listType, listOf(BING, GOOGLE))
        }
        // Passed to every translator built below; it defaults to SINGLE_TRANSLATE_TEXT_LENGTH
        // (9000).
        val translateCount = ssTranslateConfig.getInt(TRANSLATE_COUNT, SINGLE_TRANSLATE_TEXT_LENGTH)
        multiTranslatorList.clear()
        // A missing or empty config list falls back to Bing then Google, and then none of the
        // Google token settings below are applied.
        if (chainList.isNullOrEmpty()) {
            multiTranslatorList.add(BingMultiTranslator(translateCount))
            multiTranslatorList.add(GoogleMultiTranslator(translateCount))
        } else {
            // Names other than "google" and "bing" are skipped, so the result may be empty.
            for (name in chainList) {
                when (name) {
                    GOOGLE -> {
                        Check.checkState(Config.initialized, "please call init method first")
                        val googleTranslateConfig = Config.getConfigStore(SECTION_KEY, GOOGLE_TRANSLATE_CONFIG)
                        val listType: Type = object : TypeToken<List<String>>() {
                        }.type
                        // Falls back to the current TranslatorSetting key list, and only a
                        // non-empty result replaces it.
                        val tkkTokenList = googleTranslateConfig
                            .getList(TRANSLATE_TOKEN_KEY_LIST
                                , listType
                                , TranslatorSetting.curTokenKeyList())
                        if (!tkkTokenList.isNullOrEmpty()) {
                            TranslatorSetting.updateGoogleTokenKey(tkkTokenList)
                        }
                        // Pushes the TKK settings from config into TranslatorSetting before the
                        // Google translator is built; the two integers default to -1 when absent.
                        TranslatorSetting.fetchGoogleTokenKeySetting(googleTranslateConfig.readString(
                            TRANSLATE_TKK_INDEX_STR
                        ), googleTranslateConfig.readString(TRANSLATE_TTK_MATCHER), googleTranslateConfig.getInt(
                            TRANSLATE_TTK_SUB_START, -1
                        ), googleTranslateConfig.getInt(TRANSLATE_TTK_SUB_END_OFFSET, -1))
                        TranslatorSetting.retryCode(googleTranslateConfig.getInt(
                            TRANSLATE_RETRY_CODE, TranslatorSetting.curRetryCode()
                        ))
                        multiTranslatorList.add(GoogleMultiTranslator(translateCount))
                    }
                    BING -> {
                        multiTranslatorList.add(BingMultiTranslator(translateCount))
                    }
                }
            }
        }
        return multiTranslatorList
    }

    /**
     * 替换字幕 Body 文本
     * @param entity 源字幕 Entity
     * @param translations key - 语言code；value - 翻译内容集合
     * @return 替换完成的新字幕 Entity
     */
    suspend fun createSubtitleEntity(translations: HashMap<String, List<String>>
                                     , entity: SubtitleEntity?): SubtitleEntity =
        withContext(Dispatchers.Default) {
            // With a null entity the result is a fresh SubtitleEntity with nothing copied into it.
            // Otherwise path, lang and tracks are carried over, and each language key of the
            // source gets a new body list with the same start and end times.
            val retEntiy = SubtitleEntity()
            if (entity != null) {
                retEntiy.path = entity.path
                retEntiy.lang = entity.lang
                // The same tracks are shown, now with the translated lines.
                retEntiy.tracks = entity.tracks
                val entryTranslations = entity.translations
                val translationList: HashMap<String, List<SubtitleBodyEntity>> = HashMap()
                // The result is filled whenever at least one language was translated. Otherwise
                // translations ends up as an empty map.
                if (entryTranslations != null && translations.isNotEmpty()) {
                    // The loop walks the source entity's keys, so keys present only in
                    // translations are ignored.
                    for ((key, entityList) in entryTranslations) {
                        val bodyList: MutableList<SubtitleBodyEntity> = mutableListOf()
                        entityList.forEachIndexed { index, bodyEntity ->
                            val newBodyEntity = SubtitleBodyEntity()
                            newBodyEntity.startTime = bodyEntity.startTime
                            newBodyEntity.endTime = bodyEntity.endTime
                            // Text comes from the same key and index in translations; a missing
                            // key or a shorter list gives an empty string, e.g. 3 source lines
                            // against 2 translated strings leave the third line as "".
                            newBodyEntity.text = translations[key]?.run {
                                if (index in 0..this.lastIndex) get(index) else ""
                            } ?: ""
                            bodyList.add(newBodyEntity)
                        }
                        translationList[key] = bodyList
                    }
                }
                retEntiy.translations = translationList
            }
            return@withContext retEntiy
        }

    /**
     * transJob itself is not cleared here.
     */
    fun cancelTranslate() {
        transJob?.cancel()
    }

    /**
     * 防止过多TranslateContentModel表过多数据
     */
    suspend fun checkTranslateContentModelCount() {
        //判断是否过多
        val total = translateContentModelDao.getCount()
        // Trims the table to 30 rows: with 35 rows, deleteOldest receives the string "5".
        if (total > TRANSLATE_CONTENT_MODEL_KEEP_COUNT) {
            translateContentModelDao.deleteOldest((total - TRANSLATE_CONTENT_MODEL_KEEP_COUNT).toString())
        }
    }

    /**
     * 删除特定的TranslateContentModel记录
     */
    fun deleteTranslateContentModel(toLang: String, subtitlePath: String) {
        // The id must match the "<subtitlePath>_<toLang>" format used when saving and loading,
        // e.g. "movie.srt" and "fr" give "movie.srt_fr".
        viewModelScope.launch {
            val targetId = StringBuilder()
                .append(subtitlePath)
                .append("_")
                .append(toLang)
                .toString()
            translateContentModelDao.deleteById(targetId)
        }
    }

    /**
     * 提取字幕对象有用的Body文本
     * @param subtitleEntity 字幕 Entity
     * @return key value - 字幕的名文本
     */
    suspend fun getTranslateLangMap(subtitleEntity: SubtitleEntity): HashMap<String, List<String>> =
        withContext(Dispatchers.Default) {
            val map: HashMap<String, List<String>> = HashMap()
            // A null translations map gives an empty result, which leaves handleMultiTranslate
            // nothing to translate.
            subtitleEntity.translations?.forEach { entry ->
                //保存字幕代码与字幕集合的对应关系
                val subBodyList: MutableList<String> = ArrayList()
                entry.value.forEach {
                    subBodyList.add(it.text)
                }
                map[entry.key] = subBodyList
            }
            return@withContext map
        }

    fun handleMultiTranslate(
        subtitleEntity: SubtitleEntity,
        languageModel: LanguageModel,
        subtitlePath: String
    ) {
        // Cancelling first means the earlier job stops at its next suspension point instead of
        // running alongside this one.
        transJob?.cancel()
        transJob = viewModelScope.launch {
            val toLang = languageModel.languageCode
            var multiTransResult: MultiTransResult? = null
            val translatedMap: HashMap<String, List<String>> = HashMap()
            val translateLangMap = getTranslateLangMap(subtitleEntity)
            val start = SystemClock.elapsedRealtime()
            try {
                // One limit of 60 × 1000 ms covers all languages together, not each one. Languages
                // are translated one after another; only successful results go into translatedMap,
                // and multiTransResult keeps the result of the last language tried.
                withTimeout(60L * 1000) {
                    translateLangMap.forEach { (fromLang: String, textList: List<String>) ->
                        multiTransResult = multiTranslate(
                            MultiTransData("", toLang, textList, "")
                        )
                        multiTransResult?.run {
                            if (this.isTranslateSuc) {
                                translatedMap[fromLang] = this.result
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception, the timeout included, becomes a result with statusCode -100 and
                // the exception message; languages that already succeeded stay in translatedMap.
                multiTransResult = MultiTransResult(0, "", toLang)
                multiTransResult!!.errorMsg = e.message
                multiTransResult!!.statusCode = -100
            }
            multiTransResult?.run {
                // costTime covers the whole run from before the first language, not a single call.
                this.costTime = SystemClock.elapsedRealtime() - start
            }
            //填充
            val newSubtitleEntity = createSubtitleEntity(translations = translatedMap
                                                         , entity = subtitleEntity)
            // The listener, if still alive, gets the rebuilt entity even when no language
            // succeeded; its translations map is then empty.
            onMultiTranslateWeakRef?.get()?.onMultiTranslated(newSubtitleEntity
                , languageModel, multiTransResult)
            // The map is written under the same id even when empty, and the table is trimmed
            // afterwards.
            saveTranslateLangMap(translatedMap, toLang, subtitlePath)
            checkTranslateContentModelCount()
            transJob = null
        }
    }

    fun handleTranslateSuccessDb(context: Context, languageModel: LanguageModel) {
        // Only forwards to insetLanguageModel; handleMultiTranslate does not call it, so callers
        // must do so themselves.
        languageModelViewModel.insetLanguageModel(context, languageModel)
    }

    fun loadLocalSubtitleEntity(
        subtitleEntity: SubtitleEntity,
        toLang: String,
        subtitlePath: String
    ) {
        viewModelScope.launch {
            val targetId = StringBuilder()
                .append(subtitlePath)
                .append("_")
                .append(toLang)
                .toString()
            // A cached entry is used only when GuideUtils.isEnabled() is true and the stored map
            // is non-empty; otherwise the listener is not called, so the caller gets no signal of
            // a miss.
            val translateContentModel = translateContentModelDao.findById(targetId)
            if (translateContentModel != null && GuideUtils.isEnabled()) {
                val translateLangMap = translateContentModel.getTranslateLangMap()
                if (translateLangMap.isNotEmpty()) {
                    val createSubtitleEntity = createSubtitleEntity(translateLangMap, subtitleEntity)
                    onSubtitleEntityWeakRef?.get()?.onSubtitleEntity(createSubtitleEntity)
                }
            }
        }
    }

    /**
     * 根据翻译顺序调用翻译方法，直至翻译成功或失败
     */
    suspend fun multiTranslate(multiTransData: MultiTransData): MultiTransResult =
        withContext(Dispatchers.Default) {
            val start = SystemClock.elapsedRealtime()
            // Each call builds a fresh chain starting at index 0 with a new MultiResultHandler,
            // over a translator list rebuilt from config and prefs.
            val mTranslateChain = MultiTranslateChain(createMultiTranslatorChains(), 0, MultiResultHandler())
            val doTranslate = mTranslateChain.process(multiTransData)
            return@withContext doTranslate
        }

    override fun onCleared() {
        super.onCleared()
        // The framework cancels viewModelScope, and with it any running transJob, when the
        // ViewModel is cleared.
        onMultiTranslateWeakRef?.clear()
        onSubtitleEntityWeakRef?.clear()
    }

    suspend fun saveTranslateLangMap(translateLangMap: HashMap<String, List<String>>
                                     , toLang: String, subtitlePath: String): Long {
        val translateContentModel = TranslateContentModel()
        // The timestamp records when the entry was written; the DAO's insert result is returned
        // unchanged.
        translateContentModel.id = "$subtitlePath" + "_" + toLang
        translateContentModel.translateLangMap = translateLangMap
        translateContentModel.timestamp = System.currentTimeMillis()
        return translateContentModelDao.insert(translateContentModel)
    }

    fun setOnLanguageSubtitleEntityListener(listener: OnSubtitleEntityListener) {
        // Replaces any earlier listener; only a weak reference is kept.
        onSubtitleEntityWeakRef = WeakReference(listener)
    }

    fun setOnTranslateDataListener(listener: OnMultiTranslateListener) {
        onMultiTranslateWeakRef = WeakReference(listener)
    }

    /**
     * Receives the entity that loadLocalSubtitleEntity rebuilt from cached translations.
     */
    fun interface OnSubtitleEntityListener {
        fun onSubtitleEntity(entity: SubtitleEntity)
    }

    /**
     * multiTransResult carries the last language's outcome or the exception result, and is null
     * when the subtitle had no languages to translate.
     */
    interface OnMultiTranslateListener {
        /**
         * 获取指定字幕语言的翻译字幕
         */
        fun onMultiTranslated(
            subtitleEntity: SubtitleEntity,
            languageModel: LanguageModel,
            multiTransResult: MultiTransResult?
        )
    }
}
