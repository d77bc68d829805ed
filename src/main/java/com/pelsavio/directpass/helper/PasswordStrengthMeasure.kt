/*
 * Scores a password once, at construction, with zxcvbn and keeps the Strength; the getters read
 * its score, warning, suggestions and the crack-time text for slow offline hashing at 1e4 guesses
 * per second.
 */
package com.pelsavio.directpass.helper

import com.nulabinc.zxcvbn.Strength
import com.nulabinc.zxcvbn.Zxcvbn

class PasswordStrengthMeasure(val word: String) {
    var strength: Strength

    init {
        strength = this.measure(word)
    }

    fun measure(word: String): Strength {
        val zxcvbn = Zxcvbn()
        return zxcvbn.measure(word)
    }

    fun crackTimeDisplay() : String{
        return strength.crackTimesDisplay.offlineSlowHashing1e4perSecond
    }

    fun getScore(): Int {
        return strength.score
    }

    fun getWarning(): String {
        return strength.feedback.warning
    }

    fun getSuggestions(): List<String> {
        return strength.feedback.suggestions
    }
}
