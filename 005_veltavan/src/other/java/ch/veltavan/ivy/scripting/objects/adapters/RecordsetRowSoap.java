/*
 * Holds one recordset row for JAXB: only the values list, because the key names are kept once on
 * the enclosing RecordsetSoap.
 */
package ch.veltavan.ivy.scripting.objects.adapters;

import jakarta.xml.bind.annotation.XmlElement;

import java.util.List;

public class RecordsetRowSoap {
  private List<Object> fValues;
  /**
   * Written as an XML element but set by neither constructor, so it stays 0 unless setRowNumber is
   * called.
   */
  private int rowNumber;

  public RecordsetRowSoap() {
    setValues(null);
  }

  public RecordsetRowSoap(ch.veltavan.ivy.scripting.objects.Record v) {
    setValues(v.getValues());
  }

  @XmlElement(nillable = true, name = "values")
  public List<Object> getValues() {
    return fValues;
  }

  public void setValues(List<Object> values) {
    this.fValues = values;
  }
  
  @XmlElement(name = "rowNumber")
  public int getRowNumber() {
    return rowNumber;
  }
  
  public void setRowNumber(int rowNumber) {
    this.rowNumber = rowNumber;
  }
  

}
