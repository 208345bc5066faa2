/*
 * Converts a GUID string into a type key using GuidUtil.guidToInt, and reports only the class's
 * simple name from toString.
 */
package ch.veltavan.ivy.cm.internal.db;

import ch.veltavan.ivy.cm.internal.TypeKeyGenerator;
import ch.veltavan.util.GuidUtil;

/**
 * DB type key generator.
 */
public final class DbTypeKeyGenerator implements TypeKeyGenerator
{
  @Override
  public Object createTypeKey(String guid)
  {
    return GuidUtil.guidToInt(guid);
  }

  @Override
  public String toString()
  {
    return getClass().getSimpleName();
  }
}
