package com.melrero.dr.wallet.api.model

import com.google.gson.annotations.SerializedName

/**
 * APIで利用するモデル
 */

/**
 * Facebook認証 (ログイン・新規登録共通)
 */
data class Request(
  /** Facebook の AccessToken */
  @SerializedName("facebook_access_token")
  val facebookAccessToken: String,

  /**
   * 新規登録かログインか
   */
  @SerializedName("new_user")
  val newUser: Boolean = false,
)
