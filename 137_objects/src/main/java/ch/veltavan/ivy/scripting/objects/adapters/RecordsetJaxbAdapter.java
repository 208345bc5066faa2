/*
 * Converts a Recordset to and from a RecordsetSoap holder that keeps the keys once, with each row
 * carrying only its values.
 */
package ch.veltavan.ivy.scripting.objects.adapters;

import ch.veltavan.ivy.scripting.objects.Recordset;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Adapter used by JAXB to create correct element for script objects
 */
public class RecordsetJaxbAdapter extends XmlAdapter<RecordsetSoap, Recordset>
{
  @Override
  public Recordset unmarshal(final RecordsetSoap v) throws Exception
  {
    // Every row is rebuilt with the Recordset's keys, so rows never supply their own names. A
    // missing rows element gives an empty Recordset that has only the keys.
    Recordset recset = new Recordset(v.getKeys());
    if (v.getRows() != null)
    {
      for (RecordsetRowSoap oneRec : v.getRows())
      {
        recset.add(new ch.veltavan.ivy.scripting.objects.Record(recset.getKeys(), oneRec.getValues()));
      }
      return recset;
    }
    else
    {
      return recset;
    }
  }

  @Override
  public RecordsetSoap marshal(final Recordset v) throws Exception
  {
    return new RecordsetSoap(v);
  }
}
