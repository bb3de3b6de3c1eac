/*
 * Models a point item from the API, with a type key, label, point amount and description. Response
 * wraps a list of items for list payloads, and the nested enums fix known type strings with their
 * display data.
 */
package com.melrero.dr.wallet.api.model

import androidx.annotation.DrawableRes
import com.melrero.dr.wallet.R

data class PointItem(
  val type: String,
  val label: String,
  val amount: Int,
  val description: String,
) {

  companion object {
    /**
     * Holds the string "type", which matches the name of the type property.
     */
    const val TYPE = "type"
  }

  /**
   * 電子マネー
   */
  enum class ElectronicMoney(
    val type: String,
    val point: Int,
    val fullName: String,
    val shortName: String,
    val trademarkCompany: String,
    @DrawableRes val descriptionImage: Int
  ) {
    /**
     * Entries of one brand differ only in type key and point amount. Full name, company and image
     * repeat across the 1, 2, 100 and 300 tiers.
     */
    WAON_1("waon_1", 1, "電子マネーWAON", "WAON", "イオン株式会社", R.drawable.waon_1_point),
    NANACO_1("nanaco_1", 1, "nanaco", "nanaco", "株式会社セブン・カードサービス", R.drawable.nanaco_1_point),
    WAON_2("waon_2", 2, "電子マネーWAON", "WAON", "イオン株式会社", R.drawable.waon_1_point),
    NANACO_2("nanaco_2", 2, "nanaco", "nanaco", "株式会社セブン・カードサービス", R.drawable.nanaco_1_point),
    WAON_100("waon_100", 100, "電子マネーWAON", "WAON", "イオン株式会社", R.drawable.waon_1_point),
    NANACO_100("nanaco_100", 100, "nanaco", "nanaco", "株式会社セブン・カードサービス", R.drawable.nanaco_1_point),
    WAON_300("waon_300", 300, "電子マネーWAON", "WAON", "イオン株式会社", R.drawable.waon_1_point),
    NANACO_300("nanaco_300", 300, "nanaco", "nanaco", "株式会社セブン・カードサービス", R.drawable.nanaco_1_point),
  }

  /**
   * Fixed type keys kept apart from the electronic-money entries, one string per entry.
   */
  enum class PointItemType(val type: String) {
    EXTRA_RECEIPT_10("extra_receipt_10"),
    AMAZON_300("amazon_300"),
  }

  /**
   * APIのレスポンス用
   */
  data class Response(
    val items: List<PointItem>
  )
}
