// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.metadata;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/** A thing the metadata describes (a tag, an attribute), with its traits and child entities. */
public class Entity extends DynamicEObjectImpl
{
  private static final MetadataPackage PACKAGE = MetadataPackage.eINSTANCE;

  public Entity()
  {
    this(PACKAGE.entity);
  }

  Entity(EClass eClass)
  {
    super(eClass);
  }

  public String getId()
  {
    return (String) eGet(PACKAGE.entityId);
  }

  public void setId(String id)
  {
    eSet(PACKAGE.entityId, id);
  }

  public String getType()
  {
    return (String) eGet(PACKAGE.entityType);
  }

  public void setType(String type)
  {
    eSet(PACKAGE.entityType, type);
  }

  @SuppressWarnings("unchecked")
  public EList<Trait> getTraits()
  {
    return (EList<Trait>) eGet(PACKAGE.traits);
  }

  @SuppressWarnings("unchecked")
  public EList<Entity> getChildEntities()
  {
    return (EList<Entity>) eGet(PACKAGE.childEntities);
  }

  /** the entity that holds this one, or null */
  public Entity getParent()
  {
    return eContainer() instanceof Entity parent ? parent : null;
  }

  /** the model at the root of the entities that hold this one, or null */
  public Model getModel()
  {
    Entity current = this;
    while (current != null && !(current instanceof Model))
    {
      current = current.getParent();
    }
    return (Model) current;
  }
}
