/*
 * Converts a scripting Tree to and from the recursive TreeSoap bean, with null passing through in
 * both directions.
 */
package ch.veltavan.ivy.scripting.objects.adapters;

import ch.veltavan.ivy.scripting.objects.Tree;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Used by the Tree object
 * 
 * @see XmlJavaTypeAdapter
 */
public class TreeJaxbAdapter extends XmlAdapter<TreeSoap, Tree> {

  /*
   * (non-Javadoc)
   * 
   * @see
   * jakarta.xml.bind.annotation.adapters.XmlAdapter#unmarshal(java.lang.Object
   * )
   */
  @Override
  public Tree unmarshal(TreeSoap v) throws Exception {
    if (v == null) {
      return null;
    }
    // A TreeSoap made from a Tree gives back that same Tree; one filled in by JAXB is rebuilt node
    // by node.
    return v.toTree();
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * jakarta.xml.bind.annotation.adapters.XmlAdapter#marshal(java.lang.Object)
   */
  @Override
  public TreeSoap marshal(Tree v) throws Exception {
    if (v == null) {
      return null;
    }
    return new TreeSoap(v);
  }
}
