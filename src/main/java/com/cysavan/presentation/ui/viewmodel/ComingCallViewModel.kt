/*
 * Fetches caller profile data, either one contact by number or several callers in a single
 * request. Each result goes into its own EventMutableLiveData, wrapped in an UpdateUiState. The
 * no-argument getAvatar and getAvatarList overloads return that LiveData, while the forms that
 * take an argument start the request. Both kinds of request are tracked in compositeDisposable,
 * which is disposed in onCleared.
 */
package com.cysavan.presentation.ui.viewmodel

import androidx.lifecycle.ViewModel

import com.cysavan.hileiaps.manager.data.Caller
import com.cysavan.hileiaps.manager.data.UpdateUiState
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.hileiaps.net.model.InfoListResponse
import com.cysavan.publiclib.utils.StringUtils
import com.cysavan.hileiaps.utils.requestObservable
import com.cysavan.publiclib.utils.liveData.EventMutableLiveData

import io.reactivex.disposables.CompositeDisposable

class ComingCallViewModel : ViewModel() {

    private val compositeDisposable = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }


    private var avatarLiveData = EventMutableLiveData<UpdateUiState<ContactResponse>>()

    fun getAvatar(no: String) {
        compositeDisposable.add(
            requestObservable({
                apiService.getInfo(no)
            }, {
                if (it != null) {
                    val updateUiState = UpdateUiState(true, it)
                    avatarLiveData.postValue(updateUiState)
                } else {
                    // A null body still counts as success; observers receive a ContactResponse
                    // built from the requested number alone.
                    val updateUiState = UpdateUiState(true, ContactResponse(no))
                    avatarLiveData.postValue(updateUiState)
                }
            }, {
                // A failure posts false with the error message and no contact data.
                val updateUiState = UpdateUiState<ContactResponse>(false, errorMSg = it.errorMsg)
                avatarLiveData.postValue(updateUiState)
            })
        )
    }

    fun getAvatar() = avatarLiveData

    private var avatarListLiveData = EventMutableLiveData<UpdateUiState<InfoListResponse>>()

    fun getAvatarList(array: ArrayList<Caller>) {
        // An empty caller list sends no request and posts nothing, so observers keep their last
        // state.
        if (array.isNotEmpty()) {
            val list = array.map { it.userID }
            // The callers' userID values are joined by StringUtils.connectString into one
            // parameter, so every profile is requested in one call.
            val nos = StringUtils.connectString(list)
            compositeDisposable.add(
                requestObservable({
                    apiService.getInfoList(nos)
                }, {
                    if (it != null) {
                        val updateUiState = UpdateUiState(true, it)
                        avatarListLiveData.postValue(updateUiState)
                    } else {
                        // As in getAvatar, a null body is treated as success, here with an empty
                        // InfoListResponse.
                        val updateUiState = UpdateUiState(true, InfoListResponse())
                        avatarListLiveData.postValue(updateUiState)
                    }
                }, {
                    val updateUiState = UpdateUiState<InfoListResponse>(false, errorMSg = it.errorMsg)
                    avatarListLiveData.postValue(updateUiState)
                })
            )
        }
    }

    fun getAvatarList() = avatarListLiveData
}
