/*
 * Converts between the scripting Date and the DateSoap year, month and day bean for JAXB by
 * copying the three fields each way; a null Date marshals to null.
 */
package ch.veltavan.ivy.scripting.objects.adapters;

import ch.veltavan.ivy.scripting.objects.Date;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

public class DateJaxbAdapter extends XmlAdapter<DateSoap, Date> {

  @Override
  public Date unmarshal(DateSoap v) throws Exception {
    return new Date(v.getYear(), v.getMonth(), v.getDay());
  }

  @Override
  public DateSoap marshal(Date v) throws Exception {
    if (v == null) {
      return null;
    }
    return new DateSoap(v);
  }

}
