package ch.veltavan.ivy.scripting.objects.adapters;

import ch.veltavan.ivy.scripting.objects.Binary;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Adapter used by JAXB to create correct element for script objects
 */
public class BinaryJaxbAdapter extends XmlAdapter<byte[], Binary>
{
  @Override
  public Binary unmarshal(final byte[] v) throws Exception
  {
    if (v == null)
    {
      return null;
    }
    return new Binary(v);
  }

  @Override
  public byte[] marshal(final Binary v) throws Exception
  {
    if (v == null)
    {
      // A null Binary is written as no element, so unmarshal gives null back.
      return null;
    }
    return v.toByteArray();
  }
}
