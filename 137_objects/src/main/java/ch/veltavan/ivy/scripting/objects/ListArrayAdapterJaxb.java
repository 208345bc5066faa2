package ch.veltavan.ivy.scripting.objects;

import java.util.Arrays;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Adapter for the Ivy List, which unmarshals an Object[] to an Ivy List.
 * Marshalling is not supported and yields null.
 */
public class ListArrayAdapterJaxb extends XmlAdapter<Object[], List<Object>>
{
  @Override
  public List<Object> unmarshal(Object[] v) throws Exception
  {
    // Elements are copied into an Object-typed list, so any element type is accepted. A null array
    // is not handled.
    List<Object> ivyList = List.create(Object.class);
    ivyList.addAll(Arrays.asList(v));
    return ivyList;
  }

  @Override
  public Object[] marshal(List<Object> v) throws Exception
  {
    return null;
  }
}
