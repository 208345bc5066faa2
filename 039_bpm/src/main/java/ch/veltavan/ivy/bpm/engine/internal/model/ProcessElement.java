package ch.veltavan.ivy.bpm.engine.internal.model;

import ch.veltavan.api.API;
import ch.veltavan.di.restricted.DiScopeObjectStore;
import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionContext;
import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.internal.core.ProcessToken;
import ch.veltavan.ivy.bpm.engine.internal.debug.IProcessElementVariableEvaluator;
import ch.veltavan.ivy.bpm.engine.internal.di.ProcessElementContext;
import ch.veltavan.ivy.bpm.engine.internal.model.bpmn.ProcessElementExecutorAdapter;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPoints;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementOutput;
import ch.veltavan.ivy.bpm.engine.internal.model.visitor.IExecutionModelVisitor;
import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.model.ErrorCatcher;
import ch.veltavan.ivy.bpm.engine.restricted.model.IConnectorService;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcess;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.ITopLevelProcess;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessElementInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.engine.restricted.model.service.FormatService;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * An element of a process. It registers itself with its process on construction. Entry, execution
 * and adapter variable evaluation run the adapter inside this element's context.
 */
public class ProcessElement implements IProcessElement, IProcessElementVariableEvaluator
{
  private final Process process;
  private final ProcessElementInfo info;
  private final IProcessElementExecutorAdapter adapter;
  private final List<ErrorCatcher> errorCatchers = new ArrayList<>();
  /**
   * Each element owns its own store of injected objects, created for access from several threads.
   */
  private final DiScopeObjectStore objectStore = DiScopeObjectStore.createMultiThreaded();
  
  public ProcessElement(Process process, ProcessElementInfo info, IProcessElementExecutorAdapter adapter)
  {
    API.checkParameterNotNull(process, "process");
    API.checkParameterNotNull(info, "info");
    API.checkParameterNotNull(adapter, "adapter");
    this.process = process;
    this.info = info;
    this.adapter = adapter;
    // Runs after the null checks, so a rejected element is never added. The process receives this
    // before any subclass constructor body has run.
    process.addProcessElement(this);
  }

  protected void seedDefaultObjects(Object... defaultObjectsToSeed)
  {
    objectStore.seedDefaultObjects(defaultObjectsToSeed);
  }

  @Override
  public PID getId()
  {
    return info.getId();
  }
  
  @Override
  public String getName()
  {
    return info.getName();
  }

  @Override
  public String getType()
  {
    return info.getType();
  }
  
  @Override
  public Process getProcess()
  {
    return process;
  }

  /**
   * Walks parent links up to the root. A root that is not an ITopLevelProcess fails the cast with
   * a ClassCastException.
   */
  @Override
  public ITopLevelProcess getTopLevelProcess()
  {
    IProcess topLevelProcess = getProcess();
    IProcess parentProcess = topLevelProcess.getParentProcess();

    while (parentProcess != null)
    {
      topLevelProcess = parentProcess;
      parentProcess = topLevelProcess.getParentProcess();
    }
    return (ITopLevelProcess) topLevelProcess;
  }

  @Override
  public String toString()
  {
    return getClass().getSimpleName() 
            + " ["
            + "id=" + getId()
            + ", name=" + getName()
            + ", type=" + getType()
            + "]";
  }
  
  /**
   * Builds "pid name (type)". Name and type are left out when blank, and only "\n" in the name
   * becomes a space. A longer name is cut to 60 characters ending in "...", so a 100-character
   * name shows as 57 characters plus "...".
   */
  @Override
  public String toDisplayString()
  {
    PID pid = getId();
    StringBuilder builder = new StringBuilder();
    builder.append(pid);
    
    String name = getName();
    if (StringUtils.isNotBlank(name))
    {
      name = Strings.CS.replace(name, "\n", " ");
      name = StringUtils.abbreviate(name, 60);
      builder.append(' ').append(name);
    }
    
    String type = getType();
    if (StringUtils.isNotBlank(type))
    {
      builder.append(" (").append(type).append(')');     
    }
    return builder.toString();
  }

  @Override
  public IConnectorService connect(OutputName outputName)
  {
    return new ConnectorService(this, outputName);
  }

  @Override
  public IConnectorService connect()
  {
    return new ConnectorService(this);
  }
  
  /**
   * Overwrite this method in sub-classes when process element has got flow inputs.
   * @return inputs at flow borders
   */
  public ConnectorPoints<ProcessElementInput, InputName> getFlowInputs() 
  {
    return ConnectorPoints.empty(); // none inputs per default
  }

