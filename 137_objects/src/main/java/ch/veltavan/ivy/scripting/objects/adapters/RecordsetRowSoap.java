/*
 * Holds one Recordset row for JAXB as a list of values plus a rowNumber element; the column keys
 * are kept once in RecordsetSoap.
 */
package ch.veltavan.ivy.scripting.objects.adapters;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * Strongly typed holder for the Soap representation of a RecordsetRow.
 */
public class RecordsetRowSoap
{
  private int rowNumber;
  private List<Object> fValues;

  public RecordsetRowSoap()
  {
    setValues(null);
  }

  /**
   * Copies only the values from the Record, so rowNumber stays 0 unless setRowNumber is called.
   */
  public RecordsetRowSoap(ch.veltavan.ivy.scripting.objects.Record v)
  {
    setValues(v.getValues());
  }

  @XmlElement(nillable = true, name = "values")
  public List<Object> getValues()
  {
    return fValues;
  }

  public void setValues(List<Object> values)
  {
    this.fValues = values;
  }

  @XmlElement(name = "rowNumber")
  public int getRowNumber()
  {
    return rowNumber;
  }

  public void setRowNumber(int rowNumber)
  {
    this.rowNumber = rowNumber;
  }
}
