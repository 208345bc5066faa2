// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.metadata.internal;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jst.jsf.common.metadata.Entity;
import org.eclipse.jst.jsf.common.metadata.Trait;

/** Merges sources in order: what an earlier source gave is kept. */
public class MetaDataModelMergeAssistantImpl implements IMetaDataModelMergeAssistant
{
  private final MetaDataModel mergedModel;
  private IMetaDataSourceModelProvider sourceModelProvider;

  public MetaDataModelMergeAssistantImpl(MetaDataModel mergedModel)
  {
    this.mergedModel = mergedModel;
  }

  @Override
  public MetaDataModel getMergedModel()
  {
    return mergedModel;
  }

  @Override
  public IMetaDataSourceModelProvider getSourceModelProvider()
  {
    return sourceModelProvider;
  }

  @Override
  public void setSourceModelProvider(IMetaDataSourceModelProvider provider)
  {
    this.sourceModelProvider = provider;
  }

  @Override
  public Entity addEntity(Entity parent, Entity entity)
  {
    for (Entity child : parent.getChildEntities())
    {
      if (child.getId() != null && child.getId().equals(entity.getId()))
      {
        return child;
      }
    }
    Entity copy = new Entity();
    copy.setId(entity.getId());
    copy.setType(entity.getType());
    parent.getChildEntities().add(copy);
    for (Trait trait : entity.getTraits())
    {
      // a trait belongs to one entity: the copy gets a copy of it
      addTrait(copy, EcoreUtil.copy(trait));
    }
    for (Entity child : entity.getChildEntities())
    {
      addEntity(copy, child);
    }
    return copy;
  }

  @Override
  public boolean addTrait(Entity entity, Trait trait)
  {
    for (Trait existing : entity.getTraits())
    {
      if (existing.getId() != null && existing.getId().equals(trait.getId()))
      {
        return false;
      }
    }
    entity.getTraits().add(trait);
    return true;
  }
}
