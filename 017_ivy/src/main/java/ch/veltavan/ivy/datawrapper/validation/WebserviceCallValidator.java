/*
 * Checks that a web service call element points to an existing global web service configuration,
 * port and operation, in that order. Each check needs the one before it to pass, so validate stops
 * at the first failure, adds one error keyed to the offending UI field and returns false. Once the
 * configuration is known to exist, the result also gets a dependency on the resource that holds
 * the configuration, found by searching the project and all projects it requires.
 */
package ch.veltavan.ivy.datawrapper.validation;

import ch.veltavan.api.API;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.search.restricted.ProjectRelationSearchScope;
import ch.veltavan.ivy.webservice.call.WebServiceElementConfigurationHolder;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfiguration;
import ch.veltavan.ivy.webservice.datamodel.IWebserviceConfig;
import ch.veltavan.ivy.webservice.datamodel.WebserviceTool;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceConfigGeneration;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IResource;

public class WebserviceCallValidator
{
  /**
   * Field keys passed to addValidationError so that each error is attached to the matching input
   * of the call element.
   */
  public static final String UI_WEBSERVICE_ID = "webserviceId";
  public static final String UI_PORT_NAME = "portName";
  public static final String UI_OPERATION_NAME = "operation";

  private WebServiceElementConfigurationHolder configHolder;
  /**
   * May be null; validate reads null as "the configured webservice id has no global
   * configuration". Only configHolder is null-checked in the constructor.
   */
  private WebServiceConfigGeneration wsGenInfo;
  private IIvyProject project;

  public WebserviceCallValidator(WebServiceElementConfigurationHolder configHolder,
          WebServiceConfigGeneration wsGenInfo, IIvyProject project)
  {
    API.checkNotNull(configHolder, "configHolder");
    this.configHolder = configHolder;
    this.wsGenInfo = wsGenInfo;
    this.project = project;
  }

  /**
   * Returns true without checking anything when no webservice id is set. For example, with the id
   * set and port "P" missing from wsGenInfo, only the port error is added, false is returned, and
   * the operation is never read.
   */
  public boolean validate(IvyValidationResult result)
  {
    String webserviceId = configHolder.getWebServiceConfigID();

    if (StringUtils.isNotEmpty(webserviceId))
    {

      if (wsGenInfo == null)
      {
        UiValidationUtil.addValidationError(result, UI_WEBSERVICE_ID,
                "The global webservice id \u00B4{0}\u00B4 does not exist.", webserviceId);
        return false;
      }

      // The dependency is recorded before the port and operation checks, so it is kept even when
      // those checks fail.
      addDependencyToGlobalWsConfiguration(result);

      String port = configHolder.getAxisPortName();

      if (StringUtils.isEmpty(port))
      {
        UiValidationUtil.addValidationError(result, UI_PORT_NAME,
                "The webservice port definition is empty or not existing.");
        return false;
      }

      if (!WebserviceTool.isPortExisting(wsGenInfo, port))
      {
        UiValidationUtil.addValidationError(result, UI_PORT_NAME,
                "The webservice port \u00B4{0}\u00B4 does not exist.", port);
        return false;
      }

      String operation = configHolder.getOperation();

      if (StringUtils.isEmpty(operation))
      {
        UiValidationUtil.addValidationError(result, UI_OPERATION_NAME,
                "The webservice operation definition is empty or not existing.");
        return false;

      }

      if (!WebserviceTool.isOperationExisting(wsGenInfo, port, operation))
      {
        UiValidationUtil.addValidationError(result, UI_OPERATION_NAME,
                "The webservice operation \u00B4{0}\u00B4 does not exist", operation);
        return false;
      }
    }
    return true;
  }

  private void addDependencyToGlobalWsConfiguration(IvyValidationResult result)
  {
    IResource config = findWebserviceConfigurationResource();

    if (config != null)
    {
      result.addDependency(config);
    }
  }

  /**
   * Returns the resource of the first configuration model, in the current or any required project,
   * that contains the holder's id. Returns null when there is no project, no model matches, or the
   * lookup throws.
   */
  private IResource findWebserviceConfigurationResource()
  {
    if (project == null)
    {
      return null;
    }
    try
    {
      for (IWebserviceConfig configResource : project.getProjectWebServiceConfigurationManager()
              .getDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS, null).getModels())
      {
        IWebServiceConfiguration config = configResource.findWebServiceConfiguration(configHolder
                .getWebServiceConfigID());
        if (config != null)
        {
          return configResource.getResource();
        }
      }
    } catch (ResourceDataModelException e)
    {
      // lookup failed, treated as no resource found
    }

    return null;
  }

}
