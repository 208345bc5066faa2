package ch.veltavan.ivy.scripting.objects;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Adapter for JAXB for Number types, We marshal them AS Double, and unmarshal to 
 * Number instances
 */
public class NumberJaxbAdapter extends XmlAdapter<Double, Number>
{
  @Override
  public Number unmarshal(Double v) throws Exception
  {
    return v;
  }

  @Override
  public Double marshal(Number v) throws Exception
  {
    if (v == null)
      return null;
    // Every Number is widened to double, so long values beyond 2^53 lose precision. Unmarshalling
    // always gives a Double.
    return v.doubleValue();
  }

}
