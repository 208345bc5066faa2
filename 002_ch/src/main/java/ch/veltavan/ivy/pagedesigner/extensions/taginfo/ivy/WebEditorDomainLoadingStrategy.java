/*
 * A loading strategy that uses the CMS-expanding merge assistant for the tag library domain and
 * the inherited assistant for every other domain.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.ivy;

import ch.veltavan.ivy.dialog.jsf.taglib.model.IvyOverrideDomainLoadingStrategy;

import org.eclipse.jst.jsf.common.metadata.internal.IMetaDataModelMergeAssistant;
import org.eclipse.jst.jsf.common.metadata.internal.MetaDataModel;

public class WebEditorDomainLoadingStrategy extends IvyOverrideDomainLoadingStrategy
{

  public WebEditorDomainLoadingStrategy(String domain)
  {
    super(domain);
  }

  @Override
  protected IMetaDataModelMergeAssistant createModelMergeAssistant(MetaDataModel model)
  {
    // The domain ID must match exactly; any other ID falls through to the superclass assistant.
    if ("TagLibraryDomain".equals(model.getModelContext().getDomainId()))
    {
      return new IvyTaglibraryMergeAssistant(model);
    }
    return super.createModelMergeAssistant(model);
  }
}
