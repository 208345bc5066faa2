/*
 * Converts a scripting Record to and from RecordSoap, which carries its keys and values as two
 * lists; unmarshal passes both lists straight back to the Record constructor.
 */
package ch.veltavan.ivy.scripting.objects.adapters;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

public class RecordJaxbAdapter extends XmlAdapter<RecordSoap, ch.veltavan.ivy.scripting.objects.Record> {

  @Override
  public ch.veltavan.ivy.scripting.objects.Record unmarshal(RecordSoap v) throws Exception {
    return new ch.veltavan.ivy.scripting.objects.Record(v.getKeys(), v.getValues());
  }

  @Override
  public RecordSoap marshal(ch.veltavan.ivy.scripting.objects.Record v) throws Exception {
    return new RecordSoap(v);
  }

}
