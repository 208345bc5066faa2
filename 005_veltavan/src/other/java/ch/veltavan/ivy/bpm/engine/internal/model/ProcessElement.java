/*
 * Models one node of a process graph: it holds the node's identity info, the executor adapter that
 * runs it, its error catchers and its own dependency-injection object store. Building an element
 * registers it with its owning process. Entry, execution and adapter-side variable evaluation are
 * handed to the adapter, each wrapped in a ProcessElementContext for this element, so current()
 * can return it while the adapter runs. Input and output lookups search a fixed set of connector
 * groups, and every group is empty in this class, so the named connectors that exist come from
 * subclasses that override the group getters.
 */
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

public class ProcessElement implements IProcessElement, IProcessElementVariableEvaluator {

  private final Process process;
  private final ProcessElementInfo info;
  private final IProcessElementExecutorAdapter adapter;
  private final List<ErrorCatcher> errorCatchers = new ArrayList<>();
  /**
   * Each element gets its own multi-threaded store. getDependencyInjectedObjects hands out this
   * same instance, and seedDefaultObjects fills it.
   */
  private final DiScopeObjectStore objectStore = DiScopeObjectStore.createMultiThreaded();

  public ProcessElement(Process process, ProcessElementInfo info, IProcessElementExecutorAdapter adapter) {
    API.checkParameterNotNull(process, "process");
    API.checkParameterNotNull(info, "info");
    API.checkParameterNotNull(adapter, "adapter");
    this.process = process;
    this.info = info;
    this.adapter = adapter;
    // Registration happens as part of construction, so every element built through this
    // constructor is already known to its process and callers must not add it again.
    process.addProcessElement(this);
  }

  /**
   * Lets subclasses place default objects into this element's store, which is then reachable
   * through getDependencyInjectedObjects.
   */
  protected void seedDefaultObjects(Object... defaultObjectsToSeed) {
    objectStore.seedDefaultObjects(defaultObjectsToSeed);
  }

  @Override
  public PID getId() {
    return info.getId();
  }

  @Override
  public String getName() {
    return info.getName();
  }

  @Override
  public String getType() {
    return info.getType();
  }

  @Override
  public Process getProcess() {
    return this.process;
  }

  @Override
  public ITopLevelProcess getTopLevelProcess() {
    // Walks up parent links until getParentProcess returns null and casts that root. For an
    // element in embedded sub-process S inside top-level process T, the loop moves from S to T, T
    // has no parent, and T is returned. A root that is not an ITopLevelProcess fails the cast.
    IProcess nextParentProcess = getProcess();
    IProcess topMostParentProcess = nextParentProcess;
    while ((nextParentProcess = topMostParentProcess.getParentProcess()) != null) {
      topMostParentProcess = nextParentProcess;
    }
    return (ITopLevelProcess) topMostParentProcess;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + " ["+
        "id="+getId() +", name="+getName() +", type="+getType() +"]";
  }

  /**
   * Builds a one-line label: the id, then the name with line breaks turned into spaces and
   * abbreviated to at most 60 characters, then the type in parentheses. A blank name or type is
   * left out, so an element named "Check\norder" of type "Script" prints as its id followed by "
   * Check order (Script)".
   */
  @Override
  public String toDisplayString() {
    var id = getId();
    var sb = new StringBuilder();
    sb.append(id);

    String name = getName();
    if (StringUtils.isNotBlank(name)) {
      name = Strings.CS.replace(name, "\n", " ");
      name = StringUtils.abbreviate(name, 60);
      sb.append(' ').append(name);
    }

    String type = getType();
    if (StringUtils.isNotBlank(type)) {
      sb.append(" (");
      sb.append(type);
      sb.append(')');
    }

    return sb.toString();
  }

  @Override
  public IConnectorService connect(OutputName from) {
    return new ConnectorService(this, from);
  }

  @Override
  public IConnectorService connect() {
    return new ConnectorService(this);
  }

  /**
   * All connector group getters below return empty groups here. An element only has the inputs and
   * outputs a subclass supplies.
   */
  public ConnectorPoints<ProcessElementInput, InputName> getFlowInputs() {
    return ConnectorPoints.empty();
  }

  @Override
  public List<InputName> getFlowInputNames() {
    return getFlowInputs().getNames();
  }

  public ConnectorPoints<ProcessElementOutput, OutputName> getFlowOutputs() {
    return ConnectorPoints.empty();
  }

  public ConnectorPoints<ProcessElementOutput, OutputName> getEmbeddedEntryOutputs() {
    return ConnectorPoints.empty();
  }

  public ConnectorPoints<ProcessElementInput, InputName> getEmbeddedExitInputs() {
    return ConnectorPoints.empty();
  }

  public ConnectorPoints<ProcessElementInput, InputName> getEmbeddedStartInputs() {
    return ConnectorPoints.empty();
  }

  public ConnectorPoints<ProcessElementOutput, OutputName> getEmbeddedEndOutputs() {
    return ConnectorPoints.empty();
  }

  public ConnectorPoints<ProcessElementInput, InputName> getCallStartInputs() {
    return ConnectorPoints.empty();
  }

  public ConnectorPoints<ProcessElementInput, InputName> getCallReturnInputs() {
    return ConnectorPoints.empty();
  }

  public ConnectorPoints<ProcessElementInput, InputName> getBackgroundReturnInput() {
    return ConnectorPoints.empty();
  }

