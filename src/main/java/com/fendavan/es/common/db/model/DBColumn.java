/*
 * Runtime-retained field annotation with two flags: downloadable defaults to true and uploadable
 * to false.
 */
package com.fendavan.es.common.db.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface DBColumn {
	boolean downloadable() default true;

	boolean uploadable() default false;
}