  @Override
  public List<InputName> getFlowInputNames()
  {
    return getFlowInputs().getNames();
  }
  
  /**
   * Overwrite this method in sub-classes when process element has got flow outputs.
   * @return outputs at flow borders
   */
  public ConnectorPoints<ProcessElementOutput, OutputName> getFlowOutputs()
  {
    return ConnectorPoints.empty(); // none outputs per default
  }

  @Override
  public List<OutputName> getFlowOutputNames()
  {
    return getFlowOutputs().getNames();
  }

  /**
   * Overwrite this method in sub-classes when this process element has got embedded entry outputs
   * which may be entrypoints from parent process element's inside point
   * @return embedded outputs
   */
  public ConnectorPoints<ProcessElementOutput, OutputName> getEmbeddedEntryOutputs()
  {
    return ConnectorPoints.empty(); // none outputs per default
  }

  /**
   * Overwrite this method in sub-classes when this process element has got embedded exit inputs
   * which may be entrypoints from this embedded process into parent process element's inside point
   * @return embedded inputs
   */
  public ConnectorPoints<ProcessElementInput, InputName> getEmbeddedExitInputs()
  {
    return ConnectorPoints.empty(); // none inputs per default
  }

  /**
   * Overwrite this method in sub-classes when this process element has got embedded start inputs
   * which may be entrypoint from inside parent process element
   * @return embedded entry points
   */
  public ConnectorPoints<ProcessElementInput, InputName> getEmbeddedStartInputs()
  {
    return ConnectorPoints.empty(); // none inputs per default
  }  

  /**
   * Overwrite this method in sub-classes when this process element has got embedded end outputs
   * which may be entrypoints (exits) into parent process element's continuation
   * @return embedded outputs
   */
  public ConnectorPoints<ProcessElementOutput, OutputName> getEmbeddedEndOutputs()
  {
    return ConnectorPoints.empty(); // none outputs per default
  }
  
  /**
   * Overwrite this method in sub-classes when this process element has got call start inputs
   * which may be invoked from outside process elements.
   * @return call start points
   */
  public ConnectorPoints<ProcessElementInput, InputName> getCallStartInputs()
  {
    return ConnectorPoints.empty(); // none inputs per default
  }

  /**
   * Overwrite this method in sub-classes when this process element has got call return inputs
   * which may be invoked by subcalls
   * @return call return points
   */
  public ConnectorPoints<ProcessElementInput, InputName> getCallReturnInputs() 
  {
    return ConnectorPoints.empty(); // none inputs per default
  }

  /**
   * Overwrite this method in sub-classes when this process element has got background inputs
   * which returns from background processes
   * @return background return points
   */
  public ConnectorPoints<ProcessElementInput, InputName> getBackgroundReturnInput()
  {
    return ConnectorPoints.empty(); // none inputs per default
  }
  
  public ConnectorPoints<ProcessElementInput, InputName> getErrorInputs() {
    return ConnectorPoints.empty();
  }

  /**
   * Groups are searched in getInputs() order, and the first group whose names contain the input
   * wins. A name present in both flow and another group therefore resolves to the flow input. If
   * no group matches, the flow inputs are asked anyway.
   */
  public ProcessElementInput getInput(InputName input)
  {
    for (ConnectorPoints<ProcessElementInput, InputName> featureInputs : getInputs())
    {
      if (featureInputs.getNames().contains(input))
      {
        return featureInputs.get(input);
      }
    }
    return getFlowInputs().get(input);
  }

  /**
   * The order here sets lookup priority in getInput. Each call builds a new fixed-size list by
   * invoking every getter again.
   */
  public List<ConnectorPoints<ProcessElementInput, InputName>> getInputs()
  {
    return Arrays.asList(
            getFlowInputs(),
            getEmbeddedStartInputs(),
            getEmbeddedExitInputs(),
            getCallStartInputs(),
            getCallReturnInputs(),
            getBackgroundReturnInput(),
            getErrorInputs()
    );
  }

  /**
   * Same precedence as getInput, but only flow, embedded end and embedded entry outputs are
   * searched.
   */
  public ProcessElementOutput getOutput(OutputName output)
  {
    for (ConnectorPoints<ProcessElementOutput, OutputName> featureinputs : getOutputs())
    {
      if (featureinputs.getNames().contains(output))
      {
        return featureinputs.get(output);
      }
    }
    return getFlowOutputs().get(output);
  }

