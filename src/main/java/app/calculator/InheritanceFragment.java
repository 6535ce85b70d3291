/*
 * Runs a four-page inheritance calculator: page one reads the estate amount and the deceased's
 * gender choice, page two reads three deduction amounts, page three reads counts for 22 numbered
 * heirs, and page four shows each heir's amount. The next buttons call validateEstateInput,
 * validateDebts and calculateShares in that order, and each relies on fields the one before it
 * set: estate, genderIndex and totalDebt. calculateShares runs computeShares once on the net
 * estate. When the radd option is checked, it runs computeShares again on each leftover, and every
 * pass adds into finalAmounts. All working values live in fields and maps of the fragment that
 * each calculation resets or overwrites.
 */
package app.calculator;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.xlabour.hitunghakwaris.R;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class InheritanceFragment extends Fragment {
    public static final String TAG = InheritanceFragment.class.getSimpleName();
    public static final Uri SETTINGS_URI = new Uri.Builder()
            .scheme("settings")
            .authority("calculator")
            .build();
    /**
     * 0 when the cal_val_genderlaki button is checked, else 1; set by validateEstateInput and read
     * by calculateShares to choose whether the count limit applies to heir 3 or to heir 4.
     */
    public int genderIndex;

    // Perhitungan harta warisan
    public String testamentError,
            deductionsError,
            emptyEstateError,
            heirCountError1,
            heirCountError2,
            currencyChar,
            summaryLabel,
            resultText,
            forLabel,
            eachLabel,
            remainderLabel,
            shareLabel;
    /**
     * Amounts parsed from the amount fields with every non-digit removed, so they are whole
     * numbers held as doubles. netEstate starts as estate minus totalDebt and is then replaced by
     * each pass's leftover; estateAfterDebts keeps the starting value for the summary line.
     */
    public double estate = 0, debt1 = 0, debt2 = 0, debt3 = 0, totalDebt, netEstate, estateAfterDebts;
    /**
     * Heir number (1 to 22) to the count typed for it, with an empty field counted as 0; filled by
     * calculateShares and read by checkHeirCount and computeShares.
     */
    public final Map<Integer, Integer> heirCounts = new HashMap<>();
    /**
     * Share code to its fraction. The thirds and sixths are rounded to eight decimals, so sums can
     * drift: 2/3 + 1/6 + 1/6 gives 1.00000001, which is above 1 and triggers the scaling step in
     * computeShares. Residual codes "A" and "U" and the empty code map to 0.0 because those heirs
     * take part through shareNumerators instead.
     */
    public final Map<String, Double> fractionValues = new HashMap<String, Double>() {
        {
            put("1/2", 1.0 / 2.0);
            put("1/3", 0.33333333);
            put("1/4", 1.0 / 4.0);
            put("1/6", 0.16666667);
            // Same fraction as 1/6; the extra part is added later in computeShares from
            // remainingSisa.
            put("1/6+sisa", 0.16666667);
            put("1/8", 1.0 / 8.0);
            put("2/3", 0.66666667);
            put("A", 0.0);
            put("U", 0.0);
            put("", 0.0);
        }
    };
    private final Map<Double, Double> remainingFractions = new HashMap<Double, Double>() {
        {
            put(1.0 / 2.0, 1.0);
            put(0.33333333, 1.0);
            put(1.0 / 4.0, 1.0);
            put(0.16666667, 1.0);
            put(1.0 / 8.0, 1.0);
            put(0.66666667, 2.0);
            put(0.0, 1.0);
        }
    };
    private final Map<Double, Double> denominators = new HashMap<Double, Double>() {
        {
            put(1.0 / 2.0, 2.0);
            put(0.33333333, 3.0);
            put(1.0 / 4.0, 4.0);
            put(0.16666667, 6.0);
            put(1.0 / 8.0, 8.0);
            put(0.66666667, 3.0);
            put(0.0, 1.0);
        }
    };
    private final Map<Integer, Boolean> closeRelatives = new HashMap<Integer, Boolean>() {
        {
            put(1, true);
            put(2, true);
            put(3, true);
            put(4, false);
            put(5, false);
            put(6, false);
            put(7, false);
            put(8, false);
            put(9, true);
            put(10, true);
            put(11, true);
            put(12, true);
            put(13, true);
            put(14, true);
            put(15, true);
            put(16, true);
            put(17, true);
            put(18, true);
            put(19, true);
            put(20, true);
            put(21, false);
            put(22, true);
        }
    };
    /**
     * Heir number to a letter read only when forming a residual numerator: "L" gives each person
     * weight 2.0, anything else weight 1.0.
     */
    public final Map<Integer, String> heirTypes = new HashMap<Integer, String>() {
        {
            put(1, "L");
            put(2, "P");
            put(3, "P");
            put(4, "L");
            put(5, "L");
            put(6, "P");
            put(7, "L");
            put(8, "P");
            put(9, "L");
            put(10, "P");
            put(11, "L");
            put(12, "P");
            put(13, "L");
            put(14, "L");
            put(15, "L");
            put(16, "L");
            put(17, "L");
            put(18, "L");
            put(19, "L");
            put(20, "P");
            put(21, "P");
            put(22, "");
        }
    };
    /**
     * Per-pass results of computeShares keyed by heir number: heirStatus is "Mahjub" for a blocked
     * heir and empty otherwise, shareCodes holds a fraction code, "A", "U", "ERROR" or empty, and
     * shareNumerators holds weight times count for residual heirs and 0.0 for the rest.
     */
    public final Map<Integer, String> heirStatus = new HashMap<>();
    public final Map<Integer, String> shareCodes = new HashMap<>();
    public final Map<Integer, Double> shareNumerators = new HashMap<>();
    /**
     * Running sums of computeShares, cleared by calculateShares and again inside computeShares
     * before each is built: totalShares sums fixed fractions, totalNumerator sums residual
     * weights, and leftoverAmount is what a pass did not hand out.
     */
    public double totalNumerator, totalShares, sumNormalized, residualRatio, sumAmounts,
            remainingSisa, sumAdjusted, leftoverAmount;
    /**
     * Per-heir values in computeShares, in order: shareValues are raw fractions, normalizedShares
     * the fractions after scaling, shareRatios the final portion of the amount being divided,
     * shareAmounts that portion in currency, and adjustedAmounts after the 1/6+sisa remainder is
     * added.
     */
    public final Map<Integer, Double> shareValues = new HashMap<>();
    public final Map<Integer, Double> normalizedShares = new HashMap<>();
    public final Map<Integer, Double> shareRatios = new HashMap<>();
    public final Map<Integer, Double> shareAmounts = new HashMap<>();
    /**
     * Number of heir numbers other than 3 and 4 with a count of at least 1; zero means no heir can
     * take part in redistribution, so the redistribution loop in calculateShares does not run.
     */
    public Integer heirCountTotal = 0;
    public final Map<Integer, Double> adjustedAmounts = new HashMap<>();
    /**
     * Per-person amount for each heir, summed over every pass of computeShares; zeroed by
     * calculateShares before the first pass.
     */
    public final Map<Integer, Double> finalAmounts = new HashMap<>();
    // Keys: heir numbers; values: ids of the heir count input fields
    public final Map<Integer, Integer> heirFieldIds = new HashMap<Integer, Integer>() {
        {
            put(1, R.id.cal_val_family_1);
            put(2, R.id.cal_val_family_2);
            put(3, R.id.cal_val_family_3);
            put(4, R.id.cal_val_family_4);
            put(5, R.id.cal_val_family_5);
            put(6, R.id.cal_val_family_6);
            put(7, R.id.cal_val_family_7);
            put(8, R.id.cal_val_family_8);
            put(9, R.id.cal_val_family_9);
            put(10, R.id.cal_val_family_10);
            put(11, R.id.cal_val_family_11);
            put(12, R.id.cal_val_family_12);
            put(13, R.id.cal_val_family_13);
            put(14, R.id.cal_val_family_14);
            put(15, R.id.cal_val_family_15);
            put(16, R.id.cal_val_family_16);
            put(17, R.id.cal_val_family_17);
            put(18, R.id.cal_val_family_18);
            put(19, R.id.cal_val_family_19);
            put(20, R.id.cal_val_family_20);
            put(21, R.id.cal_val_family_21);
            put(22, R.id.cal_val_family_22);
        }
    };
    /**
     * Heir number to its display name from string resources, filled in onCreateView and used in
     * the error toast and the result text.
     */
    public final Map<Integer, String> heirLabels = new HashMap<>();

    /**
     * Returns false and marks the heir's field when its count is above maxCount: it focuses the
     * field, colours its text red and shows a toast of heirCountError1, the heir's label,
     * heirCountError2 and the limit, joined by spaces. With heir 5 given 2 and a limit of 1, the
     * toast ends with heirCountError2 followed by 1. heirCounts must hold heirNumber first, which
     * calculateShares ensures just before calling it.
     */
    public final boolean checkHeirCount(Integer heirNumber, Integer maxCount) {
        if (heirCounts.get(heirNumber) > maxCount) {
            requireView().getRootView().findViewById(heirFieldIds.get(heirNumber)).requestFocus();
            setFieldTextColor(heirFieldIds.get(heirNumber), getResources().getColor(R.color.err_red));
            showToast(heirCountError1 + ' ' + heirLabels.get(heirNumber) + ' ' + heirCountError2 + ' ' + maxCount);
            return false;
        }
        return true;
    }

    /**
     * Reads the gender choice and the estate amount for page one and returns whether the estate is
     * positive; sets genderIndex and estate, which validateDebts and calculateShares read later.
     */
    public final Boolean validateEstateInput(View view) {
        RadioGroup rg = view.getRootView().findViewById(R.id.genderMayit);
        // Only one of the two spouse groups is shown, and the hidden group's count field is
        // emptied so a count left from the other choice does not reach heirCounts: field 4 is
        // emptied in the branch that hides cal_theHusband, field 3 in the branch that hides
        // cal_theWife.
        if (rg.getCheckedRadioButtonId() == R.id.cal_val_genderlaki) {
            genderIndex = 0;
            view.getRootView().findViewById(R.id.cal_theHusband).setVisibility(View.GONE);
            ((EditText) view.getRootView().findViewById(R.id.cal_val_family_4)).setText("");
            view.getRootView().findViewById(R.id.cal_theWife).setVisibility(View.VISIBLE);
        } else {
            genderIndex = 1;
            view.getRootView().findViewById(R.id.cal_theHusband).setVisibility(View.VISIBLE);
            view.getRootView().findViewById(R.id.cal_theWife).setVisibility(View.GONE);
            ((EditText) view.getRootView().findViewById(R.id.cal_val_family_3)).setText("");
        }
        String jmlHarta = (((EditText) view.getRootView().findViewById(R.id.cal_val_jmlharta)).getText().toString());
        // An empty field becomes "0", so parsing yields zero and the positive check below rejects
        // it.
        if (jmlHarta.matches("")) {
            jmlHarta = "0";
        }
        // Every non-digit is stripped before parsing, so "1,250,000" becomes 1250000.
        estate = Long.parseLong(jmlHarta.replaceAll("[^0-9]", ""));
        // A zero estate focuses the estate field, shows emptyEstateError and keeps page two
        // hidden.
        if (estate <= 0) {
            requireView().getRootView().findViewById(R.id.cal_val_jmlharta).requestFocus();
            showToast(emptyEstateError);
            return false;
        }
        return true;
    }

    /**
     * Reads the three deduction amounts for page two, each parsed like the estate with empty
     * meaning 0. Must run after validateEstateInput, since both limits compare against estate.
     * totalDebt is set only when both checks pass, so a failed attempt leaves the earlier total in
     * place.
     */
    public final Boolean validateDebts(View view) {
        String hutang1 = (((EditText) view.getRootView().findViewById(R.id.cal_val_hutang1)).getText().toString());
        if (hutang1.matches("")) {
            hutang1 = "0";
        }
        debt1 = Long.parseLong(hutang1.replaceAll("[^0-9]", ""));
        String hutang2 = (((EditText) view.getRootView().findViewById(R.id.cal_val_hutang2)).getText().toString());
        if (hutang2.matches("")) {
            hutang2 = "0";
        }
        debt2 = Long.parseLong(hutang2.replaceAll("[^0-9]", ""));
        String hutang3 = (((EditText) view.getRootView().findViewById(R.id.cal_val_hutang3)).getText().toString());
        if (hutang3.matches("")) {
            hutang3 = "0";
        }
        debt3 = Long.parseLong(hutang3.replaceAll("[^0-9]", ""));
        // The third amount may be at most one third of the estate: with an estate of 900,000, a
        // third amount of 300,001 fails and the toast shows testamentError followed by (+/-
        // 300,000.00).
        if (debt3 > estate / 3) {
            setFieldTextColor(R.id.cal_val_hutang3, getResources().getColor(R.color.err_red));
            requireView().getRootView().findViewById(R.id.cal_val_hutang3).requestFocus();
            showToast(testamentError + "\r\n(+/- " + String.format("%,.2f", estate / 3) + ')');
            return false;
        }
        // Reached only when the third amount is within its limit, so red text left by an earlier
        // failed attempt is cleared here.
        setFieldTextColor(R.id.cal_val_hutang3, getResources().getColor(R.color.err_black));
        // Together the three amounts may not exceed the estate, or the amount to divide would be
        // negative.
        if (debt1 + debt2 + debt3 > estate) {
            requireView().getRootView().findViewById(R.id.cal_val_hutang1).requestFocus();
            showToast(deductionsError);
            return false;
        }
        // calculateShares subtracts this total from estate to get the amount to divide.
        totalDebt = debt1 + debt2 + debt3;
        return true;
    }

    /**
     * Reads the heir counts from page three, checks their limits, divides the net estate and
     * writes the result text; returns false without touching the result views when a count is over
     * its limit. The first computeShares pass divides estate minus totalDebt among all heirs. When
     * cal_val_hitungradd_ya is checked, further passes divide each leftover again without heirs 3
     * and 4 until less than 1 remains.
     */
    public final boolean calculateShares(View view) {
        RadioButton cal_val_hitungradd_ya = view.getRootView().findViewById(R.id.cal_val_hitungradd_ya);
        // Reset variables
        totalNumerator = 0;
        totalShares = 0;
        sumNormalized = 0;
        residualRatio = 0;
        sumAmounts = 0;
        remainingSisa = 0;
        sumAdjusted = 0;
        leftoverAmount = 0;
        resultText = "";
        // estateAfterDebts keeps this starting value for the summary, since netEstate is replaced
        // by the leftover after each pass.
        netEstate = estate - totalDebt;
        estateAfterDebts = netEstate;
        // Store and check number of each heir
        for (int i = 1; i <= 22; ++i) {
            // An empty field counts as 0, and every field's colour is set back to black so marks
            // from an earlier failed check do not linger.
            heirCounts.put(i, ((EditText) view.getRootView().findViewById(heirFieldIds.get(i))).getText().toString().matches("") ? 0 : Integer.parseInt(((EditText) view.getRootView().findViewById(heirFieldIds.get(i))).getText().toString()));
            setFieldTextColor(heirFieldIds.get(i), getResources().getColor(R.color.err_black));
        }
        // Heir 3 is limited to 4 when genderIndex is 0 and heir 4 to 1 otherwise; heirs 5, 6, 7, 8
        // and 21 are limited to 1. The first failing check ends the run, so only one field is
        // marked at a time.
        if (genderIndex == 0) {
            if (!checkHeirCount(3, 4)) return false;
        } else {
            if (!checkHeirCount(4, 1)) return false;
        }
        if (!checkHeirCount(5, 1)) return false;
        if (!checkHeirCount(6, 1)) return false;
        if (!checkHeirCount(7, 1)) return false;
        if (!checkHeirCount(8, 1)) return false;
        if (!checkHeirCount(21, 1)) return false;
        // Reset final amounts before recalculating
        for (int i = 1; i <= 22; i++) {
            // computeShares adds into finalAmounts on every pass, so they must start at zero for
            // each calculation.
            finalAmounts.put(i, 0.0);
        }

        computeShares(false);

        // The next pass divides only what the previous one left over.
        netEstate = leftoverAmount;

        heirCountTotal = 0;
        // Counts heir numbers, not persons, and leaves out 3 and 4 because redistribution passes
        // give them nothing.
        for (int i = 1; i <= 22; i++) {
            if (i != 3 && i != 4 && heirCounts.get(i) >= 1) {
                heirCountTotal++;
            }
        }
        // Each pass hands out part of the leftover. Example: one of heir 2 alone gets the 1/2 code
        // and no heir is residual, so from 1,000 the first pass pays 500 and leaves 500, the next
        // pays 250 and leaves 250, and so on, halving until the leftover drops below 1 and the
        // loop stops.
        while ((netEstate >= 1) && cal_val_hitungradd_ya.isChecked() && (heirCountTotal != 0)) {
            computeShares(true);
            netEstate = leftoverAmount;
        }

        // Display amount, numbers (count) and special codes of each heir
        for (int i = 1; i <= 22; i++) {
            if (heirCounts.get(i) != 0) {
                // One entry for each heir with a nonzero count. finalAmounts already holds the
                // amount per person, so eachLabel is added when the count is above 1 instead of
                // dividing again. The code in parentheses comes from the last pass, which for
                // heirs 3 and 4 is empty after any redistribution pass. A blocked heir is listed
                // with 0.00 and no parentheses.
                resultText += "* " + forLabel + ' ' + ((heirCounts.get(i) > 1) ? eachLabel + ' ' : "") + heirLabels.get(i) + ((shareCodes.get(i) != "") ? " (" + shareCodes.get(i) + ' ' + shareLabel + ((cal_val_hitungradd_ya.isChecked() && i != 3 && i != 4) ? "+Radd" : "") + ')' : "") + ":\r\n@" + currencyChar + String.format("%,.2f", finalAmounts.get(i)) + "\r\n\r\n";
            }
        }
        // leftoverAmount is what the last pass did not hand out: the whole residual part when no
        // heir is residual and the option is off, or below 1 when redistribution ran to its end.
        resultText += "\r\n\r\n" + remainderLabel + " : " + currencyChar + String.format("%,.2f", leftoverAmount);
        ((TextView) view.getRootView().findViewById(R.id.result_txt_irst)).setText(summaryLabel + "\r\n" + currencyChar + String.format("%,.2f", estateAfterDebts));
        ((TextView) view.getRootView().findViewById(R.id.result_txt_cetakHasilHitung)).setText(resultText);
        return true;
    }

    /**
     * Colours the EditText with the given id, found from the fragment's root view; the id must
     * belong to an EditText or the cast throws.
     */
    public final void setFieldTextColor(Integer txtSetId, Integer color) {
        ((EditText) requireView().getRootView().findViewById(txtSetId)).setTextColor(color);
    }

    /**
     * Static entry points used by the button listeners; each forwards to the matching instance
     * method of the given fragment.
     */
    public static Boolean checkEstateStep(InheritanceFragment fragment, View view) {
        return fragment.validateEstateInput(view);
    }

    public static Boolean checkDebtStep(InheritanceFragment fragment, View view) {
        return fragment.validateDebts(view);
    }

    public static boolean runCalculation(InheritanceFragment fragment, View view) {
        return fragment.calculateShares(view);
    }

    /**
     * Loads all labels and messages before inflating, wires the four amount fields and the page
     * buttons, and returns the layout with only page one visible.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Labels are read through container's resources, so container must be non-null here.
        heirLabels.put(1, getStringFromRes(container, R.string.cal_field_family_1));
        heirLabels.put(2, getStringFromRes(container, R.string.cal_field_family_2));
        heirLabels.put(3, getStringFromRes(container, R.string.cal_field_family_3));
        heirLabels.put(4, getStringFromRes(container, R.string.cal_field_family_4));
        heirLabels.put(5, getStringFromRes(container, R.string.cal_field_family_5));
        heirLabels.put(6, getStringFromRes(container, R.string.cal_field_family_6));
        heirLabels.put(7, getStringFromRes(container, R.string.cal_field_family_7));
        heirLabels.put(8, getStringFromRes(container, R.string.cal_field_family_8));
        heirLabels.put(9, getStringFromRes(container, R.string.cal_field_family_9));
        heirLabels.put(10, getStringFromRes(container, R.string.cal_field_family_10));
        heirLabels.put(11, getStringFromRes(container, R.string.cal_field_family_11));
        heirLabels.put(12, getStringFromRes(container, R.string.cal_field_family_12));
        heirLabels.put(13, getStringFromRes(container, R.string.cal_field_family_13));
        heirLabels.put(14, getStringFromRes(container, R.string.cal_field_family_14));
        heirLabels.put(15, getStringFromRes(container, R.string.cal_field_family_15));
        heirLabels.put(16, getStringFromRes(container, R.string.cal_field_family_16));
        heirLabels.put(17, getStringFromRes(container, R.string.cal_field_family_17));
        heirLabels.put(18, getStringFromRes(container, R.string.cal_field_family_18));
        heirLabels.put(19, getStringFromRes(container, R.string.cal_field_family_19));
        heirLabels.put(20, getStringFromRes(container, R.string.cal_field_family_20));
        heirLabels.put(21, getStringFromRes(container, R.string.cal_field_family_21));
        heirLabels.put(22, getStringFromRes(container, R.string.cal_field_family_22));
        shareLabel = getStringFromRes(container, R.string.res_bagian);
        remainderLabel = getStringFromRes(container, R.string.res_sisapembagian);
        getStringFromRes(container, R.string.res_jatah);
        eachLabel = getStringFromRes(container, R.string.res_tiap);
        currencyChar = getStringFromRes(container, R.string.cal_currency_char);
        summaryLabel = getStringFromRes(container, R.string.res_txt_siapbagi);
        forLabel = getStringFromRes(container, R.string.res_txt_untuk);
        testamentError = getStringFromRes(container, R.string.err_testamen);
        deductionsError = getStringFromRes(container, R.string.err_hutang);
        emptyEstateError = getStringFromRes(container, R.string.err_tarikahempty);
        heirCountError1 = getStringFromRes(container, R.string.err_jmlahlilebih1);
        heirCountError2 = getStringFromRes(container, R.string.err_jmlahlilebih2);


        // attachToRoot is false because the fragment manager adds a fragment's view to its
        // container.
        View view = inflater.inflate(R.layout.fragment_calculator, container, false);
        // Estate amount field
        EditText thisTxt = view.getRootView().findViewById(R.id.cal_val_jmlharta);
        // Each of the four amount fields gets its own AmountTextWatcher bound to that field.
        thisTxt.addTextChangedListener(new AmountTextWatcher(thisTxt));
        // First debt amount field
        thisTxt = view.getRootView().findViewById(R.id.cal_val_hutang1);
        thisTxt.addTextChangedListener(new AmountTextWatcher(thisTxt));
        // Second debt amount field
        thisTxt = view.getRootView().findViewById(R.id.cal_val_hutang2);
        thisTxt.addTextChangedListener(new AmountTextWatcher(thisTxt));
        // Debt3 and will amount field
        thisTxt = view.getRootView().findViewById(R.id.cal_val_hutang3);
        thisTxt.addTextChangedListener(new AmountTextWatcher(thisTxt));

        // Show the first scene and hide the others
        view.getRootView().findViewById(R.id.scene_page1).setVisibility(View.VISIBLE);
        view.getRootView().findViewById(R.id.scene_page2).setVisibility(View.GONE);
        view.getRootView().findViewById(R.id.scene_page3).setVisibility(View.GONE);
        view.getRootView().findViewById(R.id.scene_page4).setVisibility(View.GONE);
        // Apply next steps (scene changing) after validation of each step
        view.findViewById(R.id.btn_page1_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pages build up: passing a step shows the next page while earlier pages stay
                // visible, and focus moves to the next page's first field. On failure the page
                // stays hidden and the validator has already shown its toast.
                if (checkEstateStep(InheritanceFragment.this, view)) {
                    view.getRootView().findViewById(R.id.scene_page2).setVisibility(View.VISIBLE);
                    view.getRootView().findViewById(R.id.cal_val_hutang1).requestFocus();
                }
            }
        });
        view.findViewById(R.id.btn_page2_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkDebtStep(InheritanceFragment.this, view)) {
                    view.getRootView().findViewById(R.id.scene_page3).setVisibility(View.VISIBLE);
                    view.getRootView().findViewById(R.id.cal_val_family_1).requestFocus();
                }
            }
        });
        view.findViewById(R.id.btn_page3_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Page four is shown only when every count check passes; calculateShares has
                // filled the result views before this.
                if (runCalculation(InheritanceFragment.this, view)) {
                    view.getRootView().findViewById(R.id.scene_page4).setVisibility(View.VISIBLE);
                }
            }
        });
        // Apply previous steps (scene changing) by hiding current scene and focusing last inputs
        view.findViewById(R.id.btn_page2_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back buttons hide only their own page, since earlier pages were never hidden,
                // and move focus to the first field of the page before it.
                view.getRootView().findViewById(R.id.scene_page2).setVisibility(View.GONE);
                view.getRootView().findViewById(R.id.cal_val_jmlharta).requestFocus();
            }
        });
        view.findViewById(R.id.btn_page3_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.getRootView().findViewById(R.id.scene_page3).setVisibility(View.GONE);
                view.getRootView().findViewById(R.id.cal_val_hutang1).requestFocus();
            }
        });
        view.findViewById(R.id.btn_page4_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.getRootView().findViewById(R.id.scene_page4).setVisibility(View.GONE);
                view.getRootView().findViewById(R.id.cal_val_family_1).requestFocus();
            }
        });
        // Ask for confirmation before resetting the calculator
        view.findViewById(R.id.btn_page4_resetcal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Nothing is cleared unless the positive button is chosen; the negative button has
                // no listener and only closes the dialog.
                new AlertDialog.Builder(getActivity())
                        .setTitle(getResources().getString(R.string.alert_resetcalculator))
                        .setMessage(getResources().getString(R.string.alert_resetcalculator_yesno))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setNegativeButton(getResources().getString(R.string.alert_btn_no), null)
                        .setPositiveButton(getResources().getString(R.string.alert_btn_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Estate amount field
                                ((EditText) view.getRootView().findViewById(R.id.cal_val_jmlharta)).setText("");
                                // First debt amount field
                                ((EditText) view.getRootView().findViewById(R.id.cal_val_hutang1)).setText("");
                                // Second debt amount field
                                ((EditText) view.getRootView().findViewById(R.id.cal_val_hutang2)).setText("");
                                // Debt3 and will amount field
                                ((EditText) view.getRootView().findViewById(R.id.cal_val_hutang3)).setText("");
                                // Empties all 22 heir count fields by heir number; the computed
                                // maps keep their values until the next calculation overwrites
                                // them.
                                for (int c = 1; c <= 22; ++c) {
                                    ((EditText) view.getRootView().findViewById(heirFieldIds.get(c))).setText("");
                                }
                                // Hide all scenes but the first and focus the estate field
                                view.getRootView().findViewById(R.id.scene_page2).setVisibility(View.GONE);
                                view.getRootView().findViewById(R.id.scene_page3).setVisibility(View.GONE);
                                view.getRootView().findViewById(R.id.scene_page4).setVisibility(View.GONE);
                                view.getRootView().findViewById(R.id.cal_val_jmlharta).requestFocus();
                            }
                        }).show();

            }
        });

        // Reset all scenes to the first page
        view.findViewById(R.id.scene_page1).setVisibility(View.VISIBLE);
        view.findViewById(R.id.scene_page2).setVisibility(View.GONE);
        view.findViewById(R.id.scene_page3).setVisibility(View.GONE);
        view.findViewById(R.id.scene_page4).setVisibility(View.GONE);
        return view;
    }

    /**
     * Reads a string resource through the container's resources; used only while onCreateView
     * builds the view.
     */
    public final String getStringFromRes(ViewGroup container, Integer stringRes) {
        return container.getResources().getString(stringRes);
    }

    /**
     * Shows the message as a long toast on the host activity.
     */
    public final void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * One division pass over netEstate. For each heir in turn it sets a status ("Mahjub" blocks
     * the heir), a share code, a residual numerator and a fixed fraction; later heirs test the
     * counts and codes of earlier ones, so the order from 1 to 22 must be kept. It then scales
     * fractions that total over 1, splits the rest among residual heirs by numerator, converts
     * ratios to amounts, gives the unassigned remainder to a 1/6+sisa heir and records
     * leftoverAmount. With redistributing true, heirs 3 and 4 are left out.
     */
    public final void computeShares(boolean redistributing) {
        // Ashabah (Close or direct relatives)
        totalNumerator = 0.0;
        totalShares = 0.0;
        // Heir 1 takes code "A" whenever present; its numerator is 2.0 per person because its
        // heirTypes letter is "L".
        heirStatus.put(1, "");
        shareCodes.put(1, (heirCounts.get(1) > 0) ? "A" : "");
        // The same steps repeat for every heir: code, numerator (weight times count only for
        // residual codes), add to totalNumerator, fraction value (0.0 for residual or empty
        // codes), add to totalShares.
        shareNumerators.put(1, (shareCodes.get(1) == "A") ? ((heirTypes.get(1) == "L") ? 2.0 : 1.0) * heirCounts.get(1) : 0.0);
        // Total numerators
        totalNumerator += shareNumerators.get(1);
        // Fixed fraction of the heir
        shareValues.put(1, (shareCodes.get(1) == "") ? 0.0 : fractionValues.get(shareCodes.get(1)));
        // Total value shares of each heirs
        totalShares += shareValues.get(1);
        heirStatus.put(2, "");
        // Heir 2 becomes residual ("A") when heir 1 is present; otherwise one person takes 1/2 and
        // two or more share 2/3.
        shareCodes.put(2, (heirCounts.get(2) > 0) ? ((heirCounts.get(1) == 0) ? ((heirCounts.get(2) == 1) ? "1/2" : "2/3") : "A") : "");
        shareNumerators.put(2, (shareCodes.get(2) == "A") ? ((heirTypes.get(2) == "L") ? 2.0 : 1.0) * heirCounts.get(2) : 0.0);
        totalNumerator += shareNumerators.get(2);
        shareValues.put(2, (shareCodes.get(2) == "") ? 0.0 : fractionValues.get(shareCodes.get(2)));
        totalShares += shareValues.get(2);
        // Only the first pass gives heirs 3 and 4 their fixed shares.
        if (redistributing == false) {
            heirStatus.put(3, "");
            // Heir 3 gets 1/4 when none of heirs 1, 2, 19 and 20 are present and 1/8 when any is;
            // the code is "ERROR" if heir 4 is also present or the count is above 4.
            shareCodes.put(3, (heirCounts.get(3) > 0) ? ((heirCounts.get(4) == 0 && heirCounts.get(3) <= 4) ? ((heirCounts.get(1) <= 0 && heirCounts.get(2) <= 0 && heirCounts.get(19) <= 0 && heirCounts.get(20) <= 0) ? "1/4" : "1/8") : "ERROR") : "");
            shareNumerators.put(3, (shareCodes.get(3) == "A") ? ((heirTypes.get(3) == "L") ? 2.0 : 1.0) * heirCounts.get(3) : 0.0);
            totalNumerator += shareNumerators.get(3);
            shareValues.put(3, (shareCodes.get(3) == "") ? 0.0 : fractionValues.get(shareCodes.get(3)));
            totalShares += shareValues.get(3);
            heirStatus.put(4, "");
            // Heir 4 mirrors heir 3 with 1/2 and 1/4, and gets "ERROR" when heir 3 is also
            // present.
            shareCodes.put(4, (heirCounts.get(4) > 0) ? ((heirCounts.get(3) == 0) ? ((heirCounts.get(1) <= 0 && heirCounts.get(2) <= 0 && heirCounts.get(19) <= 0 && heirCounts.get(20) <= 0) ? "1/2" : "1/4") : "ERROR") : "");
            shareNumerators.put(4, (shareCodes.get(4) == "A") ? ((heirTypes.get(4) == "L") ? 2.0 : 1.0) * heirCounts.get(4) : 0.0);
            totalNumerator += shareNumerators.get(4);
            shareValues.put(4, (shareCodes.get(4) == "") ? 0.0 : fractionValues.get(shareCodes.get(4)));
            totalShares += shareValues.get(4);
        } else {
            // Spouses take no part when the remainder is redistributed
            heirStatus.put(3, "");
            shareCodes.put(3, "");
            shareNumerators.put(3, 0.0);
            shareValues.put(3, 0.0);
            heirStatus.put(4, "");
            shareCodes.put(4, "");
            shareNumerators.put(4, 0.0);
            shareValues.put(4, 0.0);
        }
        heirStatus.put(5, "");
        // Heir 5 with a count of 1 gets "1/6" if heir 1 or 19 is present; otherwise "1/6+sisa" if
        // heir 2 or 20 is present, else residual "A".
        shareCodes.put(5, (heirCounts.get(5) > 0) ? ((heirCounts.get(5) == 1) ? ((heirCounts.get(1) <= 0 && heirCounts.get(19) <= 0) ? ((heirCounts.get(2) <= 0 && heirCounts.get(20) <= 0) ? "A" : "1/6+sisa") : "1/6") : "ERROR") : "");
        shareNumerators.put(5, (shareCodes.get(5) == "A") ? ((heirTypes.get(5) == "L") ? 2.0 : 1.0) * heirCounts.get(5) : 0.0);
        totalNumerator += shareNumerators.get(5);
        shareValues.put(5, (shareCodes.get(5) == "") ? 0.0 : fractionValues.get(shareCodes.get(5)));
        totalShares += shareValues.get(5);
        heirStatus.put(6, "");
        // Heir 6 with a count of 1 gets "1/6" when any of heirs 1, 2, 19 and 20 is present;
        // otherwise "1/3", except "U" when heir 5 is present together with heir 3 or 4. Example:
        // one each of heirs 3, 5 and 6: heir 3 takes 1/4, heir 5 is "A" with numerator 2 and heir
        // 6 is "U" with numerator 1, so the remaining 3/4 splits as 1/2 and 1/4; from 1,200,000
        // that is 300,000, 600,000 and 300,000.
        shareCodes.put(6, (heirCounts.get(6) > 0) ? ((heirCounts.get(6) == 1) ? ((heirCounts.get(1) <= 0 && heirCounts.get(2) <= 0 && heirCounts.get(19) <= 0 && heirCounts.get(20) <= 0) ? ((heirCounts.get(3) <= 0 && heirCounts.get(4) <= 0) || (heirCounts.get(5) <= 0) ? "1/3" : "U") : "1/6") : "ERROR") : "");
        // Only heir 6 also treats code "U" as residual, so that share comes out of the residual
        // split instead of a fixed fraction.
        shareNumerators.put(6, (shareCodes.get(6) == "A" || shareCodes.get(6) == "U") ? ((heirTypes.get(6) == "L") ? 2.0 : 1.0) * heirCounts.get(6) : 0.0);
        totalNumerator += shareNumerators.get(6);
        shareValues.put(6, (shareCodes.get(6) == "") ? 0.0 : fractionValues.get(shareCodes.get(6)));
        totalShares += shareValues.get(6);
        // Heir 7 is blocked by heir 5 and otherwise follows heir 5's rule without the count check.
        // Because heir 5 blocks heir 7, at most one heir can hold "1/6+sisa" in a pass.
        heirStatus.put(7, (heirCounts.get(5) > 0) ? "Mahjub" : "");
        shareCodes.put(7, (heirCounts.get(7) > 0 && heirStatus.get(7) == "") ? ((heirCounts.get(1) <= 0 && heirCounts.get(19) <= 0) ? ((heirCounts.get(2) <= 0 && heirCounts.get(20) <= 0) ? "A" : "1/6+sisa") : "1/6") : "");
        shareNumerators.put(7, (shareCodes.get(7) == "A") ? ((heirTypes.get(7) == "L") ? 2.0 : 1.0) * heirCounts.get(7) : 0.0);
        totalNumerator += shareNumerators.get(7);
        shareValues.put(7, (shareCodes.get(7) == "") ? 0.0 : fractionValues.get(shareCodes.get(7)));
        totalShares += shareValues.get(7);
        // Heir 8 is blocked by heir 5 or heir 6 and takes 1/6 when alone.
        heirStatus.put(8, (heirCounts.get(5) > 0 || heirCounts.get(6) > 0) ? "Mahjub" : "");
        shareCodes.put(8, (heirCounts.get(8) > 0 && heirStatus.get(8) == "") ? ((heirCounts.get(8) == 1) ? "1/6" : "ERROR") : "");
        shareNumerators.put(8, (shareCodes.get(8) == "A") ? ((heirTypes.get(8) == "L") ? 2.0 : 1.0) * heirCounts.get(8) : 0.0);
        totalNumerator += shareNumerators.get(8);
        shareValues.put(8, (shareCodes.get(8) == "") ? 0.0 : fractionValues.get(shareCodes.get(8)));
        totalShares += shareValues.get(8);
        // Heirs 9 to 18 form a chain: each is blocked by heirs 1, 5, 7 and 19 and by present heirs
        // before it in the chain, and from heir 11 on also by heir 10 or 12 holding "A". Heir 9 is
        // residual whenever it is not blocked.
        heirStatus.put(9, (heirCounts.get(1) > 0 || heirCounts.get(5) > 0 || heirCounts.get(7) > 0 || heirCounts.get(19) > 0) ? "Mahjub" : "");
        shareCodes.put(9, (heirCounts.get(9) > 0 && heirStatus.get(9) == "") ? "A" : "");
        shareNumerators.put(9, (shareCodes.get(9) == "A") ? ((heirTypes.get(9) == "L") ? 2.0 : 1.0) * heirCounts.get(9) : 0.0);
        totalNumerator += shareNumerators.get(9);
        shareValues.put(9, (shareCodes.get(9) == "") ? 0.0 : fractionValues.get(shareCodes.get(9)));
        totalShares += shareValues.get(9);
        heirStatus.put(10, (heirCounts.get(1) > 0 || heirCounts.get(5) > 0 || heirCounts.get(7) > 0 || heirCounts.get(19) > 0) ? "Mahjub" : "");
        // Heir 10 takes 1/2 alone or 2/3 for two or more when heirs 9, 1, 2, 19 and 20 are all
        // absent, and is residual otherwise; heirs 11 to 18 read this code, so it must be set
        // first.
        shareCodes.put(10, (heirCounts.get(10) > 0 && heirStatus.get(10) == "") ? ((heirCounts.get(9) == 0 && heirCounts.get(1) == 0 && heirCounts.get(2) == 0 && heirCounts.get(19) == 0 && heirCounts.get(20) == 0) ? ((heirCounts.get(10) == 1) ? "1/2" : "2/3") : "A") : "");
        shareNumerators.put(10, (shareCodes.get(10) == "A") ? ((heirTypes.get(10) == "L") ? 2.0 : 1.0) * heirCounts.get(10) : 0.0);
        totalNumerator += shareNumerators.get(10);
        shareValues.put(10, (shareCodes.get(10) == "") ? 0.0 : fractionValues.get(shareCodes.get(10)));
        totalShares += shareValues.get(10);
        heirStatus.put(11, (heirCounts.get(1) > 0 || heirCounts.get(5) > 0 || heirCounts.get(7) > 0 || heirCounts.get(9) > 0 || heirCounts.get(19) > 0 || shareCodes.get(10) == "A") ? "Mahjub" : "");
        shareCodes.put(11, (heirCounts.get(11) > 0 && heirStatus.get(11) == "") ? "A" : "");
        shareNumerators.put(11, (shareCodes.get(11) == "A") ? ((heirTypes.get(11) == "L") ? 2.0 : 1.0) * heirCounts.get(11) : 0.0);
        totalNumerator += shareNumerators.get(11);
        shareValues.put(11, (shareCodes.get(11) == "") ? 0.0 : fractionValues.get(shareCodes.get(11)));
        totalShares += shareValues.get(11);
        // Heir 12 is also blocked when heir 10 has two or more and heir 11 is absent.
        heirStatus.put(12, (heirCounts.get(1) > 0 || heirCounts.get(5) > 0 || heirCounts.get(7) > 0 || heirCounts.get(9) > 0 || (heirCounts.get(10) > 1 && heirCounts.get(11) == 0) || heirCounts.get(19) > 0 || shareCodes.get(10) == "A") ? "Mahjub" : "");
        // When heirs 11, 1, 2, 19 and 20 are absent, heir 12 takes 1/6 if heir 10 has exactly one,
        // else 1/2 alone or 2/3 for more; otherwise it is residual. A heir 10 count of zero falls
        // into the 1/2 or 2/3 branch.
        shareCodes.put(12, (heirCounts.get(12) > 0 && heirStatus.get(12) == "") ? ((heirCounts.get(11) == 0 && heirCounts.get(1) == 0 && heirCounts.get(2) == 0 && heirCounts.get(19) == 0 && heirCounts.get(20) == 0) ? ((heirCounts.get(10) == 1) ? "1/6" : ((heirCounts.get(12) == 1) ? "1/2" : "2/3")) : "A") : "");
        shareNumerators.put(12, (shareCodes.get(12) == "A") ? ((heirTypes.get(12) == "L") ? 2.0 : 1.0) * heirCounts.get(12) : 0.0);
        totalNumerator += shareNumerators.get(12);
        shareValues.put(12, (shareCodes.get(12) == "") ? 0.0 : fractionValues.get(shareCodes.get(12)));
        totalShares += shareValues.get(12);
        heirStatus.put(13, (heirCounts.get(1) > 0 || heirCounts.get(5) > 0 || heirCounts.get(7) > 0 || heirCounts.get(9) > 0 || heirCounts.get(11) > 0 || heirCounts.get(19) > 0 || shareCodes.get(10) == "A" || shareCodes.get(12) == "A") ? "Mahjub" : "");
        shareCodes.put(13, (heirCounts.get(13) > 0 && heirStatus.get(13) == "") ? "A" : "");
        shareNumerators.put(13, (shareCodes.get(13) == "A") ? ((heirTypes.get(13) == "L") ? 2.0 : 1.0) * heirCounts.get(13) : 0.0);
        totalNumerator += shareNumerators.get(13);
        shareValues.put(13, (shareCodes.get(13) == "") ? 0.0 : fractionValues.get(shareCodes.get(13)));
        totalShares += shareValues.get(13);
        heirStatus.put(14, (heirCounts.get(1) > 0 || heirCounts.get(5) > 0 || heirCounts.get(7) > 0 || heirCounts.get(9) > 0 || heirCounts.get(11) > 0 || heirCounts.get(13) > 0 || heirCounts.get(19) > 0 || shareCodes.get(10) == "A" || shareCodes.get(12) == "A") ? "Mahjub" : "");
        shareCodes.put(14, (heirCounts.get(14) > 0 && heirStatus.get(14) == "") ? "A" : "");
        shareNumerators.put(14, (shareCodes.get(14) == "A") ? ((heirTypes.get(14) == "L") ? 2.0 : 1.0) * heirCounts.get(14) : 0.0);
        totalNumerator += shareNumerators.get(14);
        shareValues.put(14, (shareCodes.get(14) == "") ? 0.0 : fractionValues.get(shareCodes.get(14)));
        totalShares += shareValues.get(14);
        heirStatus.put(15, (heirCounts.get(1) > 0 || heirCounts.get(5) > 0 || heirCounts.get(7) > 0 || heirCounts.get(9) > 0 || heirCounts.get(11) > 0 || heirCounts.get(13) > 0 || heirCounts.get(14) > 0 || heirCounts.get(19) > 0 || shareCodes.get(10) == "A" || shareCodes.get(12) == "A") ? "Mahjub" : "");
        shareCodes.put(15, (heirCounts.get(15) > 0 && heirStatus.get(15) == "") ? "A" : "");
        shareNumerators.put(15, (shareCodes.get(15) == "A") ? ((heirTypes.get(15) == "L") ? 2.0 : 1.0) * heirCounts.get(15) : 0.0);
        totalNumerator += shareNumerators.get(15);
        shareValues.put(15, (shareCodes.get(15) == "") ? 0.0 : fractionValues.get(shareCodes.get(15)));
        totalShares += shareValues.get(15);
        heirStatus.put(16, (heirCounts.get(1) > 0 || heirCounts.get(5) > 0 || heirCounts.get(7) > 0 || heirCounts.get(9) > 0 || heirCounts.get(11) > 0 || heirCounts.get(13) > 0 || heirCounts.get(14) > 0 || heirCounts.get(15) > 0 || heirCounts.get(19) > 0 || shareCodes.get(10) == "A" || shareCodes.get(12) == "A") ? "Mahjub" : "");
        shareCodes.put(16, (heirCounts.get(16) > 0 && heirStatus.get(16) == "") ? "A" : "");
        shareNumerators.put(16, (shareCodes.get(16) == "A") ? ((heirTypes.get(16) == "L") ? 2.0 : 1.0) * heirCounts.get(16) : 0.0);
        totalNumerator += shareNumerators.get(16);
        shareValues.put(16, (shareCodes.get(16) == "") ? 0.0 : fractionValues.get(shareCodes.get(16)));
        totalShares += shareValues.get(16);
        heirStatus.put(17, (heirCounts.get(1) > 0 || heirCounts.get(5) > 0 || heirCounts.get(7) > 0 || heirCounts.get(9) > 0 || heirCounts.get(11) > 0 || heirCounts.get(13) > 0 || heirCounts.get(14) > 0 || heirCounts.get(15) > 0 || heirCounts.get(16) > 0 || heirCounts.get(19) > 0 || shareCodes.get(10) == "A" || shareCodes.get(12) == "A") ? "Mahjub" : "");
        shareCodes.put(17, (heirCounts.get(17) > 0 && heirStatus.get(17) == "") ? "A" : "");
        shareNumerators.put(17, (shareCodes.get(17) == "A") ? ((heirTypes.get(17) == "L") ? 2.0 : 1.0) * heirCounts.get(17) : 0.0);
        totalNumerator += shareNumerators.get(17);
        shareValues.put(17, (shareCodes.get(17) == "") ? 0.0 : fractionValues.get(shareCodes.get(17)));
        totalShares += shareValues.get(17);
        heirStatus.put(18, (heirCounts.get(1) > 0 || heirCounts.get(5) > 0 || heirCounts.get(7) > 0 || heirCounts.get(9) > 0 || heirCounts.get(11) > 0 || heirCounts.get(13) > 0 || heirCounts.get(14) > 0 || heirCounts.get(15) > 0 || heirCounts.get(16) > 0 || heirCounts.get(17) > 0 || heirCounts.get(19) > 0 || shareCodes.get(10) == "A" || shareCodes.get(12) == "A") ? "Mahjub" : "");
        shareCodes.put(18, (heirCounts.get(18) > 0 && heirStatus.get(18) == "") ? "A" : "");
        shareNumerators.put(18, (shareCodes.get(18) == "A") ? ((heirTypes.get(18) == "L") ? 2.0 : 1.0) * heirCounts.get(18) : 0.0);
        totalNumerator += shareNumerators.get(18);
        shareValues.put(18, (shareCodes.get(18) == "") ? 0.0 : fractionValues.get(shareCodes.get(18)));
        totalShares += shareValues.get(18);
        // Heir 19 is blocked only by heir 1 and is residual otherwise.
        heirStatus.put(19, (heirCounts.get(1) > 0) ? "Mahjub" : "");
        shareCodes.put(19, (heirCounts.get(19) > 0 && heirStatus.get(19) == "") ? "A" : "");
        shareNumerators.put(19, (shareCodes.get(19) == "A") ? ((heirTypes.get(19) == "L") ? 2.0 : 1.0) * heirCounts.get(19) : 0.0);
        totalNumerator += shareNumerators.get(19);
        shareValues.put(19, (shareCodes.get(19) == "") ? 0.0 : fractionValues.get(shareCodes.get(19)));
        totalShares += shareValues.get(19);
        // Heir 20 is blocked by heir 1, by heir 2 being residual, or by two or more of heir 2
        // without heir 19.
        heirStatus.put(20, (heirCounts.get(1) > 0 || (heirCounts.get(2) > 1 && heirCounts.get(19) == 0) || shareCodes.get(2) == "A") ? "Mahjub" : "");
        // An unblocked heir 20 is residual when heir 19 is present; without heir 19 it takes 1/6
        // next to heir 2, or 1/2 or 2/3 on its own.
        shareCodes.put(20, (heirCounts.get(20) > 0 && heirStatus.get(20) == "") ? ((heirCounts.get(19) == 0) ? ((heirCounts.get(2) == 0) ? ((heirCounts.get(20) == 1) ? "1/2" : "2/3") : "1/6") : "A") : "");
        shareNumerators.put(20, (shareCodes.get(20) == "A") ? ((heirTypes.get(20) == "L") ? 2.0 : 1.0) * heirCounts.get(20) : 0.0);
        totalNumerator += shareNumerators.get(20);
        shareValues.put(20, (shareCodes.get(20) == "") ? 0.0 : fractionValues.get(shareCodes.get(20)));
        totalShares += shareValues.get(20);
        // Heir 21 is blocked by heir 6 and takes 1/6 when alone.
        heirStatus.put(21, (heirCounts.get(6) > 0) ? "Mahjub" : "");
        shareCodes.put(21, (heirCounts.get(21) > 0 && heirStatus.get(21) == "") ? ((heirCounts.get(21) == 1) ? "1/6" : "ERROR") : "");
        shareNumerators.put(21, (shareCodes.get(21) == "A") ? ((heirTypes.get(21) == "L") ? 2.0 : 1.0) * heirCounts.get(21) : 0.0);
        totalNumerator += shareNumerators.get(21);
        shareValues.put(21, (shareCodes.get(21) == "") ? 0.0 : fractionValues.get(shareCodes.get(21)));
        totalShares += shareValues.get(21);
        // Heir 22 is blocked by any of heirs 1, 2, 5, 7, 19 and 20, then takes 1/6 alone or 1/3
        // for two or more; it is never residual.
        heirStatus.put(22, (heirCounts.get(1) > 0 || heirCounts.get(2) > 0 || heirCounts.get(5) > 0 || heirCounts.get(7) > 0 || heirCounts.get(19) > 0 || heirCounts.get(20) > 0) ? "Mahjub" : "");
        shareCodes.put(22, (heirCounts.get(22) > 0 && heirStatus.get(22) == "") ? ((heirCounts.get(22) == 1) ? "1/6" : "1/3") : "");
        shareNumerators.put(22, (shareCodes.get(22) == "A") ? ((heirTypes.get(22) == "L") ? 2.0 : 1.0) * heirCounts.get(22) : 0.0);
        totalNumerator += shareNumerators.get(22);
        shareValues.put(22, (shareCodes.get(22) == "") ? 0.0 : fractionValues.get(shareCodes.get(22)));
        totalShares += shareValues.get(22);

        // Scale the fractions down when they add up to more than one
        sumNormalized = 0;
        // When the fixed fractions total more than 1, each is divided by that total so they sum to
        // 1; otherwise they pass through unchanged. Example: heir 4 at 1/2 with two of heir 10 at
        // 2/3 totals 1.16666667, scaling to about 0.4286 and 0.5714, which leaves nothing for
        // residual heirs.
        for (int i = 1; i <= 22; ++i) {
            normalizedShares.put(i, (totalShares > 1) ? shareValues.get(i) / totalShares : shareValues.get(i));
            sumNormalized += normalizedShares.get(i);
        }

        // Compute residual ratio (i.e., 1 - sum of normalized shares)
        residualRatio = 1.0 - sumNormalized;

        // Residuary heirs split the residual ratio by their numerators, the others keep their fraction
        for (int i = 1; i <= 22; ++i) {
            // Residual heirs share residualRatio in proportion to their numerators, and the others
            // keep their scaled fraction. Example: two of heir 1 (numerator 4) and one of heir 2
            // (numerator 1) split a residual of 1 as 0.8 and 0.2. With no residual heir,
            // totalNumerator is 0 but no division happens and the residual stays unassigned.
            shareRatios.put(i, (shareNumerators.get(i) > 0.0) ? shareNumerators.get(i) / totalNumerator * residualRatio : normalizedShares.get(i));
        }

        // Compute initial share amounts
        sumAmounts = 0;
        for (int i = 1; i <= 22; ++i) {
            // netEstate is the net estate in the first pass and the previous leftover in later
            // passes.
            shareAmounts.put(i, shareRatios.get(i) * netEstate * 100.0 / 100.0);
            sumAmounts += shareAmounts.get(i);
        }
        // Remainder left after the initial share amounts
        remainingSisa = netEstate - sumAmounts;

        // Add the remainder to heirs with a "1/6+sisa" share
        sumAdjusted = 0;
        // remainingSisa is what the ratios left unassigned, and all of it goes to the heir holding
        // "1/6+sisa". Example: one of heir 2 at 1/2 and heir 5 at 1/6+sisa: from 600,000 heir 2
        // gets 300,000 and heir 5 gets 100,000 plus the remaining 200,000, up to rounding.
        for (int i = 1; i <= 22; ++i) {
            // leftoverAmount then becomes netEstate minus this sum: near zero when a residual or
            // 1/6+sisa heir exists, else the unassigned residual. Each unblocked heir with a
            // nonzero count then adds its adjusted amount divided by its count to finalAmounts, so
            // the stored value is per person and grows with each pass.
            adjustedAmounts.put(i, shareAmounts.get(i) + (shareCodes.get(i) == "1/6+sisa" ? remainingSisa : 0.0));
            sumAdjusted += adjustedAmounts.get(i);
        }

        // Compute leftover amount
        leftoverAmount = netEstate - sumAdjusted;

        // Compute final amounts
        for (int i = 1; i <= 22; ++i) {
            // Add the amount per person of each heir that is not blocked
            finalAmounts.put(i, (finalAmounts.get(i) + ((heirCounts.get(i) > 0 && (heirStatus.get(i)) == "") ? (adjustedAmounts.get(i)) / heirCounts.get(i) : 0.0)));
        }
    }
}
