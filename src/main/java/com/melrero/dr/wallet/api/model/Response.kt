/*
 * Response carrying only whether the user is currently in a trial.
 */
package com.melrero.dr.wallet.api.model

import com.google.gson.annotations.SerializedName

data class Response(
  /** トライアル中かどうか */
  @SerializedName("is_trial")
  val isTrial: Boolean,
)