  public List<ConnectorPoints<ProcessElementOutput, OutputName>> getOutputs() 
  {
    return Arrays.asList(
            getFlowOutputs(),
            getEmbeddedEndOutputs(),
            getEmbeddedEntryOutputs()
    );
  }

  /**
   * @return all accessible and self contained entry paths of a process element
   */
  public List<ProcessEntryPath> getProcessEntryPaths()
  {
    return Collections.emptyList();
  }
  
  /**
   * Overwrite this method in sub classes when a process element have mor than one entrypoint
   * @param entryPath currently active entry path
   * @param executionContext currently used context
   * @return execution result
   * @throws BpmError thrown error
   */
  public ExecutionResult entry(ProcessEntryPath entryPath, ExecutionContext executionContext) throws BpmError
  {
    // Adapter runs inside this element's context, so current() yields this element during the
    // call.
    return executeInElementContext(() -> adapter.entry(this, entryPath, executionContext));
  }

  /**
   * Overwrite this method in sub classes when a process element has only one entrypoint.
   * 
   * @param input the input this token has been transported through / could be used to decide more 
   *     dynamically how to interpret this token
   * @param incomingToken with incoming process data and with optional parallel semantic details
   * @param executionContext currently used context
   * @return execution result
   * @throws BpmError thrown error
   */
  public ExecutionResult execute(ProcessElementInput input, 
          ProcessToken incomingToken, 
          ExecutionContext executionContext) throws BpmError
  {
    return executeInElementContext(() -> adapter.execute(input, incomingToken, executionContext));
  }
  
  public IProcessElementExecutorAdapter getExecutorAdapter()
  {
    return adapter;
  }
  
  public DiScopeObjectStore getDependencyInjectedObjects()
  {
    return objectStore;
  }
  
  public void acceptVisitor(IExecutionModelVisitor visitor)
  {
    visitor.visitProcessElement(this);
  }

  @Override
  public FormatService format()
  {
    return new FormatService(this);
  }

  /**
   * Only ProcessElementExecutorAdapter exposes a config; any other adapter gives null.
   */
  @Override
  public Object getConfig()
  {
    if (adapter instanceof ProcessElementExecutorAdapter)
    {
      ProcessElementExecutorAdapter bpmnUtilAdapter = (ProcessElementExecutorAdapter)adapter;
      return bpmnUtilAdapter.getConfig();
    }
    return null;
  }

  /**
   * An adapter that evaluates variables itself takes precedence over the standard single-variable
   * result.
   */
  @Override
  public List<Variable> evaluateVariables(ProcessEntryPath processEntryPath, ProcessElementInput input,
          ProcessToken token)
  {
    if (adapter instanceof IProcessElementVariableEvaluator)
    {
      return evaluateVariablesByAdapter(processEntryPath, input, token);
    }
    else
    {
      return evaluateStandardVariables(input, token);
    }
  }

  private List<Variable> evaluateVariablesByAdapter(ProcessEntryPath processEntryPath, ProcessElementInput input,
          ProcessToken token)
  {
    var evaluator = (IProcessElementVariableEvaluator)adapter;
    return executeInElementContext(() -> evaluator.evaluateVariables(processEntryPath, input, token));
  }

  /**
   * A null input gives no variables. Otherwise one variable holds the token's process data, named
   * after the input when the name starts with "in". For example, "in2" stays "in2", while any
   * other name is reported under InputName.FLOW_DEFAULT's name.
   */
  private List<Variable> evaluateStandardVariables(ProcessElementInput input, ProcessToken token)
  {
    if (input == null)
    {
      return Collections.emptyList();
    }
    var inVariableName = input.getName().getName();
    if (!inVariableName.startsWith("in"))
    {
      inVariableName = InputName.FLOW_DEFAULT.getName();
    }
    return Arrays.asList(new Variable(inVariableName, token.getProcessData()));
  }

  private <T> T executeInElementContext(Supplier<T> runnableToBeExecuted)
  {
    return new ProcessElementContext(this).getInContext(runnableToBeExecuted);	  
  }
  
  @Override
  public void addErrorCatcher(ErrorCatcher catcher)
  {
    // No null or duplicate check; catchers are kept in insertion order.
    errorCatchers.add(catcher);
  }
  
  /**
   * Returns the backing list itself, so changes made by callers are seen by this element.
   */
  public List<ErrorCatcher> getErrorCatchers()
  {
    return errorCatchers;
  }
  
  /**
   * Delegates to ProcessElementContext, which the entry, execute and adapter evaluation calls
   * above set for this element.
   */
  public static ProcessElement current()
  {
    return ProcessElementContext.current();
  }
}
