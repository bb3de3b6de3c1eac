/*
 * Application-wide helpers: inclusive range checks, host extraction and allow-listing, opening
 * links and mail apps, min/max search, clamping, exception reporting and a few static flags.
 * openLink applies the host restriction from BuildConfig and passes each URL to openUrl either
 * directly or after a dialog; getHostName feeds isAllowedHost. The reportException overloads all
 * log the same way and are gated by BuildConfig.USE_REPORT_MOCK. isEnabled starts from a
 * build-time default and is recomputed from a stored preference by refreshEnabledFlag.
 */
package com.melrero.dr.wallet.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Pair;

import report.Logger;

import com.melrero.dr.wallet.db.model.UserSession;

import com.melrero.dr.wallet.BuildConfig;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

/**
 * アプリ固有のUtilクラスです
 */
public class AppUtil {
    public static boolean isDevMode;

    // When set, sync skips the server and reports success.
    public static boolean offlineMode;

    public static Boolean cashedFlag = null;

    /**
     * Holds the build default until refreshEnabledFlag replaces it with the inverse of
     * PrefStore.isMonthlyPremium.
     */
    public static boolean isEnabled = BuildConfig.ENABLED_BY_DEFAULT;

    /**
     * The range checks include both bounds, so isIntInRange(10, 0, 10) is true. A lower bound
     * above the higher one makes every value fail.
     */
    public static boolean isFloatInRange(float value, float rLower, float rHigher) {
        return (value >= rLower && value <= rHigher);
    }

    public static boolean isIntInRange(int value, int rLower, int rHigher) {
        return (value >= rLower && value <= rHigher);
    }

    public static boolean isLongInRange(long value, long rLower, long rHigher) {
        return (value >= rLower && value <= rHigher);
    }

    public static String getHostName(String uri) {
        URI u = null;
        try {
            u = new URI(uri);
        } catch (URISyntaxException e) {
            return "";
        }
        // getHost() is null for URIs that have no host, such as "mailto:x". An empty string is
        // returned then.
        String host = u.getHost();
        if (host == null) {
            return "";
        }
        if (host.startsWith("www.")) {
            return host.substring(4);
        }
        return host;
    }

    /**
     * With the restriction off, every URL passes. Otherwise only URLs whose host, as returned by
     * getHostName, ends in the fixed domain suffix pass; an unparsable URL fails because its host
     * is "".
     */
    public static boolean isAllowedHost(String url) {
        if (!BuildConfig.RESTRICT_HOST) {
            return true;
        }
        String host = getHostName(url);
        return host.endsWith("ledger.example");
    }

    /**
     * URLを開きます
     *
     * @param context
     * @param url
     */
    public static void openUrl(Context context, String url) {
        // After the view intent starts, a close_current query value of exactly "1" also finishes
        // the calling Activity; a non-Activity context ignores it. If no app handles the URI, the
        // finish is skipped and a toast is shown.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
            String currentFlag = uri.getQueryParameter("close_current");
            if (currentFlag != null && currentFlag.equals("1")) {
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        } catch (ActivityNotFoundException e) {
            ToastHelper.showToast("リンクを開くのに失敗しました");
        }
    }


    /**
     * 既定の比較でリスト内の最小値、最大値を取得します
     *
     * @param list
     * @param <T>
     * @return 最小値・最大値の組み合わせ
     */
    public static <T extends Comparable<T>> Pair<T, T> findMinMax(Collection<? extends T> list) {
        return findMinMaxWith(list, new Comparator<T>() {
            @Override
            public int compare(T t0, T t1) {
                return t0.compareTo(t1);
            }
        });
    }

    /**
     * 比較関数を使ってリスト内の最小値、最大値を取得します
     *
     * @param list
     * @param comparator
     * @param <T>
     * @return 最小値・最大値の組み合わせ
     */
    public static <T> Pair<T, T> findMinMaxWith(Collection<? extends T> list, Comparator<? super T> comparator) {
        // A single pass keeps the first element as both min and max and replaces them only on
        // strict comparison, so ties keep the earliest element; [3, 1, 4, 1, 5] gives (1, 5). An
        // empty collection throws NoSuchElementException from the first it.next().
        Iterator<? extends T> it = list.iterator();
        T ret0 = it.next();
        T ret1 = ret0;

        while (it.hasNext()) {
            T value = it.next();
            if (comparator.compare(ret0, value) > 0) {
                ret0 = value;
            } else if (comparator.compare(ret1, value) < 0) {
                ret1 = value;
            }
        }
        return new Pair<>(ret0, ret1);
    }

