package ch.veltavan.ivy.scripting.objects;

import java.util.Arrays;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Adapter for Xml Marshalls, we marshal the Ivy List as an Object[],
 * and unmarshal to an Ivy List
 */
public class ListXAdapterJaxb extends XmlAdapter<Object[], List<Object>>
{
  @Override
  public List<Object> unmarshal(Object[] v)
  throws Exception
  {
    List<Object> ivyList = List.create(Object.class);
    ivyList.addAll(Arrays.asList(v));
    return ivyList;
  }

  @Override
  public Object[] marshal(List<Object> v)
  throws Exception
  {
    // Marshalled as a plain Object[] copy of the elements. The list's member type is not carried
    // along.
    return v.toArray(new Object[v.size()]);
  }

}
