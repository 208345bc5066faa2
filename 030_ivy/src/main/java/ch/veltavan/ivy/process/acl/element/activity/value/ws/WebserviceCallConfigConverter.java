/*
 * Parses a web service call element's bean configuration string once into a
 * WebServiceElementConfigurationHolder and rebuilds model values from it on demand. The
 * constructor unquotes the raw string before parsing. readWebserviceConfigId, readAuthentication
 * and readOperation then all read from that one holder, and the last two create new model objects
 * on every call.
 */
package ch.veltavan.ivy.process.acl.element.activity.value.ws;

import ch.veltavan.ivy.process.model.element.activity.value.ws.Authentication;
import ch.veltavan.ivy.process.model.element.activity.value.ws.Authentication.AuthenticationMethod;
import ch.veltavan.ivy.process.model.element.activity.value.ws.Operation;
import ch.veltavan.ivy.process.model.element.activity.value.ws.RequestParameterMappingOptions;
import ch.veltavan.ivy.process.model.element.activity.value.ws.TypedMapping;
import ch.veltavan.ivy.process.model.element.activity.value.ws.TypedMappings;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.ivy.webservice.call.WebServiceElementConfigurationHolder;
import ch.veltavan.ivy.webservice.config.ParameterAssignment;
import ch.veltavan.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class WebserviceCallConfigConverter
{
  private WebServiceElementConfigurationHolder wsConfig;
  
  public WebserviceCallConfigConverter(String beanConfigProperties)
  {
    // A null argument throws NullPointerException inside unquoteIfPossible, because startsWith is
    // called on it directly.
    String properties = unquoteIfPossible(beanConfigProperties);
    wsConfig = new WebServiceElementConfigurationHolder(properties);
  }

  private static String unquoteIfPossible(String input)
  {
    // Only a value that both starts and ends with a double quote goes to
    // StringUtil.literal2String. A value quoted on one side only, such as "abc, is returned
    // unchanged.
    if (input.startsWith("\"") && input.endsWith("\""))
    {
      return StringUtil.literal2String(input);
    }
    return input;
  }

  public String readWebserviceConfigId()
  {
    return wsConfig.getWebServiceConfigID();
  }

  public Authentication readAuthentication()
  {
    // The override flag and the method are passed on as read. Username, password, host and domain
    // are each wrapped in a MacroExpression.
    return new Authentication(wsConfig.getUseOverriddenAuthentication(),
            getAuthMethod(),
            new MacroExpression(wsConfig.getUsername()), 
            new MacroExpression(wsConfig.getPassword()), 
            new MacroExpression(wsConfig.getHost()), 
            new MacroExpression(wsConfig.getDomain()));
  }

  public Operation readOperation()
  {
    return new Operation(wsConfig.getOperation(), 
            wsConfig.getAxisPortName(), 
            readParameterMappings(), 
            readParameterMappingOptions());
  }

  private AuthenticationMethod getAuthMethod()
  {
    // Each of the three listed kinds maps to the model method of the same name, and any other kind
    // falls through to HTTP_BASIC. A null kind throws NullPointerException, as any switch on a
    // null enum does.
    switch(wsConfig.getAuthenticationKind())
    {
      case HTTP_BASIC:
        return AuthenticationMethod.HTTP_BASIC;
      case HTTP_DIGEST:
        return AuthenticationMethod.HTTP_DIGEST;
      case NTLM:
        return AuthenticationMethod.NTLM;
    }
    return AuthenticationMethod.HTTP_BASIC;
  }

  private TypedMappings readParameterMappings()
  {
    List<TypedMapping> mappings = new ArrayList<>();
    // Builds one TypedMapping per assignment, in the holder's iteration order. No assignments give
    // an empty TypedMappings, not null.
    for (ParameterAssignment assignment : wsConfig.getAxisParameterAssignment())
    {
      mappings.add(new TypedMapping(assignment.parameterName, assignment.parameterType, assignment.ivyScriptExpression));
    }
    return new TypedMappings(mappings);
  }

  private RequestParameterMappingOptions readParameterMappingOptions()
  {
    return wsConfig.getParameterMappingOptions();
  }

}
