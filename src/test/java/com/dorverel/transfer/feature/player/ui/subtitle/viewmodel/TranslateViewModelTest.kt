package com.dorverel.transfer.feature.player.ui.subtitle.viewmodel

import android.content.Context
import app.around.await
import app.media.subtitle.SubtitleBodyEntity
import app.media.subtitle.SubtitleEntity
import com.dorverel.transfer.feature.player.ui.model.LanguageModel
import com.dorverel.transfer.feature.translate.translator.multi.MultiTransResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.translate.TranslateServer

/**
 * Job "translate subtitles", its engine: TranslateViewModel sends each source language's lines
 * through the translator chain to the (stand-in) service, builds the new entity on the same cue
 * times, and caches it under "<subtitle tag>_<language>", from which it loads again.
 */
@RunWith(RobolectricTestRunner::class)
class TranslateViewModelTest {
    @Test
    fun translatesThroughTheServiceAndLoadsFromTheCache() {
        val server = TranslateServer()
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences("server", Context.MODE_PRIVATE).edit()
                .putString("translate_url", server.start()).commit()
            val source = SubtitleEntity().apply {
                path = "/sdcard/clip.srt"
                translations = hashMapOf("eng" to listOf(cue(0, 1000, "Hello"), cue(1000, 2500, "World")))
            }
            val viewModel = TranslateViewModel()
            var translated: SubtitleEntity? = null
            var result: MultiTransResult? = null
            val translateListener = object : TranslateViewModel.OnMultiTranslateListener {
                override fun onMultiTranslated(subtitleEntity: SubtitleEntity, languageModel: LanguageModel, multiTransResult: MultiTransResult?) {
                    translated = subtitleEntity
                    result = multiTransResult
                }
            }
            viewModel.setOnTranslateDataListener(translateListener)
            viewModel.handleMultiTranslate(source, LanguageModel("fr", "French", "Français", 0), "/sdcard/clip.srt")
            assertTrue(await { translated != null && viewModel.transJob == null })
            assertTrue(result!!.isTranslateSuc)
            val lines = translated!!.translations!!["eng"]!!
            assertEquals(listOf("Hello", "World"), lines.map { it.text })
            assertEquals(listOf(1000L, 2500L), lines.map { it.endTime })

            var cached: SubtitleEntity? = null
            val cacheListener = TranslateViewModel.OnSubtitleEntityListener { cached = it }
            viewModel.setOnLanguageSubtitleEntityListener(cacheListener)
            viewModel.loadLocalSubtitleEntity(source, "fr", "/sdcard/clip.srt")
            assertTrue(await { cached != null })
            assertEquals(listOf("Hello", "World"), cached!!.translations!!["eng"]!!.map { it.text })
        } finally {
            server.stop()
        }
    }

    private fun cue(start: Long, end: Long, text: String) = SubtitleBodyEntity().apply {
        startTime = start
        endTime = end
        this.text = text
    }
}
