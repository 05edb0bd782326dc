/*
 * Runtime-retained method marker that executeNative requires before it will invoke a method.
 */
package com.baidu.lappgui.blend.component.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {

}
