/*
 * Formats ID card input into 6-4-4-4 groups of 18 characters, accepting digits, spaces and x or X.
 */
package com.cysavan.presentation.ui.widget.formatter;

public class IdCardFormatter extends BaseInputTextFormatter {
    /**
     * 格式化规则
     */
    IdCardFormatter() {
        textFormat = "###### #### #### ####";
    }

    @Override
    public String getAllowableCharacters() {
        return "0123456789 xX";
    }
}