    /**
     * Checks min first: clamp(15, 0, 10) gives 10 and clamp(-3, 0, 10) gives 0. If min exceeds
     * max, any value below min still returns min.
     */
    public static int clamp(int value, int min, int max) {
        if (value < min) return min;
        else if (value > max) return max;
        else return value;
    }

    /*
    * メール送信
    * */
    public static void sendMail(Context context, String address, String subject, String text) {
        // ACTION_SENDTO with a mailto: URI narrows the chooser to apps that handle mail addresses;
        // the subject and body go in as extras.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, "select"));
    }

    public static void openLink(final Context context, final String url) {
        // Under the host restriction, links in the app's own custom scheme open without a dialog.
        // Disallowed hosts get an informational dialog with only a positive button and are never
        // opened, and allowed hosts open only after the user confirms. Without the restriction,
        // every link opens directly.
        if (BuildConfig.RESTRICT_HOST) {
            if (url.startsWith("drwallet://")) {
                openUrl(context, url);
            } else if (!isAllowedHost(url)) {
                Dialogs
                    .createBuilder(context)
                    .setTitle("確認")
                    .setMessage("これから先はスマートパス外のサービスとなるため移動できません。")
                    .setPositiveButton("はい", null)
                    .show();
            } else {
                Dialogs
                    .createBuilder(context)
                    .setTitle("確認")
                    .setMessage("auスマートパス外のサービスに移動しますが、よろしいですか？")
                    .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openUrl(context, url);
                        }
                    })
                    .setNegativeButton("キャンセル", null)
                    .show();
            }
        } else {
            openUrl(context, url);
        }
    }

    /**
     * The stack trace always goes to standard error; the exception is passed to Logger only when
     * the report mock flag is off.
     */
    public static void reportException(Exception e) {
        e.printStackTrace();
        if (BuildConfig.USE_REPORT_MOCK) {
            return;
        }
        StringWriter report = new StringWriter();
        PrintWriter printWriter = new PrintWriter(report);
        e.printStackTrace(printWriter);
        Logger.getInstance().logException(e);
    }

    /**
     * A String second argument resolves to the String overload and anything else to this one. Both
     * report only the exception itself, as the one-argument overload does.
     */
    public static void reportException(Exception e, Object obj) {
        e.printStackTrace();
        if (BuildConfig.USE_REPORT_MOCK) {
            return;
        }
        StringWriter report = new StringWriter();
        PrintWriter printWriter = new PrintWriter(report);
        e.printStackTrace(printWriter);
        Logger.getInstance().logException(e);
    }

    /**
     * The static Object parameter type always selects the Object overload of reportException, even
     * when the value is a String.
     */
    public static void reportExceptionWithData(Exception e, Object obj) {
        reportException(e, obj);
    }

    public static void reportException(Exception e, String logKey) {
        e.printStackTrace();
        if (BuildConfig.USE_REPORT_MOCK) {
            return;
        }
        StringWriter report = new StringWriter();
        PrintWriter printWriter = new PrintWriter(report);
        e.printStackTrace(printWriter);
        Logger.getInstance().logException(e);
    }

    /* サポートメール */
    public static void sendSupportMail(Context context) {
        // The subject carries the device model, the OS release and the current session's GUID.
        AppUtil.sendMail(
            context,
            "support@help.example",
            "[Dr.Wallet Android]サポートメール (4.17.1 " + Build.MODEL + " " + Build.VERSION.RELEASE + ":" + UserSession.getCurrent().getGuid() + ")",
            "■フィードバック内容:\n（この文章の真下にお書きください。そのときの状況や発生した現象、行った操作などを可能な限り詳細に記入してください。）\n\n\n"
        );
    }

    /**
     * A true monthly-premium preference sets isEnabled to false. isEnabled does not follow the
     * preference on its own, so this must be called again after the preference changes.
     */
    public static void refreshEnabledFlag() {
        AppUtil.isEnabled = !PrefStore.isMonthlyPremium.get();
    }
}
