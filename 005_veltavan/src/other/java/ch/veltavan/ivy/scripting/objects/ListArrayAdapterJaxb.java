package ch.veltavan.ivy.scripting.objects;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

import java.util.Arrays;

/**
 * A JAXB adapter that converts object arrays into ivy Lists.
 */
public class ListArrayAdapterJaxb
  extends XmlAdapter<Object[], List<Object> >
{
  @Override
  public List<Object> unmarshal(Object[] v) throws Exception
  {
    // The list is typed Object whatever the elements are. A null array throws
    // NullPointerException.
    List<Object> ivyList = List.create(Object.class);
    ivyList.addAll(Arrays.asList(v));

    return ivyList;
  }

  @Override
  public Object[] marshal(List<Object> v) throws Exception
  {
    // marshalling is not supported
    return null;
  }
}
