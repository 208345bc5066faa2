// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.metadata;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/** A named piece of metadata of an entity; its value is a model object (string, list, infos, ...). */
public class Trait extends DynamicEObjectImpl
{
  private static final MetadataPackage PACKAGE = MetadataPackage.eINSTANCE;

  public Trait()
  {
    super(PACKAGE.trait);
  }

  public String getId()
  {
    return (String) eGet(PACKAGE.traitId);
  }

  public void setId(String id)
  {
    eSet(PACKAGE.traitId, id);
  }

  public Object getValue()
  {
    return eGet(PACKAGE.traitValue);
  }

  public void setValue(Object value)
  {
    eSet(PACKAGE.traitValue, (EObject) value);
  }
}
