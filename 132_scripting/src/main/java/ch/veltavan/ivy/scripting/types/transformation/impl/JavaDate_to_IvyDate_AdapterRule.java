/*
 * Adapter rule that turns a java.util.Date into the scripting Date object by handing it to that
 * type's constructor; the private constructor leaves SINGLETON as the only instance.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

import java.util.Date;

public class JavaDate_to_IvyDate_AdapterRule extends AbstractIvyAdapterRule<Date, ch.veltavan.ivy.scripting.objects.Date>
{
  public static final JavaDate_to_IvyDate_AdapterRule SINGLETON = new JavaDate_to_IvyDate_AdapterRule();
  
  private JavaDate_to_IvyDate_AdapterRule()
  {
    super(Date.class, ch.veltavan.ivy.scripting.objects.Date.class);
  }
  
  @Override
  public ch.veltavan.ivy.scripting.objects.Date mapInternal(Date externalObject)
  {
    return new ch.veltavan.ivy.scripting.objects.Date(externalObject);
  }
}
