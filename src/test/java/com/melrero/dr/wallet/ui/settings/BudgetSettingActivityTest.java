/*
 * Robolectric test of the budget setting screen. A budget set on this month's page through a row's
 * amount listener is saved and summed into the total row. editBudget copies it into the next
 * month, and it stays after deleteBudget runs two months ahead. page builds and loads one month's
 * page from the pager adapter, and budgetOf reads a category's stored budget for the period a
 * range starts in.
 */
package com.melrero.dr.wallet.ui.settings;

import static org.junit.Assert.assertEquals;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.TestApp;
import com.melrero.dr.wallet.db.model.Budget;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.ui.activity.BudgetSettingActivity;
import com.melrero.dr.wallet.ui.fragment.BudgetRootFragment;
import com.melrero.dr.wallet.ui.fragment.BudgetSettingFragment;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.DateRange;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ui.holder.BudgetViewHolder;

/**
 * A tall screen lets the recycler lay out the total and category rows, which
 * findViewHolderForAdapterPosition needs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class BudgetSettingActivityTest {

    @Before
    public void reset() throws Exception {
        TestApp.reset();
    }

    /**
     * Moves the pager first, then builds the page from the adapter instead of taking the pager's
     * fragment. It loads its budgets and settles pending work, so the rows are filled when the
     * page is returned.
     */
    private static BudgetSettingFragment page(BudgetRootFragment root, int index) throws Exception {
        root.viewPager.setCurrentItem(index);
        BudgetSettingFragment page = (BudgetSettingFragment) root.pagerAdapter.createPage(index, root.viewPager);
        page.loadBudgets();
        SettingsTestSupport.settle();
        return page;
    }

    private static int budgetOf(Category category, DateRange range) {
        // getOrCreateBudgets yields a row even for an unset month, whose amount reads 0, as the
        // next-month check expects.
        return Budget.getOrCreateBudgets(category.getId(), CalendarUtils.periodYear(range.start), CalendarUtils.periodMonth(range.start)).getAmount();
    }

    @Test
    public void aBudgetIsSetAndCopiedFromThePreviousMonth() throws Exception {
        // The application is created before the category is saved.
        RuntimeEnvironment.getApplication();
        new Category("食費", true, true, new Category().getIconCode(), 0, 0).save();
        BudgetSettingActivity activity = Robolectric.buildActivity(BudgetSettingActivity.class).setup().get();
        BudgetRootFragment root = (BudgetRootFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The pager opens on this month, and month + 1 and month + 2 are the pages after it.
        int month = root.viewPager.getCurrentItem();

        BudgetSettingFragment thisMonth = page(root, month);
        // row 0 is the total, row 1 the first category
        BudgetViewHolder row = (BudgetViewHolder) thisMonth.recyclerView.findViewHolderForAdapterPosition(1);
        Category category = thisMonth.budgetAdapter.getItem(1).category;
        // Acts as if the amount picker chose 30000 for the first category.
        row.amountListener.onAmountSelected(30000);
        assertEquals(30000, budgetOf(category, thisMonth.getRange()));
        // With one category, the total row equals its 30000.
        assertEquals(30000, thisMonth.budgetAdapter.getItem(0).thisPeriodBudget.getAmount());

        BudgetSettingFragment nextMonth = page(root, month + 1);
        assertEquals(0, budgetOf(category, nextMonth.getRange()));
        // no budget saved for next month yet, so the copy runs without asking
        nextMonth.editBudget();
        assertEquals(30000, budgetOf(category, nextMonth.getRange()));
        SettingsTestSupport.settle();
        // The total row shows the copied amount only after pending work settles.
        assertEquals(30000, nextMonth.budgetAdapter.getItem(0).thisPeriodBudget.getAmount());

        // "copy previous budgets": a category added since has none to copy
        new Category("住居", true, true, new Category().getIconCode(), 1, 0).save();
        BudgetSettingFragment third = page(root, month + 2);
        third.deleteBudget();
        // After deleteBudget, the first category still holds 30000 in the third month, the
        // previous month's amount.
        assertEquals(30000, budgetOf(category, third.getRange()));
    }
}
