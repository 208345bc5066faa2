/*
 * Adapter rule that converts a scripting Date to java.util.Date through toJavaDate. The source is
 * dateClass from IvySysClasses.instance(), and the target is java.util.Date.class.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.system.IvySysClasses;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

/**
 * Date -> java.util.Date.
 */
public class IvyDate_to_JavaDate_AdapterRule extends AbstractIvyAdapterRule<Date, java.util.Date>
{
  public IvyDate_to_JavaDate_AdapterRule()
  {
    super(IvySysClasses.instance().dateClass, java.util.Date.class);
  }
  
  @Override
  public java.util.Date mapInternal(Date ivyScriptObject)
  {
    return ivyScriptObject.toJavaDate();
  }
}
