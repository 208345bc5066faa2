/*
 * Name-binding annotation for JAX-RS: a filter carrying it applies only to resource classes or
 * methods that also carry it.
 */
package ch.veltavan.ivy.casemap.uibackend.internal.filter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.ws.rs.NameBinding;

@NameBinding
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface NoCache
{

}
