package com.melrero.dr.wallet.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.ReceiptExporter;
import com.melrero.dr.wallet.api.model.EncodingType;
import com.melrero.dr.wallet.api.model.ExportCsvRequest;
import com.melrero.dr.wallet.api.model.ExportType;
import com.melrero.dr.wallet.db.model.UserSession;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.Dialogs;
import com.melrero.dr.wallet.util.EmailValidator;
import com.melrero.dr.wallet.util.ErrorHandler;
import com.melrero.dr.wallet.util.ToastHelper;

import java.util.Calendar;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * CSV export: the server mails the receipts (or their transactions) of a period to an address.
 */
public class ExportCsvActivity extends BaseActivity {
    public static final Launcher launcher = new Launcher();

    public Spinner typeSpinner, encodingSpinner;
    public TextView startText, endText;
    public EditText emailInput;
    public final Calendar start = Calendar.getInstance(), end = Calendar.getInstance();

    public static final class Launcher {
        public void start(Context context) {
            context.startActivity(new Intent(context, ExportCsvActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_csv);
        typeSpinner = (Spinner) findViewById(R.id.export_type);
        typeSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.export_types)));
        encodingSpinner = (Spinner) findViewById(R.id.export_encoding);
        encodingSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.export_encodings)));
        startText = (TextView) findViewById(R.id.export_start);
        endText = (TextView) findViewById(R.id.export_end);
        // The last month up to today, until the user picks other dates.
        start.add(Calendar.MONTH, -1);
        startText.setOnClickListener(v -> pickDate(start));
        endText.setOnClickListener(v -> pickDate(end));
        showDates();
        emailInput = (EditText) findViewById(R.id.export_email);
        UserSession session = UserSession.getCurrent();
        if (session != null && session.getEmail() != null) {
            emailInput.setText(session.getEmail());
        }
        findViewById(R.id.export_send).setOnClickListener(v -> export());
    }

    public void pickDate(Calendar target) {
        Dialogs.createDatePicker(this, target, (picker, year, month, day) -> {
            target.set(year, month, day);
            showDates();
        }).show();
    }

    public void showDates() {
        startText.setText(CalendarUtils.formatDate(start, 0) + " から");
        endText.setText(CalendarUtils.formatDate(end, 0) + " まで");
    }

    public void export() {
        String email = emailInput.getText().toString().trim();
        if (!EmailValidator.isValid(email)) {
            ToastHelper.showToast("正しいメールアドレスを入力してください");
            return;
        }
        ExportCsvRequest request = new ExportCsvRequest(email,
                ExportType.values()[typeSpinner.getSelectedItemPosition()],
                EncodingType.values()[encodingSpinner.getSelectedItemPosition()],
                start.getTime(), end.getTime());
        new ReceiptExporter().exportReceipts(request, new DrWalletApi.ProgressCallback<DrWalletApi.SimpleResponse>(this, "送信中です", Boolean.FALSE) {
            @Override
            public void onSuccess(DrWalletApi.SimpleResponse model, Response response) {
                ToastHelper.showToast(email + " に送信しました");
                finish();
            }

            @Override
            public void onError(RetrofitError cause) {
                ErrorHandler.showError(cause);
            }
        });
    }
}
