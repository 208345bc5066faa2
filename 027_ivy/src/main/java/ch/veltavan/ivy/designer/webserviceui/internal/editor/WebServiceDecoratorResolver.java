/*
 * Finds the icon decorator for a process element that points at a web service configuration. Only
 * a WebServiceCall can get an icon. The path runs from the call's config id, to the project model
 * of its root process, to the project's web service data model from the injected manager, and then
 * to the config's info icon, which Decorator.fromUri turns into a decorator. Each step that finds
 * nothing, and each read failure, ends in Decorator.NO_DECORATOR.
 */
package ch.veltavan.ivy.designer.webserviceui.internal.editor;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.diagram.symbol.Decorator;
import ch.veltavan.ivy.process.model.diagram.symbol.ReferencedDecoratorResolver;
import ch.veltavan.ivy.process.model.element.activity.WebServiceCall;
import ch.veltavan.ivy.process.rdm.ProcessModelInternas;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.webservice.datamodel.IProjectWebserviceProvider;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfig;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceInfo;
import ch.veltavan.ivy.webservice.datamodel.IWebserviceConfigManager;
import ch.veltavan.log.Logger;

import java.util.Optional;

import javax.inject.Inject;

public class WebServiceDecoratorResolver implements ReferencedDecoratorResolver {
  private static final Logger LOGGER = Logger.getPackageLogger(WebServiceDecoratorResolver.class);

  /**
   * Set by injection, so resolving before injection has run would fail on a null manager.
   */
  @Inject
  private IWebserviceConfigManager webServices;

  @Override
  public Decorator resolveDecoratorReferencedBy(BaseElement element) {
    if (!(element instanceof WebServiceCall)) {
      return Decorator.NO_DECORATOR;
    }
    var webServiceConfig = getWebServiceConfig((WebServiceCall) element);
    // Optional.map turns a null icon into an empty Optional, so an info without an icon also gives
    // NO_DECORATOR.
    return webServiceConfig.map(IWebServiceInfo::getIcon)
            .map(Decorator::fromUri)
            .orElse(Decorator.NO_DECORATOR);
  }

  /**
   * Despite its name, returns the config's IWebServiceInfo, not the config. It is empty when the
   * call has no config id, when the root process has no project model, or when the config key is
   * unknown.
   */
  private Optional<IWebServiceInfo> getWebServiceConfig(WebServiceCall webService) {
    var webServiceId = webService.getWebServiceConfigId();
    if (webServiceId == null) {
      return Optional.empty();
    }
    var project = ProcessModelInternas.projectModelOf(webService.getRootProcess());
    if (project == null) {
      return Optional.empty();
    }
    try {
      var projectWebServices = (IProjectWebserviceProvider) webServices.getProjectDataModelFor(project);
      IWebServiceConfig webServiceConfig = projectWebServices.findWebServiceConfig(webServiceId);
      return Optional.ofNullable(webServiceConfig).map(IWebServiceConfig::getWebServiceInfo);
    } catch (ResourceDataModelException ex) {
      LOGGER.error("Could not read web service configuration of " + webServiceId, ex);
      return Optional.empty();
    }
  }
}
