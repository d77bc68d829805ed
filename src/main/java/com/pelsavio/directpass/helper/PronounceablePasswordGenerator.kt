package com.pelsavio.directpass.helper

import com.pelsavio.directpass.misc.MyLogger
import java.security.SecureRandom
import java.util.Locale
import org.slf4j.LoggerFactory

object PronounceablePasswordGenerator {
    val Log: MyLogger =
        MyLogger(LoggerFactory.getLogger(PronounceablePasswordGenerator::class.java), "[VP] ")

    /**
     * Random numbers are fetched in batches of this size.
     */
    val randomArraySize = 20
    var randomArray = IntArray(randomArraySize)
    /**
     * Starting at the batch size makes the first randomNumber() call fill a batch.
     */
    var randomArrayPos = randomArraySize
    val symbols = "!@#\$%^&*()-_=+,.<>?~[]{};:"


    /**
     * Build a classic password.  Random characters selected from a large pool.
     */
    fun buildClassicPassword(length: Int): String {
        var password: String = ""
        while (password.length < length) {
            // Offset 33 plus a value modulo 93 gives codes 33..125, printable ASCII from '!' to
            // '}'.
            password += (33 + randomNumber() % 93).toChar()
        }
        return password
    }


    /**
     * Build a password based on a strategy.
     *
     * @param strategy one of the WordsHelper strategies: syllables, syllablesCamel or classic
     * @param length length of the word
     * @param syllables syllables the word is built from
     * @param isAddNumbers add a number to the word
     * @param isAddSymbols add a symbol to the word
     * @param suffix add a fixed portion (passed in from caller) to the generated word
     */
    fun buildWord(
        strategy: String, length: Int, syllables: Array<String>,
        isAddNumbers: Boolean, isAddSymbols: Boolean, suffix: String
    ): String {
        var word: String
        when (strategy) {
            WordsHelper.Syllables -> word =
                buildWordFromSyllables(length, syllables, false)
            WordsHelper.SyllablesCamel -> word =
                buildWordFromSyllables(length, syllables, true)
            WordsHelper.Classic -> word =
                buildClassicPassword(length)
            else -> {
                Log.error("Unknown strategy $strategy")
                word = buildClassicPassword(length)
            }
        }

        /* Always cap the first letter except classic password */
        if (strategy != WordsHelper.Classic) {
            // Reads word[0], so the syllable strategies need length of at least 1.
            word = word[0].uppercaseChar() + word.substring(1)
        }

        if (isAddNumbers) {
            // Appends one digit, 0 to 9.
            word += randomNumber() % 10
        }

        if (isAddSymbols) {
            word += symbols[randomNumber() % symbols.length]
        }

        if (suffix.isNotEmpty()) {
            word += suffix
        }

        return word
    }

    /**
     * Build a word from individual syllables. This mimics the Japanese syllabary idea.
     */
    fun buildWordFromSyllables(
        length: Int, syllables: Array<String>,
        isCapFirstLetter: Boolean
    ): String {
        var word = ""
        // Whole syllables are appended, so the result can exceed length. Example: length 5 with
        // "shi" then "kya" gives 6 characters.
        while (word.length < length) {
            // Values are below WORD_POOL_SIZE, so every syllable can be drawn only if the pool
            // size is at least syllables.size.
            val rand = randomNumber() % syllables.size
            var syllable: String = syllables[rand]
            if (isCapFirstLetter) {
                syllable = (syllable[0].toString().uppercase(Locale.ROOT)
                        + syllable.substring(1))
            }
            word += syllable
        }
        return word
    }

    /**
     * Returns an int with value betweent 0 and WORD_POOL_SIZE - 1.
     */
    fun randomNumber(): Int {
        val poolSize: Int = WordsHelper.WORD_POOL_SIZE
        val random = SecureRandom()
        // When all 20 values are used, a fresh batch of 20 is drawn.
        if (randomArrayPos == randomArraySize) {
            val newArray = IntArray(randomArraySize)
            for (ii in 0 until randomArraySize) {
                newArray[ii] = random.nextInt(poolSize)
            }
            randomArray = newArray
            randomArrayPos = 0
        }
        return randomArray[randomArrayPos++]
    }
}
