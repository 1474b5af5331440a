/*
 * Provides the AES encryption and file-name hashing that let config files sit in assets under
 * hashed names. generateUnifiedKey turns a SHA-256 digest of KEY_SEED into Base64, and
 * keyFromBase64 turns that back into a key. encrypt and decrypt use AES-CBC with a random 16-byte
 * IV stored ahead of the ciphertext, all Base64 encoded. encryptFileName maps a name to a short
 * deterministic name, which tryDecryptFileName can only match by hashing candidates. Failures are
 * caught and produce fallback values rather than exceptions.
 */
package com.game.opsdk.core.config

import android.util.Base64

import com.game.opsdk.utils.log.OpLogUtil

import java.security.MessageDigest
import java.security.SecureRandom

import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object ConfigEncryption {

  private const val TAG = "ConfigEncryption"
  private const val ALGORITHM = "AES"
  private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
  private const val GCM_TAG_LENGTH = 16 // 128 bits
  private const val IV_LENGTH = 16 // 128 bits

  // 统一分析配置密钥种子
  // 注意：修改此字符串后，所有旧版本加密的配置文件将无法使用，需要重新生成密钥并加密配置文件
  private const val KEY_SEED = "<CONFIG_KEY_SEED>"

  /**
   * 生成统一分析配置密钥（硬编码，基于 KEY_SEED）
   */
  fun generateUnifiedKey(): String {
    return try {
      // SHA-256 gives 32 bytes, which Base64 encodes as 44 characters. keyFromBase64 decodes these
      // back into a 256-bit AES key.
      val digest =
          MessageDigest.getInstance("SHA-256").digest(KEY_SEED.toByteArray(Charsets.UTF_8))
      Base64.encodeToString(digest, Base64.NO_WRAP)
    } catch (e: Exception) {
      OpLogUtil.e(TAG, "Failed to generate unified key", e)
      ""
    }
  }

  /**
   * 从Base64字符串创建密钥
   */
  fun keyFromBase64(keyBase64: String): SecretKey {
    return try {
      val keyBytes = Base64.decode(keyBase64, Base64.NO_WRAP)
      SecretKeySpec(keyBytes, ALGORITHM)
    } catch (e: Exception) {
      OpLogUtil.e(TAG, "Failed to create key from Base64", e)
      SecretKeySpec(ByteArray(32), ALGORITHM) // 返回空密钥作为后备
    }
  }

  /**
   * 从字符串创建密钥
   */
  fun keyFromString(keyString: String): SecretKey {
    return try {
      // 确保密钥长度为32字节（256位）
      val keyBytes =
          if (keyString.length >= 32) {
            // For ASCII text this keeps the first 32 characters as 32 key bytes. A shorter string
            // is hashed instead, so a 20-character key becomes its 32-byte SHA-256 digest.
            keyString.substring(0, 32).toByteArray(Charsets.UTF_8)
          } else {
            // 如果密钥太短，使用SHA-256哈希扩展
            val hash = MessageDigest.getInstance("SHA-256").digest(keyString.toByteArray())
            hash
          }
      SecretKeySpec(keyBytes, ALGORITHM)
    } catch (e: Exception) {
      OpLogUtil.e(TAG, "Failed to create key from string", e)
      SecretKeySpec(ByteArray(32), ALGORITHM) // 返回空密钥作为后备
    }
  }

  /**
   * 加密配置内容
   */
  fun encrypt(data: String, key: SecretKey): String {
    return try {
      val cipher = Cipher.getInstance(TRANSFORMATION)
      val iv = ByteArray(IV_LENGTH)
      // A fresh IV on each call means the same text encrypts differently each time. decrypt
      // recovers the IV from the first 16 bytes.
      SecureRandom().nextBytes(iv)
      val parameterSpec = IvParameterSpec(iv)
      cipher.init(Cipher.ENCRYPT_MODE, key, parameterSpec)

      val encryptedData = cipher.doFinal(data.toByteArray(Charsets.UTF_8))

      // 将IV和加密数据组合
      val combined = ByteArray(IV_LENGTH + encryptedData.size)
      // The layout puts the IV in bytes 0 to 15 and the ciphertext after it. For example, 20 bytes
      // of text pad to 32, so combined is 48 bytes and 64 Base64 characters.
      System.arraycopy(iv, 0, combined, 0, IV_LENGTH)
      System.arraycopy(encryptedData, 0, combined, IV_LENGTH, encryptedData.size)

      Base64.encodeToString(combined, Base64.NO_WRAP)
    } catch (e: Exception) {
      OpLogUtil.e(TAG, "Failed to encrypt data", e)
      ""
    }
  }

  /**
   * 解密配置内容
   */
  fun decrypt(encryptedData: String, key: SecretKey): String {
    return try {
      val combined =
          try {
            Base64.decode(encryptedData, Base64.NO_WRAP)
          } catch (e: IllegalArgumentException) {
            // This retry restores the missing '=' padding. A 62-character input gets (4 - 62 % 4)
            // % 4 = 2 extra characters, and a length divisible by 4 gets none.
            Base64.decode(
                encryptedData + "=".repeat((4 - encryptedData.length % 4) % 4),
                Base64.NO_WRAP
            )
          }

      val iv = ByteArray(IV_LENGTH)
      // Input shorter than 16 bytes makes this copy throw, and the method then returns an empty
      // string.
      System.arraycopy(combined, 0, iv, 0, IV_LENGTH)

      val encrypted = ByteArray(combined.size - IV_LENGTH)
      System.arraycopy(combined, IV_LENGTH, encrypted, 0, encrypted.size)

      val cipher = Cipher.getInstance(TRANSFORMATION)
      val parameterSpec = IvParameterSpec(iv)
      cipher.init(Cipher.DECRYPT_MODE, key, parameterSpec)

      val decryptedData = cipher.doFinal(encrypted)
      String(decryptedData, Charsets.UTF_8)
    } catch (e: Exception) {
      ""
    }
  }

  /**
   * 加密文件名 使用 SHA-256 哈希生成确定性的加密文件名 相同输入始终产生相同输出，支持反向查找
   */
  fun encryptFileName(fileName: String): String {
    return try {
      // For "op_sdk_config.json", only "op_sdk_config" is hashed and "json" is kept. A name with
      // no dot is hashed whole and gets no extension.
      val nameWithoutExt = fileName.substringBeforeLast(".")
      val extension = fileName.substringAfterLast(".", "")
      val hashBytes =
          MessageDigest.getInstance("SHA-256")
              .digest(nameWithoutExt.toByteArray(Charsets.UTF_8))
      // Swapping '+' and '/' keeps the name filesystem-friendly. Keeping 16 characters retains 96
      // bits of the digest.
      val encryptedName =
          Base64.encodeToString(hashBytes, Base64.NO_WRAP)
              .replace("+", "p")
              .replace("/", "s")
              .replace("=", "")
              .take(16)

      if (extension.isNotEmpty()) {
        "$encryptedName.$extension"
      } else {
        encryptedName
      }
    } catch (e: Exception) {
      OpLogUtil.e(TAG, "Failed to encrypt file name", e)
      fileName
    }
  }

  /**
   * 尝试通过遍历可能的原始文件名来找到与加密文件名对应的原始文件名
   */
  fun tryDecryptFileName(
      encryptedFileName: String,
      possibleOriginalNames: List<String> = listOf("op_analytics_config.json")
  ): String? {
    // The hash cannot be reversed, so each candidate is hashed and compared. The method returns
    // null when none match, including for an empty list.
    for (original in possibleOriginalNames) {
      val encrypted = encryptFileName(original)
      if (encrypted == encryptedFileName) {
        return original
      }
    }
    return null
  }
}
