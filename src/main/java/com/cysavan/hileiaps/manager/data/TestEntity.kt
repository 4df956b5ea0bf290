/*
 * Holds one mutable string field named test, empty by default.
 */
package com.cysavan.hileiaps.manager.data

data class TestEntity (
    var test:String = "",
)
