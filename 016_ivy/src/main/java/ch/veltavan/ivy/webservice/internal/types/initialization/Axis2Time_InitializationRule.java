/*
 * Initialization rule for Apache Axis2 Time values, reached through SINGLETON. getDefaultObject()
 * builds a new Time from "00:00:00" on each call, while getInvalidValue() always returns the one
 * shared INVALID_TIME built from that same text.
 */
package ch.veltavan.ivy.webservice.internal.types.initialization;

import ch.veltavan.ivy.scripting.types.impl.AbstractIvyInitializationRule;

import org.apache.axis2.databinding.types.Time;

public class Axis2Time_InitializationRule extends AbstractIvyInitializationRule<Time>
{
  public static final Axis2Time_InitializationRule SINGLETON = new Axis2Time_InitializationRule();
  
  private final static  Time INVALID_TIME = new Time("00:00:00");
  
  private Axis2Time_InitializationRule()
  {
    super(Time.class, AbstractIvyInitializationRule.Kind.MUTABLE, true);
  }
  
  @Override
  public Time getDefaultObject()
  {
    return new Time("00:00:00");
  }
  
  @Override
  public Time getInvalidValue()
  {
    return INVALID_TIME;
  }
}
