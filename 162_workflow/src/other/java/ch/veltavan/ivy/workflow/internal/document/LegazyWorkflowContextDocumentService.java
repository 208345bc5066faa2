/*
 * Document service covering an application's whole workflow context: its scope is Path.ROOT.
 */
package ch.veltavan.ivy.workflow.internal.document;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.workflow.document.Path;

public class LegazyWorkflowContextDocumentService extends LegazyDocumentService
{
  LegazyWorkflowContextDocumentService(IApplication app)
  {
    super(Path.ROOT, app);
  }

}
