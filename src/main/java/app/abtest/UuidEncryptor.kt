/*
 * Encrypts a string with AES-CBC under a key and IV derived from the app's package name, returning
 * Base64 text. encrypt wraps tryEncrypt, which calls initKeys before every use. initKeys fills the
 * shared key and iv only while they are empty, so the first package name seen fixes both for the
 * object's lifetime.
 */
package app.abtest

import android.content.Context
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * 描述：使用由包名派生的 AES 密钥加密字符串
 */
object UuidEncryptor {


    var key: ByteArray = byteArrayOf()

    var iv: ByteArray = byteArrayOf()

    fun initKeys(pkgName: String) {
        if (key.isEmpty()) {
            key = deriveKey(pkgName)
        }
        if (iv.isEmpty()) {
            // IV 取密钥 MD5 摘要的前 16 个字节
            iv = computeMD5(key)!!.take(16).toByteArray()
        }
    }

    fun deriveKey(pkgName: String): ByteArray {
        return when {
            pkgName.isEmpty() -> {
                "unknown".toByteArray()
            }
            pkgName.length > 16 -> pkgName.substring(0, 16).toByteArray()

            // 不超过 16 位时自身拼接后重新派生
            else -> deriveKey(pkgName + pkgName)
        }
    }

    private fun tryEncrypt(input: ByteArray, context: Context): String {
        val pkgName = context.packageName
        initKeys(pkgName)

        val encryptedData = if (input.isNotEmpty() && key.isNotEmpty()) {
            try {
                val secretKey = SecretKeySpec(key, "AES")
                val cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")

                if (iv.isNotEmpty()) {
                    cipher.init(Cipher.ENCRYPT_MODE, secretKey, IvParameterSpec(iv))
                } else {
                    cipher.init(Cipher.ENCRYPT_MODE, secretKey)
                }

                cipher.doFinal(input)
            } catch (it: Throwable) {
                it.printStackTrace()
                null
            }
        } else {
            null
        }
        // In the Base64 text, '/' becomes '_' and '\\' becomes '-'.
        return Base64Encoder.encode(encryptedData)!!
            .replace('/', '_')
            .replace('\\', '-')
    }

    private fun computeMD5(data: ByteArray): ByteArray? {
        return if (data.isEmpty()) {
            null
        }else{
            try {
                MessageDigest.getInstance("MD5").apply{
                    update(data)
                }.digest()
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
                null
            }
        }
    }

    fun encrypt(input: String, context: Context): String {
        return runCatching {
            tryEncrypt(input.toByteArray(), context)
        }.getOrNull() ?: input
    }
}
