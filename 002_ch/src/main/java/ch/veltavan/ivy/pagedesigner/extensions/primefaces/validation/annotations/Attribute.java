/*
 * Runtime-retained annotation that describes one tag attribute by its name, optional alternative
 * names and alias, and whether a facet of the same role exists; other annotations in this package
 * embed it.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Attribute {

    String name();

    String[] namesAlt() default {};

    String alias() default "";

    boolean hasCorrespondingFacet() default false;
}
