package ch.veltavan.ivy.scripting.objects.adapters;

import ch.veltavan.ivy.scripting.objects.Xml;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Adapter used by JAXB to create correct element for script objects
 */
public class XmlJaxbAdapter extends XmlAdapter<String, Xml>
{
  @Override
  public Xml unmarshal(final String v) throws Exception
  {
    if (v == null)
    {
      return null;
    }
    return new Xml(v);
  }

  @Override
  public String marshal(final Xml v) throws Exception
  {
    if (v == null)
    {
      return null;
    }
    // Xml travels as its toString text; unmarshal rebuilds it from that text, mapping null to
    // null.
    return v.toString();
  }
}
