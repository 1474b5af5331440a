package com.game.opsdk.core.config

import android.content.Context

import com.game.opsdk.utils.log.OpLogUtil

import java.io.IOException

/**
 * 从 assets 读取并解密配置。
 *
 * 该类负责使用密钥读取 assets 中的加密配置文件，并返回解密后的明文内容。
 */
object ConfigReader {

  /**
   * 从 assets 读取加密的配置文件并解密
   *
   * 流程：
   * 1. 原始配置文件名加密为加密文件名
   * 2. 从 assets 中读取加密的配置文件
   * 3. 使用 AES 解密（使用硬编码的统一密钥）
   *
   * @param context Android Context
   * @param fileName 原始配置文件名
   * @return 解密后的配置 JSON 字符串，失败返回 null
   */
  fun readFromAssets(context: Context, fileName: String): String? {
    // The asset is looked up under the hashed name, so the file in assets must carry
    // encryptFileName's output, a 16-character name plus the original extension.
    val encryptedFileName = ConfigEncryption.encryptFileName(fileName)

    return try {
      // 2. 从 assets 读取加密的配置文件
      val encryptedContent =
          context.assets.open(encryptedFileName).use { inputStream ->
            // 直接读取字节再转成 String
            val bytes = inputStream.readBytes()
            bytes.toString(Charsets.UTF_8)
          }

      // 3. 解密（使用硬编码的统一密钥）
      val keyBase64 = ConfigEncryption.generateUnifiedKey()
      val key = ConfigEncryption.keyFromBase64(keyBase64)
      try {
        // decrypt reports failure as "" rather than throwing, so a key mismatch returns an empty
        // string here, not null.
        ConfigEncryption.decrypt(encryptedContent, key)
      } catch (e: Exception) {
        OpLogUtil.e("Failed to decrypt config, key may not match", e)
        return null
      }
    } catch (e: IOException) {
      // A missing or unreadable asset lands here and the caller gets null.
      OpLogUtil.e("Failed to read encrypted config from assets: $encryptedFileName", e)
      OpLogUtil.e("Please ensure the encrypted config file exists in: app/src/main/assets/$encryptedFileName")
      null
    } catch (e: Exception) {
      OpLogUtil.e("Failed to decrypt config from assets", e)
      null
    }
  }
}
