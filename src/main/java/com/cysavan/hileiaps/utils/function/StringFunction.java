/*
 * Narrows the generic transform so every result is a String.
 */
package com.cysavan.hileiaps.utils.function;

public interface StringFunction<F> extends Function<F, String> {}
