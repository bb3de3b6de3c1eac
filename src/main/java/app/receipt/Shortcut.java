/*
 * Describes launch shortcuts as an activity class, a title and optional intent extras, and builds
 * the fixed list of them. Two static blocks build the main entries and one entry per account.
 * getAllShortcuts joins them with the main entries first, and lazyShortcuts computes that list
 * once on first access. The companion's createIntent turns one entry into an explicit view intent.
 */
package app.receipt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.ui.activity.AccountDetailActivity;
import com.melrero.dr.wallet.ui.activity.AnalyzeActivity;
import com.melrero.dr.wallet.ui.activity.CameraActivity;
import com.melrero.dr.wallet.ui.activity.InputActivity;
import com.melrero.dr.wallet.ui.activity.MainActivity;
import com.melrero.dr.wallet.ui.activity.SearchActivity;
import com.melrero.dr.wallet.ui.activity.TableActivity;
import com.melrero.dr.wallet.ui.activity.TemplateActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.SpreadBuilder;

public final class Shortcut {
    public final Class<?> activityClass;
    public final String title;
    public final Bundle extras;

    public static final ShortcutCompanion companion = new ShortcutCompanion();

    public Shortcut(Class<?> cls, String name) {
        this(cls, name, null);
    }

    public Shortcut(Class<?> cls, String name, Bundle extras) {
        activityClass = cls;
        title = name;
        this.extras = extras;
    }

    public final Bundle getExtras() {
        return extras;
    }

    public final Class<?> getActivityClass() {
        return activityClass;
    }

    public final String getTitle() {
        return title;
    }

    public static final class ShortcutCompanion {
        public ShortcutCompanion() {
        }

        /**
         * Returns the lazily computed list, so repeated calls give the same instance.
         */
        public final List<Shortcut> getShortcuts() {
            return (List) Shortcut.getLazyShortcuts().getValue();
        }

        public final Intent createIntent(Shortcut shortcut, Context context) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The target is set by class name, so the intent opens that activity directly; extras
            // are copied only when present.
            intent.setClassName(context, shortcut.getActivityClass().getName());

            if (shortcut.getExtras() != null) {
                intent.putExtras(shortcut.getExtras());
            }
            return intent;
        }
    }

    /**
     * The value is computed on the first getValue. The static blocks run at class initialization,
     * before any outside caller can reach it, so both lists are already set.
     */
    public static final Lazy<List<Shortcut>> lazyShortcuts = LazyKt.lazy(() -> getAllShortcuts());

    public static final Lazy getLazyShortcuts() {
        return lazyShortcuts;
    }

    public static final List<Shortcut> getAllShortcuts() {
        return CollectionsKt.plus(mainShortcuts, (Iterable<Shortcut>) accountShortcuts);
    }

    public static final Collection<Shortcut> accountShortcuts;

    static {
        // The account list starts with an entry that has no account id, followed by one detail
        // entry per account, each carrying its id under account_id. It is built once at class
        // initialization.
        SpreadBuilder spread = new SpreadBuilder(2);
        {
            spread.add(new Shortcut(AccountDetailActivity.class, "総資産明細"));

            Iterable<Account> iter;
            iter = Account.findAllSorted();
            Collection<Shortcut> coll =
                    new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iter, 10));
            for (Account account : iter) {
                String name = account.getName() + "明細";
                Bundle bundle = new Bundle();
                Number id = account.getId();
                bundle.putInt("account_id", id.intValue());
                coll.add(new Shortcut(AccountDetailActivity.class, name, bundle));
            }
            spread.addSpread(coll.toArray(new Shortcut[0]));
        }
        accountShortcuts = (Collection) CollectionsKt.listOf(spread.toArray(new Shortcut[spread.size()]));
    }

    public static final Collection<Shortcut> mainShortcuts;

    static {
        // The MainActivity entries differ only in default_index, which runs from 0 to 3 in list
        // order.
        Bundle home = new Bundle();
        home.putInt("default_index", 0);
        Bundle calendar = new Bundle();
        calendar.putInt("default_index", 1);
        Bundle analysis = new Bundle();
        analysis.putInt("default_index", 2);
        Bundle balances = new Bundle();
        balances.putInt("default_index", 3);
        mainShortcuts = CollectionsKt.listOf(new Shortcut[]{
                new Shortcut(MainActivity.class, "ホーム", home),
                new Shortcut(MainActivity.class, "カレンダー", calendar),
                new Shortcut(MainActivity.class, "分析", analysis),
                new Shortcut(MainActivity.class, "残高一覧", balances),
                new Shortcut(InputActivity.class, "手入力"),
                new Shortcut(CameraActivity.class, "レシート撮影"),
                new Shortcut(TemplateActivity.class, "テンプレート入力"),
                new Shortcut(SearchActivity.class, "購買・底値検索"),
                new Shortcut(AnalyzeActivity.class, "過去の分析"),
                new Shortcut(TableActivity.class, "表")
        });
    }
}
