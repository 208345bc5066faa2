// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.metadata;

/** The metadata model: hands out its factory. */
public class MetadataPackage
{
  public static final MetadataPackage eINSTANCE = new MetadataPackage();

  public MetadataFactory getMetadataFactory()
  {
    return MetadataFactory.eINSTANCE;
  }
}
