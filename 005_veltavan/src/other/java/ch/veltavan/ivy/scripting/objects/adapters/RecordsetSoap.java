/*
 * Bean form of a Recordset for JAXB: one keys list shared by all rows and a list of
 * RecordsetRowSoap that hold each row's values. RecordsetJaxbAdapter builds it from a Recordset
 * and reads the keys and rows back to rebuild one.
 */
package ch.veltavan.ivy.scripting.objects.adapters;

import ch.veltavan.ivy.scripting.objects.Recordset;

import jakarta.xml.bind.annotation.XmlElement;

import java.util.LinkedList;
import java.util.List;

public class RecordsetSoap {
  private List<RecordsetRowSoap> fRecords;
  private List<String> fKeys;

  public RecordsetSoap() {
  }

  /**
   * Rows are wrapped in recordset order, so their values line up with the shared keys when they
   * are read back.
   */
  public RecordsetSoap(Recordset recSet) {
    fKeys = recSet.getKeys();
    fRecords = new LinkedList<RecordsetRowSoap>();
    for (ch.veltavan.ivy.scripting.objects.Record rec : recSet.getRecords()) {
      fRecords.add(new RecordsetRowSoap(rec));
    }
  }

  @XmlElement(nillable = true, name = "keys")
  public List<String> getKeys() {
    return fKeys;
  }

  public void setKeys(List<String> keys) {
    this.fKeys = keys;
  }

  @XmlElement(nillable = true, name = "rows")
  public List<RecordsetRowSoap> getRows() {
    return fRecords;
  }

  public void setRows(List<RecordsetRowSoap> records) {
    this.fRecords = records;
  }

}
