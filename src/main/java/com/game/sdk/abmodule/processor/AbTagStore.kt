/*
 * Keeps the set of AB experiment tags in memory and mirrors it in key-value preferences as one
 * JSON string array. The set lives in the companion object, so every instance and caller shares
 * it. loadTagsFromLocal merges stored tags into the set, while addTag and removeTag change the set
 * and then rewrite the whole stored array. A version integer is read and removed here but never
 * written, and reset clears both storage and memory.
 */
package com.game.sdk.abmodule.processor

import app.abtest.Tag

import com.game.opsdk.utils.GsonUtil
import com.game.opsdk.utils.OpSPUtils
import com.game.opsdk.utils.log.OpLogUtil

/**
 * AB Tag 管理器 - 单例模式
 * 负责管理AB实验Tag的存储和读取
 */
class AbTagStore {

    private val prefs = OpSPUtils.getInstance()


    /**
     * An absent or empty string, a JSON null or a parse error yields an empty list and leaves the
     * cache as it was.
     */
    fun loadTagsFromLocal(): List<String> {
        return try {
            val tagJson = prefs.getString(TAG_DATA_KEY)
            if (tagJson.isNullOrEmpty()) {
                OpLogUtil.d("ABModelTest", "本地没有 Tag 数据")
                emptyList()
            } else {
                val tags = GsonUtil.gson.fromJson(tagJson, Array<String>::class.java)?.toList() ?: emptyList()
                OpLogUtil.d("ABModelTest", "从本地读取 Tag: 数量=${tags.size}")
                tagCache.addAll(tags)
                tags
            }
        } catch (e: Exception) {
            OpLogUtil.e("ABModelTest", "读取 Tag 失败", e)
            emptyList()
        }
    }

    fun removeStoredTags() {
        try {
            prefs.remove(TAG_DATA_KEY)
            prefs.remove(TAG_VERSION_KEY)
            OpLogUtil.d("ABModelTest", "移除旧的 Tag")
        } catch (e: Exception) {
            OpLogUtil.e("ABModelTest", "移除旧的 Tag 失败", e)
        }
    }

    fun addTag(newTags: String) {
        try {
            // Adding an existing tag changes nothing in the set, yet the stored array is still
            // replaced by the full cache, e.g. cache {a} plus b stores ["a","b"].
            tagCache.add(newTags)
            prefs.putString(TAG_DATA_KEY, GsonUtil.gson.toJson(tagCache))
        } catch (e: Exception) {
            OpLogUtil.e("ABModelTest", "保存 Tag 失败", e)
        }

    }

    /**
     * -1 means no version is stored.
     */
    fun getStoredVersion(): Int {
        return prefs.getInt(TAG_VERSION_KEY, -1)
    }


    /**
     * 检查是否已有存储的tag
     */
    fun hasStoredTags(): Boolean {
        val tagData = prefs.getString(TAG_DATA_KEY)
        return tagData != null && tagData.isNotEmpty()
    }


    fun removeTag(tag: String?) {
        try {
            if (tag.isNullOrEmpty()) {
                return
            }
            if (tagCache.contains(tag.trim())) {
                // newTag is the same set, not a copy, so a trimmed match such as " x " removing
                // "x" changes tagCache before it is saved.
                val newTag = tagCache
                newTag.remove(tag.trim())
                prefs.putString(TAG_DATA_KEY, GsonUtil.gson.toJson(tagCache))
                OpLogUtil.d("ABModelTest", "移除旧的 Tag:" + tag)
            }
        } catch (e: Exception) {
            OpLogUtil.e("ABModelTest", "移除旧的 Tag 失败", e)
        }
    }

    fun listTags(): List<String> {
        return tagCache.toList()
    }

    fun joinTags(): String {
        // Keeps insertion order: a then b gives "a|b", and an empty cache gives an empty string.
        return tagCache.joinToString("|")
    }

    fun reset() {
        removeStoredTags()
        tagCache.clear()
    }

    companion object {
        @Volatile
        private var instance: AbTagStore? = null
        private const val TAG_DATA_KEY = "opsdk_ab_tag_data"
        private const val TAG_VERSION_KEY = "opsdk_ab_tag_version"
        /**
         * Lives in the companion object, so it is shared by every instance and is not
         * synchronized; it is filled by loadTagsFromLocal and addTag, which also store it.
         */
        val tagCache: MutableSet<String> = mutableSetOf()
        val tagList: MutableList<Tag> = mutableListOf()


        fun getInstance(): AbTagStore {
            return instance ?: synchronized(this) {
                instance ?: AbTagStore().also { instance = it }
            }
        }
    }
}
