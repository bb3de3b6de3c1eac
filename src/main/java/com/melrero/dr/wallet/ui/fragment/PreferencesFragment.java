/*
 * Shows the app's settings as a list and carries out whatever each row asks for. onCreateView
 * builds the RecyclerView, and onActivityCreated attaches an adapter with this fragment as its
 * listener, so every row tap comes back through onPreferenceClicked. That method switches on the
 * row type and does one of three things: flips or sets a PrefStore value and mirrors it into the
 * tapped row's check box or text, opens a picker dialog, or starts another screen. The location
 * setting spans several callbacks that share the checkBox field: the tap, the permission result,
 * and the return from the system settings screen under request code 222. Unregistering goes
 * through a password dialog, a confirmation and an API call, or only a confirmation for trial
 * sessions.
 */
package com.melrero.dr.wallet.ui.fragment;

import callback.SelectionCallback;

import app.receipt.PreferenceItem;

import app.account.ui.PreferenceAdapter;

import app.dialog.AccountMultiSelector;

import app.login.LoginFlow;

import callback.PreferenceListener;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.model.PasswordChangeRequest;
import com.melrero.dr.wallet.db.model.Shop;
import com.melrero.dr.wallet.db.model.UserSession;
import com.melrero.dr.wallet.ui.activity.NfcActivity;
import com.melrero.dr.wallet.ui.activity.ShortcutActivity;
import com.melrero.dr.wallet.util.AppUtil;
import com.melrero.dr.wallet.util.ClearableRegistry;
import com.melrero.dr.wallet.util.Dialogs;
import com.melrero.dr.wallet.util.ErrorHandler;
import com.melrero.dr.wallet.util.PermissionHelper;
import com.melrero.dr.wallet.util.PrefStore;
import com.melrero.dr.wallet.util.StringUtil;
import com.melrero.dr.wallet.util.TaskExecutor;
import com.melrero.dr.wallet.util.ToastHelper;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import app.db.DatabaseHelper;
import app.db.EntityRepository;
import app.db.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

import config.AppConst;

public class PreferencesFragment extends Fragment implements PreferenceListener {
  /**
   * Threshold choices for the amount dialogs; dialog index 0 means "do not alert", so index i maps
   * to amounts[i - 1], e.g. picking index 3 stores 5000.
   */
  public static final int[] amounts = { 1000, 3000, 5000, 10000, 20000, 30000, 50000, 100000 };
  public boolean flag = false;
  public View rootView = null;
  public RecyclerView recyclerView = null;
  public PreferenceAdapter adapter = null;
  /**
   * Check box of the location row, captured when that row is tapped; the permission-result and
   * activity-result handlers write to it, so they rely on that earlier tap having set it.
   */
  public CheckBox checkBox = null;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.rootView = inflater.inflate( R.layout.fragment_preferences, container, false);

    recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
    // The orientation comes from a throwaway LinearLayoutManager, which defaults to vertical, so
    // the dividers match the vertical layout manager set below.
    final DividerItemDecoration decoration
        = new DividerItemDecoration(recyclerView.getContext(), new LinearLayoutManager(getActivity()).getOrientation());
    recyclerView.addItemDecoration(decoration);
    recyclerView.setLayoutManager( new LinearLayoutManager( getContext()));

    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated( savedInstanceState);
    // Passing this as the listener is what routes row taps to onPreferenceClicked.
    adapter = new PreferenceAdapter( this.getContext(), this, PreferenceItem.FACTORY.buildGeneralPreferences( getContext()));
    recyclerView.setAdapter( adapter);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult( requestCode, permissions, grantResults);
    // Only fine location is handled: a granted result turns the setting on, while rationale and
    // denied both turn it off, keeping the stored value and the check box in step.
    PermissionHelper.handleFragmentPermissionResult( this, requestCode, permissions, grantResults, new PermissionHelper.FragmentPermissionResultListener() {
      @Override
      public void onShowRationale(Fragment fragment, String permission) {
        if( permission.equals( Manifest.permission.ACCESS_FINE_LOCATION)) {
          PrefStore.isValidLocation.put( false);
          checkBox.setChecked( false);
        }
      }

      @Override
      public void onGranted(Fragment fragment, String permission) {
        if( permission.equals( Manifest.permission.ACCESS_FINE_LOCATION)) {
          PrefStore.isValidLocation.put( true);
          checkBox.setChecked( true);
        }
      }

      @Override
      public void onDenied(Fragment fragment, String permission) {
        if( permission.equals( Manifest.permission.ACCESS_FINE_LOCATION)) {
          PrefStore.isValidLocation.put( false);
          checkBox.setChecked( false);
        }
      }
    });
  }

  @Override
  public void onPreferenceClicked( final View view, PreferenceItem.PreferenceType type, int position) {
    switch( type) {
      case VALIDATE_LOCATION:
        // Kept in the field so later permission callbacks and onActivityResult can update the same
        // row.
        checkBox = (CheckBox) view.findViewById( R.id.check);
        final PrefStore.Pref<Boolean> enabled = PrefStore.isValidLocation;
        // A tap on a disabled setting means "enable", which first needs the location permission; a
        // tap on an enabled one just switches it off without touching the permission.
        if( !enabled.get()) {
          PermissionHelper.checkFragmentPermission( this, Manifest.permission.ACCESS_FINE_LOCATION, new PermissionHelper.FragmentPermissionCallback() {
            @Override
            public void onGranted( Fragment fragment) {
              PrefStore.isValidLocation.put( true);
              ((CheckBox) view.findViewById( R.id.check)).setChecked( true);
            }

            @Override
            public void onShowRationale(Fragment fragment, String permission, String rationale) {
              // Off until the user accepts the rationale; the dialog's button asks again, and that
              // answer arrives in onRequestPermissionsResult.
              PrefStore.isValidLocation.put( false);
              ((CheckBox) view.findViewById( R.id.check)).setChecked( false);
              Dialogs.createBuilder( getActivity())
                  .setCancelable( false)
                  .setMessage( rationale)
                  .setPositiveButton( getString( R.string.button_request_allow), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      PermissionHelper.requestPermission( fragment, permission);
                    }
                  })
                  .show();
            }

            @Override
            public void onDenied( final Fragment fragment, List<String> deniedPermissions) {
              PrefStore.isValidLocation.put( false);
              ((CheckBox) view.findViewById( R.id.check)).setChecked( false);

              // On denial the user is offered the app details settings screen; returning from it
              // lands in onActivityResult with request code 222.
              Dialogs.createBuilder( getActivity())
                  .setCancelable( false)
                  .setMessage( R.string.which_go_to_setting)
                  .setPositiveButton( getString( R.string.button_help), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      Intent intent = new Intent( android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse( "package:" + getActivity().getPackageName()));
                      fragment.startActivityForResult( intent, 222);
                    }
                  })
                  .setNegativeButton( getString( R.string.title_close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      // Closing redraws all rows from the stored preferences, which resets the
                      // unchecked box shown above.
                      adapter.notifyDataSetChanged();
                    }
                  })
                  .show();
            }
          });
        }
        else {
          enabled.put( false);
          ((CheckBox) view.findViewById( R.id.check)).setChecked( false);
        }

        break;

      case PROTECTION_SETTINGS:
        // Labels for hours 0 through 24 inclusive, 25 in all; the tapped index is stored as the
        // hour itself, so the ninth entry stores 8.
        final String[] str_array = new String[25];
        for( int i = 0; i <= 24; i++) {
          str_array[i] = PreferenceItem.FACTORY.formatHourLabel(i);
        }
        Dialogs.createBuilder( getActivity())
            .setItems( str_array, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                PrefStore.dailyNotification.put( which);
                ((TextView) view.findViewById( R.id.text)).setText( PreferenceItem.FACTORY.formatHourLabel( which));
              }
            })
            .setTitle( getString( R.string.dialog_title_notification_time))
            .setNegativeButton( getString( R.string.title_close), null)
            .show();
        break;

      case WITHDRAW: // 退会
        UserSession userSession = UserSession.getCurrent();
        // Trial sessions skip the password step and get only a confirmation.
        if( userSession.isTrial()) {
          showTrialDialog();
        }
        else {
          showPasswordResetDialog();
        }
        break;

      case AGGREGATE_START_MONTH: // 集計開始月
        final String[] months = new String[12];
        for( int i = 0; i < 12; i++) {
          months[i] = ( i + 1) + getString( R.string.alert_month);
        }

        Dialogs.createBuilder( getActivity())
            .setItems( months, new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dia, int which) {
                // For example, which 0 stores month 1 and which 11 stores month 12.
                int month = which + 1; // whichは0-baseなので月に変換
                PrefStore.startMonth.put( month);
                TextView term = (TextView) view.findViewById( R.id.text);
                term.setText( month + getString( R.string.alert_month));
                ClearableRegistry.clearAll();
                DatabaseHelper.touchCache();
              }
            })
            .setTitle( getString( R.string.dialog_title_aggregation))
            .setNegativeButton( getString( R.string.title_close), null)
            .show();
        break;

      case ACCOUNT_BALANCE_OF_TOP_PAGE:
        // 口座選択
        new AccountMultiSelector( getActivity(), new SelectionCallback() {
          @Override
          public void onSelectionChanged() {
            ToastHelper.showToast( getString( R.string.text_choice_bank));
          }
        }).showAccountPicker();
        break;

      case RECEIVE_UPDATES_MAIL: // メールを受け取る
        {
          final PrefStore.Pref<Boolean> pref = PrefStore.receiveUpdateMail;
          // Each toggle flips the stored value and then reads it back, so the check box always
          // shows what was saved.
          pref.put( !pref.get());
          ((CheckBox) view.findViewById(R.id.check)).setChecked( pref.get());
        }
        break;

      case RECEIVE_PAYMENT_NOTICE: // 受取金額通知
        showAmountDialog( new DialogInterface.OnClickListener() {
          @Override
          public void onClick( DialogInterface dialog, int which) {
            // Index 0 only turns the alert off and leaves the old threshold stored; any other
            // index turns it on and stores amounts[which - 1]. The label is then rebuilt from both
            // values.
            if( which == 0) {
              PrefStore.isReceiveInAlert.put( false);
            }
            else {
              PrefStore.isReceiveInAlert.put( true);
              PrefStore.inAlertThreshold.put( amounts[which - 1]);
            }
            ((TextView) view.findViewById(R.id.text)).setText(PreferenceItem.FACTORY.formatNotificationLabel(PrefStore.isReceiveInAlert.get(), PrefStore.inAlertThreshold.get()));
          }
        });
        break;

      case RECEIVE_WITHDRAW_NOTIFICATION: // 支払金額通知
        showAmountDialog( new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Same mapping as the incoming-amount case, but writes the outgoing alert flag and
            // threshold.
            if( which == 0) {
              PrefStore.isReceiveOutAlert.put( false);
            }
            else {
              PrefStore.isReceiveOutAlert.put( true);
              PrefStore.outAlertThreshold.put( amounts[which - 1]);
            }
            ((TextView) view.findViewById(R.id.text)).setText( PreferenceItem.FACTORY.formatNotificationLabel(PrefStore.isReceiveOutAlert.get(), PrefStore.outAlertThreshold.get()));
          }
        });
        break;

      case RECEIVE_YESTERDAY_MAIL: // 昨日の取引メール
        {
          final PrefStore.Pref<Boolean> pref = PrefStore.receiveYesterdayMail;
          pref.put( !pref.get());
          ((CheckBox) view.findViewById(R.id.check)).setChecked( pref.get());
        }
        break;

      case OPEN_SOURCE_LICENSE:
        Intent intent = new Intent(requireContext(), OssLicensesMenuActivity.class);
        requireContext().startActivity(intent);
        OssLicensesMenuActivity.setActivityTitle(getString(R.string.oss_license_title) );
        break;

      case SEND_SUPPORT_MAIL:
        AppUtil.sendSupportMail( getActivity());
        break;

      case FAQ:
        AppUtil.openLink( getActivity(), "https://www.app-support.example/help/faq");
        break;

      case WRITE_REVIEW:
        // ストア評価
        rateApp();
        break;

      case ADD_SHORTCUT_TO_HOME_SCREEN:
        startActivity( new Intent( getActivity(), ShortcutActivity.class));
        break;

      case VIEW_CARD_IN_TWO_ROWS: // カードを２列表示
        {
          final PrefStore.Pref<Boolean> prefer = PrefStore.preferStaggered;
          prefer.put( !prefer.get());
          ((CheckBox) view.findViewById(R.id.check)).setChecked( prefer.get());
        }
        break;

      case PRIVACY_POLICY: // プライバシーポリシー
        AppUtil.openLink( getActivity(), getString( R.string.url_privacy_policy));
        break;

      case ENABLE_IC_CARD: // ICカード読み取り
        // Both calls read the old value before it is flipped, so the activity and the stored flag
        // get the same new state; writing the preference first would invert the value passed here.
        NfcActivity.setNfcEnabled( getActivity(), !PrefStore.nfcEnabled.get());
        PrefStore.nfcEnabled.put( !PrefStore.nfcEnabled.get());
        ((CheckBox) view.findViewById(R.id.check)).setChecked(PrefStore.nfcEnabled.get());
        break;

      case DELETE_UNUSED_STORE: // 未使用店舗の削除
        deleteUnusedShops();
        break;

      case DIVIDER:
        break;

      default:
        // Any row type without a case here throws, so a new type needs its own branch.
        throw new EnumConstantNotPresentException( PreferenceItem.ViewType.class, type.toString());
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // back from the app details settings screen
    if (requestCode == 222) {
      boolean isValid = PermissionHelper.hasFineLocationPermission( getActivity());
      PrefStore.isValidLocation.put( isValid);
      checkBox.setChecked( isValid);
    }
  }

  /**
   * selected is indexed in parallel with shops, in the order shown in the dialog; each checked
   * shop is soft-deleted inside the runnable passed to the background progress helper.
   */
  public final void deleteShops( final List<Shop> shops, final boolean[] selected) {
    Dialogs.showBackgroundProgress( getActivity(), getString( R.string.alert_now_loading), new Runnable() {
      @Override
      public void run() {
        for( int i = 0; i < selected.length; i++) {
          if( selected[i]) {
            shops.get(i).softDelete();
          }
        }
      }
    }, null);
  }

  /**
   * When the build's store flag is set it opens a fixed web link; otherwise it opens the market
   * details page for this app's package.
   */
  public final void rateApp() {
    String packageName = getActivity().getPackageName();
    if( AppConst.IS_AMAZON) {
      AppUtil.openLink( getActivity(), "http://www.amazon.com/gp/mas/dl/android?p=com.melrero.dr.wallet.aa");
    }
    else {
      startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + packageName)));
    }
  }

  public final void showAmountDialog( DialogInterface.OnClickListener listener) {
    // ダイアログの選択肢を生成
    String[] amount_string = new String[amounts.length + 1];
    amount_string[0] = getString(R.string.text_donot_alert);
    for(int i = 0; i < amounts.length; i++){
      amount_string[i + 1] = StringUtil.formatYen(amounts[i]);
    }

    Dialogs.createBuilder(getActivity())
        .setTitle(getString(R.string.dialog_title_threshold_amount))
        .setItems(amount_string, listener)
        .setNegativeButton( getString( R.string.title_close), null)
        .show();
  }

  public final void deleteUnusedShops() {
    final ProgressDialog progressDialog = Dialogs.createProgressDialog(getActivity(), getString( R.string.wait));
    progressDialog.show();
    // The query runs in doInBackground and the dialog is built in onPostExecute on the main
    // thread, where the progress dialog is also dismissed.
    TaskExecutor.executeSafely(new AsyncTask<Object, Object, List<Shop>>() {
      @Override
      public List<Shop> doInBackground(Object... params) {
        EntityRepository<Shop> repository = EntityRepository.forClass(Shop.class);
        // Keeps shops whose id is not referenced by any non-deleted transaction; null shop ids are
        // excluded from the subquery, because a NULL inside NOT IN would make the test match no
        // rows.
        String query = "shops.id not in (select DISTINCT shop_id FROM transactions WHERE transactions.is_deleted = 0 AND shop_id IS NOT NULL)";
        // The query also requires the shop itself to be non-deleted and named, and sorts by id.
        return repository.findAllByQuery(new QueryBuilder(Shop.class).select("id").orderBy( "id").where(query).whereEquals("is_deleted", Boolean.FALSE).appendWhere("name IS NOT NULL"));
      }

      @Override
      public void onPostExecute(final List<Shop> shops) {
        if(progressDialog.isShowing()){
          progressDialog.dismiss();
        }
        // An empty result only shows a toast and opens no dialog.
        if(shops.size() == 0){
          ToastHelper.showToast( getString( R.string.alert_nothing_to_delete));
          return;
        }
        List<String> shop_names = new ArrayList<String>();
        for(Shop shop : shops){
          shop_names.add("" + shop.getName());
        }
        // Starts all false; the array gives the dialog its initial check states and is then filled
        // in by its listener, with the same indexes as shops.
        final boolean[] selected = new boolean[shop_names.size()];

        Dialogs.createBuilder(getActivity())
            .setMultiChoiceItems((CharSequence[]) shop_names.toArray(new CharSequence[shop_names.size()]), selected, new DialogInterface.OnMultiChoiceClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                selected[which] = isChecked;
              }
            })
            .setTitle(getString(R.string.dialog_title_delete_over_unused))
            .setNegativeButton( getString( R.string.title_close), null)
            .setPositiveButton( getString( R.string.title_delete), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // The query's list and the check flags share positions, which deleteShops relies
                // on.
                deleteShops( shops, selected);
              }
            })
            .show();
      }
    });
  }

  /**
   * Shows the unregister dialog: one button opens the password-reset web page, and submit passes
   * the typed password to unregisterAccount.
   */
  public final void showPasswordResetDialog() {
    Dialogs.showViewDialog(getActivity(), R.layout.dialog_unregister, new Dialogs.DialogCallback() {
      @Override
      public void onDialogReady(View view, final AlertDialog dialog) {

        view.findViewById( R.id.btn_reset_password).setOnClickListener( new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            AppUtil.openLink( getActivity(), "https://www.app-support.example/users/password/new");
          }
        });
        final EditText passwordField = (EditText) view.findViewById( R.id.edit_password);
        view.findViewById( R.id.submit).setOnClickListener( new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            unregisterAccount( dialog, passwordField.getText().toString());
          }
        });
      }
    });
  }

  /**
   * Asks for confirmation before calling the unregister API with the password. Inside the positive
   * handler, dialog is the confirmation dialog, so the outer password dialog stays open; only
   * Close dismisses it.
   */
  public final void unregisterAccount(final AlertDialog dialog, final String password) {
    Dialogs.createBuilder( getActivity())
        .setMessage( getString( R.string.unregister_detail))
        .setPositiveButton( getString( R.string.title_unregister), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            DrWalletApi.getService().unregister( new PasswordChangeRequest( password), new DrWalletApi.ProgressCallback<DrWalletApi.SimpleResponse>( getActivity(), "退会中です", Boolean.FALSE) {
              @Override
              public void onError(RetrofitError error) {
                // A 400 status is treated as a wrong password; an error that carries no response
                // falls through to the generic error handler.
                if( error != null && error.getResponse() != null && error.getResponse().getStatus() == 400) {
                  ToastHelper.showToast( getString(R.string.register_auth_failed_message));
                }
                else {
                  ErrorHandler.showError(error);
                }
              }

              @Override
              public void onSuccess( DrWalletApi.SimpleResponse response, Response rawResponse) {
                ToastHelper.showToast( getString( R.string.alert_unregister_success));
                // After a successful server-side unregister, login state is reset and the main
                // screen opens.
                LoginFlow.resetAndOpenMain( getActivity());
              }
            });
          }
        })
        .setNegativeButton( getString( R.string.title_close), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface confirmDialog, int which) {
            dialog.dismiss();
          }
        })
        .show();

  }

  /**
   * Trial accounts make no server call; confirming only resets login state through LoginFlow.
   */
  public final void showTrialDialog() {
    Dialogs.createBuilder( getActivity())
        .setMessage( getString( R.string.unregister_detail))
        .setPositiveButton( getString( R.string.title_unregister), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            LoginFlow.resetAndOpenMain(getActivity());
          }
        })
        .setNegativeButton( getString( R.string.title_close), null)
        .show();
  }
}
