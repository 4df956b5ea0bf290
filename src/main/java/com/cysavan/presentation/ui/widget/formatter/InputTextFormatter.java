/*
 * Contract for field formatters: reformat after a text change, supply input filters and allowed
 * characters, and replace the format pattern.
 */
package com.cysavan.presentation.ui.widget.formatter;

import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

public interface InputTextFormatter {
    //具体格式化实现
    void format(EditText editText, TextWatcher textWatcher, int start, int before, int count);

    //输入过滤器
    InputFilter[] getInputFilter();

    //可输入字符集
    String getAllowableCharacters();

    //重新设置文本显示规则
    void setTextFormat(String textFormat);
}
