/*
 * Adapter rule that converts a scripting DateTime to java.util.Date through toJavaDate. The source
 * is dateTimeClass from IvySysClasses.instance(), and the target is java.util.Date.class.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.system.IvySysClasses;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

import java.util.Date;

/**
 * DateTime -> java.util.Date
 */
public class IvyDateTime_to_JavaDate_AdapterRule extends AbstractIvyAdapterRule<DateTime, Date>
{
  public IvyDateTime_to_JavaDate_AdapterRule()
  {
    super(IvySysClasses.instance().dateTimeClass, Date.class);
  }
  
  @Override
  public Date mapInternal(DateTime ivyScriptObject)
  {
    return ivyScriptObject.toJavaDate();
  }
}
