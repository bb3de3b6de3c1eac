package com.melrero.dr.wallet

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.webkit.WebView
import androidx.work.Configuration
import com.melrero.dr.wallet.api.ApiClient
import com.melrero.dr.wallet.api.DrWalletApi
import com.melrero.dr.wallet.util.AlarmScheduler
import com.melrero.dr.wallet.util.AnalyticsLogger
import com.melrero.dr.wallet.util.AppsFlyerTracker
import com.melrero.dr.wallet.util.CalendarUtils
import com.melrero.dr.wallet.util.ClearableRegistry
import com.melrero.dr.wallet.util.PrefStore
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import app.db.DatabaseHelper
import process.ProcessUtils

class DrWalletApplication : Application(), Configuration.Provider {

  companion object {
    @JvmStatic
    lateinit var appContext: DrWalletApplication
      private set
  }

  override fun onCreate() {
    super.onCreate()
    // Set before any later init call runs, so code reached from those calls can read appContext
    // without hitting an uninitialized lateinit.
    appContext = this
    CalendarUtils.loadHolidays(this)
    PrefStore.init(this)

    DrWalletApi.initServices()

    // APIの初期化
    ApiClient.init()

    DatabaseHelper.init(this)

    AnalyticsLogger.init(this)

    // On Android 9 (Pie) and higher, a WebView data directory cannot be used
    // from multiple processes.
    var processName =
      ProcessUtils.getProcessName(baseContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
    // A null process name becomes an empty string, which never equals packageName, so the suffix
    // branch below is taken.
    processName = processName ?: ""
    // Only secondary processes get a suffix; the main process keeps the default WebView directory.
    // The suffix must be set before any WebView is created in that process.
    if (packageName != processName && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      // Use a different directory name for the WebView data directory for each process to avoid
      // multiple processes using the same data directory at the same time.
      WebView.setDataDirectorySuffix(processName)
    }

    // 広告配信で使う
    val configuration = RequestConfiguration.Builder()
      .setTestDeviceIds(listOf("B6FD3E292ADB08E4FD07CAB52F17D6B3", "6792B12199F2567704D06F47F835AF63"))
      .build()
    // Must be applied before ad requests are made; the listed device IDs then receive test ads.
    MobileAds.setRequestConfiguration(configuration)

    // AppsFlyerの起動
    AppsFlyerTracker.init(this)

    // 毎時のリマインダー (AlarmBroadcastReceiver)
    AlarmScheduler.scheduleHourly(this)
  }

  // WorkManager starts on demand (FcmListenerService's push work): no startup provider is declared.
  override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

  override fun onLowMemory() {
    super.onLowMemory()
    // Releases whatever ClearableRegistry holds when the system reports low memory.
    ClearableRegistry.clearAll()
  }
}
