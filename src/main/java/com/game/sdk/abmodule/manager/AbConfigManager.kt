/*
 * Manages A/B experiment configuration from two sources. readConfig assembles bundled config files
 * into an ExperimentConfig. fetchConfig compares a network version with one kept in shared
 * preferences, then either reuses a compressed local copy or downloads, stores and returns the
 * full config. Grouping is handed to AbGroupManager through loadAndGroup on this class's IO scope,
 * and setAbGroupId clears stored tags and results before regrouping. The last delivered config is
 * held in memory via setCachedData, and the instance registers for refresh notices so delayed
 * parameters can be reprocessed.
 */
package com.game.sdk.abmodule.manager

import android.app.Application
import app.abtest.Experiment
import app.abtest.ExperimentConfig
import app.abtest.Layer
import app.abtest.Param
import app.analytics.bisdk.AbConfig
import app.analytics.bisdk.AbConfigReader
import app.analytics.bisdk.AbConstants
import app.tracking.AbCompressor
import com.game.opsdk.core.api.AbConfigRefreshNotifier
import com.game.opsdk.core.api.AbConfigRefreshNotifierRegistry
import com.game.opsdk.core.param.BaseGlobalParam
import com.game.opsdk.utils.GsonUtil
import com.game.opsdk.utils.OpSPUtils
import com.game.opsdk.utils.log.OpLogUtil
import com.game.sdk.abmodule.network.AbConfigApi
import com.game.sdk.abmodule.network.AbUnitConfigRequestBuilder
import com.game.sdk.abmodule.processor.AbTagStore
import com.google.gson.JsonObject
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class AbConfigManager(
    private val application: Application,
    private val config: AbConfig
) : AbConfigRefreshNotifier {
  /**
   * Chosen once at construction from isAbDebug, and the network client below is built from it, so
   * changing the debug flag later does not affect this instance.
   */
  private val baseUrl: String =
      if (config.isAbDebug) {
        AbConstants.TEST_BASE_URL
      } else {
        AbConstants.PRODUCTION_BASE_URL
      }

  /**
   * Read from config on every access rather than stored.
   */
  private val appKey: String
    get() = config.channel

  /**
   * With a SupervisorJob, a failing coroutine from loadAndGroup or fetchConfig does not cancel the
   * scope, so later launches still run; both launches also catch Exception themselves.
   */
  private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
  private val network = AbConfigApi.create(baseUrl)
  private val spUtils = OpSPUtils.getInstance()

  /**
   * Kotlin runs initializers and init blocks in declaration order, so this registration happens
   * before the cache fields below are assigned; notifyRefreshConfig touches none of them.
   */
  init {
    AbConfigRefreshNotifierRegistry.register(this)
    OpLogUtil.d(TAG, "AbConfigManager 已注册到 AbConfigRefreshNotifierRegistry")
  }

  private var cacheTimestamp: Long = 0L
  /**
   * Assigned only through setCachedData, which fetchConfig calls on each path that delivers a
   * non-null config; getParamValue uses it as its readiness check.
   */
  private var cachedData: ExperimentConfig? = null
  private var cacheTag: String? = null

  /** 获取缓存数据 */
  fun getCachedData(): ExperimentConfig? {
    return cachedData
  }

  /**
   * Reads the stored string, decompresses it when AbCompressor recognises it as compressed, and
   * parses it with Gson; an empty value or a parse failure yields null.
   */
  fun loadCachedConfig(): ExperimentConfig? {
    val cached = spUtils.getString(PREF_KEY_CONFIG_DATA, "{}")
    if (cached.isNullOrEmpty()) {
      OpLogUtil.d(TAG, "缓存数据为空")
      return null
    }

    // 检查是否是压缩格式
    val jsonString =
        if (AbCompressor.isCompressed(cached)) {
          OpLogUtil.d(TAG, "检测到压缩数据，开始解压")
          // If decompression returns null the raw stored string is parsed instead, which normally
          // fails and ends as null in the catch below.
          AbCompressor.decompress(cached) ?: cached
        } else {
          OpLogUtil.d(TAG, "检测到未压缩数据，直接使用")
          cached
        }

    if (jsonString.isEmpty()) {
      OpLogUtil.w(TAG, "解压后的数据为空")
      return null
    }

    return try {
      val config = GsonUtil.gson.fromJson(jsonString, ExperimentConfig::class.java)
      OpLogUtil.d(TAG, "从缓存读取配置成功")
      config
    } catch (e: Exception) {
      OpLogUtil.e(TAG, "解析缓存数据失败", e)
      null
    }
  }

  /**
   * 实现 AbConfigRefreshNotifier 接口，接收配置刷新通知
   */
  override fun notifyRefreshConfig() {
    OpLogUtil.d(TAG, "收到配置刷新通知，获取到了这个渠道，广告ID等，需要处理延迟的参数逻辑")
    // With no processor yet, the notice is only logged and this call reprocesses nothing.
    val processor = AbGroupManager.getProcessor()
    if (processor != null) {
      OpLogUtil.d(TAG, "开始重新处理延迟队列")
      processor.reprocessDelayedQueue()
    } else {
      OpLogUtil.w(TAG, "AbParameterProcessor 未初始化，无法重新处理延迟队列")
    }
  }

  /** 解析 param 配置 */
  private fun parseParamList(json: String): List<Param> {
    return try {
      val root = GsonUtil.gson.fromJson(json, JsonObject::class.java)
      // A missing "param" array or a malformed element throws into the catch and gives an empty
      // list, not null, so readConfig still builds a config.
      val paramArray = root.getAsJsonArray("param")
      GsonUtil.gson.fromJson(
          paramArray,
          Array<Param>::class.java
      ).toList()
    } catch (e: Exception) {
      OpLogUtil.e(TAG, "解析 param 配置失败", e)
      emptyList()
    }
  }

  /** 解析 version 配置 */
  private fun parseVersion(json: String): Int {
    return try {
      val root = GsonUtil.gson.fromJson(json, JsonObject::class.java)
      // A parsable root without "version" gives 0, while a parse error gives -1, so the two values
      // mark different failures.
      root.get("version")?.asInt ?: 0
    } catch (e: Exception) {
      OpLogUtil.e(TAG, "解析 version 配置失败", e)
      -1
    }
  }

  /**
   * 在 IO 协程中交由 AbGroupManager 完成初始化与分组
   */
  fun loadAndGroup(abConfigReader: AbConfigReader) {
    // Returns at once; initialisation and grouping run on the IO scope with an empty callback, so
    // the caller gets no completion signal and failures are only logged.
    scope.launch {
      try {
        // 使用 AbGroupManager 统一管理初始化和分组逻辑
        AbGroupManager.initialize(
            application = application,
            abConfigManager = this@AbConfigManager,
            abConfigReader = abConfigReader,
            callback = { }
        )
      } catch (e: Exception) {
        OpLogUtil.e(TAG, "fetchAndGroup 执行失败", e)
      }
    }
  }

  /**
   * 直接读取 version 配置
   */
  fun readVersion(abConfigReader: AbConfigReader): Int {
    // Returns -1 when the file is missing, empty or reading throws; otherwise parseVersion's
    // result, which is 0 when the key is absent.
    return try {
      val versionJsonString = abConfigReader.readConfigFile(application, VERSION_CONFIG_FILE)
      if (!versionJsonString.isNullOrEmpty()) {
        parseVersion(versionJsonString)
      } else {
        OpLogUtil.e(TAG, "读取 version 配置文件失败: $VERSION_CONFIG_FILE")
        -1
      }
    } catch (e: Exception) {
      OpLogUtil.e(TAG, "解析 version 配置失败", e)
      -1
    }
  }

  /**
   * 直接读取并返回 ExperimentConfig，无需在内部保存
   */
  fun readConfig(abConfigReader: AbConfigReader, version: Int): ExperimentConfig? {
    // 读取 layer 配置（必需）
    val layerJsonString = abConfigReader.readConfigFile(application, LAYER_CONFIG_FILE)
    // Layer data is the only part treated strictly: a missing file or unparsable layer data
    // returns null.
    if (layerJsonString.isNullOrEmpty()) {
      OpLogUtil.e(TAG, "读取 layer 配置文件失败: $LAYER_CONFIG_FILE")
      return null
    }

    val layerConfig = parseLayerConfig(layerJsonString)
    if (layerConfig == null) {
      OpLogUtil.e(TAG, "解析 layer 配置失败")
      return null
    }
    OpLogUtil.d(TAG, "当前读取配置的 version: $version")

    val paramJsonString = abConfigReader.readConfigFile(application, PARAM_CONFIG_FILE)

    // Param and example files must be present and non-empty, but their parsers fall back to empty
    // lists, so malformed contents still yield a config with no params or experiments.
    if (paramJsonString.isNullOrEmpty()) {
      OpLogUtil.e(TAG, "读取 param 配置文件失败: $PARAM_CONFIG_FILE")
      return null
    }

    val exampleJsonString = abConfigReader.readConfigFile(application, EXAMPLE_CONFIG_FILE)

    if (exampleJsonString.isNullOrEmpty()) {
      OpLogUtil.e(TAG, "读取 example 配置文件失败: $EXAMPLE_CONFIG_FILE")
      return null
    }

    OpLogUtil.d(TAG, "开始解析 param 和 example 配置数据")
    val paramList = parseParamList(paramJsonString)
    val exampleList = parseExperimentList(exampleJsonString)

    // The version stored is the caller's argument; none of the three files is read for it.
    val mergedConfig =
      ExperimentConfig(
        experiment = exampleList,
        params = paramList,
        layer = layerConfig.layer,
        blankFlow = layerConfig.blankFlow,
        positiveFlow = layerConfig.positiveFlow,
        version = version
      )

    return mergedConfig
  }

  /**
   * Returns BaseGlobalParam's test tag, group id and group as first, second and third.
   */
  private fun getTestGroupInfo(): Triple<String, String, String> {
    val globalParam = BaseGlobalParam
    val testTag = globalParam.abTestID
    val abGroupId = globalParam.abtestGroupId
    val abTestGroup = globalParam.abTestGroup
    return Triple(testTag, abGroupId, abTestGroup)
  }

  /** 生成 abId */
  private fun generateAbId(): String {
    // Example: removing the dashes leaves 32 hex characters; taking 16 and prefixing "AB" gives an
    // 18-character id.
    val uuid = UUID.randomUUID().toString()
    return "AB" + uuid.replace("-", "").take(AB_ID_LENGTH)
  }

  // ==================== 配置解析方法 ====================

  /** 解析 layer 配置 */
  private fun parseLayerConfig(json: String): LayerConfigData? {
    return try {
      val root = GsonUtil.gson.fromJson(json, JsonObject::class.java)
      // A missing "layer" array makes the conversion below fail, so the whole method returns null.
      val layerArray = root.getAsJsonArray("layer")
      val layerList =
          GsonUtil.gson.fromJson(
              layerArray,
              Array<Layer>::class.java
          ).toList()

      // Absent flow fields default to 0 rather than failing.
      val blankFlow = root.get("blankFlow")?.asInt ?: 0
      val positiveFlow = root.get("positiveFlow")?.asInt ?: 0

      LayerConfigData(layer = layerList, blankFlow = blankFlow, positiveFlow = positiveFlow)
    } catch (e: Exception) {
      OpLogUtil.e(TAG, "解析 layer 配置失败", e)
      null
    }
  }

  /**
   * 重置缓存时间戳
   */
  fun clearCache() {
    // Only the timestamp is reset; cachedData and the stored preferences are left unchanged.
    cacheTimestamp = 0L
    OpLogUtil.d(TAG, "配置缓存已清除")
  }

  // ==================== 内部数据类 ====================

  data class LayerConfigData(
      val layer: List<Layer>,
      val blankFlow: Int,
      val positiveFlow: Int
  )

  companion object {
    // 缓存相关 key
    private const val PREF_KEY_CONFIG_DATA = "opsdk_ab_http_data_content"
    /**
     * Holds the version of the last config fetchConfig stored; lookups use -1 as the default when
     * nothing is stored.
     */
    private const val PREF_KEY_VERSION = "opsdk_ab_http_version"

    private const val TAG = "ABModelTest"

    /** abId 长度（不含前缀 "AB"） */
    private const val AB_ID_LENGTH = 16

    /** 本地配置文件 */
    private const val LAYER_CONFIG_FILE = "op_sdk_ab_layer_config.json"
    private const val PARAM_CONFIG_FILE = "op_sdk_ab_param_config.json"
    private const val EXAMPLE_CONFIG_FILE = "op_sdk_ab_example_config.json"
    /**
     * All four files are read through AbConfigReader.readConfigFile.
     */
    private const val VERSION_CONFIG_FILE = "op_sdk_ab_version_config.json"
  }

  private fun parseExperimentList(json: String): List<Experiment> {
    return try {
      val root = GsonUtil.gson.fromJson(json, JsonObject::class.java)
      // Same fallback as parseParamList: a missing or malformed array gives an empty list.
      val experimentArray = root.getAsJsonArray("experiment")
      GsonUtil.gson.fromJson(
          experimentArray,
          Array<Experiment>::class.java
      ).toList()
    } catch (e: Exception) {
      OpLogUtil.e(TAG, "解析 example 配置失败", e)
      emptyList()
    }
  }

  fun fetchConfig(callback: (ExperimentConfig?) -> Unit) {
    // Built once on the caller's thread, so the version and config calls share the same timestamp.
    val request: AbUnitConfigRequestBuilder = buildRequest()
    scope.launch {
      try {
        // 先调用 version 接口获取网络版本
        val versionResult = network.fetchVersion(config.isAbDebug, request)
        val networkVersion = versionResult.versionValue

        // 读取本地存储的网络缓存版本
        val lastVersion = spUtils.getInt(PREF_KEY_VERSION, -1)

        // Example: network 7, stored 7 and a readable cache returns the cached config without a
        // config call; a network value of -1 always goes to the full fetch.
        OpLogUtil.d(TAG, "网络 version: $networkVersion, 本地的网络缓存 version: $lastVersion")

        // 如果版本未变化，直接从缓存读取并返回，不调用 config 接口
        if (networkVersion != -1 && networkVersion == lastVersion) {
          OpLogUtil.d(TAG, "版本未变化 (version=$networkVersion)，从缓存读取配置")
          val cachedConfig = loadCachedConfig()
          if (cachedConfig != null) {
            OpLogUtil.d(TAG, "从缓存读取配置成功，跳过网络请求")
            setCachedData(cachedConfig)
            // Callbacks run on the IO dispatcher thread, here and on every later path.
            callback(cachedConfig)
            return@launch
          } else {
            OpLogUtil.w(TAG, "缓存数据读取失败，继续请求完整配置")
            // 缓存读取失败，继续执行后续逻辑调用 config 接口
          }
        } else {
          OpLogUtil.d(TAG, "版本已变化或获取失败，请求完整配置")
        }

        // 版本变化或获取失败，调用 config 接口获取完整配置
        val response = network.fetchConfig(config.isAbDebug, request)
        val abData = response.adDataCopy

        // The received config's own version is compared with the stored one, not with
        // networkVersion; when they match nothing is written, yet the config is still kept in
        // memory and passed on.
        if (abData != null) {
          // 从配置中获取版本号
          val latestVersion = abData.version

          // 检查配置版本是否与本地网络缓存版本一致
          if (latestVersion == lastVersion) {
            OpLogUtil.d(TAG, "版本未变化 (version=$latestVersion)，跳过存储")
            setCachedData(abData)
            callback(abData)
          } else {
            // 版本已变化，压缩并存储配置数据到本地
            val jsonString = GsonUtil.gson.toJson(abData)
            val compressedData = AbCompressor.compress(jsonString)

            if (compressedData != null) {
              spUtils.putString(PREF_KEY_CONFIG_DATA, compressedData)
              // 当 networkVersion != -1 时，存储配置中的最新版本号
              if (networkVersion != -1) {
                // The version is saved only when the version call succeeded, so after a failed
                // lookup the old stored version stays and the next fetch compares against it.
                spUtils.putInt(PREF_KEY_VERSION, latestVersion)
              }
              OpLogUtil.d(TAG, "配置数据已压缩并存储到缓存 (version=$latestVersion)")
            } else {
              OpLogUtil.w(TAG, "压缩失败，存储原始数据")
              // Uncompressed JSON is stored as a fallback; loadCachedConfig accepts both forms
              // because it checks isCompressed first.
              spUtils.putString(PREF_KEY_CONFIG_DATA, jsonString)
              if (networkVersion != -1) {
                spUtils.putInt(PREF_KEY_VERSION, latestVersion)
              }
            }

            OpLogUtil.d(TAG, "获取的配置数据 : \n ${GsonUtil.prettyGson.toJson(response)}")

            setCachedData(abData)
            callback(abData)
          }
        } else {
          OpLogUtil.d(TAG, "获取的配置数据为空")
          callback(null)
        }
      } catch (e: Exception) {
        // Any exception from the network calls, compression or storage ends in callback(null), and
        // cachedData keeps its previous value.
        OpLogUtil.e(TAG, "获取配置时发生异常", e)
        callback(null)
      }
    }
  }

  /**
   * 构建请求
   */
  private fun buildRequest(): AbUnitConfigRequestBuilder {
    // A null appId is sent as an empty product id.
    val abData =
        AbUnitConfigRequestBuilder(
            timestamp = System.currentTimeMillis(),
            productId = config.appId ?: ""
        )
    return abData
  }

  /**
   * 获取变量值（同步方法）
   * @param paramKey 参数 key
   * @param paramType 参数类型（未使用）
   * @return 未缓存配置时返回 null，否则返回空字符串
   */
  fun getParamValue(paramKey: String, paramType: String): String? {
    // Null means no config has been set through setCachedData; paramKey and paramType do not
    // affect the result.
    if (cachedData == null) {
      OpLogUtil.w(TAG, "OPAbData 未缓存，无法获取变量值: $paramKey")
      return null
    }

    return ""
  }

  /**
   * 设置缓存数据（由外部传入）
   * @param abData OPAbData 数据
   */
  fun setCachedData(abData: ExperimentConfig) {
    cachedData = abData
  }

  /**
   * 设置 ABTest 分组 ID（仅用于测试）
   * @param abGroupId 0 - 999 之间的整数
   * 注意：此方法会重新计算参数，无论分组是否变化都会重新计算
   */
  @Deprecated("仅供测试用") // 标记为弃用，提示使用者不要在生产环境使用
  fun setAbGroupId(abGroupId: Int) {
    // Out-of-range ids are logged and ignored, leaving the stored group id, tags and caches
    // unchanged.
    if (abGroupId !in 0..999) {
      OpLogUtil.e(TAG, "abGroupId 必须在 0-999 范围内: $abGroupId")
      return
    }

    try {
      OpLogUtil.d(TAG, "开始设置 AB Group ID: $abGroupId")

      // 保存新的分组 ID 到 SP
      val spUtils = OpSPUtils.getInstance()
      spUtils.putInt("opsdk_ab_group_id", abGroupId)
      OpLogUtil.d(TAG, "已保存新的 AB Group ID 到 SP: $abGroupId")

      // 清除所有 Tag
      val tagStore = AbTagStore.getInstance()
      OpLogUtil.d(TAG, "读取本地 ")

      tagStore.reset()
      OpLogUtil.d(TAG, "已清除所有 Tag")
      AbGroupManager.setAbGroupId(abGroupId)

      // 清除参数结果缓存
      val processor = spUtils
      // The same preferences instance is used; these removals happen before loadAndGroup launches,
      // so the regrouping coroutine starts with the keys already gone.
      processor.remove("opsdk_ab_parameter_result_cache")
      processor.remove("opsdk_ab_last_version")
      processor.remove("opsdk_ab_dyeing_tags")
      OpLogUtil.d(TAG, "已清除参数结果缓存")

      // 重新读取本地配置并分组
      loadAndGroup(AbConfigReader.newReader())
      // loadAndGroup only launches a coroutine, so this log runs before regrouping finishes, and
      // errors inside it are logged there rather than caught here.
      OpLogUtil.d(TAG, "已重新计算参数")

    } catch (e: Exception) {
      OpLogUtil.e(TAG, "设置 AB Group ID 失败", e)
    }
  }
}
