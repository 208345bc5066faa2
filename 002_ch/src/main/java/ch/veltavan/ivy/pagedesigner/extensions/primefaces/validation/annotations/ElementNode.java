/*
 * Describes an XML element by local name and accepted namespace URIs, optionally narrowed to one
 * attribute or attribute value, with an optional alternative element;
 * ValidationUtil.createElementInfo and createElementInfoAlt turn it into ElementInfo objects for
 * matching and message text.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ElementNode {

    /**
     * Both defaults are the core tag library URIs under their two namespace forms;
     * isElementInfoMatched accepts an element whose URI is any entry.
     */
    String[] namespaces() default {"http://java.sun.com/jsf/core", "http://xmlns.jcp.org/jsf/core"};

    String name();

    String attribute() default "";

    String attributeValue() default "";

    /**
     * Alternative element name; empty if there is no alternative element.
     */
    String nameAlt() default "";

    String attributeAlt() default "";

    String attributeValueAlt() default "";
}
