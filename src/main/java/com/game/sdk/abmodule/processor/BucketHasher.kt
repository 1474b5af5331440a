package com.game.sdk.abmodule.processor

import com.game.opsdk.utils.log.OpLogUtil
import java.security.MessageDigest

/**
 * Bucket ID 生成器
 * 根据 LayerID 和 AbTestGroupID 通过 MD5 哈希生成 0-99 的 Bucket ID
 */
object BucketHasher {
    
    /**
     * 根据 LayerID 和 AbTestGroupID 生成 Bucket ID (0-99)
     */
    fun getBucketId(layerId: String, abTestGroupId: Int): Int {
        // Same layerId and group always give the same bucket. With no separator, layer "a1" with
        // group 23 and layer "a12" with group 3 both hash "a123".
        return try {
            // 将 layerId 和 abTestGroupId 拼接成字符串
            val input = "$layerId$abTestGroupId"
            
            // 计算 MD5 哈希
            val md5Hash = md5Hex(input)
            
            // 取 MD5 字符串的后 16 字符 (8 字节)，转换为无符号整数
            val md5Substring = if (md5Hash.length >= 32) {
                // The last 16 hex digits are the low 8 bytes, and 16 digits fit a ULong exactly,
                // so the parse cannot overflow.
                md5Hash.substring(16)
            } else {
                md5Hash.substring(md5Hash.length / 2)
            }
            
            // 转换为 ULong 后取模
            val number = md5Substring.toULongOrNull(16) ?: 0UL
            val bucketId = (number % 100UL).toInt()
            
            OpLogUtil.d("ABModelTest", "生成 Bucket ID: layerId=$layerId, abTestGroupId=$abTestGroupId, md5=$md5Hash, md5Substring=$md5Substring, number=${number.toString()}, bucketId=$bucketId")
            
            bucketId
        } catch (e: Exception) {
            OpLogUtil.e("ABModelTest", "生成 Bucket ID 失败: layerId=$layerId, abTestGroupId=$abTestGroupId", e)
            // 失败时使用简单哈希作为降级方案
            (layerId.hashCode() + abTestGroupId) % 100
        }
    }
    
    /**
     * 计算字符串的 MD5 哈希值，返回 32 字符的十六进制字符串
     */
    private fun md5Hex(input: String): String {
        return try {
            val md = MessageDigest.getInstance("MD5")
            val digest = md.digest(input.toByteArray(Charsets.UTF_8))
            val sb = StringBuilder()
            for (b in digest) {
                // Mask to 0-255 and pad to two digits so each byte adds exactly two chars and the
                // result is 32 long.
                val hex = (b.toInt() and 0xff).toString(16)
                if (hex.length == 1) {
                    sb.append('0')
                }
                sb.append(hex)
            }
            sb.toString()
        } catch (e: Exception) {
            OpLogUtil.e("ABModelTest", "计算 MD5 失败: $input", e)
            // 失败时使用简单哈希的十六进制表示
            val hash = input.hashCode()
            hash.toString(16).padStart(32, '0')
        }
    }
}
