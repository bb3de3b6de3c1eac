/*
 * Shows the account settings overview as a divider-separated list with a banner ad, and turns taps
 * on its rows into activity launches, dialogs or preference changes. onViewCreated sets up the
 * RecyclerView and the ad holder, then attaches a PreferenceAdapter with this fragment as its
 * listener. The adapter reports each tap to onPreferenceClicked along with the tapped row view,
 * which is updated in place after a preference is written. State is shared through PrefStore
 * (passCode, shiftCutoffV2, calApplyCutoff, cutoffDay), and changes to the start-day values call
 * DatabaseHelper.touchCache. Logout sends trial users to a registration prompt; other users
 * confirm, wait for a sync and then go back through LoginFlow.
 */
package com.melrero.dr.wallet.ui.fragment

import com.melrero.dr.wallet.util.ToastHelper
import listener.DateSetListener
import views.collectChildren
import callback.PreferenceListener
import androidx.recyclerview.widget.DividerItemDecoration
import de.greenrobot.event.EventBus
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import app.account.ui.PreferenceAdapter
import app.dialog.LoginPromptDialog
import app.login.LoginFlow
import app.receipt.PreferenceItem
import app.receipt.PreferenceItem.PreferenceType
import com.melrero.dr.wallet.R
import com.melrero.dr.wallet.api.SyncManager
import com.melrero.dr.wallet.api.SyncManager.SyncCallback
import com.melrero.dr.wallet.api.SyncManager.SyncStatus
import com.melrero.dr.wallet.db.model.UserSession
import com.melrero.dr.wallet.ui.activity.AccountManageActivity
import com.melrero.dr.wallet.ui.activity.BillingActivity
import com.melrero.dr.wallet.ui.activity.BudgetSettingActivity
import com.melrero.dr.wallet.ui.activity.CategoryManageActivity
import com.melrero.dr.wallet.ui.activity.DwPointCodeActivity
import com.melrero.dr.wallet.ui.activity.ExportCsvActivity
import com.melrero.dr.wallet.ui.activity.PassCodeActivity
import com.melrero.dr.wallet.ui.activity.PreferencesActivity
import com.melrero.dr.wallet.util.AdBannerHolder
import com.melrero.dr.wallet.util.AppUtil
import com.melrero.dr.wallet.util.BannerAds
import com.melrero.dr.wallet.util.Dialogs
import com.melrero.dr.wallet.util.PrefStore
import com.melrero.dr.wallet.util.StringUtil
import com.melrero.dr.wallet.util.viewBinding
import app.db.DatabaseHelper
import com.melrero.dr.wallet.databinding.FragmentPreferencesOverviewBinding
import events.CategoryChangedEvent

/**
 * Implements PreferenceListener so the PreferenceAdapter created in onViewCreated can send row
 * taps back to this fragment.
 */
class PreferencesOverviewFragment : ScrollableFragment(), PreferenceListener {

    // ViewBinding
    val binding by viewBinding(FragmentPreferencesOverviewBinding::bind)

    // 広告バナー
    lateinit var adapter: AdBannerHolder


    // ── ライフサイクル ───────────────────────────────────────────────────────
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Only inflates the layout; binding is read from this view later, starting in
        // onViewCreated.
        return inflater.inflate(R.layout.fragment_preferences_overview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 区切り線
        val context = binding.recyclerView.context
        // The orientation comes from a new LinearLayoutManager, which is vertical by default, so
        // the dividers match the vertical layout manager set just below.
        val dividerItemDecoration = DividerItemDecoration(
            context,
            LinearLayoutManager(activity).orientation
        )
        binding.recyclerView.addItemDecoration(dividerItemDecoration)

        // RecyclerView 設定
        binding.recyclerView.layoutManager = LinearLayoutManager(this.context)

        // 広告バナー対応
        val context2 = requireContext()
        val placement = BannerAds.AdPlacement.PREFERENCE_OVERVIEW_FRAGMENT
        // The holder and setupBanner both get the same placement constant, so the ad setup for
        // this screen uses one key.
        adapter = AdBannerHolder(
            context2,
            view,
            binding.recyclerView.collectChildren().filterIsInstance<ViewGroup>(),
            0,
            placement
        )
        // The list adapter is attached only after the ad views are set up.
        BannerAds.setupBanner(this.context, view.findViewById(R.id.ad), placement)

        // 設定リスト
        binding.recyclerView.adapter = PreferenceAdapter(
            requireContext(),
            this@PreferencesOverviewFragment,
            PreferenceItem.FACTORY.buildAccountPreferences(requireContext())
        )
    }


