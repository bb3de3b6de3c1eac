/*
 * Premium status response in which Gson maps the snake_case keys. JvmField exposes
 * isMonthlyPremium to Java as a plain field, and both messages may be null.
 */
package com.melrero.dr.wallet.api.model

import com.google.gson.annotations.SerializedName

data class PremiumResponse(
  /** プレミアムユーザーか否か */
  @JvmField
  @SerializedName("is_monthly_premium")
  val isMonthlyPremium: Boolean,

  /** サービスの説明 */
  val message: String?,

  /** 短いサービスの説明 */
  @SerializedName("short_message")
  val shortMessage: String?,

) : ApiResponse()
