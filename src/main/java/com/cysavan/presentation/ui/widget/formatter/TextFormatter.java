/*
 * Sets no pattern of its own and returns null as its character set.
 */
package com.cysavan.presentation.ui.widget.formatter;

/**
 * 普通文本输入框不做格式化处理
 */
public class TextFormatter extends BaseInputTextFormatter{

    @Override
    public String getAllowableCharacters() {
        return null;
    }
}
