/*
 * Holds a Record's keys and values as two lists that JAXB writes as keys and values elements. JAXB
 * uses the no-argument constructor and then fills the lists through the setters.
 */
package ch.veltavan.ivy.scripting.objects.adapters;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * Strongly typed holder for the Soap representation of a Record.
 */
public class RecordSoap
{
  private List<String> keys;
  private List<Object> values;

  public RecordSoap()
  {
    setKeys(null);
    setValues(null);
  }

  /**
   * Stores the lists the Record returns as given; this constructor makes no copy of its own.
   */
  public RecordSoap(ch.veltavan.ivy.scripting.objects.Record v)
  {
    setKeys(v.getKeys());
    setValues(v.getValues());
  }

  public void setKeys(List<String> keys)
  {
    this.keys = keys;
  }

  @XmlElement(nillable = true, name = "keys")
  public List<String> getKeys()
  {
    return keys;
  }

  public void setValues(List<Object> values)
  {
    this.values = values;
  }

  @XmlElement(nillable = true, name = "values")
  public List<Object> getValues()
  {
    return values;
  }
}
