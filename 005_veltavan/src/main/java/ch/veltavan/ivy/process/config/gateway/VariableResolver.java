/*
 * Works out the script variables of a gateway from its sequence flows. Input names come from the
 * target variable names of incoming flows and output names from the source variable names of
 * outgoing flows. When there are no flows, "in1" or "out1" is used. Every variable gets the same
 * type, the data type of the gateway's root process, looked up through the configurator's script
 * class repository. The Join, Split and task switch configurators create one in their model
 * suppliers.
 */
package ch.veltavan.ivy.process.config.gateway;

import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.element.gateway.Gateway;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class VariableResolver
{
  private final AbstractProxyElementConfigurator<? extends Gateway> configurator;
  private final Gateway gateway;
  
  public VariableResolver(AbstractProxyElementConfigurator<? extends Gateway> configurator)
  {
    this.configurator = configurator;
    // Keeps the configurator for class lookups and its process element for reading flows.
    this.gateway = configurator.processElement;
  }

  public List<Variable> getInputVariables()
  {
    var inputVarNames = getInputVarNames();
    var type = getType();
    return inputVarNames.stream().map(name -> new Variable(name, type)).collect(Collectors.toList());
  }

  public List<String> getInputVarNames()
  {
    // With no incoming flows the list is ["in1"], so the script always has at least one input.
    var names = gateway.getIncoming().stream().map(SequenceFlow::getTargetVariableName).collect(Collectors.toList());
    if (names.isEmpty())
    {
      return Collections.singletonList("in1");
    }
    return names;
  }
  
  public List<Variable> getOutputVariables()
  {
    var outputVarNames = getOutputVarNames();
    var type = getType();
    return outputVarNames.stream().map(name -> new Variable(name, type)).collect(Collectors.toList());
  }

  public List<String> getOutputVarNames()
  {
    // With no outgoing flows the list is ["out1"].
    var names = gateway.getOutgoing().stream().map(SequenceFlow::getSourceVariableName).collect(Collectors.toList());
    if (names.isEmpty())
    {
      return Collections.singletonList("out1");
    }
    return names;
  }

  private IIvyClass<?> getType()
  {
    // Resolved again on each getInputVariables or getOutputVariables call; the result is not
    // cached.
    return configurator.getIvyScriptClassRepository().getIvyClassForName(gateway.getRootProcess().getDataType().getRawType());
  }
}
