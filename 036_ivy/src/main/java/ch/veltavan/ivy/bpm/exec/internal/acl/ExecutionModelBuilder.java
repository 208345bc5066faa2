/*
 * Turns every process of a process model version into an engine execution model in two passes over
 * shared instance state. The build pass creates engine elements for each top-level process, in
 * parallel and as the system user, recursing into embedded processes and recording in
 * configurationModels which process model node each element came from. The connect pass then walks
 * the built processes and wires sequence flows, embedded start/end links to their enclosing
 * element, error boundary events and exception configs, using that map. Connect must follow build,
 * because targets are looked up by pid among already created elements.
 */
package ch.veltavan.ivy.bpm.exec.internal.acl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.bpm.engine.restricted.model.ErrorCatcher;
import ch.veltavan.ivy.bpm.engine.restricted.model.IEmbeddedProcess;
import ch.veltavan.ivy.bpm.engine.restricted.model.IEmbeddedProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.IExecutionModel;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.ITopLevelProcess;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.ModelFactory;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IExecutionModelBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.problem.IProblemReporter;
import ch.veltavan.ivy.bpm.exec.restricted.BpmnElementFactories;
import ch.veltavan.ivy.bpm.exec.restricted.IBpmnElementExecutionFactory;
import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.ExceptionCaller;
import ch.veltavan.ivy.process.model.element.ProcessElement;
import ch.veltavan.ivy.process.model.element.event.boundary.ErrorBoundaryEvent;
import ch.veltavan.ivy.process.model.element.event.end.EmbeddedEnd;
import ch.veltavan.ivy.process.model.element.event.start.EmbeddedStart;
import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.security.exec.Sudo;

import jakarta.inject.Inject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds the {@link IExecutionModel} for a given {@link IProcessModelVersion}.
 */
public class ExecutionModelBuilder implements IExecutionModelBuilder
{
  /**
   * Set on each buildModelFor call, as are model and problemReporter, so these fields describe
   * only the most recent build.
   */
  private IProjectProcessManager processManager;
  @Inject
  private BpmnElementFactories factories;
  private IExecutionModel model;
  /**
   * Concurrent because the build pass fills it from parallel-stream threads; the connect pass
   * reads it to find the node behind each engine element.
   */
  private final Map<IProcessElement, NodeElement> configurationModels = new ConcurrentHashMap<>();

  private IProblemReporter problemReporter;

  @Override
  public IExecutionModel buildModelFor(IProcessModelVersion pmv, IProblemReporter problemReporter)
  {
    this.problemReporter = problemReporter;
    // The model is created before the project check, so a version without a project still yields
    // an empty model rather than null.
    model = ModelFactory.createExecutionModel(pmv.getId());
    var project = IProcessModelVersionInternal.of(pmv).getEclipseProject();
    if (project == null)
    {
      return model;
    }
    processManager = IProjectProcessManager.of(pmv.project());
    build();
    connect();
    return model;
  }

  private void build()
  {
    var processes = processManager.getProcesses();
    // Processes are built concurrently, so model.addProcess and configurationModels.put run from
    // several threads.
    processes.parallelStream().forEach(this::buildTopLevelProcessAsSystem);
  }

  private void buildTopLevelProcessAsSystem(IProcess process)
  {
    try
    {
      // Sudo.call takes a callable, hence buildTopLevelProcess returns Void; any exception it
      // raises is wrapped in IllegalStateException and ends the whole build.
      Sudo.call(() -> buildTopLevelProcess(process));
    }
    catch (Exception ex)
    {
      throw new IllegalStateException(ex);
    }
  }

  private Void buildTopLevelProcess(IProcess process)
  {
    var processModel = process.getModel();
    var topLevelProcess = createTopLevelProcess(processModel);
    buildProcessElements(topLevelProcess, processModel);
    // The process is added only after all its elements, embedded ones included, have been built.
    model.addProcess(topLevelProcess);
    return null;
  }

  private void connect()
  {
    var processes = model.getProcesses();
    for (var process : processes)
    {
      connectProcessElements(process);
    }
  }

  private ITopLevelProcess createTopLevelProcess(ch.veltavan.ivy.process.model.Process processModel)
  {
    return ModelFactory.createTopLevelProcess(model, processModel.getPid(),
            processModel.getName(), processModel.getFullQualifiedName().getName(),
            processModel.getKind());
  }

  /**
   * Plain elements are built before composites; each composite recurses into its own embedded
   * process, so nesting of any depth is covered.
   */
  private void buildProcessElements(ch.veltavan.ivy.bpm.engine.restricted.model.IProcess rdm, BaseProcess processModel)
  {
    List<ProcessElement> processElements = processModel.getProcessElements();
    List<EmbeddedProcessElement> processComposites = processModel.getProcessComposites();

    for (var processElement : processElements)
    {
      buildProcessElementFor(rdm, processElement);
    }
    for (EmbeddedProcessElement embeddedModel : processComposites)
    {
      buildProcessElementFor(rdm, embeddedModel);
    }
  }

