/*
 * Supplies document services: one for a given case and one for an application's workflow context,
 * creating a new service object on each call.
 */
package ch.veltavan.ivy.workflow.internal.document;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.restricted.document.spi.IDocumentServiceProvider;

public class LegazyDocumentServiceProvider implements IDocumentServiceProvider
{
  
  @Override
  public LegazyCaseDocumentService getDocumentServiceFor(ICase caze)
  {
    return new LegazyCaseDocumentService(caze);
  }
  
  @Override
  public LegazyWorkflowContextDocumentService getDocumentServiceFor(IApplication app)
  {
    return new LegazyWorkflowContextDocumentService(app);
  }
}
