/*
 * JAXB adapter that writes any Number to XML as a Double; reading returns that Double, so the
 * original Number subtype is not restored.
 */
package ch.veltavan.ivy.scripting.objects;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

public class NumberJaxbAdapter extends XmlAdapter<Double, Number>
{
  @Override
  public Number unmarshal(Double value) throws Exception
  {
    return value;
  }

  @Override
  public Double marshal(Number number) throws Exception
  {
    // A null number maps to null rather than to a Double.
    if (number == null)
    {
      return null;
    }

    return number.doubleValue();
  }
}
