/*
 * Adapter from an Ivy Date to java.sql.Date, shared as SINGLETON.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

public class IvyDate_to_SqlDate_AdapterRule extends AbstractIvyAdapterRule<Date, java.sql.Date> {

  public static final IvyDate_to_SqlDate_AdapterRule SINGLETON = new IvyDate_to_SqlDate_AdapterRule();
  
  private IvyDate_to_SqlDate_AdapterRule() {
    super(Date.class, java.sql.Date.class);
  }
  
  @Override
  public java.sql.Date mapInternal(Date ivyScriptObject) {
    // java.sql.Date receives the same epoch milliseconds that toJavaDate gives, with any
    // time-of-day part of that instant kept as is.
    return new java.sql.Date(ivyScriptObject.toJavaDate().getTime());
  }
}
