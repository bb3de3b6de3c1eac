/*
 * Turns four runtime permissions (fine location, camera, accounts, notifications) into request
 * codes and back, reports whether each is granted, and sends each outcome to a caller-supplied
 * callback. A caller first runs a check method, which reports granted, rationale or not granted.
 * It then asks through a request method. The platform result goes to the matching handle method,
 * which turns the request code back into its permission and finds that permission's entry in the
 * result arrays. Below Android M the checks report granted and the fragment request methods ask
 * for nothing.
 */
package com.melrero.dr.wallet.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import com.melrero.dr.wallet.R;

/**
 * Fragment・Activity で必要なパーミッションチェックを行うクラス
 */
public class PermissionHelper {
    /**
     * Static and mutable, so one list is shared by every caller for the life of the process. The
     * three request methods remove the permissions they ask for, and nothing in this class adds to
     * it.
     */
    public static List<String> pendingPermissions = new ArrayList<>();

    /**
     * 位置情報パーミッションが付与されているか
     */
    public static boolean hasFineLocationPermission(Context context) {
        // Only PERMISSION_GRANTED gives true, so a denied result gives false. The other three has*
        // methods follow the same pattern, each with its own permission.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * カメラパーミッションが付与されているか
     */
    public static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * アカウントパーミッション
     */
    public static boolean hasAccountsPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 通知パーミッション
     */
    public static boolean hasNotificationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * パーミッションが付与されているかどうかを判定する
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        // A switch on a String compares with equals, and a null permission throws
        // NullPointerException. Any permission outside the four cases reads as not granted, so the
        // check methods go on to the rationale or denied branch for it.
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return hasFineLocationPermission(context);
            case Manifest.permission.CAMERA:
                return hasCameraPermission(context);
            case Manifest.permission.GET_ACCOUNTS:
                return hasAccountsPermission(context);
            case Manifest.permission.POST_NOTIFICATIONS:
                return hasNotificationPermission(context);
            default:
                return false;
        }
    }

    /**
     * パーミッションに対応するRequest Codeを取得する
     */
    public static int getRequestCode(String permission) {
        // getPermissionsForRequestCode inverts this table, so the two must change together: CAMERA
        // gives 113, and 113 maps back to CAMERA. Any other permission gives -1, which maps to an
        // empty list, so the handle methods ignore its result.
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return 111;
            case Manifest.permission.CAMERA:
                return 113;
            case Manifest.permission.GET_ACCOUNTS:
                return 112;
            case Manifest.permission.POST_NOTIFICATIONS:
                return 114;
            default:
                return -1;
        }
    }

    /**
     * Request Codeから対応しているパーミッションを取得する
     */
    public static List<String> getPermissionsForRequestCode(int requestCode) {
        // Each of the four codes gives a list holding the one permission that getRequestCode
        // assigns it. Any code not in the table, -1 included, gives an empty list, and the handle
        // methods then return without calling the listener.
        switch (requestCode) {
            case 111:
                return SingletonListProvider.ofSingle(Manifest.permission.ACCESS_FINE_LOCATION);
            case 113:
                return SingletonListFactory.ofSingle(Manifest.permission.CAMERA);
            case 112:
                return SingletonListHelper.ofSingle(Manifest.permission.GET_ACCOUNTS);
            case 114:
                return SingletonListBuilder.ofSingle(Manifest.permission.POST_NOTIFICATIONS);
            default:
                return Collections.emptyList();
        }
    }

    /**
     * 対応するパーミッションからRequest Codeを取得する
     */
    public static int getRequestCodeForPermissions(List<String> permissions) {
        // 1つ目のパーミッションのセットが含まれているかチェック
        if (permissions.containsAll(new ArrayList<>(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION)))) {
            // A list that contains ACCESS_FINE_LOCATION gets its code, and the other entries are
            // ignored. For example, [ACCESS_FINE_LOCATION, CAMERA] gives 111, so only the
            // location result is passed on afterwards.
            return 111;
        }
        // 対応するパーミッションのセットがなかった
        // The first permission's code, as a single request gets, so its result is passed on.
        return permissions.isEmpty() ? -1 : getRequestCode(permissions.get(0));
    }

    /**
     * パーミッションの説明文を取得する
     */
    public static String getRationaleMessage(Activity activity, String permission) {
        // Reads a string resource through the given activity. POST_NOTIFICATIONS and unknown
        // permissions fall to the default branch instead of a resource.
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return activity.getString(R.string.permission_rationale_location);
            case Manifest.permission.GET_ACCOUNTS:
                return activity.getString(R.string.permission_rationale_accounts);
            case Manifest.permission.CAMERA:
                return activity.getString(R.string.permission_rationale_camera);
            default:
                return "";
        }
    }

    /**
     * 特定のパーミッション付与要求をリクエストする
     */
    public static void requestPermission(Fragment fragment, String permission){
        // Runtime permissions start at Android M, so older versions return here. The removal below
        // is then skipped, and the permission stays in pendingPermissions.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // The code comes from getRequestCode, so the handle methods can map the result back. A
        // permission outside the four is requested with -1, and its result is ignored.
        fragment.requestPermissions(new String[]{ permission }, getRequestCode(permission));
        // コードから一度リクエストしたものを削除する
        pendingPermissions.remove(permission);
    }

    /**
     * 複数のパーミッション付与要求をリクエストする
     */
    public static void requestPermissions(Fragment fragment, List<String> permissions) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        // The request code comes from getRequestCodeForPermissions, so the result handlers pass on
        // the location result, or else the first permission's.
        fragment.requestPermissions(permissions.toArray(new String[permissions.size()]), getRequestCodeForPermissions(permissions));
        // コードから一度リクエストしたものを削除する
        pendingPermissions.removeAll(permissions);
    }

    /**
     * 特定のパーミッション付与要求をリクエストする
     */
    public static void requestPermissionFromActivity(FragmentActivity activity, String permission){
        // There is no API-level check here, unlike in the fragment versions, so the request and
        // the removal below run on every version.
        ActivityCompat.requestPermissions(
                activity,
                new String[]{
                        permission
                },
                getRequestCode(permission)
        );
        // List.remove(Object) drops only the first equal entry, so a permission listed twice keeps
        // one copy.
        pendingPermissions.remove(permission);
    }

    /**
     * Fragmentからのパーミッション確認
     */
    public static void checkFragmentPermission(Fragment fragment, String permission, FragmentPermissionCallback callback) {
        // Runtime permissions do not exist below M, so the callback is told granted without any
        // check.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onGranted(fragment);
            return;
        } else if(permission.equals(Manifest.permission.POST_NOTIFICATIONS) && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // POST_NOTIFICATIONS is a runtime permission only from TIRAMISU (API 33), so on older
            // versions it is reported granted. The other permissions go on to the checks below.
            callback.onGranted(fragment);
            return;
        }

        // Granted is tested first and the rationale flag second. When neither holds, onDenied gets
        // a one-element list. Example: CAMERA never asked gives false, then false, so
        // onDenied(fragment, [CAMERA]).
        if(isPermissionGranted(fragment.getActivity(), permission)) {
            callback.onGranted(fragment);
        } else if(shouldShowRationale(fragment, permission)) {
            callback.onShowRationale(fragment, permission, getRationaleMessage(fragment.getActivity(), permission));
        } else {
            callback.onDenied(fragment, Arrays.asList(permission));
        }
    }

    /**
     * Activityからのパーミッション確認
     */
    public static void checkActivityPermission(FragmentActivity activity, String permission, ActivityPermissionCallback callback) {
        // Same decision chain as checkFragmentPermission, but the rationale test asks
        // ActivityCompat, and the last branch calls onRequestPermissions.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onPermissionGranted(activity);
            return;
        } else if(permission.equals(Manifest.permission.POST_NOTIFICATIONS) && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            callback.onPermissionGranted(activity);
            return;
        }

        if(isPermissionGranted(activity, permission)) {
            callback.onPermissionGranted(activity);
        } else if(ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            callback.onShowRationale(activity, permission, getRationaleMessage(activity, permission));
        } else {
            callback.onRequestPermissions(activity, Arrays.asList(permission));
        }
    }


    /**
     * FRAGMENTから権限をリクエストした結果を受け取る
     */
    public static void handleFragmentPermissionResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults, FragmentPermissionResultListener listener) {
        // An empty mapping, from -1 or any code outside the table, ends the method with no
        // listener call.
        List<String> permissionsForRequestCode = getPermissionsForRequestCode(requestCode);
        if(permissionsForRequestCode.size() == 0) {
            return;
        }

        // A permission's position in the permissions array is its index into grantResults, because
        // the platform fills the two arrays in parallel. Expected permissions missing from the
        // array are skipped. Entries that are not mapped are never reported: with code 111,
        // permissions [ACCESS_FINE_LOCATION, CAMERA] and results [GRANTED, DENIED], only onGranted
        // for location fires.
        for(String permission : permissionsForRequestCode) {
            // 対応しているパーミッションのインデックスを検索
            int grantedIndex = Arrays.asList(permissions).indexOf(permission);
            if(grantedIndex == -1) {
                continue;
            }

            // 権限が付与されたかチェック
            if(grantResults[grantedIndex] == PackageManager.PERMISSION_GRANTED) {
                // A denial is split by the rationale flag read after the result. True leads to
                // onShowRationale, and false leads to onDenied, the case where the permission
                // cannot be requested again.
                listener.onGranted(fragment, permission);
            } else if(shouldShowRationale(fragment, permission)){
                // 追加で要求可能
                listener.onShowRationale(fragment, permission);
            } else {
                // 二度要求できないパーミッションだった場合
                listener.onDenied(fragment, permission);
            }
        }
    }

    /**
     * ACTIVITYから権限をリクエストした結果を受け取る
     */
    public static void handleActivityPermissionResult(FragmentActivity activity, int requestCode, String[] permissions, int[] grantResults, ActivityPermissionResultListener listener) {
        // Same lookup as handleFragmentPermissionResult, but the listener names differ. Rationale
        // true calls onDenied here, and false calls onPermanentlyDenied.
        List<String> permissionsForRequestCode = getPermissionsForRequestCode(requestCode);
        if(permissionsForRequestCode.size() == 0) {
            return;
        }

        for(String permission : permissionsForRequestCode) {
            // 対応しているパーミッションのインデックスを検索
            int grantedIndex = Arrays.asList(permissions).indexOf(permission);
            if(grantedIndex == -1) {
                continue;
            }

            // 権限が付与されたかチェック
            if(grantResults[grantedIndex] == PackageManager.PERMISSION_GRANTED) {
                listener.onGranted(activity, permission);
            } else if(ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)){
                // 追加で要求可能
                listener.onDenied(activity, permission);
            } else {
                // 二度要求できないパーミッションだった場合
                listener.onPermanentlyDenied(activity, permission);
            }
        }
    }

    /**
     * Used by the fragment check and result handling. The platform returns true when the user has
     * denied before and further requests are still shown.
     */
    public static boolean shouldShowRationale(Fragment fragment, String permission) {
            return fragment.shouldShowRequestPermissionRationale(permission);
    }


    /**
     * フラグメントインターフェース
     */
    public interface FragmentPermissionCallback {
        /**
         * パーミッションが追加で必要な場合
         */
        void onDenied(Fragment fragment, List<String> permissions);

        /**
         * すでにパーミッションが付与されている場合
         */
        void onGranted(Fragment fragment);

        /**
         * パーミッションの説明を表示すべき場合
         */
        void onShowRationale(Fragment fragment, String permission, String rationale);
    }

    /**
     * アクティビティインターフェース
     */
    public interface ActivityPermissionCallback {
        /**
         * パーミッションが追加で必要な場合
         */
        void onRequestPermissions(FragmentActivity activity, List<String> permissions);

        /**
         * すでにパーミッションが付与されている場合
         */
        void onPermissionGranted(FragmentActivity activity);

        /**
         * パーミッションの説明を表示すべき場合
         */
        void onShowRationale(FragmentActivity activity, String permission, String rationale);
    }

    /**
     * フラグメントインターフェース
     */
    public interface FragmentPermissionResultListener {
        /**
         * 新たに拒否されたパーミッションだった場合
         */
        void onShowRationale(Fragment fragment, String permission);

        /**
         * 付与されたパーミッションだった場合
         */
        void onGranted(Fragment fragment, String permission);

        /**
         * 二度要求できないパーミッションだった場合
         */
        void onDenied(Fragment fragment, String permission);
    }

    /**
     * アクティビティインターフェース
     */
    public interface ActivityPermissionResultListener {
        /**
         * 付与されたパーミッションだった場合
         */
        void onGranted(FragmentActivity activity, String permission);

        /**
         * 二度要求できないパーミッションだった場合
         */
        void onPermanentlyDenied(FragmentActivity activity, String permission);

        /**
         * 新たに拒否されたパーミッションだった場合
         */
        void onDenied(FragmentActivity activity, String permission);
    }
}
