/*
 * Maps an Ivy Record to and from a RecordSoap holder of key and value lists for JAXB.
 */
package ch.veltavan.ivy.scripting.objects.adapters;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Adapter used by JAXB to create correct element for script objects
 */
public class RecordJaxbAdapter extends XmlAdapter<RecordSoap, ch.veltavan.ivy.scripting.objects.Record>
{
  @Override
  public ch.veltavan.ivy.scripting.objects.Record unmarshal(final RecordSoap v) throws Exception
  {
    // The holder's two lists go straight to the Record constructor, unchanged.
    return new ch.veltavan.ivy.scripting.objects.Record(v.getKeys(), v.getValues());
  }

  @Override
  public RecordSoap marshal(final ch.veltavan.ivy.scripting.objects.Record v) throws Exception
  {
    return new RecordSoap(v);
  }
}
