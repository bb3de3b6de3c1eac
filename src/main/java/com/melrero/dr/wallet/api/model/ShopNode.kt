/*
 * Represents mobile-order shops as a tree in which a Group holds nested ShopNodes of either kind.
 * The raw API Response uses ItemJson instead, where name and shops may be null.
 */
package com.melrero.dr.wallet.api.model

import com.google.gson.annotations.SerializedName

sealed class ShopNode {
  abstract val id: Int
  abstract val name: String

  data class Shop(
    override val id: Int,
    override val name: String,
  ) : ShopNode()

  data class Group(
    override val id: Int,
    override val name: String,
    val shops: List<ShopNode>,
  ) : ShopNode()

  /**
   * APIのレスポンス用
   */
  data class Response(
    @SerializedName("mobile_order_shops")
    val mobileOrderShops: List<ItemJson>,
  ) {
    data class ItemJson(
      val id: Int,
      val name: String?,
      val shops: List<ItemJson>?,
    )
  }
}
