package com.melrero.dr.wallet.api.model

import com.google.gson.annotations.SerializedName

/**
 * Request body whose fields are serialised under the snake_case names given by each
 * SerializedName annotation; newUser defaults to true when omitted.
 */
data class ConfirmTrialRequest(
        @SerializedName("facebook_access_token")
        val facebookAccessToken: String,
        @SerializedName("new_user")
        val newUser: Boolean = true,
        @SerializedName("trial_token")
        val trialToken: String
)
