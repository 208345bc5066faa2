/*
 * Bean form of a Record for JAXB: a list of key names and a list of values, each written as a
 * repeated XML element. The Record constructor stores whatever lists the Record returns, as they
 * are.
 */
package ch.veltavan.ivy.scripting.objects.adapters;

import jakarta.xml.bind.annotation.XmlElement;

import java.util.List;

public class RecordSoap {

  private List<String> keys;
  private List<Object> values;

  /**
   * Both lists start as null; JAXB fills them through the setters.
   */
  public RecordSoap() {
    setKeys(null);
    setValues(null);
  }
  
  public RecordSoap(ch.veltavan.ivy.scripting.objects.Record v) {
    setKeys(v.getKeys());
    setValues(v.getValues());
  }
  
  public void setKeys(List<String> keys) {
    this.keys = keys;
  }

  @XmlElement(nillable = true, name = "keys")
  public List<String> getKeys() {
    return keys;
  }

  public void setValues(List<Object> values) {
    this.values = values;
  }

  @XmlElement(nillable = true, name = "values")
  public List<Object> getValues() {
    return values;
  }
}
