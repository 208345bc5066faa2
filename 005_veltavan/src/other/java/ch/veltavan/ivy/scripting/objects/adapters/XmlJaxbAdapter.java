/*
 * Converts the scripting Xml to and from its string form for JAXB: unmarshal builds an Xml from
 * the text, marshal uses toString, and null passes through as null.
 */
package ch.veltavan.ivy.scripting.objects.adapters;

import ch.veltavan.ivy.scripting.objects.Xml;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Used by the Xml object
 * 
 * @see XmlJavaTypeAdapter
 */
public class XmlJaxbAdapter extends XmlAdapter<String, Xml> {

  public XmlJaxbAdapter() {
  }

  @Override
  public Xml unmarshal(String v) throws Exception {
    if (v == null) {
      return null;
    }
    return new Xml(v);
  }

  @Override
  public String marshal(Xml v) throws Exception {

    if (v == null) {
      return null;
    }
    return v.toString();

  }

}
