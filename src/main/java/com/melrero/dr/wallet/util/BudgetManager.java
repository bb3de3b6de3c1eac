/*
 * Writes per-category monthly budgets and drives the dialogs that fill them. Every bulk path ends
 * in applyToAllCategories, which walks the categories and calls setBudget with overwrite on.
 * Disabled categories get 0, and enabled ones get whatever the passed Converter returns. The
 * converters differ only in where the number comes from: zero, a map, an earlier month, or a share
 * of an income. The copy and ratio flows first check Budget.findAll for the target month; when
 * rows exist they ask a non-cancelable confirmation before writing, and declining writes nothing.
 * Each completed flow posts a BudgetChangedEvent on the default EventBus after the rows are saved.
 */
package com.melrero.dr.wallet.util;

import android.content.Context;
import android.content.DialogInterface;

import com.melrero.dr.wallet.db.model.Budget;
import com.melrero.dr.wallet.db.model.Category;

import app.receipt.InOutSummary;
import callback.IntCallback;
import com.afollestad.materialdialogs.MaterialDialog;
import de.greenrobot.event.EventBus;
import app.dialog.AmountDialog;
import app.dialog.PercentSliderDialog;
import events.BudgetChangedEvent;
import listener.Converter;
import listener.DateSetListener;
import stats.BudgetMap;

import java.util.Calendar;
import java.util.HashMap;

public class BudgetManager {
    /**
     * Used to build the dialogs; the income flow hands it on to a fresh BudgetManager.
     */
    public Context context;

    public BudgetManager(Context context) {
        this.context = context;
    }

    /**
     * Loads or creates the Budget row for the category in the period year and month derived from
     * targetMonth. With overwrite the amount is always saved. Without it, only a row whose amount
     * is still 0 is filled, so an existing budget of 5000 stays and a new 3000 is ignored.
     */
    public void setBudget(Integer category, Integer amount, Calendar targetMonth, boolean overwrite) {
        Budget budget = Budget.getOrCreateBudgets(category, CalendarUtils.periodYear(targetMonth), CalendarUtils.periodMonth(targetMonth));
        if (overwrite) {
            budget.setAmount(amount);
            budget.save();
        } else if (budget.getAmount() == 0) {
            budget.setAmount(amount);
            budget.save();
        }
    }

