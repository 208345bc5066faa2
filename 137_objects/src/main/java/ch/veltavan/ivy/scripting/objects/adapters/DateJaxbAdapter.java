package ch.veltavan.ivy.scripting.objects.adapters;

import ch.veltavan.ivy.scripting.objects.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Adapter used by JAXB to create correct element for script objects
 */
public class DateJaxbAdapter extends XmlAdapter<DateSoap, Date>
{
  @Override
  public Date unmarshal(final DateSoap v) throws Exception
  {
    // Fields are passed as DateSoap holds them; marshal stores Date.getMonth() unchanged, so no
    // month offset is applied here.
    return new Date(v.getYear(), v.getMonth(), v.getDay());
  }

  @Override
  public DateSoap marshal(final Date v) throws Exception
  {
    if (v == null)
    {
      return null;
    }
    return new DateSoap(v);
  }
}
