/*
 * Adapter from an Ivy DateTime to java.sql.Timestamp, shared as SINGLETON.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

import java.sql.Timestamp;

public class IvyDateTime_to_SqlTimestamp_AdapterRule extends AbstractIvyAdapterRule<DateTime, Timestamp> {

  public static final IvyDateTime_to_SqlTimestamp_AdapterRule SINGLETON = new IvyDateTime_to_SqlTimestamp_AdapterRule();
  
  private IvyDateTime_to_SqlTimestamp_AdapterRule() {
    super(DateTime.class, Timestamp.class);
  }
  
  @Override
  public Timestamp mapInternal(DateTime ivyScriptObject) {
    // The Timestamp is built from the epoch milliseconds of toJavaDate, so the result has at most
    // millisecond precision.
    return new Timestamp(ivyScriptObject.toJavaDate().getTime());
  }
}
