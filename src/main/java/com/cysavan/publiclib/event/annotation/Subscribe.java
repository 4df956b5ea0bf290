package com.cysavan.publiclib.event.annotation;

import com.cysavan.publiclib.event.thread.EventThread;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of one parameter as a subscriber of {@link com.cysavan.publiclib.event.CysavanEvent}:
 * it takes the events of its parameter's type posted with one of its tags (no tags: the untagged
 * events), on the given thread.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    Tag[] tags() default {};

    EventThread thread() default EventThread.MAIN_THREAD;
}