  public ConnectorPoints<ProcessElementInput, InputName> getErrorInputs() {
    return ConnectorPoints.empty();
  }

  @Override
  public List<OutputName> getFlowOutputNames() {
    return getFlowOutputs().getNames();
  }

  /**
   * Searches the groups in the order getInputs lists them and returns the first group that
   * contains the name. Flow inputs come first, so a name that also appears in another group
   * resolves to the flow input. An unknown name falls through to the flow group's own get.
   */
  public ProcessElementInput getInput(InputName name) {
    for (ConnectorPoints<ProcessElementInput, InputName> inputs : getInputs()) {
      if (inputs.getNames().contains(name)) {
        return inputs.get(name);
      }
    }
    return getFlowInputs().get(name);
  }

  /**
   * The order of this list is the search order used by getInput.
   */
  public List<ConnectorPoints<ProcessElementInput, InputName>> getInputs() {
    return Arrays.asList(getFlowInputs(),
            getEmbeddedStartInputs(), getEmbeddedExitInputs(),
            getCallStartInputs(), getCallReturnInputs(),
            getBackgroundReturnInput(), getErrorInputs());
  }

  /**
   * Same first-match search as getInput, over the three output groups listed in getOutputs.
   */
  public ProcessElementOutput getOutput(OutputName name) {
    for (ConnectorPoints<ProcessElementOutput, OutputName> outputs : getOutputs()) {
      if (outputs.getNames().contains(name)) {
        return outputs.get(name);
      }
    }
    return getFlowOutputs().get(name);
  }

  public List<ConnectorPoints<ProcessElementOutput, OutputName>> getOutputs() {
    return Arrays.asList(getFlowOutputs(),
            getEmbeddedEndOutputs(), getEmbeddedEntryOutputs());
  }

  public List<ProcessEntryPath> getProcessEntryPaths() {
    return Collections.emptyList();
  }

  /**
   * Both entry and execute run the adapter inside this element's context, so code reached from the
   * adapter sees this element as current().
   */
  public ExecutionResult entry(ProcessEntryPath processEntryPath, ExecutionContext context) throws BpmError {
    return executeInElementContext(() -> adapter.entry(this, processEntryPath, context));
  }

  public ExecutionResult execute(ProcessElementInput in, ProcessToken processToken, ExecutionContext executionContext) throws BpmError {
    return executeInElementContext(() -> adapter.execute(in, processToken, executionContext));
  }

  public IProcessElementExecutorAdapter getExecutorAdapter() {
    return adapter;
  }

  public DiScopeObjectStore getDependencyInjectedObjects() {
    return objectStore;
  }
  public void acceptVisitor(IExecutionModelVisitor visitor) {
    visitor.visitProcessElement(this);
  }

  @Override
  public FormatService format() {
    return new FormatService(this);
  }

  /**
   * Only adapters of type ProcessElementExecutorAdapter carry a config. For any other adapter this
   * returns null.
   */
  @Override
  public Object getConfig() {
    if (adapter instanceof ProcessElementExecutorAdapter<?, ?>) {
      return ((ProcessElementExecutorAdapter<?, ?>) adapter).getConfig();
    }
    return null;
  }

  @Override
  public List<Variable> evaluateVariables(ProcessEntryPath processEntryPath, ProcessElementInput in, ProcessToken processToken) {
    // Adapters that can evaluate variables themselves take precedence. Otherwise the token's
    // process data is shown under a single name.
    if (adapter instanceof IProcessElementVariableEvaluator) {
      return evaluateVariablesByAdapter(processEntryPath, in, processToken);
    }
    return evaluateStandardVariables(in, processToken);
  }

  private List<Variable> evaluateVariablesByAdapter(ProcessEntryPath processEntryPath, ProcessElementInput in, ProcessToken processToken) {
    IProcessElementVariableEvaluator evaluator = (IProcessElementVariableEvaluator) adapter;
    return executeInElementContext(() -> evaluator.evaluateVariables(processEntryPath, in, processToken));
  }

  /**
   * Without an input there is nothing to show, so the result is empty. Input names that do not
   * start with "in" are shown under the default flow input's name instead of their own.
   */
  private List<Variable> evaluateStandardVariables(ProcessElementInput in, ProcessToken processToken) {
    if (in == null) {
      return Collections.emptyList();
    }
    String variableName = in.getName().name();
    if (!variableName.startsWith("in")) {
      variableName = InputName.FLOW_DEFAULT.name();
    }
    return Arrays.asList(
            new Variable(variableName, processToken.getProcessData())
    );
  }

  /**
   * A fresh context wraps each call. It makes this element current only while the supplier runs.
   */
  private <T> T executeInElementContext(Supplier<T> s) {
    return new ProcessElementContext(this).getInContext(s);
  }

  @Override
  public void addErrorCatcher(ErrorCatcher errorCatcher) {
    // Catchers are appended in call order with no duplicate check.
    errorCatchers.add(errorCatcher);
  }

  /**
   * Returns the live list, so changes a caller makes to it change this element's catchers.
   */
  public List<ErrorCatcher> getErrorCatchers() {
    return errorCatchers;
  }

  /**
   * Returns the element whose context is active around the running adapter call, as set up by
   * executeInElementContext.
   */
  public static ProcessElement current() {
    return ProcessElementContext.current();
  }

}
