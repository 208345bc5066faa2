package ch.veltavan.ivy.scripting.objects.adapters;

import ch.veltavan.ivy.scripting.objects.Time;

import javax.xml.bind.annotation.XmlElement;

/**
 * Strongly typed holder for the Soap representation of a Time.
 */
public class TimeSoap
{
  /**
   * Primitive ints cannot hold nil, so a missing element keeps its default 0.
   */
  private int fHours;
  private int fMinutes;
  private int fSeconds;

  /**
   * Default constructor for JAXB
   */

  public TimeSoap()
  {
  }

  public TimeSoap(final Time time)
  {
    // A null time leaves all three fields at 0, the same as the no-argument constructor, so it
    // marshals as 0, 0, 0.
    if (time != null)
    {
      setHours(time.getHours());
      setMinutes(time.getMinutes());
      setSeconds(time.getSeconds());
    }
  }

  /**
   * @return the hours
   */
  @XmlElement(nillable = true, name = "hours")
  public int getHours()
  {
    return fHours;
  }

  /**
   * @param hours
   *          the hours to set
   */
  public void setHours(final int hours)
  {
    fHours = hours;
  }

  /**
   * @return the minutes
   */
  @XmlElement(nillable = true, name = "minutes")
  public int getMinutes()
  {
    return fMinutes;
  }

  /**
   * @param minutes
   *          the minutes to set
   */
  public void setMinutes(final int minutes)
  {
    fMinutes = minutes;
  }

  /**
   * @return the seconds
   */
  @XmlElement(nillable = true, name = "seconds")
  public int getSeconds()
  {
    return fSeconds;
  }

  /**
   * @param seconds
   *          the seconds to set
   */
  public void setSeconds(final int seconds)
  {
    fSeconds = seconds;
  }
}