    // ── OnPreferenceClickListener ─────────────────────────────────────────────
    override fun onPreferenceClicked(v: View, type: PreferenceType, id: Int) {
        // v is the tapped row; handlers that change a stored value rewrite that row's text or
        // checkbox directly instead of rebuilding the list.
        when (type) {
            PreferenceType.MANAGE_ACCOUNT -> {
                startActivity(Intent(activity, AccountManageActivity::class.java))
            }

            PreferenceType.MANAGE_CATEGORY -> {
                startActivity(Intent(activity, CategoryManageActivity::class.java))
            }

            PreferenceType.BUDGET_SETTING -> {
                startActivity(Intent(activity, BudgetSettingActivity::class.java))
            }

            PreferenceType.PAID_SERVICE -> {
                BillingActivity.launcher.startPreferencesOverview(requireContext())
            }

            PreferenceType.LOCK_PASS_CODE -> {
                val intent = Intent(activity, PassCodeActivity::class.java)
                // A null stored passcode means none is set, so PassCodeActivity opens with
                // "register"; otherwise it opens with "clear".
                if (PrefStore.passCode.get() == null) {
                    // パスコード未設定
                    intent.putExtra("register", true)
                    startActivity(intent)
                } else {
                    // パスコード設定済
                    intent.putExtra("clear", true)
                    startActivity(intent)
                }
            }

            PreferenceType.EXPORT -> {
                ExportCsvActivity.launcher.start(context)
            }

            PreferenceType.START_DATE -> {
                showStartDatePicker(requireContext()) { day ->
                    updateStartDateText(v, day)
                }
            }

            PreferenceType.SHIFT_START_DATE -> {
                // The dialog preselects the index stored in shiftCutoffV2; choosing an item saves
                // it at once through onShiftStartSelected, and the Yes button has no listener, so
                // it only closes the dialog.
                Dialogs.createBuilder(activity)
                    .setSingleChoiceItems(
                        PreferenceItem.FACTORY.getOptions(),
                        PrefStore.shiftCutoffV2.get().toInt()
                    ) { d, w ->
                        onShiftStartSelected(v, d, w)
                    }
                    .setTitle(R.string.title_start_date)
                    .setPositiveButton(R.string.yes, null)
                    .show()
            }

            PreferenceType.CALENDAR_APPLY_CUTOFF -> {
                // Toggles the flag and then reads it back for the checkbox, so the UI shows the
                // stored value, e.g. stored false becomes true and the box is checked.
                val cutoff = PrefStore.calApplyCutoff
                cutoff.put(!cutoff.get())
                // The !! throws if the tapped row has no view with id check.
                val cb = v.findViewById<CheckBox>(R.id.check)!!
                cb.isChecked = cutoff.get()
            }

            PreferenceType.ADVANCED_SETTING -> {
                startActivity(Intent(activity, PreferencesActivity::class.java))
            }

            PreferenceType.HOW_TO_GUIDE -> {
                AppUtil.openLink(context, "https://support.example/hc/ja")
            }

            PreferenceType.LOGOUT -> {
                logout()
            }

            PreferenceType.DW_POINT_CODE -> {
                startActivity(Intent(activity, DwPointCodeActivity::class.java))
            }

            PreferenceType.DIVIDER -> {
                // 区切り線なのでタッチ不要
            }

            // The advanced settings' rows belong to PreferencesFragment.
            else -> {
            }
        }
    }

    // ── 月開始日選択 ──────────────────────────────────────────────────────────
    private fun updateStartDateText(v: View, value: Int) {
        // value is what the picker saved: 0 to 29, or -1 for its last entry.
        v.findViewById<TextView>(R.id.text)!!.text = StringUtil.formatDayOfMonth(value)
    }

    /**
     * w indexes the same getOptions() array the dialog shows, so the row text becomes the label
     * the user picked.
     */
    private fun onShiftStartSelected(v: View, d: DialogInterface, w: Int) {
        PrefStore.shiftCutoffV2.put(w)
        v.findViewById<TextView>(R.id.text)!!.text = PreferenceItem.FACTORY.getOptions()[w]
        // As with the monthly start day, caches are touched after the new cutoff is stored, so
        // values computed with the old one are dropped.
        DatabaseHelper.touchCache()
    }

