/*
 * Wraps one ReceiptCampaign as a list item. bindView fills the row, keeps the row's Context for
 * later dialogs and intents, and tells the server the offer was viewed. The action button picks
 * its behaviour from offer.action.type. A survey runs as a chain of dialogs: openFirstEnquete
 * clears answers, askEnquete shows one question and appends answers, and askNextEnquete moves on
 * or calls registerOffer after the last one. registerOffer sends the answers and copies the
 * returned status and action back into the offer. bindView must run before any listener uses the
 * context.
 */
package app.share;

import app.verify.VerifyActivity;

import app.dialog.TextInputDialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.model.Question;
import com.melrero.dr.wallet.api.model.ReceiptCampaign;
import com.melrero.dr.wallet.ui.activity.CameraActivity;
import com.melrero.dr.wallet.util.AppUtil;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.Dialogs;
import com.melrero.dr.wallet.util.ToastHelper;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CampaignOfferItem extends Offer {

    /**
     * The offer's status, status_text, action_text and action fields are overwritten in place by
     * registerOffer.
     */
    public final ReceiptCampaign offer;
    /**
     * Null until bindView runs; each later bind replaces it with the new row's context.
     */
    public Context context;
    /**
     * Collects answers across the whole survey chain, in the order they are given, until
     * registerOffer sends them.
     */
    public List<Question.Answer> answers = new ArrayList<>();

    // アンケートをキャンセルしたら回答を破棄する
    public DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            ToastHelper.showToast("参加にはアンケート回答が必要です");
            answers.clear();
        }
    };


    public CampaignOfferItem(ReceiptCampaign offer) {
        // The campaign id becomes the item id as a string; for example, id 42 gives "42".
        super("" + offer.id);
        this.offer = offer;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Auto-verify campaigns with status "offering" or "registered" open VerifyActivity
                // for a result with request code 0; all others open page_url. That branch casts
                // the stored context to Activity, so it needs an Activity context.
                if (offer.isAutoVerify && (offer.status.equals("offering") || offer.status.equals("registered"))) {
                    Intent intent = new Intent(getContext(), VerifyActivity.class);
                    intent.putExtra("offer", offer);
                    ((Activity) getContext()).startActivityForResult(intent, 0);
                } else {
                    AppUtil.openUrl(getContext(), offer.page_url);
                }
            }
        };
    }

    @Override
    public View.OnClickListener getActionClickListener(final TextView textView) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Action type strings are matched exactly; a type not listed here does nothing on
                // click.
                switch (offer.action.type) {
                    // アンケートだよ
                    case "open_enquete":
                        openFirstEnquete(textView);
                        break;
                    case "register":
                        // Registers with whatever answers currently holds; openFirstEnquete and
                        // the cancel listener are what empty it.
                        registerOffer(textView);
                        break;

                    case "open_camera":
                        // 遷移させたい Activity のクラスを指定
                        Intent intent = new Intent(getContext(), CameraActivity.class);
                        // The camera screen receives the offer id under "offer_id".
                        intent.putExtra("offer_id", offer.id);
                        // アクティビティの起動
                        getContext().startActivity(intent);
                        break;

                    case "open_url":
                        // For "open_url", the action's option field is the link that is opened.
                        AppUtil.openLink(getContext(), offer.action.option);
                        break;

                    case "end_campaign":
                        ToastHelper.showToast("このキャンペーンは終了しました");
                        break;
                }
            }
        };
    }

    /**
     * Returns the context stored by bindView, or null before the first bind.
     */
    private Context getContext() {
        return context;
    }

    @Override
    public void bindView(TextView openOfferDetail, ImageView offerImage, TextView openDetail, TextView actionText, TextView daysLeft, View divider, LinearLayout actionsContainer, boolean isAppliedOffer) {
        // Stored first, because the image loader, the colour lookups and later clicks all read it.
        context = openOfferDetail.getContext();
        loadImage(offerImage);
        bindTitle(openOfferDetail);

        // Ended offers show "--". Otherwise the shown value is daysBetweenDates plus one with the
        // day suffix; for example, a result of 2 shows "3日".
        if (offer.ended_at.before(new Date())) {
            daysLeft.setText("--");
        } else {
            daysLeft.setText(CalendarUtils.daysBetweenDates(new Date(), offer.ended_at).intValue() + 1 + "日");

        }
        // Only applied offers show the action area; all others hide the divider and the actions
        // container.
        if (isAppliedOffer) {
            bindActionText(actionText);
            // Checking the end date first means an ended offer shows the plain detail button even
            // if its status is "pending_detail_page".
            if (offer.ended_at.before(new Date())) {
                actionText.setVisibility(View.GONE);
                openDetail.setSelected(false);
                openDetail.setTextColor(context.getResources().getColor(R.color.campaign_detail_text));
                openDetail.setText("詳細");
            } else if (offer.status.equals("pending_detail_page")) {
                actionText.setVisibility(View.GONE);
                openDetail.setSelected(true);
                openDetail.setText("応募はこちら！");
                openDetail.setTextColor(context.getResources().getColor(R.color.highlight_light));
            } else {
                openDetail.setSelected(false);
                openDetail.setTextColor(context.getResources().getColor(R.color.campaign_detail_text));
                openDetail.setText("詳細");
            }

            divider.setVisibility(View.VISIBLE);
            actionsContainer.setVisibility(View.VISIBLE);

        } else {
            divider.setVisibility(View.GONE);
            actionsContainer.setVisibility(View.GONE);
        }
        // Sent on every bind, including rebinds of the same offer; the callback only logs the
        // outcome.
        DrWalletApi.getService().notifyOfferViewed(offer.id, new DrWalletApi.LoggingCallback("Offer:NotifyViewed"));
    }

    public final void askEnquete(final  Question enquete, final TextView textView) {
        final Context c = context;
        // The question type selects the dialog; an unknown type shows nothing, and the chain stops
        // without registering.
        if (enquete.type.equals("selection")) {
            Dialogs.createBuilder(c)
                    .setTitle(enquete.label)
                    .setOnCancelListener(cancelListener)
                    .setItems(enquete.selections.toArray(new String[enquete.selections.size()]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which indexes into selections, so the tapped row's text is stored
                            // with the question id.
                            answers.add(new Question.Answer(enquete.selections.get(which), enquete.id));
                            askNextEnquete(enquete, textView);
                        }
                    })
                    .show();
        } else if (enquete.type.equals("multi_selection")) {
            final int size = enquete.selections.size();
            // Mirrors the checkbox states, all false at first; the positive button reads it.
            final boolean[] checked = new boolean[size];
            final AlertDialog dialog = Dialogs.createBuilder(c)
                    .setMultiChoiceItems(enquete.selections.toArray(new CharSequence[size]), checked, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                            checked[i] = b;
                        }
                    })
                    .setTitle(enquete.label)
                    .setOnCancelListener(cancelListener)
                    .setPositiveButton("回答", new DialogInterface.OnClickListener() {
                        // A listener is given so the dialog creates a positive button. The real
                        // handler is attached after show(), once getButton can return that button.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create();
            dialog.show();

            // 未選択のまま閉じないよう、決定ボタンの処理を差し替える
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean anyChecked = false;
                    // True if at least one box is checked.
                    for (boolean item : checked) anyChecked |= item;

                    if (anyChecked) {
                        // One answer is added per checked item, in list order; for example, checks
                        // {true, false, true} add two answers.
                        for (int i = 0; i < size; i++)
                            if (checked[i]) {
                                answers.add(new Question.Answer(enquete.selections.get(i), enquete.id));
                            }
                        // Dismissed by hand, because the replaced button handler no longer closes
                        // the dialog by default.
                        dialog.dismiss();
                        askNextEnquete(enquete, textView);
                    } else {
                        ToastHelper.showToast("最低１つは選択してください");
                    }
                }
            });
        } else if (enquete.type.equals("text")) {
            // Each entered text becomes one answer for this question before the chain moves on.
            TextInputDialog.create(c, "", enquete.label, enquete.label, true, new TextInputDialog.TextCallback() {
                @Override
                public void onTextEntered(String message) {
                    answers.add(new Question.Answer(message, enquete.id));
                    askNextEnquete(enquete, textView);
                }
            }).setOnCancelListener(cancelListener);
        }
    }

    // アンケートの処理
    public final void openFirstEnquete(TextView textView) {
        // Cleared so that answers from an earlier, unfinished attempt are not sent with this one.
        answers.clear();
        // Needs at least one question; an empty list throws IndexOutOfBoundsException here.
        askEnquete(offer.enquetes.get(0), textView);
    }

    public final void askNextEnquete(Question enq, final TextView textView) {
        // Finds the current question with indexOf. With three questions, index 2 triggers
        // registration, and index 0 asks question 1 next.
        int index = offer.enquetes.indexOf(enq);
        if (index == offer.enquetes.size() - 1) {
            registerOffer(textView);
        } else
            askEnquete(offer.enquetes.get(index + 1), textView);
    }

    public final void registerOffer(final TextView textView) {
        // Wraps the current answer list in the request body for registration.
        final ReceiptCampaign.CampaignEnqueteAnswers e = new ReceiptCampaign.CampaignEnqueteAnswers(answers);
        DrWalletApi.getService().registerRlo(offer.id, e, new DrWalletApi.ProgressCallback<ReceiptCampaign>(context, "しばらくお待ちください", true) {
            @Override
            public void onError(RetrofitError error) {
                ToastHelper.showToast("登録に失敗しました");
            }

            @Override
            public void onSuccess(ReceiptCampaign result, Response response) {
                // Copies the server's new state into the shared offer, so later binds and clicks
                // use the updated action.
                offer.status = result.status;
                offer.status_text = result.status_text;
                offer.action_text = result.action_text;
                offer.action = result.action;

                // Refreshes the passed text view right away so it shows the new action_text.
                bindActionText(textView);
                // Only "open_camera" gets a follow-up dialog; other action types end here.
                switch (offer.action.type) {
                    case "open_camera":
                        // If confirmation_message is set, it comes first, followed by a line
                        // break, then the fixed question.
                        Dialogs.createBuilder(getContext()).setTitle("参加完了！").setMessage((offer.confirmation_message == null ? "" : offer.confirmation_message + "\n") + "続けてキャンペーン用のレシートを撮影しますか？")
                                .setPositiveButton("撮影する", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 遷移させたい Activity のクラスを指定
                                        Intent intent = new Intent(getContext(), CameraActivity.class);
                                        intent.putExtra("offer_id", offer.id);
                                        // アクティビティの起動
                                        getContext().startActivity(intent);
                                    }
                                }).setNegativeButton("撮影しない", null)
                                .show();
                        break;
                }
            }
        });
    }

    public void loadImage(final ImageView offerImage) {
        // The Glide load is posted to the view's queue. Any exception it throws is reported
        // instead of being thrown from bindView.
        offerImage.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Glide.with(getContext()).load(offer.image_url).into(offerImage);
                } catch (Exception e) {
                    AppUtil.reportException(e);
                }

            }
        });

        // Tapping the image acts the same as clicking the item.
        offerImage.setOnClickListener(getClickListener());
    }

    public void bindActionText(TextView actionText) {
        // A null or empty action_text hides the view; otherwise the text is shown.
        if (offer.action_text != null && offer.action_text.length() > 0) {
            actionText.setVisibility(View.VISIBLE);
            actionText.setText(offer.action_text);
        } else {
            actionText.setVisibility(View.GONE);
        }
    }

    public void bindTitle(TextView title) {
        // The title is parsed as HTML, so markup in it is rendered rather than shown as text.
        title.setText(Html.fromHtml(offer.title));
    }
}
