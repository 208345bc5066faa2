// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.metadata.query.internal.taglib;

import org.eclipse.jst.jsf.common.metadata.Entity;
import org.eclipse.jst.jsf.common.metadata.Trait;
import org.eclipse.jst.jsf.common.metadata.query.internal.IMetaDataQuery;

/** Questions about the tag-library metadata of a project. */
public interface ITaglibDomainMetaDataQuery extends IMetaDataQuery
{
  /** the trait of the entity with the id, or null */
  Trait findTrait(Entity entity, String traitId);
}
