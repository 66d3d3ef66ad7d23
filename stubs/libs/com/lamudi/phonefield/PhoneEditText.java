// Stand-in for lamudi phonefield's PhoneEditText (not served by a registry): a country spinner and a number field.
package com.lamudi.phonefield;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

/**
 * Child 0 is the Spinner of {@link Country} items, child 1 the EditText of the number.
 */
public class PhoneEditText extends LinearLayout {
    private final Spinner spinner;
    private final EditText editText;

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        spinner = new Spinner(context);
        ArrayAdapter<Country> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, Country.ALL);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /** Selects the country with this ISO code (any case); an unknown code changes nothing. */
    public void setDefaultCountry(String iso) {
        for (int i = 0; i < Country.ALL.length; i++) {
            if (Country.ALL[i].iso.equalsIgnoreCase(iso)) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    /**
     * True when the number, written nationally (with or without the trunk prefix) or
     * internationally with the selected country's "+" dial code, has a length that country uses.
     */
    public boolean isValid() {
        Country country = (Country) spinner.getSelectedItem();
        String text = editText.getText().toString().trim();
        String digits = text.replaceAll("[\\s\\-().]", "");
        if (!digits.matches("\\+?[0-9]+"))
            return false;
        if (digits.startsWith("+")) {
            String dial = String.valueOf(country.getDialCode());
            if (!digits.startsWith(dial, 1))
                return false;
            digits = digits.substring(1 + dial.length());
        } else if (digits.length() > country.minDigits && digits.startsWith(country.trunkPrefix)) {
            digits = digits.substring(country.trunkPrefix.length());
        }
        return digits.length() >= country.minDigits && digits.length() <= country.maxDigits;
    }
}
