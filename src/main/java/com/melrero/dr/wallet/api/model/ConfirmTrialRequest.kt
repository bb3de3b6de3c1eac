package com.melrero.dr.wallet.api.model

import i5.c_2

/**
 * Request body whose fields are serialised under the snake_case names given by each c_2
 * annotation; newUser defaults to true when omitted.
 */
data class ConfirmTrialRequest(
        @c_2("facebook_access_token")
        val facebookAccessToken: String,
        @c_2("new_user")
        val newUser: Boolean = true,
        @c_2("trial_token")
        val trialToken: String
)
