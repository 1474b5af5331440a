package app.analytics.session

/**
 * 某一时刻的会话快照
 */
data class SessionRecord(
    val sessionId: String,
    val sessionCount: String,
    val sessionEngagementMs: Int,
    val sessionStartTime: Long?
)
