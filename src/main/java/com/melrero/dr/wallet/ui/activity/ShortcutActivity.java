/*
 * Lists the entries from Shortcut.companion in a RecyclerView built in code, with no layout file.
 * A tap builds a pinned-shortcut request whose id and label are the entry's title, with an intent
 * made by Shortcut.companion.createIntent.
 */
package com.melrero.dr.wallet.ui.activity;

import android.os.Bundle;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.ToastHelper;

import app.account.ui.StripedItemAdapter;
import app.receipt.Shortcut;

/**
 * Home-screen shortcuts: tapping an entry asks the launcher to pin it with the entry's intent.
 */
public class ShortcutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        StripedItemAdapter adapter = new StripedItemAdapter(this);
        adapter.setItems(Shortcut.companion.getShortcuts());
        adapter.setListener(this::addShortcut);
        list.setAdapter(adapter);
        setContentView(list);
    }

    public void addShortcut(Shortcut shortcut) {
        // The title also serves as the shortcut id, so two entries with the same title map to the
        // same pinned-shortcut id.
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(this, shortcut.getTitle())
                .setShortLabel(shortcut.getTitle())
                .setIcon(IconCompat.createWithResource(this, R.drawable.dashboard))
                .setIntent(Shortcut.companion.createIntent(shortcut, this))
                .build();
        // requestPinShortcut returns false when the launcher does not support pinning; true means
        // only that the request was sent, and the user may still decline it.
        if (ShortcutManagerCompat.requestPinShortcut(this, info, null)) {
            ToastHelper.showToast(shortcut.getTitle() + "をホーム画面に追加しました");
        } else {
            ToastHelper.showToast("ホーム画面に追加できませんでした");
        }
    }
}
