/*
 * Carries a CSV export request: recipient email, export type, optional encoding and date range.
 */
package com.melrero.dr.wallet.api.model

import java.util.Date

data class ExportCsvRequest(
  /** 送信先メールアドレス */
  val email: String,

  /** 出力対象 */
  val type: ExportType,

  /** 文字コード */
  val encode: EncodingType?,

  /** 範囲開始 */
  val startedAt: Date,

  /** 範囲終了 */
  val endedAt: Date,
)
