/*
 * Contract for getting a document service either for a single case or for a whole application,
 * with a shared configuration key constant alongside.
 */
package ch.veltavan.ivy.workflow.restricted.document.spi;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.document.IDocumentService;

/**
 * DO NOT USE: reserved for internal purposes only.
 */
public interface IDocumentServiceProvider {
  String CONFIG_KEY = "DocumentService.ProviderClass";

  IDocumentService getDocumentServiceFor(ICase caze);

  IDocumentService getDocumentServiceFor(IApplication application);
}
