/*
 * Fragment dialog for entering a shop name, with a text field above two pager pages. Page 0 lists
 * shop names stored in the database, most used first; page 1 lists places near the device, fetched
 * from a local search web service. setupDialog must run before the fragment is shown: it builds
 * the views, wires the pager, lists and input, and creates the AlertDialog that onCreateDialog
 * returns through the static dialog field. Typing filters the visible page, and a row tap, Enter
 * or OK hands a name to OnShopChosenListener. Location permission and the isValidLocation
 * preference decide whether page 1 searches or shows a status with a button to the matching
 * settings screen.
 */
package app.dialog;

import listener.SimpleTextWatcher;

import app.account.ui.TwoPageAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.db.QueryBuilder;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.YahooLocalSearchApi;
import com.melrero.dr.wallet.api.model.GeoResponse;
import com.melrero.dr.wallet.db.model.Shop;
import com.melrero.dr.wallet.ui.activity.PreferencesActivity;
import com.melrero.dr.wallet.util.Dialogs;
import com.melrero.dr.wallet.util.LocationHelper;
import com.melrero.dr.wallet.util.PermissionHelper;
import com.melrero.dr.wallet.util.PrefStore;
import com.melrero.dr.wallet.util.StringUtil;
import com.melrero.dr.wallet.util.TaskExecutor;
import com.google.android.material.tabs.TabLayout;
import com.j256.ormlite.field.DataType;

