/*
 * Loads newline-separated word and Japanese syllable lists into lowercase arrays once, when the
 * companion is first used, and offers a pronounceable-password generator over them plus a strength
 * logger. Generation is handed to PronounceablePasswordGenerator.buildWord with one of the two
 * pools, and scoring to PasswordStrengthMeasure.
 */
package com.pelsavio.directpass.helper

import com.pelsavio.directpass.misc.MyLogger

import java.util.Locale

import org.slf4j.LoggerFactory

class WordsHelper {
    companion object {
        val Log = MyLogger(LoggerFactory.getLogger(WordsHelper::class.java), "[VP] ")
        /**
         * Splits on newlines, lowercases with Locale.ROOT so the result does not depend on the
         * device locale, trims and drops blank lines; "Apple\r\n\n Bee " gives ["apple", "bee"].
         */
        private fun toArray(buffer: String): Array<String> {
            val split = buffer.split("\n")
            return split.map { it.lowercase(Locale.ROOT).trim() }.filter { it.isNotEmpty() }.toTypedArray()
        }
        val WORD_POOL               = toArray(LinuxWordsPart.data)
        val JP_SYLLABARIES          = toArray(JapaneseSyllabary.data)
        /**
         * Counts words after blank lines were dropped.
         */
        val WORD_POOL_SIZE                                 = WORD_POOL.size

        // -------------
        // Public Methods
        // -------------

        val Syllables                 = "syllables"
        /**
         * These strategy names are passed as strings to buildWord; SyllablesCamel is the default.
         */
        val SyllablesCamel            = "syllablesCamel"
        val Classic                   = "classic"

        // Generating user-friendly password
        fun generateProunceablePassword(
            length:Int          = 12,
            capitalize:Boolean  = true,
            addNumber:Boolean   = true,
            suffix:String       = "",
            strategy:String     = SyllablesCamel,
            japanese:Boolean    = false
        ):String
        {
            // The japanese flag only selects the syllable pool. buildWord always capitalises a
            // syllable word, and this helper adds no symbol.
            return if (japanese) PronounceablePasswordGenerator.buildWord(strategy, length, JP_SYLLABARIES, addNumber, false, suffix)
                                else PronounceablePasswordGenerator.buildWord(strategy, length, WORD_POOL, addNumber, false, suffix)
        }

        /**
         * Only logs: the score, crack time, suggestions numbered from 1 and the warning when it is
         * not blank, between a blank line and a dashed separator.
         */
        fun reportStrength(password: String) {
            val measure = PasswordStrengthMeasure(password)
            val score       = measure.getScore()
            val warning     = measure.getWarning()
            val crackTime   = measure.crackTimeDisplay()
            val suggestions = measure.getSuggestions()

            Log.debug("")
            Log.info("score=" + score)
            Log.info("\tEstimated crack time: " + crackTime)
            suggestions.forEachIndexed{ idx, suggestion -> Log.info("\tSuggestion ${idx+1}: $suggestion") }
            if (warning.isNotBlank()) Log.info("\tWarning: $warning")
            Log.debug("--------------------------------------------------------")
        }
    }
}
