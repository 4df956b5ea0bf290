/*
 * Formats bank card input as six space-separated groups of four #, accepting only digits and
 * spaces.
 */
package com.cysavan.presentation.ui.widget.formatter;

public class BankCardFormatter extends BaseInputTextFormatter  {
    /**
     * 格式化规则
     */
    BankCardFormatter() {
        textFormat = "#### #### #### #### #### ####";
    }

    @Override
    public String getAllowableCharacters() {
        return "0123456789 ";
    }
}