  private void buildProcessElementFor(ch.veltavan.ivy.bpm.engine.restricted.model.IProcess process, NodeElement processElementModel)
  {
    IProcessElement processElement = createProcessElementFor(process, processElementModel);
    // A null element was already reported as unsupported or failed; it gets no map entry, so flows
    // aimed at it are later reported by getTargetElement and skipped.
    if (processElement != null)
    {
      configurationModels.put(processElement, processElementModel);
      if (processElement instanceof IEmbeddedProcessElement embedded)
      {
        EmbeddedProcessElement embeddedModel = (EmbeddedProcessElement) processElementModel;
        buildProcessElements(embedded.getEmbeddedProcess(), embeddedModel.getEmbeddedProcess());
      }
    }
  }

  private <E extends NodeElement> IProcessElement createProcessElementFor(ch.veltavan.ivy.bpm.engine.restricted.model.IProcess process, E processElementModel)
  {
    // A null factory means this node type has no executor, which is reported instead of thrown so
    // the rest of the process still builds.
    IBpmnElementExecutionFactory<E> factory = factories.executorFactoryFor(processElementModel);
    if (factory == null)
    {
      problemReporter.reportProblem(processElementModel.getName(), processElementModel.getPid(),
              "Process element type " + processElementModel.getClass() + " is not yet supported in the new process engine");
      return null;
    }
    try
    {
      IBpmnElementMetaInfo<?, ?> info = factory.createElementMetaInfo(processElementModel);
      return BpmnElementFactory.createProcessElementFor(process, processElementModel, info);
    }
    catch (Throwable cause)
    {
      problemReporter.reportProblem(processElementModel.getName(), processElementModel.getPid(),
              "Error was thrown while creating execution model for process element", cause);
      return null;
    }
  }

  private void connectProcessElements(ch.veltavan.ivy.bpm.engine.restricted.model.IProcess process)
  {
    var processElements = process.getProcessElements();
    for (IProcessElement sourceElement : processElements)
    {
      // Failures are caught per element so one broken connection does not stop the remaining
      // elements from being wired.
      try
      {
        connectProcessElement(sourceElement);
      }
      catch (Throwable cause)
      {
        problemReporter.reportProblem(sourceElement.getName(), sourceElement.getId(),
                "Error was thrown while connecting process element", cause);
      }
    }
  }

  private void connectProcessElement(IProcessElement sourceElement)
  {
    NodeElement sourceModel = configurationModels.get(sourceElement);

    // Elements not created by this builder's build pass have no recorded node and cannot be
    // connected.
    if (sourceModel == null)
    {
      problemReporter.reportProblem(sourceElement,
              "Cannot connect element because no source model was found for the element");
      return;
    }

    connectProcessFlow(sourceElement, sourceModel);

    if (sourceElement instanceof IEmbeddedProcessElement embeddedProcessElement)
    {
      // Only top-level processes are added through addProcess here, so elements inside embedded
      // processes are connected through this recursion.
      connectProcessElements(embeddedProcessElement.getEmbeddedProcess());
    }

    // These checks are independent rather than else-if, so a node matching several types gets
    // every applicable wiring.
    if (sourceModel instanceof EmbeddedStart)
    {
      connectEmbeddedEntryWithEmbeddedStart(sourceElement, (EmbeddedStart) sourceModel);
    }
    if (sourceModel instanceof EmbeddedEnd)
    {
      connectEmbeddedEndWithEmbeddedExit(sourceElement, (EmbeddedEnd) sourceModel);
    }
    if (sourceModel instanceof ErrorBoundaryEvent)
    {
      connectError(sourceElement, (ErrorBoundaryEvent) sourceModel);
    }
    if (sourceModel instanceof ExceptionCaller)
    {
      connectLegacyError(sourceElement, (ExceptionCaller) sourceModel);
    }
  }

  private void connectProcessFlow(IProcessElement sourceElement, NodeElement sourceModel)
  {
    var outputFlows = sourceModel.getOutgoing();
    for (var outputFlow : outputFlows)
    {
      IProcessElement targetElement = getTargetElement(sourceElement, outputFlow);
      if (targetElement == null)
      {
        continue;
      }
      // Names are resolved per flow; for a target with several inputs, an unnamed flow that is
      // second in its target's incoming list becomes InputName("in", 2).
      var targetInputName = getTargetInputName(targetElement, outputFlow);
      var sourceOutputName = getSourceOutputName(sourceElement, outputFlow);

      sourceElement
              .connect(sourceOutputName)
              .as(outputFlow.getPid())
              .to(targetElement, targetInputName);
    }
  }

  /**
   * Links the enclosing element's entry that belongs to the outer incoming flow to this start
   * event inside the embedded process; a start with no outer flow is left unconnected.
   */
  private void connectEmbeddedEntryWithEmbeddedStart(IProcessElement embeddedStartEvent, EmbeddedStart sourceModel)
  {
    SequenceFlow outerSequenceFlow = sourceModel.getConnectedOuterSequenceFlow();
    if (outerSequenceFlow == null)
    {
      return;
    }
    IEmbeddedProcessElement embeddedProcessElement = getEmbeddedProcessElement(embeddedStartEvent);
    InputName outerFlowInputName = getTargetInputName(embeddedProcessElement, outerSequenceFlow);
    OutputName outerEntryOutputName = embeddedProcessElement.getEmbeddedEntryNameAssociatedWith(outerFlowInputName);
    embeddedProcessElement.connect(outerEntryOutputName).to(embeddedStartEvent);
  }

