/*
 * Call-state codes numbered one through twelve without gaps, so each value equals its ordinal plus
 * one.
 */
package com.cysavan.hileiaps.manager.enums

enum class PSConferenceState(val value: Int) {
    PSCallStateDialing (1),
    PSCallStateCancelled (2),
    PSCallStateDeclined (3),
    PSCallStateTalking (4),
    PSCallStateFinished (5),
    PSCallStateStopped (6),
    PSCallStateIncoming (7),
    PSCallStateAccept (8),
    PSCallAddMember (9),
    PSCallJoinByCode (10),
    PSCallAddMemberFail (11),
    PSCallMemberReady (12)
}
