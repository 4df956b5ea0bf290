package com.cysavan.hileiaps.manager.enums

/**
 * Codes 0 to 6 follow declaration order; pausing and stopping each pass through a pending state
 * first.
 */
enum class PSMainState(val value: Int) {
    // 初始化
    PSMainStateInit(0),
    // 开始服务中 choose service pending
    PSMainStateStartPending(1),
    // 服务正常运行中 running
    PSMainStateRunning(2),
    // 约定暂停中（可由系统或用户触发）
    PSMainStatePausePending(3),
    // 服务暂停
    PSMainStatePaused(4),
    // 停止中（由用户手动触发，会释放服务）
    PSMainStateStopPending(5),
    // 服务停止+资源释放
    PSMainStateStopped(6)

}
