/*
 * Builds the user-level property map for analytics from user entries and optional custom
 * properties, filling in advertising_id and gz_uuid from the caller's arguments.
 */
package com.game.opsdk.analytic.core.model

data class UserProperties(
    var users: Map<String, Any?> = mutableMapOf(),
    var customProperties: MutableMap<String, Any>? = mutableMapOf()
) {
    companion object {

    }

    /**
     * Drops null values. Custom properties are nested under "custom_properties" only if at least
     * one non-null entry survives.
     */
    fun toMap(firebaseGaId:String?, gzUUID: String?): Map<String, Any> {
        val filteredUser = users.mapNotNull { (key, value) ->
            value?.let { key to it }
        }.toMap().toMutableMap()

        val filteredCustomProperties = customProperties
            ?.takeIf { it.isNotEmpty() }
            ?.mapNotNull { (key, value) ->
                value?.let { key to it }
            }
            ?.toMap()
            ?.toMutableMap()

        filteredCustomProperties?.takeIf { it.isNotEmpty() }?.let {
            filteredUser["custom_properties"] = it
        }

        // Empty users plus non-empty custom properties counts as non-empty here, so the "unknown"
        // defaults are skipped and only advertising_id is filled.
        if(filteredUser.isEmpty()){
            filteredUser["af_status"]="unknown"
            filteredUser["media_source"]="unknown"
            filteredUser["advertising_id"]= firebaseGaId ?:""
        }else if (filteredUser["advertising_id"] == null || filteredUser["advertising_id"].toString().isEmpty()){
            filteredUser["advertising_id"]= firebaseGaId ?:""
        }
        // Always set, overwriting any gz_uuid from users.
        filteredUser["gz_uuid"]= gzUUID ?:""

        return filteredUser
    }
}
