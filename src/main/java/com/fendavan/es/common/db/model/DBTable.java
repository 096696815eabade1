/*
 * Runtime-retained field annotation; name has no default, so every use must supply it.
 */
package com.fendavan.es.common.db.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface DBTable {
	String name();
}
