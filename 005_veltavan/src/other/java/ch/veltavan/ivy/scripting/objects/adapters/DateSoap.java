/*
 * Holds a date as three plain int fields, year, month and day, written as named XML elements for
 * JAXB. JAXB creates it through the no-argument constructor and then calls the setters, while
 * DateJaxbAdapter uses the Date constructor.
 */
package ch.veltavan.ivy.scripting.objects.adapters;

import ch.veltavan.ivy.scripting.objects.Date;

import jakarta.xml.bind.annotation.XmlElement;

public class DateSoap {
  private int fYear;
  private int fMonth;
  private int fDay;

  public DateSoap() {
  }
  
  /**
   * A null date leaves all three fields at zero instead of failing.
   */
  public DateSoap(Date date) {
    if (date != null) {
      setYear(date.getYear());
      setMonth(date.getMonth());
      setDay(date.getDay());
    }
  }
  
  @XmlElement(nillable = true, name="year")
  public int getYear() {
    return fYear;
  }

  public void setYear(int year) {
    fYear = year;
  }

  @XmlElement(nillable = true, name="month")
  public int getMonth() {
    return fMonth;
  }

  public void setMonth(int month) {
    fMonth = month;
  }
  
  @XmlElement(nillable = true, name="day")
  public int getDay() {
    return fDay;
  }

  public void setDay(int day) {
    fDay = day;
  }

  
}
