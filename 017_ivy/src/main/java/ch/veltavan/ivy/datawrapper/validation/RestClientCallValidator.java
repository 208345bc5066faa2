/*
 * Checks the script parts of a REST client call element and adds errors or warnings to one shared
 * result. Each IvyScript fragment is validated against a fresh script context whose variables come
 * from the matching section of the data wrapper. That is target info for parameters, headers and
 * properties; body info for form and entity input; JAX-RS info for client code; and response info
 * for the response script. Client ids are checked against the configured REST clients, and error
 * codes report their own validation messages as warnings. The public methods can be called singly
 * or grouped through validateTarget, validateRequest and validateResponse.
 */
package ch.veltavan.ivy.datawrapper.validation;

import ch.veltavan.ivy.datawrapper.DataWrapperRestClientCall;
import ch.veltavan.ivy.process.model.element.activity.RestClientCall;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestBody;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestHeaders;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestResponse;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestTarget;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.rest.client.config.restricted.IDefaultRestClientConfig;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableAlreadyDeclaredException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.types.IVariable;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.ivy.scripting.validator.IvyScriptValidator;
import ch.veltavan.validation.ValidationError;

import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class RestClientCallValidator
{
  private final DataWrapperRestClientCall dataWrapper;
  /**
   * Every check appends to this one result for the life of the instance.
   */
  private final IvyValidationResult result;

  public RestClientCallValidator(DataWrapperRestClientCall dataWrapper, IvyValidationResult result)
  {
    this.dataWrapper = dataWrapper;
    this.result = result;
  }

  public void validateTarget(RestTarget target)
  {
    validateClientId(target.getClientId());
    validateParameters(target.getTemplateParams(), target.getQueryParams());
    validateHeaders(target.getHeaders());
    validateProperties(target.getProperties());
  }

  /**
   * Target checks run first, then body and client code, which sets the order of the messages.
   */
  public void validateRequest(RestClientCall element)
  {
    validateTarget(element.getTarget());
    validateBody(element.getBody());
    validateClientCode(element.getClientCode());
  }

  public void validateResponse(RestResponse response)
  {
    validateResponseCode(response);
    validateClientError(response);
    validateStatusError(response);
  }
  
  public void validateClientId(UUID clientId)
  {
    // A null id means no client is selected and adds no message.
    if (clientId != null) {
      Optional<IDefaultRestClientConfig> clientConfig = dataWrapper.findRestClient(clientId);
      if (!clientConfig.isPresent()) {
        result.addValidationError("RestClient with id '{0}' does not exist", clientId);
      }
    }    
  }
  
  public void validateParameters(Mappings template, Mappings query) {
    validateParams(template);
    validateParams(query);
  }
  
  private void validateParams(Mappings params)
  {
    // Returning early on empty mappings also avoids building a context, which could report
    // inaccessible variable types even when there is nothing to validate.
    if (params.isEmpty()) {
      return;
    }
    validateMappings(params.asList(), "Parameter");
  }

  public void validateHeaders(RestHeaders headers)
  {
    if (headers.isEmpty()) {
      return;
    }
    // The Accept entry is left out of script validation.
    validateMappings(headers.remove("Accept").asList(), "Header");
  }
  
  public void validateProperties(Mappings properties)
  {
    if (properties.isEmpty()) {
      return;
    }
    validateMappings(properties.asList(), "Property");
  }
  
  private void validateMappings(Iterable<Mapping> mappings, String thing)
  {
    IIvyScriptEngine engine = dataWrapper.getIvyProject().getIvyScriptEngine();
    // One context serves all mappings, but each mapping gets its own validator; each message names
    // the kind (for example Header), the entry's left side and the script error.
    IIvyScriptContext context = createContext(dataWrapper.getTargetInfo().getVariables());

    for (Mapping mapping : mappings)
    {
      IvyScriptValidator validator = new IvyScriptValidator(engine, context);
      for (ValidationError legacyError : validator.validateValue(mapping.getRightSide())) {
        result.addValidationError("{0} ''{1}'' error: {2}", thing, mapping.getLeftSide(), legacyError.message);
      }
    }
  }

  public void validateBody(RestBody body)
  {
    // Only FORM and ENTITY input is checked; any other input type adds nothing.
    switch (body.getInputType()) {
    case FORM:
      validateForm(body.getForm());    
      break;
    case ENTITY:
      validateEntity(body.getEntity());
      break;
    default:
      break;
    }
  }
  
  private void validateEntity(String entityScript)
  {
    // A blank entity script is not validated at all.
    if (StringUtils.isBlank(entityScript)) {
      return;
    }
    IIvyScriptEngine engine = dataWrapper.getIvyProject().getIvyScriptEngine();
    IIvyScriptContext context = createContext(dataWrapper.getBodyInfo().getVariables());
    IvyScriptValidator validator = new IvyScriptValidator(engine, context);
    for (ValidationError legacyError : validator.validateValue(entityScript)) {
      result.addValidationError("Entity input error: {0}", legacyError.message);
    }    
  }

  private void validateForm(Mappings form)
  {
    if (form.isEmpty()) {
      return;
    }
    IIvyScriptEngine engine = dataWrapper.getIvyProject().getIvyScriptEngine();
    IIvyScriptContext context = createContext(dataWrapper.getBodyInfo().getVariables());
    for (Mapping mapping : form) {
      IvyScriptValidator validator = new IvyScriptValidator(engine, context);
      for (ValidationError legacyError : validator.validateValue(mapping.getRightSide())) {
        result.addValidationError("Form input ''{0}'' error: {1}", mapping.getLeftSide(), legacyError.message);
      }
    }
  }
  
  public void validateClientCode(String clientCode)
  {
    if (StringUtils.isNotBlank(clientCode)) {
      IIvyScriptEngine engine = dataWrapper.getIvyProject().getIvyScriptEngine();
      IIvyScriptContext context = createContext(dataWrapper.getJaxRsInfo().getVariables());
      for (ValidationError legacyError : new IvyScriptValidator(engine, context).validateValue(clientCode)) {
        result.addValidationError("JAX-RS script error: {0}", legacyError.message);
      }
    }
  }
  
  public void validateResponseCode(RestResponse response)
  {
    if (StringUtils.isBlank(response.getCode())) {
      return;
    }
    IIvyScriptEngine engine = dataWrapper.getIvyProject().getIvyScriptEngine();
    // The result variable is given the response's result type, so the response script is checked
    // against that type.
    VariableDesc returnType =  dataWrapper.getResponseInfo().getResultVarDescription().setType(response.getResultType());
    IIvyScriptContext context = createContext(dataWrapper.getResponseInfo().getVariables(returnType));
    for (ValidationError legacyError : new IvyScriptValidator(engine, context).validateValue(response.getCode())) {
      result.addValidationError("Response script error: {0}", legacyError.message);
    }
  }
  
  public void validateStatusError(RestResponse response)
  {
    validateErrorCode("status error", response.getStatusError());
  }

  public void validateClientError(RestResponse response)
  {
    validateErrorCode("client error", response.getClientError());
  }

  private void validateErrorCode(String name, ErrorCode code)
  {
    // The error code validates itself; a non-blank message becomes a warning rather than an error.
    String validation = code.getValidationMessage();
    if (StringUtils.isNotBlank(validation)) {
      result.addValidationWarning("Invalid {0} code: {1}", name, validation);
    }
  }
  
  private IIvyScriptContext createContext(Variable[] vars) {
    IIvyScriptContext context = IvyScriptContextFactory.createIvyScriptContext();
    for (Variable var : vars)
    {
      // A variable with no accessible type adds one error and returns the context with no
      // variables declared, so the script check that follows runs without any of them.
      if (var.getType() == null) {
        result.addValidationError("Type of variable ''{0}'' is not accessible", var.getName());
        return context;
      }
    }
    try
    {
      context.declareVariables((IVariable[]) vars);
    }
    catch (IvyScriptVariableAlreadyDeclaredException ex) {
      // Duplicate variable names abort validation with an unchecked exception instead of adding a
      // message.
      throw new RuntimeException("Failed to validate REST code", ex);
    }
    return context;
  }

}
