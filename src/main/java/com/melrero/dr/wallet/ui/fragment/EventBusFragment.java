/*
 * Registers the fragment with the default EventBus in onResume and unregisters it in onPause, so
 * it receives events only while resumed.
 */
package com.melrero.dr.wallet.ui.fragment;

import de.greenrobot.event.EventBus;

/**
 * イベントバスを利用したフラグメントを共通化<br>
 * <br>
 * onPauseにてイベントバス登録解除実行<br>
 * onResumeにてイベントバス登録処理実行<br>
 */
public class EventBusFragment extends BaseFragment {

	@Override
	public void onPause() {
		super.onPause();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

}
