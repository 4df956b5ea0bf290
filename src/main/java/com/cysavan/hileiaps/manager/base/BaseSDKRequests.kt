/*
 * Names each step that BaseSDK runs and maps it to the object that implements it. Each function
 * either returns an existing value or builds a handler holding the callbacks and data it is given.
 * The two bind-start success handlers and the check-self success handler also receive the BaseSDK
 * itself.
 */
package com.cysavan.hileiaps.manager.base

import com.cysavan.hileiaps.manager.core.ConferenceConfig
import com.cysavan.hileiaps.manager.data.Caller
import com.cysavan.hileiaps.manager.data.PSConferenceModel
import com.cysavan.hileiaps.net.model.ContactResponse
import kotlin.jvm.internal.Ref

// The request, success and failure steps that BaseSDK runs, by the names it calls them.

internal fun configurationCallRequest() = ConfigurationCallRequest
/**
 * Steps without parameters return an existing value instead of constructing one, so nothing
 * specific to a call is captured in them.
 */
internal fun configurationCallFailure() = ConfigurationCallFailure

internal fun bindStartRequest(caller: Caller) = BindStartPasswordRequest(caller)
/**
 * Each bind-start success handler also gets the failure callback, while its failure handler gets
 * only that callback.
 */
internal fun bindStartSuccess(success: () -> Unit, sdk: BaseSDK, failure: (Exception) -> Unit) =
    BindStartHandler(success, sdk, failure)
internal fun bindStartFailure(failure: (Exception) -> Unit) = BindStartPasswordFailure(failure)

internal fun bindStartTokenRequest(caller: Caller) = BindStartTokenRequest(caller)
internal fun bindStartTokenSuccess(success: () -> Unit, sdk: BaseSDK, failure: (Exception) -> Unit) =
    BindStartTokenHandler(success, sdk, failure)
internal fun bindStartTokenFailure(failure: (Exception) -> Unit) = BindStartTokenFailure(failure)

internal fun bindPasswordRequest(user: String, password: String) = BindPasswordRequest(user, password)
internal fun bindPasswordSuccess(success: (ContactResponse) -> Unit, failure: (Exception) -> Unit) =
    BindPasswordHandler(success, failure)
internal fun bindPasswordFailure(failure: (Exception) -> Unit) = BindPasswordFailure(failure)

internal fun bindTokenRequest(token: String) = BindTokenRequest(token)
internal fun bindTokenSuccess(success: (ContactResponse) -> Unit, failure: (Exception) -> Unit) =
    BindTokenHandler(success, failure)
internal fun bindTokenFailure(failure: (Exception) -> Unit) = BindTokenFailure(failure)

internal fun bindUserIdRequest() = BindUserIdRequest
/**
 * Both outcomes of the user-id step take the ContactResponse success callback plus the user id and
 * name, and neither one gets a failure callback.
 */
internal fun bindUserIdSuccess(success: (ContactResponse) -> Unit, userId: String, userName: String) =
    BindUserIdSuccess(success, userId, userName)
internal fun bindUserIdFailure(success: (ContactResponse) -> Unit, userId: String, userName: String) =
    BindUserIdFailure(success, userId, userName)

internal fun checkInfoRequest() = CheckInfoRequest
internal fun checkInfoSuccess() = CheckInfoSuccess
internal fun checkScheduleLargestTickRequest() = ScheduleLargestTickRequest

/**
 * Passing one Ref.ObjectRef to both the request and the success handler lets the two share the
 * device id it holds.
 */
internal fun checkSelfInConferenceRequest(deviceId: Ref.ObjectRef<String>) = CheckSelfInConferenceRequest(deviceId)
internal fun checkSelfInConferenceSuccess(deviceId: Ref.ObjectRef<String>, sdk: BaseSDK) =
    CheckSelfInConferenceSuccess(deviceId, sdk)

internal fun stateMachineInviteRequest(config: ConferenceConfig) = StartConferenceRequest(config)
internal fun stateMachineInviteSuccess() = StateMachineInviteHandler
internal fun stateMachineInviteFailure() = StartConferenceFailure

internal fun initMediaRequest() = InitMediaAction

internal fun joinBaseConferenceRequest(conferenceCode: String) = JoinBaseConferenceRequest(conferenceCode)
internal fun joinBaseConferenceFailure(failure: (Exception) -> Unit) = JoinBaseConferenceFailure(failure)

internal fun conferenceDetailRequest(conferenceId: String) = ConferenceDetailRequest(conferenceId)
/**
 * isSelf is fixed when the handler is built. The failure handler takes the same nullable-model
 * callback rather than an exception callback.
 */
internal fun conferenceDetailSuccess(success: (PSConferenceModel?) -> Unit, isSelf: Boolean) =
    ConferenceDetailHandler(success, isSelf)
internal fun conferenceDetailFailure(success: (PSConferenceModel?) -> Unit) = ConferenceDetailFailure(success)
