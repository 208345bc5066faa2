package ch.veltavan.ivy.scripting.objects.adapters;

import ch.veltavan.ivy.scripting.objects.Recordset;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * Strongly typed holder for the Soap representation of a Recordset.
 */
public class RecordsetSoap
{

  /**
   * Both lists stay null after the no-argument constructor until JAXB calls the setters.
   */
  private List<RecordsetRowSoap> fRecords;

  private List<String> fKeys;

  /**
   * Default constructor for JAXB
   */

  public RecordsetSoap()
  {
  }

  public RecordsetSoap(Recordset recSet)
  {
    fKeys = recSet.getKeys();
    // Rows are copied into a new list in record order, and only their values are kept; keys are
    // stored once for the whole set.
    fRecords = new LinkedList<RecordsetRowSoap>();
    for (ch.veltavan.ivy.scripting.objects.Record rec : recSet.getRecords())
    {
      fRecords.add(new RecordsetRowSoap(rec));
    }
  }

  /**
   * @return the keys
   */
  @XmlElement(nillable = true, name = "keys")
  public List<String> getKeys()
  {
    return fKeys;
  }

  /**
   * @param keys
   *          the keys to set
   */
  public void setKeys(List<String> keys)
  {
    fKeys = keys;
  }

  /**
   * @return the records
   */
  @XmlElement(nillable = true, name = "rows")
  public List<RecordsetRowSoap> getRows()
  {
    return fRecords;
  }

  /**
   * @param records
   *          the records to set
   */
  public void setRows(List<RecordsetRowSoap> records)
  {
    fRecords = records;
  }
}
