/*
 * Adapts a reflective WildcardType, exposing its text form and its upper bounds converted through
 * JavaType.of; lower bounds are not exposed.
 */
package ch.veltavan.ivy.java.config.index.impl;

import ch.veltavan.ivy.java.config.index.JavaType;
import ch.veltavan.ivy.java.config.index.JavaWildcardType;

import java.lang.reflect.WildcardType;
import java.util.Arrays;
import java.util.List;

public class JavaWildcardTypeImpl implements JavaWildcardType
{
  private final WildcardType wt;

  public JavaWildcardTypeImpl(WildcardType wt)
  {
    this.wt = wt;
  }

  @Override
  public String name()
  {
    return wt.toString();
  }

  @Override
  public List<JavaType> upperBounds()
  {
    // For an unbounded ? the single upper bound is Object.
    return Arrays.stream(wt.getUpperBounds())
            .map(JavaType::of)
            .toList();
  }
}
