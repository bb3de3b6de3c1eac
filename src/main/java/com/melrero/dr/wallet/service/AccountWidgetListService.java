/*
 * Each time the system asks for a view factory, loads fresh AccountWidgetData and wraps it in an
 * AccountRemoteViewsFactory for the account widget's list.
 */
package com.melrero.dr.wallet.service;

import receipt.AccountWidgetData;

import widget.AccountRemoteViewsFactory;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class AccountWidgetListService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new AccountRemoteViewsFactory(this, AccountWidgetData.load());
    }
}
