package com.cysavan.publiclib.event.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The tag of the events a subscriber method takes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Tag {
    String DEFAULT = "cysavan_event_default_tag";

    String value() default DEFAULT;
}
