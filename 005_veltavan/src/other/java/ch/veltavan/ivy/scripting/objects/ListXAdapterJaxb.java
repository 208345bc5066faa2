/*
 * JAXB adapter that turns a scripting List into an Object array for XML and back, keeping the
 * element order.
 */
package ch.veltavan.ivy.scripting.objects;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

import java.util.Arrays;

public class ListXAdapterJaxb extends XmlAdapter<Object[], List<Object>>
{

  @Override
  public List<Object> unmarshal(Object[] array) throws Exception
  {
    List<Object> ivyList = List.create(Object.class);
    ivyList.addAll(Arrays.asList(array));
    return ivyList;
  }

  @Override
  public Object[] marshal(List<Object> list) throws Exception
  {
    // The array is presized to the list, so toArray fills it in place.
    return list.toArray(new Object[list.size()]);
  }
}
