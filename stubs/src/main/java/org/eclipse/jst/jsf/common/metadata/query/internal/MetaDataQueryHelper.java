// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.metadata.query.internal;

import org.eclipse.core.resources.IProject;
import org.eclipse.jst.jsf.common.metadata.Entity;
import org.eclipse.jst.jsf.common.metadata.Trait;
import org.eclipse.jst.jsf.common.metadata.internal.IMetaDataDomainContext;
import org.eclipse.jst.jsf.common.metadata.internal.MetaDataModel;
import org.eclipse.jst.jsf.common.metadata.internal.MetaDataModelManager;

/** Finds entities of the metadata models of a context. */
public class MetaDataQueryHelper
{
  private final IMetaDataDomainContext context;

  public MetaDataQueryHelper(IMetaDataDomainContext context)
  {
    this.context = context;
  }

  /** the entity with the path (ids joined by '/') in the model with the id, or null */
  public Entity getEntity(String modelId, String entityPath)
  {
    if (modelId == null || entityPath == null)
    {
      return null;
    }
    IProject project = context.getAdapter(IProject.class);
    MetaDataModel model = MetaDataModelManager.getInstance(project).getModel(context.getDomainId(), modelId);
    if (model == null && project != null)
    {
      model = MetaDataModelManager.getInstance(null).getModel(context.getDomainId(), modelId);
    }
    Entity current = model == null ? null : model.getRoot();
    for (String id : entityPath.split("/"))
    {
      if (current == null)
      {
        return null;
      }
      Entity next = null;
      for (Entity child : current.getChildEntities())
      {
        if (id.equals(child.getId()))
        {
          next = child;
          break;
        }
      }
      current = next;
    }
    return current;
  }

  /** the trait of the entity with the id, or null */
  public Trait getTrait(Entity entity, String traitId)
  {
    if (entity == null)
    {
      return null;
    }
    for (Trait trait : entity.getTraits())
    {
      if (traitId.equals(trait.getId()))
      {
        return trait;
      }
    }
    return null;
  }
}
