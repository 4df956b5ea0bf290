/*
 * Generic single-method interface that maps an F value to a T.
 */
package com.cysavan.hileiaps.utils.function;

public interface Function<F, T> {
    T apply(F f);
}
