package ch.veltavan.ivy.scripting.objects.adapters;

import ch.veltavan.ivy.scripting.objects.Date;

import javax.xml.bind.annotation.XmlElement;

/**
 * Strongly typed holder for the Soap representation of a Date.
 */
public class DateSoap
{
  /**
   * Primitive ints cannot hold nil, so a missing element leaves the field at its default 0.
   */
  private int fYear;
  private int fMonth;
  private int fDay;

  /**
   * Default constructor for JAXB
   */

  public DateSoap()
  {
  }

  public DateSoap(final Date date)
  {
    // A null date leaves year, month and day at 0, the same as the no-argument JAXB constructor.
    if (date != null)
    {
      setYear(date.getYear());
      setMonth(date.getMonth());
      setDay(date.getDay());
    }
  }

  /**
   * @return the year
   */
  @XmlElement(nillable = true, name = "year")
  public int getYear()
  {
    return fYear;
  }

  /**
   * @param year
   *          the year to set
   */
  public void setYear(final int year)
  {
    fYear = year;
  }

  /**
   * @return the month
   */
  @XmlElement(nillable = true, name = "month")
  public int getMonth()
  {
    return fMonth;
  }

  /**
   * @param month
   *          the month to set
   */
  public void setMonth(final int month)
  {
    fMonth = month;
  }

  /**
   * @return the day
   */
  @XmlElement(nillable = true, name = "day")
  public int getDay()
  {
    return fDay;
  }

  /**
   * @param day
   *          the day to set
   */
  public void setDay(final int day)
  {
    fDay = day;
  }

}