    // ── ログアウト ────────────────────────────────────────────────────────────
    fun logout() {
        // Trial users are not logged out: they get a prompt to register, and "next" only closes
        // it.
        if (UserSession.getCurrent().isTrial()) {
            // Returns without showing anything if the fragment is not attached to a context.
            val context = this.context ?: return
            AlertDialog.Builder(context).apply {
                setTitle(context.getString(R.string.login))
                setMessage(context.getString(R.string.prompt_user_login_register))
                setPositiveButton(context.getString(R.string.register)) { _, _ ->
                    showLoginDialog()
                }
                setNegativeButton(context.getString(R.string.next)) { dialog, _ ->
                    dialog.dismiss()
                }
            }.show()
            return
        }

        // Confirmation first; only "yes" starts the sync.
        Dialogs.createBuilder(activity)
            .setMessage("本当にログアウトしますか？")
            .setPositiveButton("はい") { _, _ ->
                val dialog = Dialogs.createProgressDialog(
                    activity,
                    "しばらくお待ちください"
                )
                // The progress dialog cannot be cancelled, so it stays up until onResult dismisses
                // it.
                dialog.setCancelable(false)
                dialog.show()
                // onStart does nothing; all handling happens in onResult.
                SyncManager.startSync(object : SyncCallback {
                    override fun onStart() {
                    }

                    override fun onResult(result: SyncStatus) {
                        // The sync may finish after the screen has started finishing. The result
                        // is ignored in that case. It is also ignored if the fragment is already
                        // detached.
                        val activity = activity
                        if (activity != null && !activity.isFinishing) {
                            // The result is handled only while the progress dialog is still
                            // showing; if it is already gone, nothing happens.
                            if (dialog.isShowing) {
                                dialog.dismiss()
                                // SUCCESS and NO_UPDATE both mean the server has the data, so
                                // logout goes ahead; any other status asks the user whether to
                                // continue.
                                if (result == SyncStatus.SUCCESS || result == SyncStatus.NO_UPDATE) {
                                    // Login state is reset and the main screen opened before the
                                    // current activity finishes.
                                    LoginFlow.resetAndOpenMain(activity)
                                    activity.finish()
                                } else {
                                    // エラー表示
                                    Dialogs.createBuilder(activity)
                                        .setMessage("データのサーバーへの保存に失敗しました、最近入力したデータの一部が消失する可能性がありますが、ログアウトを続けますか？")
                                        .setPositiveButton(R.string.proceed) { _, _ ->
                                            logoutAndFinish()
                                        }
                                        .setNegativeButton(R.string.cancel, null)
                                        .show()
                                }
                            }
                        }
                    }
                })
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    // ログイン促進ダイアログを表示
    fun showLoginDialog() {
        // Reads activity once into a local, so the null check and the supportFragmentManager call
        // use the same value.
        val activity = activity
        if (activity != null) {
            val dialog = LoginPromptDialog.factory.create(true)
            dialog.show(activity.supportFragmentManager, "login")
        } else {
            // Without an activity the dialog cannot be shown, so a failure toast appears instead,
            // but only if a context exists.
            context?.let {
                ToastHelper.showResourceToast(R.string.operation_failed)
            }
        }
    }

    /**
     * Reached only from the proceed button of the sync-failure dialog; the !! throws if the
     * fragment has no activity by then.
     */
    private fun logoutAndFinish() {
        LoginFlow.resetAndOpenMain(activity!!)
        activity?.finish()
    }

    // ── 内部クラス ────────────────────────────────────────────────────────────
    companion object {

        // 開始日選択（集計開始日）
        fun showStartDatePicker(
            context: Context,
            callback: DateSetListener<Int>?
        ) {
            // 31 labels: positions 0 to 29 are formatted from the day value 0 to 29, and position
            // 30 is formatted from -1.
            val items = arrayOfNulls<String>(31)
            for (i in 0 until 30) {
                items[i] = StringUtil.formatDayOfMonth(i)
            }
            items[30] = StringUtil.formatDayOfMonth(-1)
            // The dialog uses the context passed in rather than a fragment, so any caller with a
            // Context can show it.
            Dialogs.createBuilder(context)
                .setItems(items) { _, which ->
                    val value = if (which == 30) -1 else which
                    // The position is stored as is, except that position 30 becomes -1; for
                    // example, tapping position 5 stores 5 and tapping the last item stores -1.
                    PrefStore.cutoffDay.put(value)
                    // The callback is optional; the overview uses it to rewrite the tapped row's
                    // text with the new day.
                    callback?.set(value)
                    // The caches are touched after the start day changes (ClearableRegistry cleared,
                    // loaded calendar rows stale), so values computed with the old cutoff are dropped.
                    DatabaseHelper.touchCache()
                    // After the caches are touched, a CategoryChangedEvent is posted on the
                    // default EventBus, so its subscribers are notified of the new start day.
                    EventBus.getDefault().post(CategoryChangedEvent())
                }
                .setTitle("集計開始日")
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
    }

}
