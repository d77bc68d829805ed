package com.pelsavio.directpass.helper

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    @Test
    fun pronounceablePasswordIsBuiltFromSyllablesWithOneDigit() {
        val word = WordsHelper.generateProunceablePassword()
        assertTrue(word, word.length >= 13)
        assertTrue(word, word[0].isUpperCase())
        assertTrue(word, word.last().isDigit())
        assertTrue(word, word.dropLast(1).all { it.isLetter() || it == '\'' })

        val plain = WordsHelper.generateProunceablePassword(length = 8, addNumber = false)
        assertTrue(plain, plain.length >= 8 && plain.all { it.isLetter() || it == '\'' })

        val japanese = WordsHelper.generateProunceablePassword(japanese = true, strategy = WordsHelper.Syllables)
        assertTrue(japanese, japanese.dropLast(1).drop(1).all { it.isLowerCase() })
    }

    @Test
    fun strengthMeasureTellsWeakFromStrong() {
        val weak = PasswordStrengthMeasure("password")
        val strong = PasswordStrengthMeasure("Vq7#xLp9!zR2@kWm")
        assertTrue(weak.getScore() <= 1)
        assertEquals(4, strong.getScore())
        assertTrue(weak.getWarning().isNotBlank())
    }

    @Test
    fun htmlIsRenderedAndPlainTextIsNot() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val spanned = HTMLHelper.getSpannedString(context, "<b>Tip</b> keep it <img src=\"logo_about_dp.png\"/> safe")
        assertTrue(spanned.toString(), spanned.toString().startsWith("Tip keep it"))
        assertNull(HTMLHelper.getSpannedString(context, "just text"))

        val heading = HTMLHelper.processHtmlHeadingBoldString("<b>Title</b> more")
        assertEquals("Title more", heading.text)
        assertEquals(1, heading.spanStyles.size)
        assertEquals("Tom &amp; Jerry", HTMLHelper.processHtmlHeadingBoldString("Tom &amp; Jerry").text)
    }
}
