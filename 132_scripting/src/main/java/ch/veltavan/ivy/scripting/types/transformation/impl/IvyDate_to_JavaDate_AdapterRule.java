/*
 * Adapter from an Ivy Date to java.util.Date, shared as SINGLETON and built once through the
 * private constructor, delegating entirely to Date.toJavaDate.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

public class IvyDate_to_JavaDate_AdapterRule extends AbstractIvyAdapterRule<Date, java.util.Date> {

  public static final IvyDate_to_JavaDate_AdapterRule SINGLETON = new IvyDate_to_JavaDate_AdapterRule();
  
  private IvyDate_to_JavaDate_AdapterRule() {
    super(Date.class, java.util.Date.class);
  }
  
  @Override
  public java.util.Date mapInternal(Date ivyScriptObject) {
    return ivyScriptObject.toJavaDate();
  }
}
