/*
 * Builds the engine execution model for a project in two passes. The first pass creates engine
 * elements for every process in parallel, running as system user, and records each created
 * element's process-model node in a shared concurrent map. The second pass walks the finished
 * top-level processes one after another and uses that map to wire sequence flows, embedded entry
 * and exit links, and error catchers. Connecting must wait until building is complete, because
 * targets are looked up by PID in the already built processes. Most failures are sent to the
 * problem reporter instead of being thrown, so one bad element does not stop the rest.
 */
package ch.veltavan.ivy.bpm.exec.internal.acl;

import ch.veltavan.ivy.application.project.Project;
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
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.security.exec.Sudo;

import jakarta.inject.Inject;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ExecutionModelBuilder implements IExecutionModelBuilder
{
  /**
   * Set on each call to buildModelFor that finds an existing project root, and read by build.
   */
  private IProjectProcessManager processManager;
  @Inject
  private BpmnElementFactories factories;
  private IExecutionModel model;
  /**
   * Maps each engine element back to the model node it was created from. It is written from
   * parallel stream threads during build and read later during connect, which is why it uses a
   * concurrent map.
   */
  private final Map<IProcessElement, NodeElement> configurationModels = new ConcurrentHashMap<>();
  private IProblemReporter problemReporter;
  
  @Override
  public IExecutionModel buildModelFor(Project project, IProblemReporter problemReporter)
  {
    this.problemReporter = problemReporter;
    this.model = ModelFactory.createExecutionModel(project.id());
    // A project without a root folder yields an empty model. In that case processManager is not
    // assigned and neither pass runs.
    if (!project.model().fs().root().exists())
    {
      return model;
    }
    processManager = IProjectProcessManager.of(project.model());
    // build must finish before connect, because connect resolves target elements by PID among the
    // processes added here.
    build();
    connect();
    return model;
  }

  private void build()
  {
    // Each process is built on a worker thread of a parallel stream. An exception thrown by one
    // process ends the whole forEach and propagates to the caller.
    processManager.getProcesses().parallel().forEach(this::buildTopLevelProcessAsSystem);
  }

  private void buildTopLevelProcessAsSystem(IProcess process)
  {
    try
    {
      // Sudo.call takes a value-returning lambda, which is why buildTopLevelProcess returns Void.
      // Any exception it raises is wrapped and aborts the build, unlike per-element problems,
      // which are only reported.
      Sudo.call(() -> buildTopLevelProcess(process));
    }
    catch (Exception ex)
    {
      throw new IllegalStateException(ex);
    }
  }
  
  private Void buildTopLevelProcess(IProcess process)
  {
    ch.veltavan.ivy.process.model.Process processModel = process.getModel();
    
    ITopLevelProcess topLevelProcess = createTopLevelProcess(processModel);
    buildProcessElements(topLevelProcess, processModel);
    // The process is registered only after all of its elements have been built, including elements
    // inside nested embedded processes.
    model.addProcess(topLevelProcess);
    return null;
  }
  
  private void connect()
  {
    Collection<ITopLevelProcess> processes = model.getProcesses();
    for (ITopLevelProcess process : processes)
    {
      connectProcessElements(process);
    }
  }

  private ITopLevelProcess createTopLevelProcess(ch.veltavan.ivy.process.model.Process processModel)
  {
    return ModelFactory.createTopLevelProcess(model, processModel.getPid(), processModel.getName(),
            processModel.getFullQualifiedName().getName(), processModel.getKind());
  }

  private void buildProcessElements(ch.veltavan.ivy.bpm.engine.restricted.model.IProcess rdm, BaseProcess processModel)
  {
    List<ProcessElement> processElements = processModel.getProcessElements();
    List<EmbeddedProcessElement> processComposites = processModel.getProcessComposites();
    
    // Plain elements are built before composites. Each composite then recurses into its own
    // embedded process through buildProcessElementFor.
    for (ProcessElement processElement : processElements)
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
    // A null result means the problem was already reported. The node gets no map entry, so flows
    // that point to it are later reported as having no target element.
    if (processElement != null)
    {
      configurationModels.put(processElement, processElementModel);
      if (processElement instanceof IEmbeddedProcessElement embedded)
      {
        // This cast relies on an engine embedded element only ever being created from an
        // EmbeddedProcessElement model node.
        EmbeddedProcessElement embeddedModel = (EmbeddedProcessElement)processElementModel;
        buildProcessElements(embedded.getEmbeddedProcess(), embeddedModel.getEmbeddedProcess());
      }
    }
  }

  private <E extends NodeElement> IProcessElement createProcessElementFor(ch.veltavan.ivy.bpm.engine.restricted.model.IProcess process, E processElementModel)
  {
    IBpmnElementExecutionFactory<E> factory = factories.executorFactoryFor(processElementModel);
    // A node type without a factory is reported and skipped instead of failing the whole build.
    if (factory == null)
    {
      problemReporter.reportProblem(processElementModel.getName(), processElementModel.getPid(),
              "Process element type " + processElementModel.getClass()+ " is not yet supported in the new process engine");
      return null;
    }
    try
    {
      IBpmnElementMetaInfo<?,?> info = factory.createElementMetaInfo(processElementModel);
      return BpmnElementFactory.createProcessElementFor(process, processElementModel, info);
    }
    catch (Throwable cause)
    {
      problemReporter.reportProblem(processElementModel.getName(),
              processElementModel.getPid(),
              "Error was thrown while creating execution model for process element", cause);
      return null;
    }
  }
  
  private void connectProcessElements(ch.veltavan.ivy.bpm.engine.restricted.model.IProcess process)
  {
    Collection<IProcessElement> processElements = process.getProcessElements();
    for (IProcessElement sourceElement : processElements)
    {
      try
      {
        // A failure while connecting one element is reported, and the loop goes on with the next
        // element.
        connectProcessElement(sourceElement);
      }
      catch (Throwable cause)
      {
        problemReporter.reportProblem(sourceElement.getName(), sourceElement.getId(), "Error was thrown while connecting process element", cause);
      }
    }
  }

  private void connectProcessElement(IProcessElement sourceElement)
  {
    // No entry exists if the element was created outside this builder's build pass.
    NodeElement sourceModel = configurationModels.get(sourceElement);
    if (sourceModel == null)
    {
      problemReporter.reportProblem(sourceElement, "Cannot connect element because no source model was found for the element");
      return;
    }
    
    connectProcessFlow(sourceElement, sourceModel);
    
    if (sourceElement instanceof IEmbeddedProcessElement embeddedProcessElement)
    {
      // Elements inside an embedded process are connected recursively, in the same way as
      // top-level elements.
      connectProcessElements(embeddedProcessElement.getEmbeddedProcess());
    }
    
    // An EmbeddedStart lives inside an embedded process. It is fed from the enclosing embedded
    // element's entry that matches the outer flow arriving at that element.
    if (sourceModel instanceof EmbeddedStart)
    {
      connectEmbeddedEntryWithEmbeddedStart(sourceElement, (EmbeddedStart)sourceModel);
    }
    
    if (sourceModel instanceof EmbeddedEnd)
    {
      connectEmbeddedEndWithEmbeddedExit(sourceElement, (EmbeddedEnd)sourceModel);
    }
    
    if (sourceModel instanceof ErrorBoundaryEvent)
    {
      connectError(sourceElement, (ErrorBoundaryEvent)sourceModel);
    }
  
    if (sourceModel instanceof ExceptionCaller)
    {
      connectLegacyError(sourceElement, (ExceptionCaller)sourceModel);
    }
  }
  
  private void connectProcessFlow(IProcessElement sourceElement, NodeElement sourceModel)
  {
    for (SequenceFlow outputFlow : sourceModel.getOutgoing())
    {
      // Flows without a resolvable target were already reported and are skipped, while the
      // remaining flows are still connected.
      IProcessElement targetElement = getTargetElement(sourceElement, outputFlow);
      if (targetElement == null)
      {
        continue;
      }
      InputName targetInputName = getTargetInputName(targetElement, outputFlow);
      OutputName sourceOutputName = getSourceOutputName(sourceElement, outputFlow);
      // Each engine connection takes the sequence flow's PID as its identity.
      sourceElement.connect(sourceOutputName).as(outputFlow.getPid()).to(targetElement, targetInputName);
    }
  }

  private void connectEmbeddedEntryWithEmbeddedStart(IProcessElement embeddedStartEvent, EmbeddedStart sourceModel)
  {
    SequenceFlow outerSequenceFlow = sourceModel.getConnectedOuterSequenceFlow();
    if (outerSequenceFlow == null)
    {// no outer sequence flow connected, nothing to connect
      return;
    }
    IEmbeddedProcessElement embeddedProcessElement = getEmbeddedProcessElement(embeddedStartEvent);
    InputName outerFlowInputName = getTargetInputName(embeddedProcessElement, outerSequenceFlow);
    // The outer flow's input name on the embedded element is computed in the same way as for
    // normal flows. The embedded element then maps that name to the matching internal entry
    // output, which drives this start event.
    OutputName outerEntryOutputName = embeddedProcessElement.getEmbeddedEntryNameAssociatedWith(outerFlowInputName);
    embeddedProcessElement.connect(outerEntryOutputName).to(embeddedStartEvent);
  }
  
  private void connectEmbeddedEndWithEmbeddedExit(IProcessElement embeddedEndEvent, EmbeddedEnd sourceModel)
  {
    SequenceFlow outerSequenceFlow = sourceModel.getConnectedOuterSequenceFlow();
    if (outerSequenceFlow == null)
    {// no outer sequence flow connected, nothing to connect
      return;  
    }
    IEmbeddedProcessElement embeddedProcessElement = getEmbeddedProcessElement(embeddedEndEvent);
    OutputName outerFlowOutputName = getSourceOutputName(embeddedProcessElement, outerSequenceFlow);
    InputName outerExitInputName = embeddedProcessElement.getEmbeddedExitNameAssociatedWith(outerFlowOutputName);
    // This mirrors the start case. The outer flow's output name on the embedded element selects
    // the exit input that this end event feeds, using the end event's default output.
    embeddedEndEvent.connect().to(embeddedProcessElement, outerExitInputName);
  }

  private void connectLegacyError(IProcessElement sourceElement, ExceptionCaller sourceModel)
  {
    for (ExceptionConfig exception : sourceModel.getExceptionConfigs())
    {
      // Only configurations that point to an exception start become catchers. Expiry error codes
      // are skipped as well.
      if (!exception.hasExceptionStart())
      {
        continue;
      }
      if (isWorkflowExpiry(exception))
      {
        continue;
      }
      PID targetModelId = exception.getTarget();
      // The catcher target is looked up in the same process as the calling element, by the PID
      // stored in the exception config.
      IProcessElement targetCatcherElement = sourceElement.getProcess().getProcessElementWithId(targetModelId);      
      sourceElement.addErrorCatcher(new ErrorCatcher(exception.getErrorCode(), targetCatcherElement));
    }
  }
  
  private void connectError(IProcessElement sourceElement, ErrorBoundaryEvent sourceModel)
  {
    // The boundary event names its attached activity by PID. That activity must be in the same
    // process as the event, otherwise a problem is reported.
    PID pid = sourceModel.getActivity();
    if(pid == null)
    {
      problemReporter.reportProblem(sourceElement, "Error boundary event is not attached to an activity");
      return;
    }
    
    IProcessElement activity = sourceElement.getProcess().getProcessElementWithId(pid);
    if (activity == null)
    {
      problemReporter.reportProblem(sourceElement, "Cannot attach error boundary event to activity. Activity with pid " + pid + " not found");
      return;
    }
    
    // The catcher is registered on the activity, not on the event, and it routes the matching
    // error code to this boundary event.
    activity.addErrorCatcher(new ErrorCatcher(sourceModel.getErrorCode(), sourceElement));
  }

  private boolean isWorkflowExpiry(ExceptionConfig exception)
  {
    return exception.getErrorCode().matches(ErrorCode.IVY_EXPIRY);
  }
  
  private IEmbeddedProcessElement getEmbeddedProcessElement(IProcessElement processElement)
  {
    // This cast assumes the element sits inside an embedded process, which holds for the
    // EmbeddedStart and EmbeddedEnd callers.
    IEmbeddedProcess embeddedProcess = (IEmbeddedProcess)processElement.getProcess();
    return embeddedProcess.getEmbeddedIn();
  }
  
  private IProcessElement getTargetElement(IProcessElement sourceElement, SequenceFlow sequenceFlow)
  {
    NodeElement targetNodeModel = sequenceFlow.getTarget();
    if (targetNodeModel == null)
    {
      problemReporter.reportProblem(sequenceFlow.getName(), sequenceFlow.getPid(), "No target found in process model for sequence flow");
      return null;
    }
    IProcessElement targetElement = sourceElement.getProcess().getProcessElementWithId(targetNodeModel.getPid());
    if (targetElement == null)
    {
      problemReporter.reportProblem(sequenceFlow.getName(), sequenceFlow.getPid(), "No target element found for sequence flow");
      return null;
    }
    return targetElement;
  }

  private InputName getTargetInputName(IProcessElement targetElement, SequenceFlow flow)
  {
    // An element with exactly one input uses that input whatever the flow specifies. Otherwise the
    // converter uses the flow's target variable name, or "in" plus the flow's 1-based position
    // among the target's incoming flows; for example, the second incoming flow gives ordinal 2.
    if (targetElement.getFlowInputNames().size() == 1)
    {
      return targetElement.getFlowInputNames().get(0);
    }
    else
    {
      return ConnectorPointNameConverter.mapProcessModelInToEngineModelInputName(flow);
    }
  }
  
  private OutputName getSourceOutputName(IProcessElement sourceElement, SequenceFlow flow)
  {
    // With exactly one output that output is used. Otherwise the converter keeps names such as
    // "out1", derives a name from a task switch gateway condition of the form ivp == "...", or
    // falls back to "out" plus the flow's 1-based position among the source's outgoing flows.
    if (sourceElement.getFlowOutputNames().size() == 1)
    {
      return sourceElement.getFlowOutputNames().get(0);
    }
    else
    {
      return ConnectorPointNameConverter.mapProcessModelOutToEngineModelOutputName(flow);
    }
  }
}
