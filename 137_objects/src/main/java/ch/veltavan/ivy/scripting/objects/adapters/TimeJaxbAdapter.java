/*
 * Converts Ivy Time to and from a TimeSoap holder of hours, minutes and seconds, mapping null to
 * null.
 */
package ch.veltavan.ivy.scripting.objects.adapters;

import ch.veltavan.ivy.scripting.objects.Time;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Adapter used by JAXB to create correct element for script objects
 */
public class TimeJaxbAdapter extends XmlAdapter<TimeSoap, Time>
{
  @Override
  public Time unmarshal(final TimeSoap v) throws Exception
  {
    if (v == null)
    {
      return null;
    }
    // An element missing from the XML leaves its field in TimeSoap at 0.
    return new Time(v.getHours(), v.getMinutes(), v.getSeconds());
  }

  @Override
  public TimeSoap marshal(final Time v) throws Exception
  {
    if (v == null)
    {
      return null;
    }
    return new TimeSoap(v);
  }
}
