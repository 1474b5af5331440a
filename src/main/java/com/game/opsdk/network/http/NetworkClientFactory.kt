/*
 * Creates a new NetworkClient backed by NetworkClientImpl on each call, and holds no state itself.
 * One method uses that class's default constructor, one takes a caller's NetworkConfig, and two
 * build fixed presets.
 */
package com.game.opsdk.network.http

import client.NetworkClientImpl
import com.game.opsdk.network.config.NetworkConfig
import com.game.opsdk.network.request.NetworkClient

/**
 * 网络客户端工厂类
 * 用于创建和配置NetworkClient实例
 */
object NetworkClientFactory {
    /**
     * 使用默认配置创建NetworkClient
     */
    fun createDefault(): NetworkClient {
        return NetworkClientImpl()
    }
    
    /**
     * 使用自定义配置创建NetworkClient
     */
    fun create(config: NetworkConfig): NetworkClient {
        return NetworkClientImpl(config)
    }
    
    /**
     * 创建用于调试的NetworkClient
     */
    fun createDebug(): NetworkClient {
        // The seven arguments are positional, so each value's meaning depends on the parameter
        // order of NetworkConfig.
        val config = NetworkConfig(
            10000L,
            30000L,
            30000L,
            3,
            1000L,
            true,
            true
        )
        return NetworkClientImpl(config)
    }
    
    /**
     * 创建用于高性能场景的NetworkClient
     */
    fun createHighPerformance(): NetworkClient {
        // Compared with the debug preset, each long here is half as large, the int is one lower (2
        // instead of 3), and the last flag is false.
        val config = NetworkConfig(
            5000L,
            15000L,
            15000L,
            2,
            500L,
            true,
            false
        )
        return NetworkClientImpl(config)
    }
}
