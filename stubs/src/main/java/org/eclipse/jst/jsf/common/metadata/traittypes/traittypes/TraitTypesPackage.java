// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.metadata.traittypes.traittypes;

/** The trait-value model: hands out its factory. */
public class TraitTypesPackage
{
  public static final TraitTypesPackage eINSTANCE = new TraitTypesPackage();

  public TraitTypesFactory getTraitTypesFactory()
  {
    return TraitTypesFactory.eINSTANCE;
  }
}
