/*
 * Builds a MetaType that treats arrays as nested lists of boxed elements, e.g. int[][] becomes a
 * list of lists of Integer.
 */
package ch.veltavan.ivy.scripting.objects.util;

import org.apache.commons.lang3.ClassUtils;

public class MetaTypeUtil
{
  public static MetaType<?> metaTypeAsList(Class<?> javaClass)
  {
    if (javaClass.isArray())
    {
      return MetaType.listOf(metaTypeAsList(javaClass.getComponentType()));
    }
    return MetaType.valueOf(ClassUtils.primitiveToWrapper(javaClass));
  }
}
