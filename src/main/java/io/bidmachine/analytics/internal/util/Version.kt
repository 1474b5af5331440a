/*
 * Holds a three-part numeric version ordered by major, then minor, then patch, with equals and
 * hashCode over the same fields. Instances come from the constructor or from parse, which turns a
 * dotted string into a Version or null.
 */
package io.bidmachine.analytics.internal.util

class Version(
    private val major: Int,
    private val minor: Int,
    private val patch: Int,
) : Comparable<Version> {

    fun compareVersions(v1: Version): Int {
        val mr = major.compareTo(v1.major)
        if (mr != 0) return mr
        val nr = minor.compareTo(v1.minor)
        return if (nr != 0) nr else patch.compareTo(v1.patch)
    }

    override fun compareTo(other: Version) = compareVersions(other)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Version) return false

        return major == other.major && minor == other.minor && patch == other.patch
    }

    override fun hashCode(): Int {
        var result = major.hashCode()
        result = 31 * result + minor.hashCode()
        result = 31 * result + patch.hashCode()
        return result
    }

    override fun toString() = "$major.$minor.$patch"

    companion object {

        fun parse(s: String): Version? = runCatching {
            // Blank input gives null, and so does any non-integer segment, because the failing
            // toInt is caught by runCatching.
            if (s.isBlank()) return null
            val split = s.split(".")
            if (split.isEmpty()) return null
            var major = 0
            var minor = 0
            var patch = 0
            for (i in 0 until split.size.coerceAtMost(7)) {
                when (i) {
                    0 -> major = split[0].toInt()
                    1 -> minor = split[1].toInt()
                    2 -> patch = split[2].toInt()
                    // segments past the third are folded into the patch number
                    else -> patch = patch * 100 + split[i].toInt()
                }
            }
            Version(major, minor, patch)
        }.getOrNull()
    }
}
