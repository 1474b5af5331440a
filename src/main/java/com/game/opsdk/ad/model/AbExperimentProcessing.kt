/*
 * Holds two A/B experiment processing IDs, mapped from snake_case JSON fields through Gson's
 * SerializedName.
 */
package com.game.opsdk.ad.model

import com.google.gson.annotations.SerializedName

data class AbExperimentProcessing(
    @SerializedName("ab_experiment_group_processing_id")
    val abExperimentGroupProcessingId: String,
    
    @SerializedName("ab_experiment_processing_id")
    val abExperimentProcessingId: String
)
