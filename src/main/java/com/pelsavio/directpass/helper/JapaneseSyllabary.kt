package com.pelsavio.directpass.helper

/**
 * For the feature of generating pronounceable "gibberish".
 *
 * Basically, find a way to use Japanese Syllabary to create pronounceable password.
 */
object JapaneseSyllabary {
    /**
     * Initialized with Japanese Syllabary.
     */
    var data = ("a\n" +
            "i\n" +
            "u\n" +
            "e\n" +
            "o\n" +
            "ka\n" +
            "ki\n" +
            "ku\n" +
            "ke\n" +
            "ko\n" +
            "kya\n" +
            "kyu\n" +
            "kyo\n" +
            "ga\n" +
            "gi\n" +
            "gu\n" +
            "ge\n" +
            "go\n" +
            "gya\n" +
            "gyu\n" +
            "gyo\n" +
            "sa\n" +
            "shi\n" +
            "su\n" +
            "se\n" +
            "so\n" +
            "sha\n" +
            "shu\n" +
            "sho\n" +
            "za\n" +
            "ji\n" +
            "zu\n" +
            "ze\n" +
            "zo\n" +
            "ta\n" +
            "chi\n" +
            "tsu\n" +
            "te\n" +
            "to\n" +
            "cha\n" +
            "chu\n" +
            "cho\n" +
            "da\n" +
            "di\n" +
            "dzu\n" +
            "de\n" +
            "do\n" +
            "na\n" +
            "ni\n" +
            "nu\n" +
            "ne\n" +
            "no\n" +
            "nya\n" +
            "nyu\n" +
            "nyo\n" +
            "ha\n" +
            "hi\n" +
            "fu\n" +
            "he\n" +
            "ho\n" +
            "hya\n" +
            "hyu\n" +
            "hyo\n" +
            "fa\n" +
            "fi\n" +
            "fe\n" +
            "fo\n" +
            "fya\n" +
            "fyu\n" +
            "fyo\n" +
            "ma\n" +
            "mi\n" +
            "mu\n" +
            "me\n" +
            "mo\n" +
            "mya\n" +
            "myu\n" +
            "myo\n" +
            "ya\n" +
            "yu\n" +
            "yo\n" +
            "ra\n" +
            "ri\n" +
            "ru\n" +
            "re\n" +
            "ro\n" +
            "wa\n" +
            "wo\n" +
            "n")
}
