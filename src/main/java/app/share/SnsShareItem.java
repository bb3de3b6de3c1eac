/*
 * An Offer row for a social-network share entry: bindView shows it as suspended, with placeholder
 * points and an icon chosen by offerId, and the two listeners either explain the point reward or
 * start sharing through the service named by offerId. The context is taken from the bound views in
 * bindView and read later by setIcon and by both listeners, so bindView must run before any click
 * is handled.
 */
package app.share;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.ui.activity.FacebookActivity;
import com.melrero.dr.wallet.util.Dialogs;
import com.melrero.dr.wallet.util.ToastHelper;
import com.melrero.dr.wallet.util.TwitterUtil;

public class SnsShareItem extends Offer{
    /**
     * Null until bindView runs; the listeners read it only at click time.
     */
    public Context context;

    public SnsShareItem(String serviceName) {
        super(serviceName);
    }

    @Override
    public View.OnClickListener getClickListener() {
        // Only explains the reward; the OK button just dismisses the dialog.
        return new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Dialogs.createBuilder(context)
                        .setMessage("SNSでドクターウォレットをシェアすると、一ヶ月に１回まで30ポイント(30円相当）がもらえます！" +
                                "ポイントは、データ化高速化や追加レシート、Amazonギフト券の購入に利用できます。")
                        .setPositiveButton("OK", null).show();
            }
        };
    }

    @Override
    public View.OnClickListener getActionClickListener(TextView share) {
        share.setText("シェアする");
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exact, case-sensitive match; any other offerId gets a coming-soon toast.
                if(offerId.equals("Twitter")){
                    // Without a stored access token the tap goes to login instead of the tweet
                    // dialog.
                    if (!TwitterUtil.hasAccessToken()) {
                        TwitterUtil.startTwitterLogin(context);
                    } else {
                        TwitterUtil.showTweetDialog(context);
                    }
                } else if(offerId.equals("Facebook")){
                    Intent intent = new Intent(context, FacebookActivity.class);
                    context.startActivity(intent);
                } else {
                    ToastHelper.showResourceToast(R.string.coming_soon);
                }
            }
        };
    }

    @Override
    public void bindView(TextView suspend, ImageView icon, TextView expand, TextView share, TextView points, View horizontal_line, LinearLayout sns_points_detail, boolean expanded) {
        // Set first because setIcon and the colour lookups below resolve resources through it.
        this.context = suspend.getContext();
        showSuspended(suspend);
        setIcon(icon);

        points.setText("--");
        if(expanded){
            share.setVisibility(View.VISIBLE);
            // The button is shown but disabled and greyed, so its share listener cannot fire from
            // an expanded row.
            share.setEnabled(false);
            share.setBackgroundColor(context.getResources().getColor(R.color.gray_medium));
            expand.setSelected(false);
            expand.setTextColor(context.getResources().getColor(R.color.orange_deep));
            expand.setText("詳細");

            sns_points_detail.setVisibility(View.VISIBLE);

            horizontal_line.setVisibility(View.VISIBLE);
        } else {
            // Collapsed rows hide only the detail panel and the divider; share and expand keep
            // their earlier state.
            sns_points_detail.setVisibility(View.GONE);
            horizontal_line.setVisibility(View.GONE);
        }
    }

    public void setIcon(ImageView icon){
        icon.setScaleType(ImageView.ScaleType.CENTER);
        // Other offerIds keep the icon's previous background and image; only the scale type and
        // the cleared click listener apply.
        if(offerId.equals("Twitter")){
            icon.setBackgroundColor(context.getResources().getColor(R.color.green_medium));
            icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_twitter_50dp));
        } else if(offerId.equals("Facebook")){
            icon.setBackgroundColor(context.getResources().getColor(R.color.blue_deep));
            icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_facebook));
        }
        icon.setOnClickListener(null);
    }

    public void showSuspended(TextView suspend) {
        suspend.setVisibility(View.VISIBLE);
        suspend.setText("現在休止中");
    }
}