    /**
     * Asks for confirmation and, only on the positive button, sets every category's budget for
     * targetMonth to 0 and posts BudgetChangedEvent; the negative button leaves rows untouched.
     */
    public void resetBudgets(final Calendar targetMonth) {
        new MaterialDialog.Builder(context).content("この月の予算を全てリセットしますか？")
                .title("確認").positiveText("リセットする").negativeText("キャンセル").callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                applyToAllCategories(targetMonth, new Converter<Category, Integer>() {
                    @Override
                    public Integer convert(Category type) {
                        return 0;
                    }
                });
                EventBus.getDefault().post(new BudgetChangedEvent());
            }
        }).show();
    }

    /**
     * Iterates Category.findAllSorted(true) and overwrites each category's budget for targetMonth.
     * The converter is consulted only for enabled categories and disabled ones are forced to 0, so
     * no converter has to handle them.
     */
    public final void applyToAllCategories(Calendar targetMonth, Converter<Category, Integer> boundsConverter) {
        for (Category category : Category.findAllSorted(true)) {
            if (category.isEnable()) {
                setBudget(category.getId(), boundsConverter.convert(category), targetMonth, true);
            } else {
                setBudget(category.getId(), 0, targetMonth, true);
            }
        }
    }

    /**
     * Copies a map keyed by category id onto targetMonth, such as the amounts collected from the
     * previous range.
     */
    public final void applyAmountsMap(final Calendar targetMonth, final HashMap<Integer, Integer> amounts) {
        applyToAllCategories(targetMonth, new Converter<Category, Integer>() {
            @Override
            public Integer convert(Category category) {
                // A category with no entry in the map yields 0.
                return amounts.get(category.getId());
            }
        });
    }

    /**
     * Copies each category's stored amount from the given period year and month onto targetMonth.
     */
    public final void applyExistingBudgets(final Calendar targetMonth,
                                           final int periodYear,
                                           final int periodMonth) {
        applyToAllCategories(targetMonth, new Converter<Category, Integer>() {
            @Override
            public Integer convert(Category category) {
                Budget prevBudget = Budget.getOrCreateBudgets(category.getId(), periodYear, periodMonth);
                // A null lookup result becomes 0 instead of failing the whole pass.
                return prevBudget == null ? 0 : prevBudget.getAmount();
            }
        });
    }

    public final void applyPercentageBudgets(final Calendar targetMonth,
                                             final int amount,
                                             final HashMap<String, Float> ratios,
                                             final float sum) {
        applyToAllCategories(targetMonth, new Converter<Category, Integer>() {
            @Override
            public Integer convert(Category category) {
                // Each enabled category gets amount times its ratio divided by sum, with the int
                // cast dropping any fraction: amount 100000, ratio 0.27 and sum 1.0 give about
                // 27000. Dividing by sum rescales the shares when the ratios of the categories
                // present do not add up to 1.
                return (int) (amount * ratios.get(category.getName()) / sum);
            }
        });
    }

    /**
     * Two-step input: an amount dialog for the take-home income of the range, then a percent
     * slider, whose result is spread over the month of range.start by applyDefaultRatios.
     */
    public void inputMonthlyIncome(final DateRange range) {
        AmountDialog.showAmountDialog(context, "手取りの月収を入力", new IntCallback() {
            @Override
            public void onResult(final Integer integer) {
                PercentSliderDialog.show(context, integer, new DateSetListener<Float>() {
                    @Override
                    public void set(Float value) {
                        // The slider value is a fraction removed from the income, so 300000 with
                        // 0.2 leaves 240000 to budget.
                        final int amount = (int) (integer * (1 - value));
                        final BudgetManager manager = new BudgetManager(context);
                        manager.applyDefaultRatios(amount, range.start);
                    }
                });
            }
        }, true, null, InOutSummary.summarize(range).income);
    }

    public void copyPreviousBudgets(final DateRange range) {
        final Calendar start = range.start;
        // Collected before any dialog, so a confirmed overwrite writes the amounts as they were
        // when the method was called.
        final HashMap<Integer, Integer> previousBudgets = BudgetMap.amountsOf(DateRange.ofType(range.index - 1, range.type));
        if (Budget.findAll(CalendarUtils.periodYear(range.start),
                CalendarUtils.periodMonth(range.start)).size() > 0) {
            // Non-cancelable, so the user must answer; the negative button writes nothing and
            // posts no event.
            Dialogs.createBuilder(context).setCancelable(false)
                    .setMessage("すでにある予算を上書きしますか？")
                    .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            AnalyticsLogger.logAddAutoBudget();
                            applyAmountsMap(start, previousBudgets);
                            EventBus.getDefault().post(new BudgetChangedEvent());
                        }
                    }).setNegativeButton("いいえ", null).show();
        } else {
            AnalyticsLogger.logAddAutoBudget();
            applyAmountsMap(start, previousBudgets);
            EventBus.getDefault().post(new BudgetChangedEvent());
        }
    }

    /**
     * Works like copyPreviousBudgets, but reads each category's stored Budget for the year and
     * month of the previous range's start instead of a BudgetMap.
     */
    public void copyPreviousBudgetsByMonth(DateRange range) {
        final Calendar periodStart = DateRange.ofType(range.index - 1, range.type).start;
        final int periodYear = CalendarUtils.periodYear(periodStart);
        final int periodMonth = CalendarUtils.periodMonth(periodStart);
        final Calendar start = range.start;
        if (Budget.findAll(CalendarUtils.periodYear(start),
                CalendarUtils.periodMonth(start)).size() > 0) {
            Dialogs.createBuilder(context).setCancelable(false)
                    .setMessage("すでにある予算を上書きしますか？")
                    .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            AnalyticsLogger.logAddAutoBudget();
                            applyExistingBudgets(start, periodYear, periodMonth);
                            EventBus.getDefault().post(new BudgetChangedEvent());
                        }
                    }).setNegativeButton("いいえ", null).show();
        } else {
            AnalyticsLogger.logAddAutoBudget();
            applyExistingBudgets(start, periodYear, periodMonth);
            EventBus.getDefault().post(new BudgetChangedEvent());
        }
    }

    public void applyDefaultRatios(final int amount, final Calendar targetMonth) {
        float sum = 0;
        // Keys are category names matched exactly against Category.getName. Names not put here
        // fall back to the map's default, given as 0f.
        final HashMap<String, Float> ratios = new DefaultValueMap<String, Float>(0f);
        ratios.put("食費", 0.17f);
        ratios.put("嗜好品", 0f);
        ratios.put("外食費", 0.03f);
        ratios.put("住居", 0.27f);
        ratios.put("家具・家電", 0f);
        ratios.put("日用雑貨", 0.03f);
        ratios.put("光熱費", 0.06f);
        ratios.put("衣服", 0.05f);
        ratios.put("医療", 0f);
        ratios.put("美容・衛生", 0.03f);
        ratios.put("教育", 0.03f);
        ratios.put("娯楽", 0.03f);
        ratios.put("交際", 0.06f);
        ratios.put("交通・通信", 0.05f);
        ratios.put("保険", 0.06f);
        ratios.put("税金", 0f);
        ratios.put("その他", 0.13f);
        // Sums the ratios over every category, disabled ones included. The listed ratios add up to
        // 1.00, so with all names present they are used as they stand. A disabled category's share
        // is not redistributed, because applyToAllCategories writes 0 for it.
        for (Category category : Category.findAllSorted(true)) {
            sum += ratios.get(category.getName());
        }

        // Copied into a final local so the anonymous click listener can capture it.
        final float percentSum = sum;
        if (Budget.findAll(CalendarUtils.periodYear(targetMonth),
                CalendarUtils.periodMonth(targetMonth)).size() > 0) {
            Dialogs.createBuilder(context).setCancelable(false)
                    .setMessage("すでにある予算を上書きしますか？")
                    .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            AnalyticsLogger.logAddAutoBudget();
                            applyPercentageBudgets(targetMonth, amount, ratios, percentSum);
                            EventBus.getDefault().post(new BudgetChangedEvent());
                        }
                    }).setNegativeButton("いいえ", null).show();
        } else {
            AnalyticsLogger.logAddAutoBudget();
            applyPercentageBudgets(targetMonth, amount, ratios, percentSum);
            EventBus.getDefault().post(new BudgetChangedEvent());
        }
    }
}
