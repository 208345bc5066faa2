/*
 * Adapter rule that converts a scripting Date to java.sql.Date.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.system.IvySysClasses;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

/**
 * Converts Date to SQL Date.
 */
public class IvyDate_to_SqlDate_AdapterRule extends AbstractIvyAdapterRule<Date, java.sql.Date>
{
  public IvyDate_to_SqlDate_AdapterRule()
  {
    super(IvySysClasses.instance().dateClass, java.sql.Date.class);
  }
  
  @Override
  public java.sql.Date mapInternal(Date ivyScriptObject)
  {
    // Builds the java.sql.Date from the epoch milliseconds of the intermediate java.util.Date from
    // toJavaDate.
    return new java.sql.Date(ivyScriptObject.toJavaDate().getTime());
  }
}
