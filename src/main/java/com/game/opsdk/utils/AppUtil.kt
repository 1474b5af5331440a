/*
 * Computes MD5, SHA-1 and SHA-256 fingerprints of the app's first signing certificate, using the
 * application found through ContextHolder. Each digest is formatted as upper-case hex bytes joined
 * by colons. Every path returns a map with exactly the keys md5, sha1 and sha256. A missing
 * context, no signatures, or any exception gives all three values as empty strings.
 */
package com.game.opsdk.utils

import android.content.pm.PackageManager
import android.os.Build
import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

object AppUtil {

    // 获取证书指纹
    fun getCertificateFingerprints(): Map<String, String> {
        return try {
            // This getter may fall back to reflection when no application was stored.
            val context = ContextHolder.application
            if (context == null) {
                com.game.opsdk.utils.log.OpLogUtil.e(
                    "SendSystemEvent",
                    "App context is null"
                )
                return mapOf("md5" to "", "sha1" to "", "sha256" to "")
            }
            val packageManager = context.packageManager
            val packageName = context.packageName
            // API 28 and above use signing-certificate info; older versions use the deprecated
            // signatures field.
            val signatureFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageManager.GET_SIGNING_CERTIFICATES
            } else {
                PackageManager.GET_SIGNATURES
            }
            
            val packageInfo = packageManager.getPackageInfo(packageName, signatureFlags)
            
            val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // signingInfo can be null. The null then reaches isNullOrEmpty below and returns
                // the empty map.
                packageInfo.signingInfo?.apkContentsSigners
            } else {
                @Suppress("DEPRECATION")
                packageInfo.signatures
            }
            
            if (signatures.isNullOrEmpty()) {
                com.game.opsdk.utils.log.OpLogUtil.w("SendSystemEvent", "No signatures found")
                return mapOf("md5" to "", "sha1" to "", "sha256" to "")
            }
            
            // Only the first signer is fingerprinted. Any further signers are ignored.
            val signature = signatures[0]
            val certificateFactory = CertificateFactory.getInstance("X.509")
            val certificate = certificateFactory.generateCertificate(
                ByteArrayInputStream(signature.toByteArray())
            ) as X509Certificate
            // Digests are taken over the certificate's encoded form as the parsed X509Certificate
            // returns it.
            val encoded = certificate.encoded
            
            // Each algorithm fails on its own. One failure leaves that key "" while the other two
            // stay filled.
            mapOf(
                "md5" to digestHex(encoded, "MD5"),
                "sha1" to digestHex(encoded, "SHA-1"),
                "sha256" to digestHex(encoded, "SHA-256")
            )
        } catch (e: Exception) {
            com.game.opsdk.utils.log.OpLogUtil.e(
                "SendSystemEvent",
                "Failed to get certificate fingerprints",
                e
            )
            mapOf("md5" to "", "sha1" to "", "sha256" to "")
        }
    }

    // 计算摘要hex
    private fun digestHex(bytes: ByteArray, algorithm: String): String {
        return try {
            val digest = MessageDigest.getInstance(algorithm)
            // For example, the bytes 0x0A and 0xFF become "0A:FF". An MD5 digest of 16 bytes gives
            // 47 characters, and SHA-256 with 32 bytes gives 95.
            localByte2HexString(digest.digest(bytes))
        } catch (e: Exception) {
            com.game.opsdk.utils.log.OpLogUtil.e(
                "SendSystemEvent",
                "Failed to calculate $algorithm fingerprint",
                e
            )
            ""
        }
    }

    // 本地byte转16进制字符串（带冒号）
    private fun localByte2HexString(bytes: ByteArray): String {
        // 转大写16进制字符串
        return bytes.joinToString(separator = ":") { "%02X".format(it) }
    }

}
