/*
 * Annotation for types that carries one Class value; it is recorded in class files but cannot be
 * read by reflection at runtime.
 */
package com.landaren.android.excalibur.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface ExcaliburNoop {
    Class<?> value();
}
