package org.briterel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @CalledByNative is used by the JNI generator to create the necessary JNI
 * bindings and expose this method to native code.
 * The optional parameter is for the case he method in Java doesn't exactly match
 * the C/C++.  For example, for void it can be marked as int in C/C++.
 *
 * This has the same function as CalledByNative, but the Java side
 * doesn't check for exceptions.
 * This is necessary for CTS testing to verify some behavior.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface CalledByNativeUnchecked {
  /**
   * CLASS retention keeps the annotation in class files for the JNI generator, but not at runtime,
   * so reflection cannot see it.
   */
  String value() default "";
}
