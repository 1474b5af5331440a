package com.game.opsdk.core.config

import android.content.Context

import com.game.opsdk.model.BaseConfigCollection
import com.game.opsdk.utils.GsonUtil
import com.game.opsdk.utils.log.OpLogUtil
import com.google.gson.JsonSyntaxException

import java.io.IOException

/**
 * 基础配置读取工具类
 *
 * 提供配置文件读取和解析功能。
 */
object BaseConfigReader {

  /**
   * 从 assets 加载默认配置文件
   *
   * 使用默认的配置文件名：op_sdk_config.json
   * 加密文件名：自动从原始文件名计算得出
   * 密钥：硬编码在ConfigEncryption中统一管理
   *
   * @param context Android Context
   * @return 配置对象，失败返回 null
   */
  fun loadDefaultConfig(context: Context): BaseConfigCollection? {
    return try {
      // A null from readFromAssets becomes "{}", so a missing asset yields a collection with
      // default values rather than null.
      val config = ConfigReader.readFromAssets(
        context,
        "op_sdk_config.json"
      ) ?: "{}"
      // An empty decrypted string reaching Gson gives null, not an object.
      parseConfig(config)
    } catch (e: IOException) {
      OpLogUtil.e("BaseConfigReader", "从 assets 读取配置失败: op_sdk_config.json", e)
      null
    } catch (e: Exception) {
      OpLogUtil.e("BaseConfigReader", "解析 assets 配置失败", e)
      null
    }
  }

  /**
   * 从 assets 读取配置文件
   *
   * @param context Android Context
   * @param fileName 配置文件名
   * @return 配置 JSON 字符串，失败返回 null
   */
  fun readAssetFile(context: Context, fileName: String): String? {
    return try {
      // Because of the same "{}" fallback, null is returned only when an exception escapes
      // readFromAssets.
      ConfigReader.readFromAssets(context, fileName) ?: "{}"
    } catch (e: IOException) {
      OpLogUtil.e("BaseConfigReader", "从 assets 读取配置失败: $fileName", e)
      null
    } catch (e: Exception) {
      OpLogUtil.e("BaseConfigReader", "解析 assets 配置失败", e)
      null
    }
  }

  /**
   * 解析配置 JSON 字符串
   *
   * @param jsonString 配置 JSON 字符串
   * @return 配置对象，失败返回 null
   */
  fun parseConfig(jsonString: String): BaseConfigCollection? {
    return try {
      val gson = GsonUtil.gson
      // Malformed JSON is caught below and turned into null rather than thrown.
      gson.fromJson(jsonString, BaseConfigCollection::class.java)
    } catch (e: JsonSyntaxException) {
      OpLogUtil.e("BaseConfigReader", "解析 JSON 配置失败", e)
      null
    } catch (e: Exception) {
      OpLogUtil.e("BaseConfigReader", "解析配置失败", e)
      null
    }
  }
}
