/*
 * Adapter rule that builds a scripting Date from a java.util.Date by passing it to that Date's
 * constructor. The target is dateClass from IvySysClasses.instance().
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.system.IvySysClasses;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

import java.util.Date;

public class JavaDate_to_IvyDate_AdapterRule extends AbstractIvyAdapterRule<Date,ch.veltavan.ivy.scripting.objects.Date>
{
  public JavaDate_to_IvyDate_AdapterRule()
  {
    super(Date.class,IvySysClasses.instance().dateClass);
  }
  
  @Override
  public ch.veltavan.ivy.scripting.objects.Date mapInternal(Date externalObject)
  {
    return new ch.veltavan.ivy.scripting.objects.Date(externalObject);
  }
}
