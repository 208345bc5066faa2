/*
 * Supplies the initial and invalid java.util.Date values for script variables through one
 * SINGLETON; both values are midnight on 1 January of year 1 (month 0 is January) in the default
 * time zone.
 */
package ch.veltavan.ivy.scripting.types.initialization.impl;

import ch.veltavan.ivy.scripting.types.impl.AbstractIvyInitializationRule;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@SuppressWarnings("javadoc")
public class JavaDate_InitializationRule extends AbstractIvyInitializationRule<Date> {

  public static final JavaDate_InitializationRule SINGLETON = new JavaDate_InitializationRule();
  
  private static final Calendar DEFAULT_DATE = new GregorianCalendar(1,0,1,0,0,0);
  private static final Date INVALID_DATE = DEFAULT_DATE.getTime();
  
  private JavaDate_InitializationRule() {
    super(Date.class, Kind.MUTABLE, true);
  }
  
  @Override
  public Date getDefaultObject() { 
    // Calendar.getTime builds a new Date on each call, so a caller that changes the returned
    // default leaves later defaults untouched.
    return DEFAULT_DATE.getTime();
  }
  
  @Override
  public Date getInvalidValue() {
    return INVALID_DATE;
  }
}
