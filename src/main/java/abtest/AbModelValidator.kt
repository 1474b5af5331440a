/*
 * Decides whether an A/B test boundary applies to the current device and user by walking a
 * three-level tree: a Boundary holds Condition groups, each group holds ConditionTerm leaves, and
 * each level combines its children with AND (type 7) or OR (type 8), falling back to AND for any
 * other code. Each leaf is sent by its key to a check that reads device, install or attribution
 * data and compares it with the term's value using numeric operator codes. Results are tri-state
 * ValidationResult values: valid, invalid or delay, where delay means the needed data is not yet
 * available. Delay and failure stop an AND level at once, while an OR level keeps scanning and
 * reports delay only when nothing passed.
 */
package abtest

import abtest.ValidationResult.Companion.invalid
import abtest.ValidationResult.Companion.valid
import android.app.Application
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import app.abtest.Boundary
import app.abtest.Condition
import app.abtest.ConditionTerm
import com.game.opsdk.core.param.BaseGlobalParam
import com.game.opsdk.utils.DeviceUtils
import com.game.opsdk.utils.log.OpLogUtil

/**
 * Keeps only the Application and a lazily filled PackageInfo cache; each evaluation reads live
 * device or global values, so repeated calls can give different answers, for example once
 * attribution has come back.
 */
