package com.dorverel.transfer.feature.mediadata.database.entity

import media.model.SyncType

/**
 * 请求一个数据带上状态
 * @param status 状态同步状态
 * @param datas 数据
 */
data class DataStatus<T>(val status: SyncType,
                         val datas: List<T>)
