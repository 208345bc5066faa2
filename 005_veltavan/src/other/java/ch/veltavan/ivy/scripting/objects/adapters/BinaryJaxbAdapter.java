package ch.veltavan.ivy.scripting.objects.adapters;

import ch.veltavan.ivy.scripting.objects.Binary;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Used by the Binary object
 * 
 * @see XmlJavaTypeAdapter
 */
public class BinaryJaxbAdapter extends XmlAdapter<byte[], Binary> {

  /*
   * (non-Javadoc)
   * 
   * @see
   * jakarta.xml.bind.annotation.adapters.XmlAdapter#unmarshal(java.lang.Object
   * )
   */
  @Override
  public Binary unmarshal(byte[] v) throws Exception {
    // A missing element gives a null Binary, not an empty one.
    if (v == null) {
      return null;
    }
    return new Binary(v);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * jakarta.xml.bind.annotation.adapters.XmlAdapter#marshal(java.lang.Object)
   */
  @Override
  public byte[] marshal(Binary v) throws Exception {
    // A null Binary is written as no element, so reading it back gives null again.
    if (v == null) {
      return null;
    }
    return v.toByteArray();
  }
}
