/*
 * Checks the request side of a web service call configuration and adds warnings or errors to the
 * shared validation context. validate runs the checks in a fixed order, and each later check
 * returns quietly when the item it needs did not resolve. The port check needs a config, the
 * operation check a port, and the parameter mapping check an operation, so one broken link gives
 * one message instead of a chain of them. Property mappings are checked in every case. All lookups
 * go through the configurator.
 */
package ch.veltavan.ivy.process.config.activity.call.ws;

import ch.veltavan.ivy.datawrapper.validation.IvyScriptInscriptionValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Path;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.webservice.datamodel.IProjectWebserviceProvider;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfig;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceOperation;
import ch.veltavan.ivy.webservice.datamodel.IWebServicePort;
import ch.veltavan.ivy.webservice.datamodel.IWebserviceConfigs;

import org.apache.commons.lang3.StringUtils;

public class WebserviceRequestValidator
{
  private final ProcessValidationContext ctx;

  private final WebServiceCallConfigurator configurator;

  /**
   * Root of the JSON path under which the port, operation name and parameter messages are
   * attached.
   */
  private static final Path path = Path.of("operation");

  public WebserviceRequestValidator(WebServiceCallConfigurator configurator,
          ProcessValidationContext ctx)
  {
    this.configurator = configurator;
    this.ctx = ctx;
  }

  public void validate()
  {
    validateWebServiceConfigId();
    validatePort();
    validateOperation();
    validateProperties();
    validateParameterMappings();
  }

  public void validateWebServiceConfigId()
  {
    String configId = configurator.getConfigId();
    // isBlank treats a whitespace-only id as not chosen, which gives a warning rather than an
    // error. The port and operation names below use isEmpty, so whitespace-only names go on to the
    // lookup and are reported as not existing.
    if (StringUtils.isBlank(configId))
    {
      var msg = Message.warn("clientId").text("Select a web service or create a new one");
      ctx.result().add(msg);
      return;
    }
    // Searches every web service data model of the project, not configurator.getConfig, which is
    // what validatePort relies on.
    IWebServiceConfig webServiceConfiguration = findWebServiceConfiguration(configurator
            .getConfigId());
    if (webServiceConfiguration == null)
    {
      var msg = Message.error("clientId").text("The web service with id ´" + configId + "´ does not exist");
      ctx.result().add(msg);
    }
  }

  public void validatePort()
  {
    IWebServiceConfig webServiceConfiguration = configurator.getConfig();
    if (webServiceConfiguration == null)
    {
      return;
    }

    String portName = configurator.getPortName();
    if (StringUtils.isEmpty(portName))
    {
      var msg = Message.error(path.add("port")).text("The web service port definition is empty");
      ctx.result().add(msg);
      return;
    }

    IWebServicePort port = configurator.getPort();
    if (port == null)
    {
      var msg = Message.error(path.add("port")).text("The web service port ´"+portName+"´ does not exist");
      ctx.result().add(msg);
    }
  }

  public void validateOperation()
  {
    IWebServicePort port = configurator.getPort();
    if (port == null)
    {
      return;
    }
    String operationName = configurator.getOperationName();
    if (StringUtils.isEmpty(operationName))
    {
      var msg = Message.error(path.add("name")).text("The web service operation definition is empty");
      ctx.result().add(msg);
      return;
    }

    IWebServiceOperation operation = configurator.getOperation();
    if (operation == null)
    {
      var msg = Message.error(path.add("name"))
              .text("The web service operation ´" + operationName + "´ does not exist");
      ctx.result().add(msg);
    }
  }

  public void validateProperties()
  {
    // Runs even when the config, port or operation did not resolve. Only the right-hand
    // expressions of the element's property mappings are checked.
    new IvyScriptInscriptionValidator(ctx, configurator.parameterMappingScriptModel)
      .withJson(Path.of("properties"))
      .withValidationText("Property ''{1}'': {0}") // special language formatter per rule
      .validateRightSideOfMappings(configurator.processElement.getProperties())
    ;
  }

  public void validateParameterMappings()
  {
    if (configurator.getOperation() == null)
    { // invalid operation is reported by #validateOperation
      return;
    }
    // The mappings are read from the process element's stored operation and checked against the
    // parameter mapping script model.
    new IvyScriptInscriptionValidator(ctx, configurator.parameterMappingScriptModel)
      .withJson(path.add("parameters"))
      .withValidationText("Parameter ''{1}'': {0}") // special language formatter per rule
      .validateMappings(configurator.processElement.getOperation().getParameters())
    ;
  }

  /**
   * Returns the first config with the given id, in the order the data models are listed, or null
   * when none matches. A ResourceDataModelException also ends in null, so
   * validateWebServiceConfigId reports an unreadable model as a missing web service.
   */
  private IWebServiceConfig findWebServiceConfiguration(String webServiceConfigId)
  {
    try
    {
      var projectDataModel = IProjectWebserviceProvider.of(configurator.project);
      for (IWebserviceConfigs configResource : projectDataModel.getAllDataModels().toList())
      {
        IWebServiceConfig wsConfig = configResource.findWebServiceConfig(webServiceConfigId);
        if (wsConfig != null)
        {
          return wsConfig;
        }
      }
    }
    catch (ResourceDataModelException e)
    {}
    return null;
  }

}
