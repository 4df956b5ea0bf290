/*
 * Declares a generic key-value cache contract with a maximum size, lookup, insertion, removal and
 * clearing.
 */
package com.cysavan.publiclib.urlmanager.cache;

import java.util.Set;

public interface ICache<K, V> {

    int size();

    int getMaxSize();

    V get(K key);

    V put(K key, V value);

    V remove(K key);

    boolean containsKey(K key);

    Set<K> keySet();

    void clear();

}
