/*
 * Adapter from an Ivy DateTime to java.util.Date, shared as SINGLETON and built once through the
 * private constructor, delegating entirely to DateTime.toJavaDate.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

import java.util.Date;

public class IvyDateTime_to_JavaDate_AdapterRule extends AbstractIvyAdapterRule<DateTime, Date> {

  public static final IvyDateTime_to_JavaDate_AdapterRule SINGLETON = new IvyDateTime_to_JavaDate_AdapterRule();
  
  private IvyDateTime_to_JavaDate_AdapterRule() {
    super(DateTime.class, Date.class);
  }
  
  @Override
  public Date mapInternal(DateTime ivyScriptObject) {
    return ivyScriptObject.toJavaDate();
  }
}
