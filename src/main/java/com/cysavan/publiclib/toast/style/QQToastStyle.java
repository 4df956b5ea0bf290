/*
 * Declares an empty style class with no members and no declared supertype.
 */
package com.cysavan.publiclib.toast.style;

public class QQToastStyle{
}
