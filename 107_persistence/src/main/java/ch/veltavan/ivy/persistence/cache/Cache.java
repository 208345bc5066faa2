package ch.veltavan.ivy.persistence.cache;

import ch.veltavan.ivy.persistence.cache.advisor.CacheAllAdvisor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a persistence entity to be cached.
 * <p>
 * By adding this annotation the entity will be added to the official ivy caching
 * mechanism. By default all elements of that entity will be held within memory.
 * </p>
 * <p>
 * Objects that are unlikely to be fetched should only be cached for a short
 * period of time.
 * </p>
 *
 * @see ch.veltavan.ivy.persistence.cache.advisor
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(
{
        // Only types can carry this annotation. Runtime retention lets the cache read it by
        // reflection, including advisor class, argument names and values.
        ElementType.TYPE
})
public @interface Cache
{
  /**
   * Specifies the algorithm instance how to cache this entities data
   * @return the advisor
   */
  Class<? extends ICacheAdvisor> value() default CacheAllAdvisor.class;

  /**
   * Arguments to pass to the initialize method of each instance created
   *
   * @return the name of the arguments
   */
  String[] argNames() default {};

  /**
   * @return the value of a single argument parameter<br>
   * index2 parameter<br>
   * ...
   */
  String[] argValues() default {};
}
