/*
 * Extends JSF's DateTimeConverter so the time zone and type fall back to defaults when unset: the
 * JVM zone, and a type each subclass supplies. Every type passed to setType is checked against a
 * subclass rule before it is stored.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.converter;

import java.util.TimeZone;

import javax.faces.convert.DateTimeConverter;

abstract class AbstractDateTimeConverter extends DateTimeConverter {
  private TimeZone timeZone;
  private String type;
  
  /**
   * When setTimeZone was never called or was given null, this returns the JVM default zone.
   */
  public TimeZone getTimeZone() {
    
    if (this.timeZone != null) {
      return this.timeZone;
    }
    return getDefaultTimeZone();
  }
  
  private TimeZone getDefaultTimeZone()
  {
    return TimeZone.getDefault();
  }
  
  public void setTimeZone(TimeZone timeZone)
  {
    this.timeZone = timeZone;
    super.setTimeZone(timeZone);
  }
  
  public String getType()
  {
    if (this.type != null) {
      return this.type;
    }
    return getDefaultType();
  }
  
  protected abstract String getDefaultType();

  
  
  public void setType(String type)
  {
    // The check throws before either field changes, so a rejected type leaves the previous type in
    // effect.
    checkType(type);
    
    this.type = type;
    super.setType(type);
  }
  
  private void checkType(String dateOrTimeType) {
    if(!isTypeSupported(dateOrTimeType)) {
      throw new IllegalArgumentException("Type '" + dateOrTimeType + "' is not allowed for '" + getClass().getSimpleName() + "'");
    }
  }
  
  protected abstract boolean isTypeSupported(String dateOrTimeType);
  
}
