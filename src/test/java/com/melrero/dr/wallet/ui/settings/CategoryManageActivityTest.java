/*
 * Drives the category management screen against the local database by seeding one category,
 * building the activity and picking the expense CategoryManageFragment out of the child fragments
 * of the screen's first fragment. It then adds, reorders, recolours and deletes a category through
 * that fragment's adapter and the dialogs it opens. Each result is read back through
 * EntityRepository, so the assertions check what was saved and not just what the list shows. The
 * steps depend on each other: the reorder and the delete both assume the added category and the
 * seeded one are the rows at the positions used.
 */
package com.melrero.dr.wallet.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.TestApp;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.Transaction;
import com.melrero.dr.wallet.ui.activity.CategoryManageActivity;
import com.melrero.dr.wallet.ui.fragment.CategoryManageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.db.EntityRepository;

@RunWith(RobolectricTestRunner.class)
public class CategoryManageActivityTest {

    @Before
    public void reset() throws Exception {
        // Runs before every test, so the list positions used below (get(0), moveDown to sort 1,
        // chooseItem(1)) start from the same database state each time.
        TestApp.reset();
    }

    @Test
    public void aCategoryIsAddedReorderedRecolouredAndDeletedWithReassignment() throws Exception {
        RuntimeEnvironment.getApplication();
        // Seeds a category so the list already has a row before one is added, and so a deleted
        // category has another category to hand its transactions to; the icon code is taken from a
        // default-constructed Category.
        new Category("食費", true, true, new Category().getIconCode(), 0, 0).save();
        ActivityController<CategoryManageActivity> controller = Robolectric.buildActivity(CategoryManageActivity.class).setup();
        CategoryManageFragment expenses = null;
        Fragment root = controller.get().getSupportFragmentManager().getFragments().get(0);
        for (Fragment f : root.getChildFragmentManager().getFragments()) {
            // Only the child fragment with isExpense set is kept; if none matches, expenses stays
            // null and the first use below throws.
            if (f instanceof CategoryManageFragment && ((CategoryManageFragment) f).isExpense) {
                expenses = (CategoryManageFragment) f;
            }
        }

        // add
        expenses.getView().findViewById(R.id.categories_add_btn).performClick();
        ((EditText) SettingsTestSupport.latestDialog().findViewById(R.id.dnc_name)).setText("ペット");
        SettingsTestSupport.clickButton(SettingsTestSupport.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // The newly added category is expected at index 0, the top of the list.
        Category pet = expenses.adapter.getCategories().get(0);
        assertEquals("ペット", pet.getName());

        // reorder: saved when the screen pauses
        expenses.adapter.moveDown(pet);
        controller.pause();
        assertEquals(1, EntityRepository.forClass(Category.class).findById(pet.getId()).getSort());
        controller.resume();

        // recolour
        expenses.adapter.changeColor(pet);
        ((ColorPicker) SettingsTestSupport.latestDialog().findViewById(R.id.cpd_picker)).setColor(Color.RED);
        SettingsTestSupport.clickButton(SettingsTestSupport.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Read from the repository, so this fails if the dialog only changed the colour shown in
        // the list.
        assertEquals(Color.RED, EntityRepository.forClass(Category.class).findById(pet.getId()).getColor());

        // delete, moving its transaction to the first other category
        Transaction food = new Transaction(800, "ドッグフード", 0, null, pet.getId(), 0);
        food.save();
        // After moveDown the deleted category sits at index 1, so index 0 holds the other category
        // that should receive its transaction.
        Category target = expenses.adapter.getCategories().get(0);
        expenses.adapter.confirmDelete(pet);
        // Item 1 of the list dialog that the delete confirmation opens is expected to select
        // target as the new category for the transaction.
        SettingsTestSupport.chooseItem(1);
        SettingsTestSupport.clickButton(SettingsTestSupport.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Gives the deletion and reassignment time to finish before the repository is read.
        SettingsTestSupport.settle();
        assertEquals(target.getId(), EntityRepository.forClass(Transaction.class).findById(food.getId()).getCategoryId());
        // The category must be gone both from the adapter's list and, by name, from the database.
        assertEquals(-1, expenses.adapter.getCategories().indexOf(pet));
        assertNull(Category.findByName("ペット", true));
    }
}
