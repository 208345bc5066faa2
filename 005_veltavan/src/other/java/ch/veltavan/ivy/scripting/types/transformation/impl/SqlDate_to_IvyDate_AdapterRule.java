/*
 * Adapts a java.sql.Date into the scripting Date type by wrapping it in a new scripting Date
 * object.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.system.IvySysClasses;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

public class SqlDate_to_IvyDate_AdapterRule extends AbstractIvyAdapterRule<java.sql.Date, ch.veltavan.ivy.scripting.objects.Date>
{
  public SqlDate_to_IvyDate_AdapterRule()
  {
    // Hands the SQL source class and the scripting date class from the shared IvySysClasses
    // instance to the base rule.
    super(java.sql.Date.class, IvySysClasses.instance().dateClass);
  }

  @Override
  public ch.veltavan.ivy.scripting.objects.Date mapInternal(java.sql.Date externalObject)
  {
    return new ch.veltavan.ivy.scripting.objects.Date(externalObject);
  }

}
