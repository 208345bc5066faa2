// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.metadata.internal;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.jst.jsf.common.metadata.Entity;
import org.eclipse.jst.jsf.common.metadata.MetadataFactory;
import org.eclipse.jst.jsf.common.metadata.Model;
import org.eclipse.jst.jsf.common.metadata.Trait;

/** Loads the metadata of a domain: merges the models of its sources into one, first source first. */
public class DomainLoadingStrategy
{
  private final String domain;

  public DomainLoadingStrategy(String domain)
  {
    this.domain = domain;
  }

  public String getDomain()
  {
    return domain;
  }

  /** merges the sources into the model (an empty root model is made when it has none) */
  public void load(MetaDataModel model, List<IMetaDataSourceModelProvider> sources)
  {
    mergeModel(model, new ArrayList<>(sources));
  }

  protected void mergeModel(MetaDataModel model, List<IMetaDataSourceModelProvider> sources)
  {
    if (model.getRoot() == null)
    {
      model.setRoot(MetadataFactory.eINSTANCE.createModel());
    }
    IMetaDataModelMergeAssistant assistant = createModelMergeAssistant(model);
    for (IMetaDataSourceModelProvider source : sources)
    {
      assistant.setSourceModelProvider(source);
      if (source.getSourceModel() instanceof Model sourceModel)
      {
        Model root = model.getRoot();
        if (root.getId() == null)
        {
          root.setId(sourceModel.getId());
          root.setType(sourceModel.getType());
        }
        for (Trait trait : sourceModel.getTraits())
        {
          assistant.addTrait(root, trait);
        }
        for (Entity entity : sourceModel.getChildEntities())
        {
          assistant.addEntity(root, entity);
        }
      }
    }
  }

  protected IMetaDataModelMergeAssistant createModelMergeAssistant(MetaDataModel model)
  {
    return new MetaDataModelMergeAssistantImpl(model);
  }
}
