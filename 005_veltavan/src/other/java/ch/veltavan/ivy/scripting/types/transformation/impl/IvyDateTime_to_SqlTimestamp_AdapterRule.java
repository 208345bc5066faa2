/*
 * Adapter rule that converts a scripting DateTime to java.sql.Timestamp.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.system.IvySysClasses;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

import java.sql.Timestamp;

/**
 * Converts DateTime to SQL Time Stamp.
 */
public class IvyDateTime_to_SqlTimestamp_AdapterRule extends AbstractIvyAdapterRule<DateTime, Timestamp>
{
  public IvyDateTime_to_SqlTimestamp_AdapterRule()
  {
    super(IvySysClasses.instance().dateTimeClass, Timestamp.class);
  }
  
  @Override
  public Timestamp mapInternal(DateTime ivyScriptObject)
  {
    // Goes through java.util.Date and its epoch milliseconds. The Timestamp therefore holds no
    // precision finer than a millisecond.
    return new Timestamp(ivyScriptObject.toJavaDate().getTime());
  }
}
