/*
 * Converts a scripting Time to and from TimeSoap by copying hours, minutes and seconds; null
 * passes through as null in both directions.
 */
package ch.veltavan.ivy.scripting.objects.adapters;

import ch.veltavan.ivy.scripting.objects.Time;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

public class TimeJaxbAdapter extends XmlAdapter<TimeSoap, Time> {

  @Override
  public Time unmarshal(TimeSoap v) throws Exception {
    if (v == null) {
      return null;
    }
    return new Time(v.getHours(), v.getMinutes(), v.getSeconds());
  }

  @Override
  public TimeSoap marshal(Time v) throws Exception {
    if (v == null) {
      return null;
    }
    return new TimeSoap(v);
  }
}
