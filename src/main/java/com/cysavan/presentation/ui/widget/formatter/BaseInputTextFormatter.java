package com.cysavan.presentation.ui.widget.formatter;

import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Lays an input's characters out on its textFormat, where '#' stands for one character and any
 * other character (a space) is put in between; the input is capped at the pattern's length. With
 * no textFormat the text is left as typed.
 */
public abstract class BaseInputTextFormatter implements InputTextFormatter {
    protected String textFormat;

    @Override
    public void format(EditText editText, TextWatcher textWatcher, int start, int before, int count) {
        if (textFormat == null || textFormat.isEmpty()) {
            return;
        }
        String text = editText.getText().toString();
        int cursor = editText.getSelectionEnd();
        // The characters before the cursor, less the separators, place the cursor again afterwards.
        int charsBeforeCursor = 0;
        StringBuilder raw = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (isSeparator(c)) continue;
            raw.append(c);
            if (i < cursor) charsBeforeCursor++;
        }
        StringBuilder out = new StringBuilder();
        int next = 0;
        int newCursor = 0;
        for (int i = 0; i < textFormat.length() && next < raw.length(); i++) {
            char p = textFormat.charAt(i);
            if (p == '#') {
                out.append(raw.charAt(next++));
                if (next == charsBeforeCursor) newCursor = out.length();
            } else {
                out.append(p);
            }
        }
        String formatted = out.toString();
        if (formatted.equals(text)) {
            return;
        }
        editText.removeTextChangedListener(textWatcher);
        editText.setText(formatted);
        editText.setSelection(Math.min(charsBeforeCursor == 0 ? 0 : newCursor, formatted.length()));
        editText.addTextChangedListener(textWatcher);
    }

    private boolean isSeparator(char c) {
        return textFormat.indexOf(c) >= 0 && c != '#';
    }

    @Override
    public InputFilter[] getInputFilter() {
        if (textFormat == null) {
            return new InputFilter[0];
        }
        return new InputFilter[]{new InputFilter.LengthFilter(textFormat.length())};
    }

    @Override
    public void setTextFormat(String textFormat) {
        this.textFormat = textFormat;
    }
}
