/*
 * Annotation for types that carries one Class value; it is kept in class files but cannot be read
 * by reflection at runtime.
 */
package com.landaren.android.excalibur.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface ExcaliburImpl {
    Class<?> value();
}
