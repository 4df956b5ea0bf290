// Stand-in for the RTC engine library's CalledByNative marker (its WebRTC part): marks the Java
// members that the engine's native code calls.
package org.briterel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
@Retention(RetentionPolicy.CLASS)
public @interface CalledByNative {
}
