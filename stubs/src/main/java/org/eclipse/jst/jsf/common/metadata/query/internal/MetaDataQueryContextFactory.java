// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.metadata.query.internal;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jst.jsf.common.metadata.internal.IMetaDataDomainContext;

/** Makes the contexts of metadata queries. */
public final class MetaDataQueryContextFactory
{
  public static final String TAGLIB_DOMAIN = "TagLibraryDomain";
  private static final MetaDataQueryContextFactory INSTANCE = new MetaDataQueryContextFactory();

  private MetaDataQueryContextFactory()
  {
  }

  public static MetaDataQueryContextFactory getInstance()
  {
    return INSTANCE;
  }

  /** the tag-library metadata of the resource's project */
  public IMetaDataDomainContext createTaglibDomainModelContext(IResource resource)
  {
    IProject project = resource == null ? null : resource.getProject();
    return new IMetaDataDomainContext()
    {
      @Override
      public String getDomainId()
      {
        return TAGLIB_DOMAIN;
      }

      @Override
      public <T> T getAdapter(Class<T> adapter)
      {
        return adapter.isInstance(project) ? adapter.cast(project) : null;
      }
    };
  }
}
