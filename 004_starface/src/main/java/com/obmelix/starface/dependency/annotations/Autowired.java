package com.obmelix.starface.dependency.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for managed fields that should be auto wired.
 *
 */
@Inherited
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Autowired {
	// Defaults to Void.class when no class is given, since annotation members cannot default to
	// null.
	Class<?> clazz() default Void.class;
}
