/*
 * Lists the server's periodic schedules in a RecyclerView and lets each one be deleted after a
 * confirmation dialog. Every load calls getSchedules and replaces the adapter's contents. A delete
 * calls deleteSchedule and, only on success, loads the list again. The add button hands off to
 * PeriodicDates.showInputDialog. The list reloads on every resume, so schedules added from that
 * flow appear when the user comes back.
 */
package com.melrero.dr.wallet.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.ui.ScheduleListAdapter;
import app.dialog.PeriodicDates;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.model.PeriodicSchedule;
import com.melrero.dr.wallet.util.Dialogs;
import com.melrero.dr.wallet.util.ErrorHandler;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The periodic inputs kept by the server: listed on each resume, created through the periodic
 * form (which opens InputActivity) and deleted from their rows.
 */
public class ScheduleActivity extends BaseActivity {
    public ScheduleListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragm_template);
        setTitle("定期入力");
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ScheduleListAdapter(this);
        recyclerView.setAdapter(adapter);
        // Only row deletion is handled here: the dialog's positive button starts the server call,
        // and cancel does nothing.
        adapter.setListener(new ScheduleListAdapter.ReceiptClickListener() {
            @Override
            public void onDelete(final PeriodicSchedule schedule) {
                Dialogs.createBuilder(ScheduleActivity.this)
                        .setMessage("この定期入力を削除しますか？")
                        .setPositiveButton("削除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteSchedule(schedule);
                            }
                        })
                        .setNegativeButton("キャンセル", null)
                        .show();
            }
        });
        findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PeriodicDates.showInputDialog(ScheduleActivity.this);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        loadSchedules();
    }

    public final void loadSchedules() {
        DrWalletApi.getService().getSchedules(new Callback<PeriodicSchedule.ScheduleList>() {
            @Override
            public void success(PeriodicSchedule.ScheduleList list, Response response) {
                // The whole list is replaced with the server's answer; nothing is merged with the
                // rows shown before.
                adapter.setReceipts(list.periodic_schedules);
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure, the rows already shown stay as they were.
                ErrorHandler.showError(error);
            }
        });
    }

    public final void deleteSchedule(PeriodicSchedule schedule) {
        DrWalletApi.getService().deleteSchedule(schedule.id, new Callback<DrWalletApi.SimpleResponse>() {
            @Override
            public void success(DrWalletApi.SimpleResponse simpleResponse, Response response) {
                // The list is fetched again rather than the row being removed locally, so it shows
                // what the server now keeps.
                loadSchedules();
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed delete leaves the list untouched and only shows the error.
                ErrorHandler.showError(error);
            }
        });
    }
}
