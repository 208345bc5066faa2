/*
 * Holds a time of day as three int fields, written as hours, minutes and seconds XML elements for
 * JAXB. JAXB uses the no-argument constructor and the setters, while TimeJaxbAdapter uses the Time
 * constructor.
 */
package ch.veltavan.ivy.scripting.objects.adapters;

import ch.veltavan.ivy.scripting.objects.Time;

import jakarta.xml.bind.annotation.XmlElement;

public class TimeSoap {
  private int fHours;
  private int fMinutes;
  private int fSeconds;

  public TimeSoap() {
  }
  
  /**
   * A null time leaves all three fields at zero.
   */
  public TimeSoap(Time time) {
    if (time != null) {
      setHours(time.getHours());
      setMinutes(time.getMinutes());
      setSeconds(time.getSeconds());
    }
  }
  
  @XmlElement(nillable = true, name = "hours")
  public int getHours() {
    return fHours;
  }

  public void setHours(int hours) {
    fHours = hours;
  }

  @XmlElement(nillable = true, name = "minutes")
  public int getMinutes() {
    return fMinutes;
  }

  public void setMinutes(int minutes) {
    fMinutes = minutes;
  }
  
  @XmlElement(nillable = true, name = "seconds")
  public int getSeconds() {
    return fSeconds;
  }

  public void setSeconds(int seconds) {
    fSeconds = seconds;
  }

  
  
}
