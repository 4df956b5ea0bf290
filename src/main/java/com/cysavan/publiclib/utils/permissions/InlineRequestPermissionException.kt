/*
 * Declares a plain exception type that carries no message or cause.
 */
package com.cysavan.publiclib.utils.permissions

class InlineRequestPermissionException : Exception()
