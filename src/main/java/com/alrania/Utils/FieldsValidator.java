/*
 * Validates an EditText against an inclusive length range or a regex. Both public checks reduce to
 * one boolean that goes through check, which sets or clears the field's error and returns the same
 * boolean, so callers can combine several results with &&.
 */
package com.alrania.Utils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Checks form fields and shows the given message, in red, as the field's error.
 */
public class FieldsValidator {

    private final Context context;

    public FieldsValidator(Context context) {
        this.context = context;
    }

    /**
     * Treats the minimum as 1, so an empty field fails: with maxLength 20, lengths 1 to 20 pass.
     */
    public boolean validateLength(EditText editText, int maxLength, String errorMessage) {
        return validateLength(editText, 1, maxLength, errorMessage);
    }

    public boolean validateLength(EditText editText, int minLength, int maxLength, String errorMessage) {
        // Both bounds are inclusive: with min 3 and max 5, lengths 3, 4 and 5 pass and 2 fails.
        int length = editText.getText().toString().length();
        return check(editText, length >= minLength && length <= maxLength, errorMessage);
    }

    public boolean validateValidCharacters(EditText editText, Pattern pattern, String errorMessage) {
        // matches() needs the whole text to fit the pattern, not just part of it, so an empty
        // field passes only if the pattern accepts the empty string.
        return check(editText, pattern.matcher(editText.getText().toString()).matches(), errorMessage);
    }

    private boolean check(EditText editText, boolean valid, String errorMessage) {
        if (valid) {
            // A null error clears any message left by an earlier failed check.
            editText.setError(null);
        } else {
            SpannableStringBuilder error = new SpannableStringBuilder(errorMessage);
            // The span runs from 0 to the message's full length, so every character is red.
            error.setSpan(new ForegroundColorSpan(Color.RED), 0, error.length(), 0);
            editText.setError(error);
        }
        return valid;
    }
}