  /**
   * Mirror of the entry case: the end event inside feeds the enclosing element's exit input that
   * belongs to the outer outgoing flow.
   */
  private void connectEmbeddedEndWithEmbeddedExit(IProcessElement embeddedEndEvent, EmbeddedEnd sourceModel)
  {
    SequenceFlow outerSequenceFlow = sourceModel.getConnectedOuterSequenceFlow();
    if (outerSequenceFlow == null)
    {
      return;
    }
    IEmbeddedProcessElement embeddedProcessElement = getEmbeddedProcessElement(embeddedEndEvent);
    OutputName outerFlowOutputName = getSourceOutputName(embeddedProcessElement, outerSequenceFlow);
    InputName outerExitInputName = embeddedProcessElement.getEmbeddedExitNameAssociatedWith(outerFlowOutputName);

    embeddedEndEvent.connect().to(embeddedProcessElement, outerExitInputName);
  }

  /**
   * Exception configs put the catcher on the caller itself, pointing at a start looked up by pid
   * in the caller's own process; configs without an exception start or matching IVY_EXPIRY are
   * skipped.
   */
  private void connectLegacyError(IProcessElement sourceElement, ExceptionCaller sourceModel)
  {
    for (var exception : sourceModel.getExceptionConfigs())
    {
      if (exception.hasExceptionStart() && !isWorkflowExpiry(exception))
      {
        var targetModelId = exception.getTarget();
        var targetCatcherElement = sourceElement.getProcess().getProcessElementWithId(targetModelId);
        sourceElement.addErrorCatcher(new ErrorCatcher(exception.getErrorCode(), targetCatcherElement));
      }
    }
  }

  /**
   * Unlike the exception configs, the catcher goes on the attached activity and points back at
   * this boundary event, which then handles the matching error code.
   */
  private void connectError(IProcessElement sourceElement, ErrorBoundaryEvent sourceModel)
  {
    var pid = sourceModel.getActivity();
    if (pid == null)
    {
      problemReporter.reportProblem(sourceElement, "Error boundary event is not attached to an activity");
      return;
    }

    var activity = sourceElement.getProcess().getProcessElementWithId(pid);
    if (activity == null)
    {
      problemReporter.reportProblem(sourceElement, "Cannot attach error boundary event to activity. Activity with pid "
              + pid + " not found");
      return;
    }

    activity.addErrorCatcher(new ErrorCatcher(sourceModel.getErrorCode(), sourceElement));
  }

  private boolean isWorkflowExpiry(ExceptionConfig exception)
  {
    return exception.getErrorCode().matches(ErrorCode.IVY_EXPIRY);
  }

  private IEmbeddedProcessElement getEmbeddedProcessElement(IProcessElement processElement)
  {
    // The cast throws ClassCastException for an element outside an embedded process;
    // connectProcessElements catches it and reports it as a problem.
    var embeddedProcess = (IEmbeddedProcess) processElement.getProcess();
    return embeddedProcess.getEmbeddedIn();
  }

  private IProcessElement getTargetElement(IProcessElement sourceElement, SequenceFlow sequenceFlow)
  {
    NodeElement targetNodeModel = sequenceFlow.getTarget();
    if (targetNodeModel == null)
    {
      problemReporter.reportProblem(sequenceFlow.getName(), sequenceFlow.getPid(),
              "No target found in process model for sequence flow");
      return null;
    }
    // The target is searched only in the source element's own process, so a flow cannot connect
    // elements of different processes here.
    IProcessElement targetElement = sourceElement.getProcess().getProcessElementWithId(targetNodeModel.getPid());
    if (targetElement == null)
    {
      problemReporter.reportProblem(sequenceFlow.getName(), sequenceFlow.getPid(),
              "No target element found for sequence flow");
      return null;
    }
    return targetElement;
  }

  private InputName getTargetInputName(IProcessElement targetElement, SequenceFlow flow)
  {
    // An element with exactly one input uses it whatever the flow says; only multi-input targets
    // consult the converter (explicit variable name, else "in" plus ordinal).
    if (targetElement.getFlowInputNames().size() == 1)
    {
      return targetElement.getFlowInputNames().get(0);
    }

    return ConnectorPointNameConverter.mapProcessModelInToEngineModelInputName(flow);
  }

  private OutputName getSourceOutputName(IProcessElement sourceElement, SequenceFlow flow)
  {
    // Likewise for outputs: with several outputs, a source variable such as "out3" is kept, a task
    // switch gateway flow with condition ivp == "b" maps to "out" plus the task's raw identifier,
    // otherwise "out" plus the flow's position among the source's outgoing flows.
    if (sourceElement.getFlowOutputNames().size() == 1)
    {
      return sourceElement.getFlowOutputNames().get(0);
    }

    return ConnectorPointNameConverter.mapProcessModelOutToEngineModelOutputName(flow);
  }
}
