// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.metadata;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

/** A thing the metadata describes (a tag, an attribute), with its traits and child entities. */
public class Entity
{
  private String id;
  private String type;
  private Entity parent;
  private final EList<Trait> traits = new BasicEList<>();
  private final EList<Entity> childEntities = new BasicEList<>()
  {
    private static final long serialVersionUID = 1L;

    @Override
    protected void didAdd(int index, Entity newObject)
    {
      newObject.parent = Entity.this;
    }
  };

  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public String getType()
  {
    return type;
  }

  public void setType(String type)
  {
    this.type = type;
  }

  public EList<Trait> getTraits()
  {
    return traits;
  }

  public EList<Entity> getChildEntities()
  {
    return childEntities;
  }

  /** the entity that holds this one, or null */
  public Entity getParent()
  {
    return parent;
  }

  /** the model at the root of the entities that hold this one, or null */
  public Model getModel()
  {
    Entity current = this;
    while (current != null && !(current instanceof Model))
    {
      current = current.parent;
    }
    return (Model) current;
  }
}
