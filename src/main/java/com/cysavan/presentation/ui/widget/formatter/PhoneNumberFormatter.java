package com.cysavan.presentation.ui.widget.formatter;

public class PhoneNumberFormatter extends BaseInputTextFormatter {
    /**
     * 格式化规则: a mobile number in groups of 3-4-4.
     */
    PhoneNumberFormatter() {
        textFormat = "### #### ####";
    }

    @Override
    public String getAllowableCharacters() {
        return "0123456789 ";
    }
}
