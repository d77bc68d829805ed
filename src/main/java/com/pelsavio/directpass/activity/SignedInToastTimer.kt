package com.pelsavio.directpass.activity

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Hides the signed-in toast after three seconds.
internal suspend fun signedInToastTimer(show: MutableState<Boolean>) {
    // If the coroutine is cancelled during the delay, the next line never runs and the flag stays
    // true.
    delay(3000)
    show.value = false
}
