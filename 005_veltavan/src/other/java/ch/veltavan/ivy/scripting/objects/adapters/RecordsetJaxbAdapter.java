/*
 * Turns a Recordset into a RecordsetSoap of key names plus one row bean per record, and rebuilds a
 * Recordset from one.
 */
package ch.veltavan.ivy.scripting.objects.adapters;

import ch.veltavan.ivy.scripting.objects.Recordset;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Used by the Recordset object
 * 
 * @see XmlJavaTypeAdapter
 */
public class RecordsetJaxbAdapter extends XmlAdapter<RecordsetSoap, Recordset> {

  @Override
  public Recordset unmarshal(RecordsetSoap v) throws Exception {

    // The recordset is created with its keys first, so each row can become a Record that shares
    // those keys. Rows are added in list order. A null rows list gives an empty recordset that
    // still has its keys.
    Recordset recset = new Recordset(v.getKeys());

    if (v.getRows() != null) {
      for (RecordsetRowSoap oneRec : v.getRows()) {
        recset.add(new ch.veltavan.ivy.scripting.objects.Record(recset.getKeys(), oneRec.getValues()));
      }
      return recset;
    } 
    return recset;
  }

  @Override
  public RecordsetSoap marshal(Recordset v) throws Exception {
    return new RecordsetSoap(v);
  }

}