import com.melrero.dr.wallet.BuildConfig;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShopPickerDialog extends DialogFragment {
    public interface OnShopChosenListener {
        void onShopChosen(String shopName);
    }

    public ShopPickerDialog.OnShopChosenListener listener;
    public Context context;
    /**
     * Adapter of page 1, the nearby results; it is attached to suggestionsView's list.
     */
    public ArrayAdapter<String> nearbyAdapter;
    /**
     * Adapter of page 0, filled from the database by loadSuggestions and attached to nearbyView's
     * list.
     */
    public ArrayAdapter<String> recentAdapter;
    /**
     * Unfiltered nearby results from the last successful search; typing on page 1 filters from
     * this copy into nearbyAdapter.
     */
    public List<String> nearbyNames = new ArrayList();
    public TwoPageAdapter pagerAdapter;
    public ViewPager pager;
    public EditText searchInput;
    /**
     * Page 0 of the pager. It holds recentAdapter's list and the progress bar that loadSuggestions
     * uses.
     */
    public View nearbyView;
    /**
     * Page 1 of the pager. It holds nearbyAdapter's list and the progress bar and status view
     * (R.id.info) that loadNearby uses.
     */
    public View suggestionsView;
    /**
     * Static, so show can return the dialog built in setupDialog; the last picker set up owns it,
     * and a second open picker replaces the first one's reference.
     */
    public static androidx.appcompat.app.AlertDialog dialog;
    public View rootView;

    /**
     * Creates a picker, sets it up and shows it under the given tag; the returned dialog is the
     * one setupDialog has just stored.
     */
    public static androidx.appcompat.app.AlertDialog show(FragmentActivity activity, String str, ShopPickerDialog.OnShopChosenListener listener){
        new ShopPickerDialog().setupDialog(activity, str, listener).show(activity.getSupportFragmentManager(), "ShopNamePicker");
        return dialog;
    }

    /**
     * These static helpers only forward to instance methods; the anonymous callbacks call them
     * with ShopPickerDialog.this.
     */
    public static void refreshNearby(ShopPickerDialog picker) {
        picker.loadNearby();
    }

    public static void searchNearby(ShopPickerDialog picker, Location location, Callback callback) {
        picker.requestStores(location, callback);
    }

    public static void updateSuggestions(ShopPickerDialog picker, String text) {
        picker.loadSuggestions(text);
    }

    public static void showStatusOn(ShopPickerDialog picker, View view, ProgressBar progressBar, String status) {
        picker.applyStatus(view, progressBar, status);
    }

    /**
     * Must run first in setupDialog, because the later setup steps read every field it sets. Both
     * pages inflate the same list layout, so each has its own list_view, progress_bar and info
     * views.
     */
    public final void initViews(){
        this.pager = (ViewPager) this.rootView.findViewById(R.id.view_pager);
        this.nearbyView = View.inflate(this.context, R.layout.view_shop_list, null);
        this.suggestionsView = View.inflate(this.context, R.layout.view_shop_list, null);
        this.pagerAdapter = new TwoPageAdapter(this.context, this.nearbyView, this.suggestionsView);
        this.searchInput = (EditText) this.rootView.findViewById(R.id.text_input);
        this.recentAdapter = new ArrayAdapter(this.context, R.layout.item_simple_list);
        this.nearbyAdapter = new ArrayAdapter(this.context, R.layout.item_simple_list);
    }

    /**
     * Puts the given name in the field with the cursor at its end, wires Enter and typing, then
     * fills page 0 with every stored name.
     */
    public final void setupSearchInput(String str){
        this.searchInput.setText(str);
        this.searchInput.setSelection(this.searchInput.getText().length());
        this.searchInput.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only ACTION_DOWN is handled, so one press of Enter submits once. It sends the
                // raw text, as OK does, and closes the dialog; other keys fall through to the
                // field.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {
                    listener.onShopChosen(searchInput.getText().toString());
                    dialog.dismiss();
                    return true;
                }
                else return false;
            }
        });
        searchInput.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable editable) {
                // Only the visible page is refiltered; switching pages does not rerun the filter.
                switch (pager.getCurrentItem()){
                    case 0:
                        // Page 0 filters in the database, in a background task.
                        updateSuggestions(ShopPickerDialog.this, searchInput.getText().toString());
                        break;
                    case 1:
                        // Page 1 filters in memory: a name stays when it contains the typed text
                        // or StringUtil.toKatakana of it. Example: with nearbyNames [Cafe A, Book
                        // B] and the text Cafe, only Cafe A remains.
                        nearbyAdapter.clear();
                        for(String shopName : nearbyNames){
                            if (shopName.contains(searchInput.getText().toString()) ||
                                    shopName.contains(StringUtil.toKatakana(searchInput.getText().toString()))) {
                                nearbyAdapter.add(shopName);
                            }
                        }
                }
            }
        });

        loadSuggestions(null);
    }

    /**
     * Sets a page's status view and progress bar from a status string. exploring shows only the
     * spinner, and success hides both. fail shows the view with whatever texts it already has.
     * disable and denied show the view with a headline, a note and an action label for the
     * location setting or the permission. Any other string changes nothing.
     */
    public final void applyStatus(View view, ProgressBar progressBar, String status){
        TextView headline = view.findViewById(R.id.headline);
        TextView body = view.findViewById(R.id.body);
        TextView action = view.findViewById(R.id.action);

        switch(status){
            default:
                return;
            case "fail":
                progressBar.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
                break;
            case "success":
                progressBar.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
                break;
            case "exploring":

                progressBar.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
                break;
            case "disable":
                progressBar.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);

                headline.setText(R.string.location_disabled);
                body.setText(R.string.location_disabled_note);
                action.setText(R.string.open_settings);
                break;
            case "denied":
                progressBar.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);

                headline.setText(R.string.location_permission_required);
                body.setText(R.string.location_permission_note);
                action.setText(R.string.grant_permission);
                break;
        }

    }

    /**
     * Fills page 1 from the device location. With permission granted and isValidLocation on, it
     * shows the spinner and searches from the last known network location, or waits for the first
     * network fix when there is none. Otherwise it shows disable when only the preference is off,
     * and denied when permission is missing.
     */
    public final void loadNearby() {
        final ProgressBar progessBar = suggestionsView.findViewById(R.id.progress_bar);
        final View statusView = suggestionsView.findViewById(R.id.info);
        // The status button leads to whatever is missing: the app's system settings page when
        // permission is lacking, otherwise the preferences screen with the location extra. The two
        // request codes let onActivityResult tell which screen returned.
        statusView.findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PermissionHelper.hasFineLocationPermission(ShopPickerDialog.this.context)) {
                    ShopPickerDialog.this.startActivityForResult(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + ShopPickerDialog.this.context.getPackageName())), 222);
                } else {
                    Intent intent = new Intent(ShopPickerDialog.this.context, PreferencesActivity.class);
                    intent.putExtra("enable_location_setting", true);
                    ShopPickerDialog.this.startActivityForResult(intent, 223);
                }
            }
        });
        Callback<GeoResponse.FeatureCollection> callback = new Callback<GeoResponse.FeatureCollection>() {
            // Replaces the earlier results in both nearbyNames and the adapter, so repeated loads
            // do not pile up.
            public void success(GeoResponse.FeatureCollection featureCollection, Response response) {
                List arrayList = new ArrayList();
                for (GeoResponse.Feature feature : featureCollection.features) {
                    arrayList.add(feature.name);
                }
                showStatusOn(ShopPickerDialog.this, statusView, progessBar, "success");
                ShopPickerDialog.this.nearbyAdapter.clear();
                ShopPickerDialog.this.nearbyNames.clear();
                ShopPickerDialog.this.nearbyNames.addAll(arrayList);
                ShopPickerDialog.this.nearbyAdapter.addAll(arrayList);
            }

            // On failure the previous list stays, and the status view is shown with its current
            // texts.
            public void failure(RetrofitError retrofitError) {
                showStatusOn(ShopPickerDialog.this, statusView, progessBar, "fail");
            }
        };
        if (PermissionHelper.hasFineLocationPermission(this.context) && PrefStore.isValidLocation.get().booleanValue()) {
            applyStatus(statusView, progessBar, "exploring");
            final LocationHelper locationHelper = new LocationHelper(this.context);
            Location lastKnownLocation = locationHelper.getLastKnownLocation("network");
            if (lastKnownLocation == null) {
                locationHelper.startUpdates("network", new LocationListener() {
                    public void onLocationChanged(Location location) {
                        // Updates stop after the first fix, so each load runs a single search.
                        locationHelper.stopUpdates();
                        searchNearby(ShopPickerDialog.this, location, callback);
                    }

                    public void onStatusChanged(String str, int i, Bundle bundle) {
                    }

                    public void onProviderEnabled(String str) {
                    }

                    public void onProviderDisabled(String str) {
                    }
                });
            } else {
                requestStores(lastKnownLocation, callback);
            }
        } else {
            applyStatus(statusView, progessBar, PermissionHelper.hasFineLocationPermission(this.context) ? "disable" : "denied");
        }
    }

    /**
     * Builds a new REST adapter for each search and sends the coordinates as decimal strings along
     * with fixed query options. Results arrive asynchronously in callback. Debug builds log full
     * requests and responses.
     */
    public final void requestStores(Location location, Callback<GeoResponse.FeatureCollection> callback) {
        RestAdapter createAdapter = YahooLocalSearchApi.createAdapter();
        if (BuildConfig.DEBUG) {
            createAdapter.setLogLevel(RestAdapter.LogLevel.FULL);
        }
        createAdapter.create(YahooLocalSearchApi.YahooLocalSearchService.class).getStores(YahooLocalSearchApi.decodedValue, Double.toString(location.getLatitude()), Double.toString(location.getLongitude()), "5", YahooLocalSearchApi.ResponseFormat.JSON.toString(), "100", YahooLocalSearchApi.SortType.DIST.toString(), "01", "gid", callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // context is null when the fragment was not set up through setupDialog, and then there are
        // no views to refresh.
        if (context != null) {
            // Back from the app's system settings, where the permission may have changed: its
            // current state is written to the preference before any reload.
            if (requestCode == 222) {
                boolean hasFineLocationPermission = PermissionHelper.hasFineLocationPermission(this.context);
                PrefStore.isValidLocation.put(hasFineLocationPermission);
                if (hasFineLocationPermission) {
                    loadNearby();
                }
            } else if (requestCode == 223) {
                if (PrefStore.isValidLocation.get().booleanValue()) {
                    loadNearby();
                }
            }
        }
    }

    /**
     * The tabs follow the pager. Each time page 1 is opened, location permission is checked, and
     * every outcome ends in loadNearby, either directly or after the request.
     */
    public final void setupViewPager() {
        this.pager.setAdapter(this.pagerAdapter);
        ((TabLayout) this.rootView.findViewById(R.id.tab_layout)).setupWithViewPager(this.pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position)
            {
                super.onPageSelected(position);
                if (position == 1) {
                    PermissionHelper.checkFragmentPermission(ShopPickerDialog.this,
                    "android.permission.ACCESS_FINE_LOCATION",
                    new PermissionHelper.FragmentPermissionCallback() {
                       @Override
                       public void onDenied(Fragment fragment, List<String> permissions)
                       {
                           // Requests the permission and loads at once; the page shows the denied
                           // status until onRequestPermissionsResult loads again.
                           PermissionHelper.requestPermissions(fragment, permissions);
                           refreshNearby(ShopPickerDialog.this);
                       }
                       @Override
                       public void onGranted(Fragment fragment) {refreshNearby(ShopPickerDialog.this);}
                       @Override
                       public void onShowRationale(final Fragment fragment, final String permission, final String message) {
                           // The dialog cannot be cancelled, so the user has to acknowledge the
                           // explanation before the system request appears.
                           Dialogs.createBuilder(fragment.getActivity())
                               .setCancelable(false).setMessage(message)
                               .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener(){
                                   public void onClick(DialogInterface dialogInterface, int which) {
                                       PermissionHelper.requestPermission(ShopPickerDialog.this, permission);
                               }})
                               .show();
                    }});
                }
            }
        });
    }

    /**
     * Returns the dialog that setupDialog built, after asking for the keyboard on the search
     * field. A fragment that skipped setupDialog gets a bare dialog instead.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // not set up through setupDialog
        if(context == null) {
            dialog = Dialogs.createBuilder(getActivity()).create();
        }
        else {
            ((InputMethodManager)context
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(this.searchInput, 1
            );
            dialog.getWindow().setSoftInputMode(20);
        }

        return dialog;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Without setupDialog there are no views to update.
        if(context == null) return;

        // An empty result means the request was interrupted, so the list is loaded with whatever
        // access exists.
        if(permissions.length == 0) {
            loadNearby();
        }

        // Every outcome stores the current permission state in isValidLocation and reloads, so a
        // grant turns the preference on and a denial turns it off.
        PermissionHelper.handleFragmentPermissionResult(this, requestCode, permissions, grantResults,
            new PermissionHelper.FragmentPermissionResultListener() {
                @Override
                public void onGranted(Fragment fragment, String permission) {
                    PrefStore.isValidLocation.put(PermissionHelper.hasFineLocationPermission(context));
                    refreshNearby(ShopPickerDialog.this);
                }
                @Override
                public void onShowRationale(Fragment fragment, String permission) {
                    PrefStore.isValidLocation.put(PermissionHelper.hasFineLocationPermission(context));
                    refreshNearby(ShopPickerDialog.this);
                }
                @Override
                public void onDenied(Fragment fragment, String permission) {
                    PrefStore.isValidLocation.put(PermissionHelper.hasFineLocationPermission(context));
                    refreshNearby(ShopPickerDialog.this);
                }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment recreated by the system, for example after rotation, has no views from
        // setupDialog; its bare dialog is dismissed here.
        if(context == null) {
            dialog.dismiss();
            context = getActivity();
        }
    }

    /**
     * Must be called before the fragment is shown. The steps run in this order because each reads
     * fields set by the ones before it, and setupSearchInput starts the first database load. The
     * dialog is created last and stored in the static field that show and onCreateDialog return.
     */
    public ShopPickerDialog setupDialog(Context context,
        String shopName,
        ShopPickerDialog.OnShopChosenListener listener) {

        this.context = context;
        this.listener = listener;
        this.rootView = View.inflate(context, R.layout.dialog_shop_selection, null);

        initViews();
        setupViewPager();
        setupListViews();
        setupSearchInput(shopName);

        dialog = Dialogs.createBuilder(context)
            .setPositiveButton(context.getString(R.string.ok),new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // OK submits whatever is typed, even empty text, and the button press closes
                    // the dialog.
                    listener.onShopChosen(searchInput.getText().toString());
                }
            })
            .setNegativeButton(context.getString(R.string.cancel), null)
            .setView(this.rootView)
            .create();

        return this;
    }

    /**
     * Rows are picked by adapter position, and the count check ignores positions past the
     * adapter's data. The dialog is closed before the listener runs.
     */
    public final void setupListViews() {
        ListView recentListView = this.nearbyView.findViewById(R.id.list_view);
        ListView suggestionsListView = this.suggestionsView.findViewById(R.id.list_view);
        recentListView.setAdapter(this.recentAdapter);
        suggestionsListView.setAdapter(this.nearbyAdapter);
        recentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                if (recentAdapter.getCount() > i) {
                    dialog.dismiss();
                    listener.onShopChosen((String) recentAdapter.getItem(i));
                }
            }
        });
        suggestionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                if (nearbyAdapter.getCount() > i) {
                    dialog.dismiss();
                    listener.onShopChosen((String) nearbyAdapter.getItem(i));
                }
            }
        });
    }

    /**
     * Reloads page 0 in the background. It clears the list first, then fills it with the distinct
     * names of shops not marked deleted, most used first. A non-null term narrows this to names
     * containing the term or StringUtil.toKatakana of it. Example: the term ab adds (name like
     * '%ab%' or name like '%' + its katakana form + '%'), because %% in the format string gives a
     * literal percent sign.
     */
    public final void loadSuggestions(String shopName) {
        final ProgressBar progessBar = this.nearbyView.findViewById(R.id.progress_bar);
        TaskExecutor.executeSafely(new AsyncTask<String, Void, List<String>>() {
            protected void onPreExecute() {
                recentAdapter.clear();
                recentAdapter.notifyDataSetChanged();
                progessBar.setVisibility(View.GONE);
            }

            protected List<String> doInBackground(String... strings) {
                // Quotes are escaped because the term is pasted into the SQL text rather than
                // bound as a parameter.
                String escapeQuotes = StringUtil.escapeQuotes(strings[0]);
                List<String> arrayList = new ArrayList();
                QueryBuilder queryBuilder = new QueryBuilder(Shop.class)
                    .addColumn("distinct name", DataType.STRING)
                    .whereBoolean("is_deleted", Boolean.valueOf(false))
                    .appendWhere("name is not null")
                    .orderBy("used_count desc");
                if (escapeQuotes != null) {
                    queryBuilder.appendWhere(String.format("(name like '%%%s%%' or name like '%%%s%%')", escapeQuotes,
                        StringUtil.toKatakana(escapeQuotes)));
                }
                // row[0] is the only added column, the distinct name.
                for (Object[] row : queryBuilder.queryRaw("loadAutoComplete", false)) {
                    arrayList.add((String) row[0]);
                }
                return arrayList;
            }

            protected void onPostExecute(List<String> list) {
                recentAdapter.addAll(list);
                recentAdapter.notifyDataSetChanged();
                progessBar.setVisibility(View.GONE);
            }
        }, new String[]{shopName});
    }
}
