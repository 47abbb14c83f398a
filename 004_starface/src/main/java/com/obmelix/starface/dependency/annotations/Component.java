package com.obmelix.starface.dependency.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Don't annotate an {@link Accessor} with this! An {@link Accessor} should
 * manage the resource / instance. An {@link Accessor} is just a wrapper.
 *
 */
@Inherited
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Component {
}