class AbModelValidator(
    context: Application
) {

    /**
     * Context for the device lookups that need one, such as memory, resolution, install days,
     * version name and install version.
     */
    private val application: Application = context

    /**
     * Volatile so a PackageInfo written by one thread is seen by others; two threads that both
     * read null may each query the package manager before either write lands.
     */
    @Volatile
    private var packageInfo: PackageInfo? = null


    /**
     * Collapses the tri-state result to a Boolean, so a delay reads as false here; a caller that
     * must tell "not yet" from "no" should call evaluateBoundary instead. The name argument only
     * appears in log lines.
     */
    fun checkBoundary(boundary: Boundary, name: String = ""): Boolean {
        return evaluateBoundary(boundary,name).isResultValid()
    }

    /**
     * 验证 Boundary 层级
     */
    fun evaluateBoundary(boundary: Boundary, name: String = ""): ValidationResult {
        // 没有限制条件，直接通过
        if (boundary.readCondition().isEmpty()) {
            // An empty group list passes whatever the boundary's condition type is, so a boundary
            // with no conditions targets every user.
            OpLogUtil.d("ABModelTest", " $name 没有限制条件，直接通过")
            return ValidationResult.valid()
        }

        // 根据 boundary 的 condition_type 决定如何组合多个 Condition（7: AND，8: OR）
        val result = when (boundary.readConditionType()) {
            // The boundary's type only decides how its groups combine; each group then reads its
            // own condition type to combine its terms.
            7 -> evaluateAndGroups(boundary, name)
            8 -> evaluateOrGroups(boundary, name)
            else -> {
                OpLogUtil.w("ABModelTest", "未知的 boundary conditionType: ${boundary.readConditionType()}，默认使用 AND 逻辑")
                // Any code other than 7 or 8 is evaluated as AND, after a warning.
                evaluateAndGroups(boundary, name)
            }
        }
        return result
    }

    /**
     * 评估多个 Condition 组（AND 逻辑）
     * 
     * - 任一 condition 组需要延迟处理，立即返回该结果
     * - 任一 condition 组验证失败，立即返回该结果
     * - 所有 condition 组都通过，返回 valid
     */
    private fun evaluateAndGroups(boundary: Boundary, name: String): ValidationResult {
        // 依次评估每个 condition 组
        for (conditionX in boundary.readCondition()) {
            // The group's own type is independent of the boundary's, so an AND boundary can hold
            // OR groups and an OR boundary can hold AND groups.
            val result = when (conditionX.readConditionType()) {
                7 -> evaluateAndConditionGroup(conditionX, name)
                8 -> evaluateOrConditionGroup(conditionX, name)
                else -> {
                    OpLogUtil.w("ABModelTest", "未知的条件类型: ${conditionX.readConditionType()}，默认使用 AND 逻辑")
                    evaluateAndConditionGroup(conditionX, name)
                }
            }

            // 如果需要延迟处理，直接返回 delay
            if (result.isDelayNeeded()) {
                OpLogUtil.d("ABModelTest", "  " + name + " 的条件组需要延迟处理 (condition_type=${conditionX.readConditionType()})")
                // Returning here means groups after a delayed one are never evaluated, so a later
                // group that would fail cannot turn the delay into invalid; groups [delay,
                // invalid] give delay, while [invalid, delay] give invalid.
                return result
            }

            // 如果验证失败，直接返回 false（AND 逻辑：任何一个不满足就失败）
            if (!result.isResultValid()) {
                OpLogUtil.d("ABModelTest", "  " + name + " 的条件组验证失败 (condition_type=${conditionX.readConditionType()})")
                // The failing group's own invalid result is returned, and later groups are not
                // evaluated or logged.
                return result
            }
        }

        OpLogUtil.d("ABModelTest", "  " + name + " 所有限制条件验证通过")
        // Also reached when a group is an AND group with an empty term list, since
        // evaluateAndConditionGroup passes an empty list.
        return ValidationResult.valid()
    }

    /**
     * 评估多个 Condition 组（OR 逻辑）
     * 
     * OR 逻辑是"或"的关系：
     * - 只要有一个 condition 组满足，就立即返回 valid
     * - 如果所有 condition 组都不满足，但有延迟条件，返回 delay
     * - 如果所有 condition 组都不满足且没有延迟条件，返回 false
     */
    private fun evaluateOrGroups(boundary: Boundary, name: String): ValidationResult {
        // Set when any group returned delay; read only after the loop, once it is known that no
        // group passed.
        var hasDelay = false
        
        // OR 逻辑：只要有一个 condition 组满足就立即返回
        for (conditionX in boundary.readCondition()) {
            val result = when (conditionX.readConditionType()) {
                7 -> evaluateAndConditionGroup(conditionX, name)
                8 -> evaluateOrConditionGroup(conditionX, name)
                else -> {
                    OpLogUtil.w("ABModelTest", "未知的条件类型: ${conditionX.readConditionType()}，默认使用 AND 逻辑")
                    evaluateAndConditionGroup(conditionX, name)
                }
            }

            // 如果需要延迟处理，标记为有延迟，继续检查其他 condition 组
            if (result.isDelayNeeded()) {
                OpLogUtil.d("ABModelTest", "  " + name + " 的条件组需要延迟处理: condition_type=${conditionX.readConditionType()}，继续检查其他条件组")
                hasDelay = true
                // Skipping on instead of returning lets a later passing group still make the
                // boundary valid, so missing attribution does not block a user who qualifies
                // another way; [delay, valid] gives valid, [delay, invalid] gives delay.
                continue
            }

            // 如果验证通过，立即返回 true（OR 逻辑：一个满足就通过）
            if (result.isResultValid()) {
                OpLogUtil.d("ABModelTest", "  " + name + " 的条件组验证通过: condition_type=${conditionX.readConditionType()}，OR 逻辑立即返回")
                // First passing group ends the scan, so groups after it are not evaluated.
                return result
            }
            
            // 如果验证失败，继续检查其他 condition 组
            OpLogUtil.d("ABModelTest", "  " + name + " 的条件组验证失败: condition_type=${conditionX.readConditionType()}，继续检查其他条件组")
        }

        // 所有条件组都验证完毕，没有通过
        if (hasDelay) {
            OpLogUtil.d("ABModelTest", " " + name + " 需要延迟处理（所有条件组都不满足但有延迟条件）")
            // Delay outranks invalid only when no group passed: [invalid, delay] gives delay.
            return ValidationResult.delay()
        } else {
            OpLogUtil.d("ABModelTest", " " + name + " 所有限制条件验证失败（OR 逻辑，所有条件组都不满足）")
            // Reached when every group returned invalid.
            return ValidationResult.invalid()
        }
    }

    /**
     * 评估单个 Condition 组（AND 逻辑）
     * 该组内所有 ConditionTerm 都必须满足
     */
    private fun evaluateAndConditionGroup(conditionGroup: Condition, name: String): ValidationResult {
        // 获取该 Condition 内的所有具体 Condition
        for (conditionTerm in conditionGroup.readCondition()) {
            // Terms are evaluated in list order, and the loop ends at the first delay or failure,
            // so later terms' lookups are skipped.
            val result = evaluateCondition(conditionTerm)
            OpLogUtil.d(
                "ABModelTest",
                "条件验证: key=${conditionTerm.readKey()}, operator=${conditionTerm.readOperator()}, operatorName：${conditionTerm.operatorName}, isValid=${result.isResultValid()}, needDelay=${result.isDelayNeeded()}"
            )
            
            // 如果需要延迟处理，直接返回 delay
            if (result.isDelayNeeded()) {
                OpLogUtil.d("ABModelTest", " " + name + " 的条件需要延迟处理: key=${conditionTerm.readKey()}")
                // A delay found first wins over a failure that comes later in the same group,
                // matching the boundary-level AND rule.
                return ValidationResult.delay()
            }
            
            // 如果验证失败，直接返回 false（AND 逻辑：任何一个不满足就失败）
            if (!result.isResultValid()) {
                OpLogUtil.d("ABModelTest", " " + name + " 的条件不满足: key=${conditionTerm.readKey()}")
                // The first failing term decides the group; with terms [pass, fail, delay] the
                // result is invalid and the third term is never read.
                return ValidationResult.invalid()
            }
        }
        // An empty term list passes under AND, since no term can fail.
        return ValidationResult.valid()
    }

    /**
     * 评估单个 Condition 组（OR 逻辑）
     * 该组内任意一个 ConditionTerm 满足就返回 true
     */
    private fun evaluateOrConditionGroup(conditionGroup: Condition, name: String): ValidationResult {
        // Tracks whether any term returned delay; it matters only if the loop finishes with no
        // passing term.
        var hasDelay = false
        
        // 获取该 Condition 内的所有具体 Condition，任意一个满足就返回 true
        for (conditionTerm in conditionGroup.readCondition()) {
            val result = evaluateCondition(conditionTerm)
            OpLogUtil.d(
                "ABModelTest",
                "条件验证: key=${conditionTerm.readKey()}, operator=${conditionTerm.readOperator()}, operatorName：${conditionTerm.operatorName}, isValid=${result.isResultValid()}, needDelay=${result.isDelayNeeded()}"
            )
            
            // 如果需要延迟处理，标记为有延迟，继续检查其他 condition
            if (result.isDelayNeeded()) {
                OpLogUtil.d("ABModelTest", " " + name + " 的条件需要延迟处理: key=${conditionTerm.readKey()}，继续检查其他条件")
                hasDelay = true
                // A delayed term does not stop the scan, so a later satisfied term still makes the
                // group valid.
                continue
            }
            
            // 如果验证通过，立即返回 true（OR 逻辑：一个满足就通过）
            if (result.isResultValid()) {
                OpLogUtil.d("ABModelTest", " " + name + " 的条件满足: key=${conditionTerm.readKey()}，OR 逻辑立即返回")
                // The first satisfied term ends the scan; terms after it are not evaluated.
                return ValidationResult.valid()
            }
        }
        
        // 所有条件都验证完毕，没有通过
        if (hasDelay) {
            OpLogUtil.d("ABModelTest", " " + name + " 的条件组需要延迟处理（所有条件都不满足但有延迟条件）")
            // Delay is reported only when no term passed and at least one term was delayed.
            return ValidationResult.delay()
        } else {
            OpLogUtil.d("ABModelTest", " " + name + " 的条件组验证失败（OR 逻辑，所有条件都不满足）")
            // Also the result for an empty term list under OR, since nothing can pass.
            return ValidationResult.invalid()
        }
    }

    /**
     * 判断单个条件是否满足
     */
    private fun checkCondition(conditionX: ConditionTerm): Boolean {
        return evaluateCondition(conditionX).isResultValid()
    }

    /**
     * 评估条件（内部方法，返回详细验证结果）
     */
    private fun evaluateCondition(conditionX: ConditionTerm): ValidationResult {
        // The key chooses which value is read and how it is compared; the operator is read here
        // only so the catch block can log it.
        val key = conditionX.readKey()
        val operator = conditionX.readOperator()

        return try {
            // Keys are matched exactly and case-sensitively, as a when on a String compares with
            // equals.
            when (key) {
                "local_living_day" -> {
                    if (checkLocalLivingDays(conditionX)) valid() else invalid()
                }

                "device_type" -> {
                    if (checkDeviceType(conditionX)) valid() else invalid()
                }

                "device_memory" -> {
                    if (checkDeviceMemory(conditionX)) valid() else invalid()
                }

                "device_resolution_type" -> {
                    if (checkResolutionType(conditionX)) valid() else invalid()
                }

                "app_version" -> {
                    if (checkAppVersion(conditionX)) valid() else invalid()
                }

                // 媒体渠道，可能需要延迟处理
                "media_channel" -> {
                    // media_channel, user_tags, has_advertising_id and campaign_id go through
                    // resolve functions that can return delay; every other listed key yields only
                    // valid or invalid.
                    resolveMediaChannel(conditionX)
                }

                "user_tags" -> {
                    resolveUserTags(conditionX)
                }

                "os_version" -> {
                    if (checkOsVersion(conditionX)) valid() else invalid()

                }

                "install_version" -> {
                    if (checkInstallVersion(conditionX)) valid() else invalid()
                }

                "has_advertising_id" -> {
                    resolveAdvertisingId(conditionX)
                }

                "country" -> {
                    if (checkCountry(conditionX)) valid() else invalid()
                }

                "install_date" -> {
                    if (checkInstallDate(conditionX)) valid() else invalid()
                }

                // Campaign ID，可能需要延迟处理
                "campaign_id" -> {
                    resolveCampaignId(conditionX)
                }

                else -> {
                    // 未知的 key，默认通过
                    OpLogUtil.w("ABModelTest", "未知的条件键: $key，跳过验证")
                    // An unknown key passes, so inside an OR group a single term with an
                    // unrecognised key makes the whole group pass, and inside an AND group it
                    // never blocks.
                    valid()
                }
            }
        } catch (e: Exception) {
            OpLogUtil.e("ABModelTest", "验证条件失败: key=$key, operator=$operator", e)
            // An exception from a lookup or value conversion turns the term into invalid instead
            // of escaping, so under AND it fails the group and under OR the scan moves on.
            invalid()  // 异常时视为不满足
        }
    }


    /** key：country - 国家 */
    private fun checkCountry(conditionX: ConditionTerm): Boolean {
        // The device country is upper-cased, but matchStringValue compares ignoring case, so
        // condition values match in either case.
        val country = DeviceUtils.getDeviceCountry().uppercase()
        OpLogUtil.d("ABModelTest", "验证国家: $country, conditionX: $conditionX")
        return matchStringValue(country, conditionX, "country")
    }

    /** key：device_memory - 设备内存 */
    private fun checkDeviceMemory(conditionX: ConditionTerm): Boolean {
        // 获取设备内存（MB）
        val memoryMb = DeviceUtils.getMemorySize(application)
        // Rounds up to whole gigabytes: 3900 MB gives 3900 / 1024.0 = 3.81, ceil 4, so a device
        // reporting a little below a nominal size still counts as that size; 4096 MB gives exactly
        // 4.
        val memoryGb = kotlin.math.ceil(memoryMb / 1024.0).toInt()
        OpLogUtil.d("ABModelTest", "验证设备内存: $memoryGb, conditionX: $conditionX")

        // device_memory 是数字类型，支持比较操作符（1,2,3,4,9,10）和 IN/NOT IN（5,6）
        return if (conditionX.isList && conditionX.asIntList() != null) {
            // A value that reads as an int list uses IN or NOT IN; anything else is compared as
            // one int, so operator 5 with a scalar value falls to compareIntValue's else branch
            // and fails.
            matchIntValues(memoryGb, conditionX, "device_memory")
        } else {
            compareIntValue(memoryGb, conditionX, "device_memory")
        }
    }

    /** key：device_resolution_type - 设备分辨率类型 */
    private fun checkResolutionType(conditionX: ConditionTerm): Boolean {
        // 获取屏幕分辨率
        val resolutionString = DeviceUtils.getResolution(application)
        // The raw resolution string is bucketed by calculateResolutionType before matching, so
        // condition values must be bucket names: small, medium, large or unknown.
        OpLogUtil.d("ABModelTest", "验证设备分辨率类型: $resolutionString, conditionX: $conditionX")

        // 只支持字符串匹配（IN/NOT IN）
        return matchStringValue(calculateResolutionType(resolutionString), conditionX, "device_resolution_type")
    }

    /** key：device_type - 设备类型 */
    private fun checkDeviceType(conditionX: ConditionTerm): Boolean {
        // 获取设备类型
        val deviceType =
            if (DeviceUtils.getDeviceCategory(application) == "tablet") "tablet" else "phone"
        // Any category other than "tablet" is reported as phone, so only the values phone and
        // tablet can ever match.
        OpLogUtil.d("ABModelTest", "验证设备类型: $deviceType, conditionX: $conditionX")

        // device_type 是枚举类型（phone/tablet），只支持字符串匹配（IN/NOT IN）
        return matchStringValue(deviceType, conditionX, "device_type")
    }

    /** key：local_living_day - 生命周期（安装天数） */
    private fun checkLocalLivingDays(conditionX: ConditionTerm): Boolean {
        // 获取安装天数（生命周期）
        val livingDays = DeviceUtils.getInstallDays(application)
        OpLogUtil.d("ABModelTest", "验证生命周期(安装天数): $livingDays, conditionX: $conditionX")

        // local_living_day 是数字类型，支持比较操作符（1,2,3,4,9,10）和 IN/NOT IN（5,6）
        return if (conditionX.isList && conditionX.asIntList() != null) {
            // Install days follow the same list-or-scalar split as device_memory: an int list
            // means IN or NOT IN, otherwise a single numeric comparison.
            matchIntValues(livingDays, conditionX, "local_living_day")
        } else {
            compareIntValue(livingDays, conditionX, "local_living_day")
        }
    }

    /** key：media_channel - 媒体渠道（归因未返回时延迟处理） */
    private fun checkMediaChannel(conditionX: ConditionTerm): Boolean {
        return resolveMediaChannel(conditionX).isResultValid()
    }

    /** key：media_channel - 媒体渠道（归因未返回时延迟处理） */
    private fun resolveMediaChannel(conditionX: ConditionTerm): ValidationResult {
        // While attribution has not come back the channel is not judged at all: the term reports
        // delay instead of invalid.
        if(!BaseGlobalParam.getAttributionBack()){
            OpLogUtil.d("ABModelTest", "媒体渠道值为空，需要延迟处理")
            return  ValidationResult.delay()
        }
        // 获取媒体渠道（从 BaseGlobalParam 获取）
        val mediaChannel = BaseGlobalParam.getChannel()
        OpLogUtil.d("ABModelTest", "验证媒体渠道: $mediaChannel, conditionX: $conditionX")

        // media_channel 只支持字符串匹配（IN/NOT IN）
        return if (matchStringValue(mediaChannel, conditionX, "media_channel")) valid() else invalid()
    }

    /** key：app_version - 应用版本名 */
    private fun checkAppVersion(conditionX: ConditionTerm): Boolean {
        // 获取应用版本名
        val versionName = DeviceUtils.getVersionName(application)
        OpLogUtil.d("ABModelTest", "验证应用版本名: $versionName, conditionX: $conditionX")

        // 条件值为字符串列表时做字符串匹配（IN/NOT IN），否则做版本号比较
        return if (conditionX.isList && conditionX.asStringList() != null) {
            // A string list is matched whole and ignoring case, so "1.2" does not match "1.2.0"
            // here, while the scalar path through compareVersion treats the two as equal.
            matchStringValue(versionName, conditionX, "app_version")
        } else {
            compareVersion(versionName, conditionX, "app_version")
        }
    }

    /** key：install_date - 安装时间戳 */
    private fun checkInstallDate(conditionX: ConditionTerm): Boolean {
        // 获取安装时间戳
        val activateTime = DeviceUtils.getActivateTime(application)
        // Read only for the log line; compareLongValue parses the term's value again itself.
        val currentValue = conditionX.asLong()
        OpLogUtil.d("ABModelTest", "验证安装时间: $activateTime, conditionX: key=${conditionX.readKey()}, operator=${conditionX.readOperator()}, value=$currentValue")

        // install_date 是时间戳类型，支持比较操作符（1,2,3,4,9,10）
        // 时间戳可能超出 Int 范围，所以使用 Long 比较
        return compareLongValue(activateTime, conditionX, "install_date")
    }

    /** key：install_version - 安装版本号 */
    private fun checkInstallVersion(conditionX: ConditionTerm): Boolean {
        // 获取安装版本号
        val installVersion = DeviceUtils.getInstallVersionCode(application)
        OpLogUtil.d("ABModelTest", "验证安装版本号: $installVersion, conditionX: $conditionX")

        // 条件值为字符串列表时做字符串匹配（IN/NOT IN），否则做版本号比较
        return if (conditionX.isList && conditionX.asStringList() != null) {
            // Same split as app_version: a string list means exact IN or NOT IN matching, anything
            // else goes to segment-wise version comparison.
            matchStringValue(installVersion, conditionX, "install_version")
        } else {
            compareVersion(installVersion, conditionX, "install_version")
        }
    }

    /** key：os_version - 系统版本 */
    private fun checkOsVersion(conditionX: ConditionTerm): Boolean {
        // 获取系统版本号（只取主版本号部分）
        val fullVersion = DeviceUtils.getOsVersion()
        // Keeps only the leading segment as an int: "13.1.2" gives 13, and an empty string or a
        // non-numeric first segment gives 0, which then takes part in comparisons like any real
        // value.
        val versionNumber = fullVersion.split(".").firstOrNull()?.toIntOrNull() ?: 0
        OpLogUtil.d("ABModelTest", "验证系统版本: $versionNumber, conditionX: $conditionX")

        // os_version 是数字类型，支持比较操作符（1,2,3,4,9,10）和 IN/NOT IN（5,6）
        return if (conditionX.isList && conditionX.asIntList() != null) {
            matchIntValues(versionNumber, conditionX, "os_version")
        } else {
            compareIntValue(versionNumber, conditionX, "os_version")
        }
    }

    /** key：user_tags - 用户标签（值为空时延迟处理） */
    private fun checkUserTags(conditionX: ConditionTerm): Boolean {
        return resolveUserTags(conditionX).isResultValid()
    }

    /** key：user_tags - 用户标签（值为空时延迟处理） */
    private fun resolveUserTags(conditionX: ConditionTerm): ValidationResult {
        val ubaTags = emptyList<String>() // 用户标签暂未接入，始终为空

        if(ubaTags.isEmpty()) {
            OpLogUtil.d("ABModelTest", "用户标签值为空，需要延迟处理")
            return ValidationResult.delay()
        }

        // user_tags 是字符串列表，支持 IN/NOT_IN 操作符（5,6）
        return if (matchStringTags(ubaTags, conditionX, "user_tags")) valid() else invalid()
    }

    /** key：has_advertising_id - 广告标识符（值为空时延迟处理） */
    private fun checkAdvertisingId(conditionX: ConditionTerm): Boolean {
        return resolveAdvertisingId(conditionX).isResultValid()
    }

    /** key：has_advertising_id - 广告标识符（值为空时延迟处理） */
    private fun resolveAdvertisingId(conditionX: ConditionTerm): ValidationResult {
        // A null id is treated as empty, and an empty id gives delay rather than invalid, so this
        // key can only fail once an id is present and the comparison fails.
        val advertisingId = DeviceUtils.getOaidGloabal()?:"" // 为 null 时视为空字符串
        if(advertisingId.isEmpty()) {
            OpLogUtil.d("ABModelTest", "广告标识符值为空，需要延迟处理")
            return ValidationResult.delay()
        }
        // 有广告标识符时以 1 参与数字比较
        val hasAdId = 1
        OpLogUtil.d("ABModelTest", "验证广告标识符: $hasAdId, conditionX: $conditionX")

        // Presence is represented as 1 and compared numerically: operator 9 with value 1 passes
        // and operator 10 with value 1 fails once an id exists.
        return if (compareIntValue(hasAdId, conditionX, "has_advertising_id")) valid() else invalid()
    }

    /** key：campaign_id - 营销活动ID（归因未返回时延迟处理） */
    private fun checkCampaignId(conditionX: ConditionTerm): Boolean {
        return resolveCampaignId(conditionX).isResultValid()
    }

    /** key：campaign_id - 营销活动ID（归因未返回时延迟处理） */
    private fun resolveCampaignId(conditionX: ConditionTerm): ValidationResult {
        // Gated on attribution the same way as media_channel: no attribution yet means delay
        // rather than invalid.
        if(!BaseGlobalParam.getAttributionBack()){
            OpLogUtil.d("ABModelTest", "Campaign ID 值为空，需要延迟处理")
            return  ValidationResult.delay()
        }
        // 获取营销活动ID
        val campaignId = BaseGlobalParam.getCampaignName()
        OpLogUtil.d("ABModelTest", "验证Campaign ID: $campaignId, conditionX: $conditionX")

        // campaign_id是字符串类型，支持IN/NOT IN操作符（5,6）
        return if (matchStringValue(campaignId, conditionX, "campaign_id")) valid() else invalid()
    }

    private fun alwaysFalse(conditionX: ConditionTerm): Boolean {
        return false
    }

    /**
     * 根据像素总数计算分辨率类型（small/medium/large），格式无效时返回 unknown
     */
    private fun calculateResolutionType(resolution: String): String {
        return try {
            // Expects "width x height": "720x1280" gives 921,600 pixels, small; "1080x2400" gives
            // 2,592,000, medium; "1440x3200" gives 4,608,000, large.
            val parts = resolution.split("x")
            if (parts.size == 2) {
                // A non-numeric side becomes 0, so "abcx1920" gives 0 pixels and is bucketed
                // small; only a string that does not split into exactly two parts yields unknown.
                val width = parts[0].toIntOrNull() ?: 0
                val height = parts[1].toIntOrNull() ?: 0
                val pixels = width * height
                when {
                    pixels < 1000000 -> "small"
                    pixels < 3000000 -> "medium"
                    else -> "large"
                }
            } else {
                "unknown"
            }
        } catch (e: Exception) {
            OpLogUtil.e("ABModelTest", "计算分辨率类型失败: $resolution", e)
            "unknown"
        }
    }


    /**
     * 字符串匹配方法
     *
     * 用于字符串类型值的匹配，支持：
     * - IN (5): 检查 actualValue 是否在值列表中
     * - NOT IN (6): 检查 actualValue 是否不在值列表中
     *
     * @param actualValueList 实际值列表（如用户标签列表）
     * @param conditionX 条件项，包含操作符和值列表
     * @param key 条件键（用于日志）
     * @return 是否匹配成功
     */
    private fun matchStringTags(actualValueList: List<String>, conditionX: ConditionTerm, key: String): Boolean {
        val operator = conditionX.readOperator()
        val values = conditionX.asStringList()
        
        // A value that is not a string list, or an empty list, fails before the operator is read,
        // so even NOT IN against an empty list returns false.
        if (values == null || values.isEmpty()) {
            OpLogUtil.w("ABModelTest", "条件 $key 的值不是列表类型或列表为空，无法比较")
            return false
        }
        
        return when (operator) {
            5 -> {
                // IN: actualValueList 中任意一个值在 values 中
                if (actualValueList.isEmpty()) {
                    false
                } else {
                    // IN passes when any actual tag equals any condition value ignoring case:
                    // actual [vip, new] against values [NEW] passes.
                    actualValueList.any { actualValue ->
                        values.any { it.equals(actualValue, ignoreCase = true) }
                    }
                }
            }
            6 -> {
                // NOT IN: actualValueList 中所有值都不在 values 中
                if (actualValueList.isEmpty()) {
                    true
                } else {
                    // NOT IN passes only when no actual tag appears among the values: actual [vip,
                    // new] against [NEW] fails.
                    actualValueList.all { actualValue ->
                        values.none { it.equals(actualValue, ignoreCase = true) }
                    }
                }
            }
            else -> {
                OpLogUtil.w("ABModelTest", "条件 $key 不支持的操作符: $operator，仅支持 5(IN) 和 6(NOT IN)")
                // Operators other than 5 and 6 fail the term.
                false
            }
        }
    }

    /**
     * 数值比较方法（Long）
     *
     * 支持：
     * - 比较操作符 (1,2,3,4): 大于等于、小于等于、大于、小于
     * - 其他操作符 (9,10): 等于、不等于
     *
     * @param actualValue 实际值（如安装时间戳）
     * @param conditionX 条件项，包含操作符和值
     * @param key 条件键（用于日志）
     * @return 是否匹配成功
     */
    private fun compareLongValue(actualValue: Long, conditionX: ConditionTerm, key: String): Boolean {
        val operator = conditionX.readOperator()
        // A value that does not read as a Long fails the term for every operator, including 10
        // (not equal).
        val expectedValue = conditionX.asLong() ?: run {
            OpLogUtil.w("ABModelTest", "条件 $key 的值不是数字类型，无法比较")
            return false
        }
        
        // Operator codes map as 1 >=, 2 <=, 3 >, 4 <, 9 equal, 10 not equal; 5 and 6 are not
        // accepted here.
        return when (operator) {
            // 比较操作符 (1-4)：大于等于、小于等于、大于、小于
            1 -> {
                // >= 大于等于
                actualValue >= expectedValue
            }
            2 -> {
                // <= 小于等于
                actualValue <= expectedValue
            }
            3 -> {
                // > 大于
                actualValue > expectedValue
            }
            4 -> {
                // < 小于
                actualValue < expectedValue
            }
            // 其他操作符 (9,10)：等于、不等于
            9 -> {
                // 等于
                actualValue == expectedValue
            }
            10 -> {
                // 不等于
                actualValue != expectedValue
            }
            else -> {
                OpLogUtil.w("ABModelTest", "条件 $key 不支持的操作符: $operator（数值比较仅支持 1,2,3,4,9,10）")
                // Unsupported operators fail the term after a warning.
                false
            }
        }
    }

    /**
     * Tests one string against the term's string list with IN (5) or NOT IN (6), ignoring case; a
     * missing or empty list, or any other operator, gives false.
     */
    private fun matchStringValue(actualValue: String, conditionX: ConditionTerm, key: String): Boolean {
        val operator = conditionX.readOperator()
        val values = conditionX.asStringList()

        // Because an empty list returns here, the empty-list checks inside the two branches below
        // cannot change the result.
        if (values == null || values.isEmpty()) {
            OpLogUtil.w("ABModelTest", "条件 $key 的值不是列表类型或列表为空，无法比较")
            return false
        }

        return when (operator) {
            5 -> {
                // IN: actualValue 在 values 中
                values.isNotEmpty() && values.any { it.equals(actualValue, ignoreCase = true) }
            }
            6 -> {
                // NOT IN: actualValue 不在 values 中
                values.isEmpty() || values.all { !it.equals(actualValue, ignoreCase = true) }
            }
            else -> {
                OpLogUtil.w("ABModelTest", "条件 $key 不支持的操作符: $operator，仅支持 5(IN) 和 6(NOT IN)")
                false
            }
        }
    }

    /**
     * Compares one int reading with the term's single int value using the same codes as
     * compareLongValue: 1 >=, 2 <=, 3 >, 4 <, 9 equal, 10 not equal; a value that is not an int,
     * or any other operator including 5 and 6, gives false.
     */
    private fun compareIntValue(actualValue: Int, conditionX: ConditionTerm, key: String): Boolean {
        val operator = conditionX.readOperator()
        val expectedValue = conditionX.asInt() ?: run {
            OpLogUtil.w("ABModelTest", "条件 $key 的值不是数字类型，无法比较")
            return false
        }
        
        return when (operator) {
            // 比较操作符 (1-4)：大于等于、小于等于、大于、小于
            1 -> {
                // >= 大于等于
                actualValue >= expectedValue
            }
            2 -> {
                // <= 小于等于
                actualValue <= expectedValue
            }
            3 -> {
                // > 大于
                actualValue > expectedValue
            }
            4 -> {
                // < 小于
                actualValue < expectedValue
            }
            // 其他操作符 (9,10)：等于、不等于
            9 -> {
                // 等于
                actualValue == expectedValue
            }
            10 -> {
                // 不等于
                actualValue != expectedValue
            }
            else -> {
                OpLogUtil.w("ABModelTest", "条件 $key 不支持的操作符: $operator（数值比较仅支持 1,2,3,4,9,10）")
                false
            }
        }
    }

    /**
     * Compares dotted numeric versions segment by segment, padding the shorter side with zeros,
     * then applies the operator codes 1, 2, 3, 4, 9 and 10; anything else gives false.
     */
    private fun compareVersion(actualVersion: String, conditionX: ConditionTerm, key: String): Boolean {
        val operator = conditionX.readOperator()
        val value = conditionX.readValue()
        
        // A numeric value is turned into its string form first, so a value of 2.0 becomes "2.0"
        // and is read as segments [2, 0]; other value types fail the term.
        val expectedVersion = when (value) {
            is String -> value
            is Number -> value.toString()
            else -> {
                OpLogUtil.w("ABModelTest", "条件 $key 的值不是版本号类型，无法比较")
                return false
            }
        }
        
        // 版本号比较：按 . 分割，逐段比较
        val actualParts = actualVersion.split(".").mapNotNull { it.toIntOrNull() }
        val expectedParts = expectedVersion.split(".").mapNotNull { it.toIntOrNull() }
        
        // A version with no numeric segment at all fails every operator.
        if (actualParts.isEmpty() || expectedParts.isEmpty()) {
            OpLogUtil.w("ABModelTest", "条件 $key 的版本号格式无效: actual=$actualVersion, expected=$expectedVersion")
            return false
        }
        
        // 比较版本号：逐段比较，如果某段不同则确定大小
        val maxLength = maxOf(actualParts.size, expectedParts.size)
        for (i in 0 until maxLength) {
            // 当前遍历索引的实际值，如果超出范围则默认为0
            val actualPart = if (i in actualParts.indices) actualParts[i] else 0
            // 当前遍历索引的预期值，如果超出范围则默认为0
            val expectedPart = if (i in expectedParts.indices) expectedParts[i] else 0
            
            // 实际值大于预期值
            if (actualPart > expectedPart) {
                // The first differing segment decides the result; an unsupported operator returns
                // false here without the warning logged in the all-equal case.
                return when (operator) {
                    9 -> false
                    10 -> true
                    3,
                    1 -> true
                    4,
                    2 -> false
                    else -> false
                }
            // 实际值小于预期值
            } else if (actualPart < expectedPart) {
                return when (operator) {
                    9 -> false
                    10 -> true
                    4,
                    2 -> true
                    3,
                    1 -> false
                    else -> false
                }
            }
            // 相等，继续比较下一段
        }
        
        // 所有段都相等，版本号相等
        return when (operator) {
            // When every segment matched, the versions are equal, so >=, <= and equal pass while
            // >, < and not equal fail.
            9,
            1,
            2 -> true
            3,
            4,
            10 -> false
            else -> {
                OpLogUtil.w("ABModelTest", "条件 $key 不支持的操作符: $operator（版本号比较仅支持 1,2,3,4,9,10）")
                false
            }
        }
    }

    /**
     * Tests an int reading against the term's int list with IN (5) or NOT IN (6) by exact
     * equality; a missing or empty list, or any other operator, gives false.
     */
    private fun matchIntValues(actualValue: Int, conditionX: ConditionTerm, key: String): Boolean {
        val operator = conditionX.readOperator()
        val values = conditionX.asIntList()
        
        if (values == null || values.isEmpty()) {
            OpLogUtil.w("ABModelTest", "条件 $key 的值不是 Int 列表类型或列表为空，无法比较")
            return false
        }
        
        return when (operator) {
            5 -> {
                // IN: actualValue 在 values 中
                values.contains(actualValue)
            }
            6 -> {
                // NOT IN: actualValue 不在 values 中
                !values.contains(actualValue)
            }
            else -> {
                OpLogUtil.w("ABModelTest", "条件 $key 不支持的操作符: $operator，仅支持 5(IN) 和 6(NOT IN)")
                false
            }
        }
    }

    /**
     * Fetches and caches this app's PackageInfo; on lookup failure it logs and returns null,
     * leaving the cache empty so the next call queries again.
     */
    private fun getPackageInfo2(): PackageInfo? {
        if (packageInfo == null) {
            try {
                packageInfo = application.packageManager.getPackageInfo(application.packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                OpLogUtil.e("ABModelTest", "获取 PackageInfo 失败", e)
            }
        }
        return packageInfo
    }
}
