/*
 * Answers type questions about one web service operation: which Java return type and parameters
 * Axis generated for it, and which of those parameters are JAX-RPC holders. From these it builds
 * the list of return classes and the matching result names. Type lookups go to WebserviceTool with
 * the generation info and the operation's port and name. Holder filtering and class resolution go
 * to WebServiceExecUtil. getAxisReturnTypes and getAxisReturnObjectNames build their entries in
 * the same order, the return value first and then the holders.
 */
package ch.veltavan.ivy.webservice.utils;

import ch.veltavan.ivy.process.model.element.activity.value.ws.Operation;
import ch.veltavan.ivy.process.model.element.activity.value.ws.TypedMappings;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.webservice.call.WebServiceElementConfigurationHolder;
import ch.veltavan.ivy.webservice.config.ParameterAssignment;
import ch.veltavan.ivy.webservice.datamodel.WebserviceTool;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceConfigGeneration;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Helper class for managing an operation. Use this class to separate the axis,
 * soap and ivy stuff and get the required information like java parameter or
 * return type information.
 * 
 */
public class WebServiceConfigHelper
{
  private WebServiceConfigGeneration wsGenerationInfo;
  private Operation operation;

  public WebServiceConfigHelper(WebServiceConfigGeneration wsGenerationInfo,
          WebServiceElementConfigurationHolder config)
  {
    // Builds an Operation from the holder's operation, port and mapping options with empty
    // mappings; only its name and port are read in this class.
    this(
            wsGenerationInfo,
            new Operation(
                    config.getOperation(),
                    config.getAxisPortName(),
                    new TypedMappings(),
                    config.getParameterMappingOptions()));
  }

  public WebServiceConfigHelper(WebServiceConfigGeneration wsGenerationInfo, Operation operation)
  {
    if (wsGenerationInfo == null)
    {
      // A null generation info is replaced by an empty instance so the WebserviceTool lookups
      // never receive null.
      wsGenerationInfo = new WebServiceConfigGeneration();
    }
    this.wsGenerationInfo = wsGenerationInfo;
    this.operation = operation;
  }

  public String getReturnType()
  {
    return WebserviceTool.getAxisJavaReturnTypeForOperation(wsGenerationInfo, operation.getPort(),
            operation.getName());
  }

  public ParameterAssignment[] getParameterListForOperation()
  {
    return WebserviceTool.getAxisJavaParameterListForOperation(wsGenerationInfo, operation.getPort(),
            operation.getName());
  }

  public Class<?>[] getAxisReturnTypes(ClassLoader classLoader) throws ClassNotFoundException
  {
    // Holders are found first and passed along with the return type, so the result lists the
    // return class before the holder value classes.
    ParameterAssignment[] holderOps = getAxisJaxRpcHolderParameters(classLoader);
    return WebServiceExecUtil.getAxisReturnTypes(getReturnType(), holderOps, classLoader);
  }

  private ParameterAssignment[] getAxisJaxRpcHolderParameters(ClassLoader classLoader)
  {
    return WebServiceExecUtil.getAxisJaxRpcHolderParameters(getParameterListForOperation(), classLoader);
  }

  public String[] getAxisReturnObjectNames(ClassLoader classLoader)
  {

    List<String> result = new ArrayList<String>();

    String javaReturnType = getReturnType();
    // "void", null and an empty type all mean there is no response entry; StringUtils.isEmpty
    // accepts null.
    if (!"void".equals(javaReturnType) && !StringUtils.isEmpty(javaReturnType))
    {
      // The response variable name comes first so the names line up with getAxisReturnTypes; for
      // example, return type int with holder parameter x gives the WS_RESPONSE variable name
      // followed by "x".
      result.add(IvyScriptProcessVariables.WS_RESPONSE.getVariableName());
    }
    ParameterAssignment[] holderParameters = getAxisJaxRpcHolderParameters(classLoader);

    if (holderParameters != null)
    {
      for (ParameterAssignment param : holderParameters)
      {
        result.add(param.parameterName);
      }
    }
    return result.toArray(new String[result.size()]);
  }
}
