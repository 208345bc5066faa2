/*
 * Adapter rule that builds a scripting DateTime from a java.util.Date by passing it to the
 * DateTime constructor. The target is dateTimeClass from IvySysClasses.instance().
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.system.IvySysClasses;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

import java.util.Date;

public class JavaDate_to_IvyDateTime_AdapterRule extends AbstractIvyAdapterRule<Date,DateTime>
{
  public JavaDate_to_IvyDateTime_AdapterRule()
  {
    super(Date.class,IvySysClasses.instance().dateTimeClass);
  }
  
  @Override
  public DateTime mapInternal(Date externalObject)
  {
    return new DateTime(externalObject);
  }
}
