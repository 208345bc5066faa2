package ch.veltavan.ivy.scripting.objects.adapters;

import ch.veltavan.ivy.scripting.objects.Tree;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Adapter used by JAXB to create correct element for script objects
 */
public class TreeJaxbAdapter extends XmlAdapter<TreeSoap, Tree>
{
  @Override
  public Tree unmarshal(final TreeSoap v) throws Exception
  {
    if (v == null)
    {
      return null;
    }
    // A holder built from a Tree returns that Tree; one filled by JAXB rebuilds it from value and
    // children.
    return v.toTree();
  }

  @Override
  public TreeSoap marshal(final Tree v) throws Exception
  {
    if (v == null)
    {
      return null;
    }
    return new TreeSoap(v);
  }
}
