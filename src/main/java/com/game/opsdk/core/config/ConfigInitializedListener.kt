package com.game.opsdk.core.config

import com.game.opsdk.model.BaseConfigCollection

/**
 * 配置初始化完成监听器 当配置初始化完成时，会回调此接口
 */
interface ConfigInitializedListener {
  /**
   * 配置初始化完成
   *
   * @param config 基础配置集合
   */
  fun onConfigInitialized(config: BaseConfigCollection)
}
