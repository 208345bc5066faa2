/*
 * Adapter from an Ivy Time to java.sql.Time, shared as SINGLETON.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

public class IvyTime_to_SqlTime_AdapterRule extends AbstractIvyAdapterRule<Time, java.sql.Time> {

  public static final IvyTime_to_SqlTime_AdapterRule SINGLETON = new IvyTime_to_SqlTime_AdapterRule();
  
  private IvyTime_to_SqlTime_AdapterRule() {
    super(Time.class, java.sql.Time.class);
  }
  
  @Override
  public java.sql.Time mapInternal(Time ivyScriptObject) {
	  // java.sql.Time receives the same epoch milliseconds that toJavaDate gives, so any date part
	  // of that instant is kept unchanged.
	  return new java.sql.Time(ivyScriptObject.toJavaDate().getTime());
	  
  }
}
