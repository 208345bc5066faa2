// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.metadata.internal;

import org.eclipse.jst.jsf.common.metadata.Entity;
import org.eclipse.jst.jsf.common.metadata.Trait;

/** Merges the models of the sources of a domain into one. */
public interface IMetaDataModelMergeAssistant
{
  MetaDataModel getMergedModel();

  /** the source being merged now */
  IMetaDataSourceModelProvider getSourceModelProvider();

  void setSourceModelProvider(IMetaDataSourceModelProvider provider);

  /** adds the entity under the parent unless one with its id is there; returns the one in the model */
  Entity addEntity(Entity parent, Entity entity);

  /** adds the trait unless the entity has one with its id; true when added */
  boolean addTrait(Entity entity, Trait trait);
}
