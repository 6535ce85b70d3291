/*
 * Drives the four-step inheritance calculator through its real views under Robolectric. Each test
 * checks both what the screens show and the values the fragment exposes, such as estate,
 * totalDebt, finalAmounts and heirStatus. Each test gets a freshly set-up MainActivity and looks
 * up its fragment by tag. Helpers type keys one at a time, press step buttons and refill heir
 * counts, with heirs addressed by number 1 to 22 through heirFieldIds.
 */
package app.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.xlabour.hitunghakwaris.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InheritanceFragmentTest {
    private MainActivity activity;
    private InheritanceFragment fragment;

    @Before
    public void launch() {
        activity = Robolectric.setupActivity(MainActivity.class);
        // The fragment is found by the same tag MainActivity adds it under, and the assertions
        // read its fields directly.
        fragment = (InheritanceFragment) activity.getSupportFragmentManager().findFragmentByTag(InheritanceFragment.TAG);
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    /**
     * Appending one key at a time means a field's text watcher runs after each key, as during real
     * typing.
     */
    private void type(int id, String keys) {
        for (char key : keys.toCharArray()) {
            field(id).getText().append(key);
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the second button of genderMayit, which the tests use as the female option; it swaps
     * the spouse panel shown in step 2.
     */
    private void chooseFemale() {
        ((RadioGroup) activity.findViewById(R.id.genderMayit)).getChildAt(1).performClick();
    }

    /** Runs all three steps with no deductions; heirs are pairs of heir number and count. */
    private void calculate(String estate, int... heirs) {
        // Heir 4 appears as the husband in the results, and step 1 empties its field for the
        // default gender, so the female option is chosen whenever a pair names heir 4.
        type(R.id.cal_val_jmlharta, estate);
        for (int i = 0; i < heirs.length; i += 2) {
            if (heirs[i] == 4) chooseFemale();
        }
        click(R.id.btn_page1_next);
        click(R.id.btn_page2_next);
        recount(heirs);
    }

    /** Empties the heir fields, fills in the given pairs and runs step 3 again. */
    private void recount(int... heirs) {
        // Clearing all 22 fields first keeps counts from an earlier recount from leaking into this
        // one.
        for (int heir = 1; heir <= 22; heir++) {
            field(fragment.heirFieldIds.get(heir)).setText("");
        }
        for (int i = 0; i < heirs.length; i += 2) {
            // Pairs are read as heir number then count; an odd-length list ends in
            // ArrayIndexOutOfBoundsException.
            field(fragment.heirFieldIds.get(heirs[i])).setText(String.valueOf(heirs[i + 1]));
        }
        click(R.id.btn_page3_next);
    }

    private void assertAmount(double expected, int heir) {
        // finalAmounts is keyed by heir number; the 0.01 margin absorbs rounding in divided
        // shares.
        assertEquals(expected, fragment.finalAmounts.get(heir), 0.01);
    }

    @Test
    public void amountsAreGroupedInThousandsAsTyped() {
        type(R.id.cal_val_jmlharta, "1234567");
        assertEquals("1,234,567", field(R.id.cal_val_jmlharta).getText().toString());
        // 9 is the length of "1,234,567", because the watcher leaves the cursor at the end.
        assertEquals(9, field(R.id.cal_val_jmlharta).getSelectionEnd());
        click(R.id.btn_page1_next);
        // Step 1 parses the grouped text back into the bare number, with the separators dropped.
        assertEquals(1234567.0, fragment.estate, 0.0);
    }

    @Test
    public void stepOneNeedsAnEstateAndShowsTheSpouseOfTheDeceased() {
        // An empty estate stops step 1 with a toast and leaves step 2 hidden.
        click(R.id.btn_page1_next);
        assertEquals(activity.getString(R.string.err_tarikahempty), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibility(R.id.scene_page2));

        type(R.id.cal_val_jmlharta, "1000");
        // With the default gender, step 1 empties heir 4's field and shows the wife panel. After
        // female is chosen, heir 3's field is emptied instead and the husband panel shows.
        field(R.id.cal_val_family_4).setText("1");
        click(R.id.btn_page1_next);
        assertEquals(View.VISIBLE, visibility(R.id.cal_theWife));
        assertEquals(View.GONE, visibility(R.id.cal_theHusband));
        assertEquals("", text(R.id.cal_val_family_4));
        assertEquals(View.VISIBLE, visibility(R.id.scene_page2));
        // A successful step 1 moves focus to the first deduction field.
        assertTrue(field(R.id.cal_val_hutang1).isFocused());

        field(R.id.cal_val_family_3).setText("2");
        chooseFemale();
        click(R.id.btn_page1_next);
        assertEquals(View.GONE, visibility(R.id.cal_theWife));
        assertEquals(View.VISIBLE, visibility(R.id.cal_theHusband));
        assertEquals("", text(R.id.cal_val_family_3));
    }

    @Test
    public void stepTwoLimitsTheWillToAThirdAndDeductionsToTheEstate() {
        // With an estate of 900,000, the cap on the third deduction is 900,000 / 3 = 300,000,
        // taken from the whole estate rather than what is left after the first two deductions. So
        // 300,001 fails and 300,000 passes.
        type(R.id.cal_val_jmlharta, "900000");
        click(R.id.btn_page1_next);
        type(R.id.cal_val_hutang1, "1000");
        type(R.id.cal_val_hutang2, "500");
        type(R.id.cal_val_hutang3, "300001");
        click(R.id.btn_page2_next);
        // The offending field turns red, and goes back to black once a later attempt passes.
        assertEquals(activity.getColor(R.color.err_red), field(R.id.cal_val_hutang3).getCurrentTextColor());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.err_testamen)));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("(+/- 300,000.00)"));
        assertEquals(View.GONE, visibility(R.id.scene_page3));

        field(R.id.cal_val_hutang3).setText("300000");
        click(R.id.btn_page2_next);
        assertEquals(activity.getColor(R.color.err_black), field(R.id.cal_val_hutang3).getCurrentTextColor());
        assertEquals(View.VISIBLE, visibility(R.id.scene_page3));
        // The total is 1,000 + 500 + 300,000 = 301,500.
        assertEquals(301500.0, fragment.totalDebt, 0.0);

        // Goes back from step 3 to edit the deductions again.
        click(R.id.btn_page3_prev);
        // 1,000,000 of deductions exceeds the 900,000 estate, and the failed step keeps the total
        // from the last success.
        field(R.id.cal_val_hutang1).setText("500000");
        field(R.id.cal_val_hutang2).setText("500000");
        field(R.id.cal_val_hutang3).setText("");
        click(R.id.btn_page2_next);
        assertEquals(activity.getString(R.string.err_hutang), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibility(R.id.scene_page3));
        assertEquals(301500.0, fragment.totalDebt, 0.0);
    }

    @Test
    public void stepThreeChecksCountsThenWritesTheResult() {
        // Five of heir 3 exceeds its limit of 4, so the field is marked red, focused, and named in
        // the toast with that limit.
        calculate("600", 3, 5);
        assertEquals(activity.getColor(R.color.err_red), field(R.id.cal_val_family_3).getCurrentTextColor());
        assertTrue(field(R.id.cal_val_family_3).isFocused());
        assertEquals(activity.getString(R.string.err_jmlahlilebih1) + " " + activity.getString(R.string.cal_field_family_3)
                + " " + activity.getString(R.string.err_jmlahlilebih2) + " 4", ShadowToast.getTextOfLatestToast());
        field(R.id.cal_val_family_3).setText("");
        // Heir 5 allows only 1, so a count of 2 still blocks step 4.
        field(R.id.cal_val_family_5).setText("2");
        click(R.id.btn_page3_next);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(activity.getString(R.string.cal_field_family_5)
                + " " + activity.getString(R.string.err_jmlahlilebih2) + " 1"));
        assertEquals(View.GONE, visibility(R.id.scene_page4));

        // Choosing female and reconfirming step 1 lets heir 4 be used. With one each of heirs 4, 5
        // and 6 on 600, the husband gets 300, the other two get 200 and 100, and nothing is left
        // over.
        chooseFemale();
        click(R.id.btn_page1_next);
        field(R.id.cal_val_family_4).setText("1");
        field(R.id.cal_val_family_5).setText("1");
        field(R.id.cal_val_family_6).setText("1");
        click(R.id.btn_page3_next);
        assertEquals(View.VISIBLE, visibility(R.id.scene_page4));
        // A passing count resets heir 5's colour from red.
        assertEquals(activity.getColor(R.color.err_black), field(R.id.cal_val_family_5).getCurrentTextColor());
        assertTrue(text(R.id.result_txt_irst).startsWith(activity.getString(R.string.res_txt_siapbagi)));
        // The headline ends with the amount divided, here the full 600 since no deductions were
        // entered.
        assertTrue(text(R.id.result_txt_irst).endsWith("Rp600.00"));
        String result = text(R.id.result_txt_cetakHasilHitung);
        assertTrue(result.contains("For Husband (1/2 share):\r\n@Rp300.00"));
        assertTrue(result.contains("For Father (A share):\r\n@Rp200.00"));
        assertTrue(result.contains("For Mother (U share):\r\n@Rp100.00"));
        assertTrue(result.endsWith("Undivided remainder : Rp0.00"));
    }

    @Test
    public void redistributionSpreadsTheRemainder() {
        // A lone daughter on 1,000 gets her 1/2 share, 500.
        calculate("1000", 2, 1);
        assertAmount(500, 2);
        ((RadioGroup) activity.findViewById(R.id.cal_val_hitungradd_ya).getParent()).check(R.id.cal_val_hitungradd_ya);
        click(R.id.btn_page3_next);
        assertTrue(fragment.finalAmounts.get(2) > 999);
        assertTrue(fragment.leftoverAmount < 1);
        assertTrue(text(R.id.result_txt_cetakHasilHitung).contains("For Daughter (1/2 share+Radd):"));
    }

    @Test
    public void previousHidesItsStepAndFocusesTheEarlierStep() {
        // Each previous button hides its own step and focuses the first field of the step before,
        // walking back from the result to the estate.
        calculate("1000", 1, 1);
        click(R.id.btn_page4_prev);
        assertEquals(View.GONE, visibility(R.id.scene_page4));
        assertTrue(field(R.id.cal_val_family_1).isFocused());
        click(R.id.btn_page3_prev);
        assertEquals(View.GONE, visibility(R.id.scene_page3));
        assertTrue(field(R.id.cal_val_hutang1).isFocused());
        click(R.id.btn_page2_prev);
        assertEquals(View.GONE, visibility(R.id.scene_page2));
        assertTrue(field(R.id.cal_val_jmlharta).isFocused());
    }

    @Test
    public void resetAsksThenEmptiesEveryField() {
        // Heirs 1 and 22 are filled so the reset can be seen to empty both ends of the heir list.
        calculate("1000", 1, 1, 22, 2);
        click(R.id.btn_page4_resetcal);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button cancels, so the estate and the result step stay as they were.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs work posted by the dialog click before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1,000", text(R.id.cal_val_jmlharta));
        assertEquals(View.VISIBLE, visibility(R.id.scene_page4));

        click(R.id.btn_page4_resetcal);
        // The positive button empties every field, hides steps 2 to 4 and returns focus to the
        // estate.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(R.id.cal_val_jmlharta));
        assertEquals("", text(R.id.cal_val_family_1));
        assertEquals("", text(R.id.cal_val_family_22));
        assertEquals(View.GONE, visibility(R.id.scene_page2));
        assertEquals(View.GONE, visibility(R.id.scene_page3));
        assertEquals(View.GONE, visibility(R.id.scene_page4));
        assertTrue(field(R.id.cal_val_jmlharta).isFocused());
    }

    @Test
    public void fixedFractionsScaleDownAndResiduariesShareByNumerator() {
        // 3,000 is 7,000 × (1/2)/(7/6), so the fractions oversubscribe the estate and each is
        // divided by their 7/6 total. The other 4,000 splits as 2,000 each over two heir-10
        // persons.
        calculate("7000", 4, 1, 10, 2);
        assertAmount(3000, 4);
        assertAmount(2000, 10);
        // Heir 2's 1/2 takes 3,500. Heir 5's code 1/6+sisa adds the 1,166.67 sixth to the 2,333.33
        // rest, also making 3,500.
        recount(5, 1, 2, 1);
        assertEquals("1/6+sisa", fragment.shareCodes.get(5));
        assertAmount(3500, 5);
        assertAmount(3500, 2);
        // Heir 1 counts as two parts and each heir 2 as one, four in all: 7,000 / 4 = 1,750 a
        // part, so heir 1 gets 3,500.
        recount(1, 1, 2, 2);
        assertAmount(3500, 1);
        assertAmount(1750, 2);
    }

    @Test
    public void blockedHeirsGetNothing() {
        // Heir 9 is marked Mahjub alongside heir 1 and receives 0, leaving heir 1 the whole 1,000.
        calculate("1000", 1, 1, 9, 1);
        assertEquals("Mahjub", fragment.heirStatus.get(9));
        assertAmount(0, 9);
        assertAmount(1000, 1);
        // Heirs 16 and 17 each block heir 18 in turn, taking the whole estate themselves.
        for (int blocker : new int[] {16, 17}) {
            recount(blocker, 1, 18, 1);
            assertAmount(1000, blocker);
            assertAmount(0, 18);
        }
    }
}
