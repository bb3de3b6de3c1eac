/*
 * Adapter for upload tasks: it inflates the upload-task row layout for each new holder and hands
 * every bound UploadTask to ItemHolder.bind, which fills the row.
 */
package app.account.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrero.dr.wallet.R;

import app.receipt.UploadTask;

import ui.holder.ItemHolder;

public final class ItemListAdapter extends BaseListAdapter<UploadTask, ItemHolder> {
    public ItemListAdapter(Context context) {
        super(context);
    }

    @Override
    public ItemHolder onCreateItemHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View vInflate = inflater.inflate(R.layout.list_item_upload_task, parent, false);
        return new ItemHolder(vInflate);
    }

    @Override
    public void onBindItem(ItemHolder holder, UploadTask item, int position) {
        // The position is not passed on; the holder works from the task alone.
        holder.bind(item);
    }
}
