/*
 * Maps the scripting DateTime to and from a GregorianCalendar for JAXB, and passes null through in
 * both directions.
 */
package ch.veltavan.ivy.scripting.objects.adapters;

import ch.veltavan.ivy.scripting.objects.DateTime;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

import java.util.GregorianCalendar;

public class DateTimeJaxbAdapter extends XmlAdapter<GregorianCalendar, DateTime> {

  @Override
  public DateTime unmarshal(GregorianCalendar v) throws Exception {
    if (v == null) {
      return null;
    }
    return new DateTime(v);
  }

  @Override
  public GregorianCalendar marshal(DateTime v) throws Exception {
    if (v == null) {
      return null;
    }
    // A DateTime that already holds a GregorianCalendar returns that object as it is; otherwise a
    // new calendar is set to the same instant from toJavaDate.
    if (v.toCalendar() instanceof GregorianCalendar) {
      return (GregorianCalendar) v.toCalendar();
    } 
    GregorianCalendar c = new GregorianCalendar();
    c.setTime(v.toJavaDate());
    return c;
  }

}
