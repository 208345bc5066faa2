/*
 * Turns a web service call element into the icon decorator of the web service it references. The
 * call's config id and the project owning its root process are used to find the config in the
 * project's web service data model. The config's info supplies an icon URI, which becomes the
 * decorator. Any other element type, a missing id, project, config or icon, or a read failure all
 * give the no-decorator value instead of null or an exception.
 */
package ch.veltavan.ivy.process.config.activity.call.ws;

import ch.veltavan.ivy.process.decorator.ReferencedDecoratorResolver;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.diagram.symbol.Decorator;
import ch.veltavan.ivy.process.model.element.activity.WebServiceCall;
import ch.veltavan.ivy.process.rdm.ProcessModelInternas;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.webservice.datamodel.IProjectWebserviceProvider;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfig;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceInfo;
import ch.veltavan.ivy.webservice.datamodel.IWebserviceConfigManager;
import ch.veltavan.log.Logger;

import jakarta.inject.Inject;

import java.util.Optional;

public class WebServiceDecoratorResolver implements ReferencedDecoratorResolver
{
  private static final Logger LOGGER = Logger.getPackageLogger(WebServiceDecoratorResolver.class);

  /**
   * Config manager supplied by injection. Every call that has both an id and a project reaches it,
   * so it must be set before resolving.
   */
  @Inject
  private IWebserviceConfigManager webServices;

  @Override
  public Decorator resolveDecoratorReferencedBy(BaseElement element)
  {
    if (!(element instanceof WebServiceCall))
    {
      return Decorator.NO_DECORATOR;
    }

    Optional<IWebServiceInfo> webServiceConfig = getWebServiceConfig((WebServiceCall) element);
    // Optional.map turns a null icon into an empty result, so an info without an icon also falls
    // back to no decorator.
    return webServiceConfig.map(IWebServiceInfo::getIcon).map(Decorator::fromUri)
            .orElse(Decorator.NO_DECORATOR);
  }

  private Optional<IWebServiceInfo> getWebServiceConfig(WebServiceCall webService)
  {
    String webServiceId = webService.getWebServiceConfigId();
    if (webServiceId == null)
    {
      return Optional.empty();
    }

    ProjectModel project = ProcessModelInternas.projectModelOf(webService.getRootProcess());
    if (project == null)
    {
      return Optional.empty();
    }

    try
    {
      IProjectWebserviceProvider projectWebServices = webServices.getProjectDataModelFor(project);
      IWebServiceConfig webServiceConfig = projectWebServices.findWebServiceConfig(webServiceId);
      return Optional.ofNullable(webServiceConfig)
              .map(IWebServiceConfig::getWebServiceInfo);
    }
    catch (ResourceDataModelException ex)
    {
      // A read failure is logged and handled like an unknown config, so decoration does not throw
      // to the caller.
      LOGGER.error("Could not read web service configuration of " + webServiceId, ex);
      return Optional.empty();
    }
  }

}
