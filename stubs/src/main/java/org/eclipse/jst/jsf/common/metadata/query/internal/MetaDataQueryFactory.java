// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.metadata.query.internal;

import org.eclipse.jst.jsf.common.metadata.Entity;
import org.eclipse.jst.jsf.common.metadata.Trait;
import org.eclipse.jst.jsf.common.metadata.internal.IMetaDataDomainContext;
import org.eclipse.jst.jsf.common.metadata.query.internal.taglib.ITaglibDomainMetaDataQuery;

/** Makes metadata queries. */
public final class MetaDataQueryFactory
{
  private static final MetaDataQueryFactory INSTANCE = new MetaDataQueryFactory();

  private MetaDataQueryFactory()
  {
  }

  public static MetaDataQueryFactory getInstance()
  {
    return INSTANCE;
  }

  /** the query of the context (a tag-library query) */
  public IMetaDataQuery createQuery(IMetaDataDomainContext context)
  {
    MetaDataQueryHelper helper = new MetaDataQueryHelper(context);
    return new ITaglibDomainMetaDataQuery()
    {
      @Override
      public MetaDataQueryHelper getQueryHelper()
      {
        return helper;
      }

      @Override
      public Trait findTrait(Entity entity, String traitId)
      {
        return helper.getTrait(entity, traitId);
      }
    };
  }
}
