/*
 * Fills a newly created process with default content by handing its diagram to the provider
 * registered for its kind. The creation params go to the user-dialog, normal and callable-sub
 * providers. The web-service namespace goes to the web-service provider. Set the namespace through
 * the fluent setter before calling fill; otherwise the empty default from the constructor is used.
 */
package ch.veltavan.ivy.process.model.service.init;

import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.create.ProcessCreationMappingParams;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public class DefaultProcessContent
{
  private final ProcessCreationMappingParams creationParams;
  private String wsProcessNamespace;

  public DefaultProcessContent(ProcessCreationMappingParams creationParams)
  {
    wsProcessNamespace = StringUtils.EMPTY;
    this.creationParams = creationParams;
  }

  public DefaultProcessContent setWsProcessNamespace(String wsProcessNs)
  {
    this.wsProcessNamespace = wsProcessNs;
    return this;
  }

  /**
   * Fills the process with the default content, according to the process' kind.
   */
  public void fill(ch.veltavan.ivy.process.model.Process process)
  {
    // The providers are built on each call, so they pick up the namespace current at that moment.
    // If two providers claimed the same kind, list order would decide which one runs.
    var contentProviders = Arrays.asList(
            new UserDialogContentProvider(creationParams),
            new NormalProcessContentProvider(creationParams),
            new CallSubContentProvider(creationParams),
            new WebServiceContentProvider(wsProcessNamespace)
            );

    ProcessKind processKind = process.getKind();
    for (DefaultContentProvider contentProvider : contentProviders)
    {
      if (contentProvider.canFill(processKind))
      {
        contentProvider.addDefaultContent(process.getDiagram());
        // Only the first matching provider runs. If no provider accepts the kind, the diagram is
        // left unchanged.
        return;
      }
    }
  }
}
