package com.cysavan.presentation.ui.widget.formatter;

public class InputTextFormatterFactory {
    /**
     * 获取文本输入处理管理器
     *
     * @param showType 输入文本类型
     * @return InputTextFormatter
     */
    public static InputTextFormatter getFormatter(int showType) {
        // 1 phone, 2 bank card, 3 ID card. Any other value falls back to TextFormatter, which
        // applies no formatting.
        if (showType == 1) {
            return new PhoneNumberFormatter();
        }
        if (showType == 3) {
            return new IdCardFormatter();
        }

        if (showType == 2) {
            return new BankCardFormatter();
        }
        return new TextFormatter();
    }
}
