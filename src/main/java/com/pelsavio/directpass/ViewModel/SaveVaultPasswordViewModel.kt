/*
 * Holds the UI state for the save vault password screen as LiveData. It is created through
 * Factory, which takes the application from the CreationExtras. currentVaultPassword reads the
 * stored master pin once, on first access. changeUiState clears the error and toast each time it
 * is called and keeps the current loading and prompt flags unless new ones are passed.
 */
package com.pelsavio.directpass.ViewModel

import android.annotation.SuppressLint
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewmodel.CreationExtras
import com.pelsavio.directpass.helper.AccountStatusHelper
import com.pelsavio.directpass.misc.MyLogger
import com.pelsavio.directpass.phone.TrendApplication
import org.slf4j.LoggerFactory

class SaveVaultPasswordViewModel(application: TrendApplication) : AndroidViewModel(application) {
    companion object {
        val Factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(
                modelClass: Class<T>,
                extras: CreationExtras
            ): T {
                val application =
                    checkNotNull(extras[APPLICATION_KEY]) as TrendApplication
                return SaveVaultPasswordViewModel(application) as T
            }
        }
    }

    @SuppressLint("StaticFieldLeak") private val context: Context

    private val Log =
        MyLogger(LoggerFactory.getLogger(SaveVaultPasswordViewModel::class.java), "[Save][VP] ")

    private val _uiState = MutableLiveData(UiState())

    val uiState: MutableLiveData<UiState> get() = _uiState

    data class UiState(
        val ErrorCode: String = "",
        val ToastMessageId: Int = 0,
        var Loading: Boolean? = false,
        var ShowPrompt: Boolean? = false
    )


    init {
        /**
         * Keeps the application context, not an activity.
         */
        context = application.applicationContext
    }


    /**
     * Lazy, so a master pin stored after the first read is not seen here.
     */
    val currentVaultPassword: String by lazy {
        AccountStatusHelper.getMasterPin(TrendApplication.getContext())
    }

    private var curActivity: FragmentActivity? = null


    /**
     * Example: with Loading=true, calling changeUiState(toastMessageId = id) keeps Loading true
     * and resets ErrorCode to "".
     */
    fun changeUiState(
        ErrorCode: String = "",
        toastMessageId: Int = 0,
        loading: Boolean? = uiState.value?.Loading,
        showPrompt: Boolean? = uiState.value?.ShowPrompt

    ) {
        _uiState.value = UiState(ErrorCode, toastMessageId, loading, showPrompt)
        Log.debug(uiState.toString())
    }


}
