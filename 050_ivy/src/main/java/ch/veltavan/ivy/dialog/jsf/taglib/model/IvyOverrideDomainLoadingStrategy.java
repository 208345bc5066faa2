/*
 * Reorders the metadata source providers on every merge and then defers to the inherited merge.
 * The provider to move is found by a substring match on the path of its resource URL. When none
 * matches, the list keeps its order.
 */
package ch.veltavan.ivy.dialog.jsf.taglib.model;

import java.util.List;

import org.eclipse.jst.jsf.common.metadata.internal.DomainLoadingStrategy;
import org.eclipse.jst.jsf.common.metadata.internal.IMetaDataSourceModelProvider;
import org.eclipse.jst.jsf.common.metadata.internal.IResourceURLProvider;
import org.eclipse.jst.jsf.common.metadata.internal.MetaDataModel;

/**
 * A {@link DomainLoadingStrategy} that moves the source model provider of the Ivy JSF UI plugin to the
 * front of the sources before the models are merged.
 */
@SuppressWarnings("restriction")
public class IvyOverrideDomainLoadingStrategy extends DomainLoadingStrategy
{
  public IvyOverrideDomainLoadingStrategy(String domain)
  {
    super(domain);
  }

  @Override
  protected void mergeModel(MetaDataModel model, List<IMetaDataSourceModelProvider> sources)
  {
    // The caller's list is reordered in place before merging, so the inherited merge sees the
    // matched provider first.
    this.sortSourceModelProviders(sources);
    super.mergeModel(model, sources);
  }

  private void sortSourceModelProviders(List<IMetaDataSourceModelProvider> sources)
  {
    IMetaDataSourceModelProvider ivyOverride =
        this.findSourceProviderFromPlugin(sources, "ch.veltavan.ivy.dialog.jsf.ui");
    if (ivyOverride != null)
    {
      // Removing before inserting at index 0 keeps the provider in the list exactly once.
      sources.remove(ivyOverride);
      sources.add(0, ivyOverride);
    }
  }

  private IMetaDataSourceModelProvider findSourceProviderFromPlugin(
      List<IMetaDataSourceModelProvider> sources,
      String pluginId)
  {
    for (IMetaDataSourceModelProvider sourceProvider : sources)
    {
      IResourceURLProvider urlProvider =
          sourceProvider.getAdapter(IResourceURLProvider.class);
      // Providers without a URL adapter cannot be matched and are skipped; the first match in list
      // order is returned.
      if (urlProvider == null)
      {
        continue;
      }
      String sourcePath = urlProvider.getResourceURL("").getPath();
      if (sourcePath.contains(pluginId))
      {
        return sourceProvider;
      }
    }
    return null;
  }
}
