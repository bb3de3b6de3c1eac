/*
 * Builds its screen in code: a text with the campaign's description, status text and receipt count
 * shown as current/limit, and a button. The button opens the camera with the campaign id, reports
 * RESULT_OK and closes this screen. The campaign object must be present in the extras, since its
 * fields are read at once.
 */
package app.verify;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrero.dr.wallet.api.model.ReceiptCampaign;
import com.melrero.dr.wallet.ui.activity.BaseActivity;
import com.melrero.dr.wallet.ui.activity.CameraActivity;

/**
 * An auto-verified campaign ("offer" extra): the server checks its receipts as they arrive. Shows
 * the campaign, how many of its receipts were counted, and takes the next receipt with the camera.
 */
public class VerifyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ReceiptCampaign offer = (ReceiptCampaign) getIntent().getSerializableExtra("offer");
        // The title may contain HTML markup, which Html.fromHtml renders.
        setTitle(Html.fromHtml(offer.title));
        TextView text = new TextView(this);
        // E.g. a current count of 2 and a limit of 5 give "2/5" followed by the unit suffix.
        text.setText(offer.description + "\n" + offer.status_text + " " + offer.current_receipt_count + "/" + offer.limit_receipt_count + "枚");
        Button camera = new Button(this);
        camera.setText("レシートを撮る");
        camera.setOnClickListener(v -> {
            // Inside the lambda, this is the activity. Setting the result and finishing right
            // after starting the camera means returning from the camera does not come back to this
            // screen.
            startActivity(new Intent(this, CameraActivity.class).putExtra("offer_id", offer.id));
            setResult(RESULT_OK);
            finish();
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(text);
        root.addView(camera);
        setContentView(root);
    }
}
