/*
 * Turns process model nodes into engine process elements. createProcessElementFor first checks the
 * node's error code, which can only log, then builds a ProcessElementInfo from the node's pid,
 * name and model class. It then walks a fixed, ordered list of stateless factories and hands the
 * node to the first one whose bound executor interface fits the executor class from the meta info.
 * Each factory turns model details into engine values before calling ModelFactory: incoming and
 * outgoing flows become input and output names, and request paths, task configs and dialog
 * settings become entry paths. A node with no matching factory yields null.
 */
package ch.veltavan.ivy.bpm.exec.internal.acl;

import ch.veltavan.ivy.bpm.engine.restricted.model.IProcess;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.ModelFactory;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessElementInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBackgroundActivityExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBoundaryEventTaskExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ICallAndWaitIntermediateEventExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ICallEndEventExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ICallProcessElementExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ICallStartEventExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IDialogCallActivityExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IDialogIntermediateEventExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IEmbeddedEndEventExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IEmbeddedProcessElementExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IEmbeddedStartEventExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IEndEventExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IErrorStartEventExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IMultipleInOneOutGatewayExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IOneInMultipleOutGatewayExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IResumableActivityExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ISimpleActivityExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IStartEventExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ITaskSwitchElementExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.params.CallStartEventParams;
import ch.veltavan.ivy.bpm.engine.restricted.model.params.ErrorStartEventParams;
import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.Requestable;
import ch.veltavan.ivy.process.model.element.SingleTaskCreator;
import ch.veltavan.ivy.process.model.element.activity.DialogCall;
import ch.veltavan.ivy.process.model.element.activity.UserTask;
import ch.veltavan.ivy.process.model.element.event.ErrorCatcherEvent;
import ch.veltavan.ivy.process.model.element.event.boundary.ErrorBoundaryEvent;
import ch.veltavan.ivy.process.model.element.event.end.ErrorEnd;
import ch.veltavan.ivy.process.model.element.event.intermediate.WaitEvent;
import ch.veltavan.ivy.process.model.element.event.start.value.RequestPath;
import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.service.TaskService;
import ch.veltavan.ivy.process.model.type.TypeInfo;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class BpmnElementFactory
{
  private static final Logger LOGGER = Logger.getClassLogger(BpmnElementFactory.class);
  /**
   * Order matters: lookup stops at the first factory whose interface is assignable from the
   * executor class. If an executor class implements more than one of these interfaces, the entry
   * earlier in this list gets the node. The list is fixed-size and shared by all calls; the
   * factories hold no state beyond their bound interface.
   */
  private static final List<ElementFactory> elementFactories = Arrays.asList(
          new StartEventFactory(),
          new ErrorStartEventFactory(),
          new BoundaryEventTaskFactory(),
          new EndEventFactory(),
          new SimpleActivityFactory(),
          new ResumableActivityFactory(),
          new BackgroundActivityFactory(),
          new UserDialogCallActivityFactory(),
          new EmbeddedElementFactory(),
          new EmbeddedStartEventFactory(),
          new EmbeddedEndEventFactory(),
          new CallProcessElementFactory(),
          new CallStartEventFactory(),
          new CallEndEventFactory(),
          new DialogIntermediateEventFactory(),
          new OneInMultipleOutGatewayFactory(),
          new MultipleInOneOutGatewayFactory(),
          new TaskSwitchFactory(),
          new CallAndWaitFactory());

  /**
   * metaInfo must be non-null because its executor class is read for the lookup. Validation never
   * stops creation, and the info record is built before any factory is chosen, so it is built even
   * when the result ends up null.
   */
  static IProcessElement createProcessElementFor(IProcess process, NodeElement processElementModel,
          IBpmnElementMetaInfo<?, ?> metaInfo)
  {
    validateElement(processElementModel);

    ProcessElementInfo elementInfo = createInfo(processElementModel);
    for (ElementFactory factory : elementFactories)
    {
      if (factory.isResponsibleFor(metaInfo.getExecutorClass()))
      {
        return factory.createProcessElementFor(process, processElementModel, elementInfo, metaInfo);
      }
    }
    // No factory matched the executor class, so callers must expect null for unsupported
    // executors.
    return null;
  }

  private static void validateElement(NodeElement processElementModel)
  {
    validateErrorCode(processElementModel);
  }

  /**
   * Only error catcher events and error ends carry a code here. The catcher check runs first, and
   * an error end's code is read through its error definition. Any other node leaves the code null
   * and passes silently.
   */
  private static void validateErrorCode(NodeElement processElementModel)
  {
    ErrorCode errorCode = null;
    if (processElementModel instanceof ErrorCatcherEvent)
    {
      errorCode = ((ErrorCatcherEvent) processElementModel).getErrorCode();
    }
    else if (processElementModel instanceof ErrorEnd)
    {
      errorCode = ((ErrorEnd) processElementModel).getErrorDefinition().getErrorCode();
    }

    // An invalid code is only logged as an error. The element is still created, and its error
    // handling may then not behave as modeled.
    if (errorCode != null && !errorCode.isValid())
    {
      LOGGER.error("Invalid error code detected '" + errorCode + "': The error handling of process element '"
              + processElementModel + "' does not work as expected!");
    }
  }

  /**
   * Each subclass binds exactly one executor interface in its constructor and builds the matching
   * engine element from the model node.
   */
  private static abstract class ElementFactory
  {

    private final Class<? extends IBpmnElementExecutor> executor;

    private ElementFactory(Class<? extends IBpmnElementExecutor> executor)
    {
      this.executor = executor;
    }

    /**
     * Returns true when the given class is the bound interface or a subtype of it. For example, a
     * class implementing IStartEventExecutor matches StartEventFactory but not EndEventFactory.
     */
    private boolean isResponsibleFor(Class<?> theExecutor)
    {
      return executor.isAssignableFrom(theExecutor);
    }

    /**
     * Receives the info record already built by the outer method, so implementations only add what
     * is specific to their element kind.
     */
    protected abstract IProcessElement createProcessElementFor(IProcess process, NodeElement processElementModel,
            ProcessElementInfo elementInfo, IBpmnElementMetaInfo metaInfo);

  }

  private static class SimpleActivityFactory extends ElementFactory
  {
    private SimpleActivityFactory()
    {
      super(ISimpleActivityExecutor.class);
    }

    @Override
    protected IProcessElement createProcessElementFor(IProcess process, NodeElement processElementModel,
            ProcessElementInfo elementInfo, IBpmnElementMetaInfo metaInfo)
    {
      return ModelFactory.createSimpleActivity(process, elementInfo, metaInfo);
    }

  }

  private static class ResumableActivityFactory extends ElementFactory
  {

    private ResumableActivityFactory()
    {
      super(IResumableActivityExecutor.class);
    }

    @Override
    protected IProcessElement createProcessElementFor(IProcess process, NodeElement processElementModel,
            ProcessElementInfo elementInfo, IBpmnElementMetaInfo metaInfo)
    {
      // Builds one resume link for this element: its pid, the full name of its root process and
      // the link name "resume.ivp", expressed relative to the element. The result is then
      // converted into an engine entry path.
      var resumePath = RequestPath.create()
              .forElement(processElementModel.getPid())
              .withProcessName(processElementModel.getRootProcess().getFullQualifiedName())
              .withLinkName("resume.ivp")
              .toElementRelativePath();

      ProcessEntryPath path = ProcessEntryPathConverter.convertLinkPath(resumePath);
      return ModelFactory.createResumableActivity(process, elementInfo, metaInfo, path);
    }

  }

  private static class EndEventFactory extends ElementFactory
  {
    private EndEventFactory()
    {
      super(IEndEventExecutor.class);
    }

    @Override
    protected IProcessElement createProcessElementFor(IProcess process, NodeElement processElementModel,
            ProcessElementInfo elementInfo, IBpmnElementMetaInfo metaInfo)
    {
      // Only an ErrorEnd node makes the end event pass its error one level up. Every other node
      // handled here creates a plain end event.
      boolean isThrowErrorOneLevelUp = processElementModel instanceof ErrorEnd;
      return ModelFactory.createEndEvent(process, elementInfo, metaInfo, isThrowErrorOneLevelUp);
    }

  }

  private static class EmbeddedStartEventFactory extends ElementFactory
  {
    private EmbeddedStartEventFactory()
    {
      super(IEmbeddedStartEventExecutor.class);
    }

    @Override
    protected IProcessElement createProcessElementFor(IProcess process, NodeElement processElementModel,
            ProcessElementInfo elementInfo, IBpmnElementMetaInfo metaInfo)
    {
      return ModelFactory.createEmbeddedStartEvent(process, elementInfo, metaInfo);
    }
  }

  private static class EmbeddedEndEventFactory extends ElementFactory
  {

    private EmbeddedEndEventFactory()
    {
      super(IEmbeddedEndEventExecutor.class);
    }

    @Override
    protected IProcessElement createProcessElementFor(IProcess process, NodeElement processElementModel,
            ProcessElementInfo elementInfo, IBpmnElementMetaInfo metaInfo)
    {
      return ModelFactory.createEmbeddedEndEvent(process, elementInfo, metaInfo);
    }
  }

  private static class CallProcessElementFactory extends ElementFactory
  {

    private CallProcessElementFactory()
    {
      super(ICallProcessElementExecutor.class);
    }

    @Override
    protected IProcessElement createProcessElementFor(IProcess process, NodeElement processElementModel,
            ProcessElementInfo elementInfo, IBpmnElementMetaInfo metaInfo)
    {
      return ModelFactory.createCallProcessElement(process, elementInfo, metaInfo);
    }
  }

  private static class CallStartEventFactory extends ElementFactory
  {

    private CallStartEventFactory()
    {
      super(ICallStartEventExecutor.class);
    }

    @Override
    protected IProcessElement createProcessElementFor(IProcess process, NodeElement processElementModel,
            ProcessElementInfo elementInfo, IBpmnElementMetaInfo metaInfo)
    {
      // The start event arguments are bundled into a params object, and ModelFactory takes that
      // object instead of separate arguments.
      CallStartEventParams params = new CallStartEventParams(process, elementInfo, metaInfo);
      return ModelFactory.createCallStartEvent(params);
    }
  }

  private static class CallEndEventFactory extends ElementFactory
  {

    private CallEndEventFactory()
    {
      super(ICallEndEventExecutor.class);
    }

    @Override
    protected IProcessElement createProcessElementFor(IProcess process, NodeElement processElementModel,
            ProcessElementInfo elementInfo, IBpmnElementMetaInfo metaInfo)
    {
      return ModelFactory.createCallEndEvent(process, elementInfo, metaInfo);
    }
  }

  private static class BackgroundActivityFactory extends ElementFactory
  {

    private BackgroundActivityFactory()
    {
      super(IBackgroundActivityExecutor.class);
    }

    @Override
    protected IProcessElement createProcessElementFor(IProcess process, NodeElement processElementModel,
            ProcessElementInfo elementInfo, IBpmnElementMetaInfo metaInfo)
    {
      return ModelFactory.createBackgroundActivity(process, elementInfo, metaInfo);
    }
  }

  private static class DialogIntermediateEventFactory extends ElementFactory
  {

    private DialogIntermediateEventFactory()
    {
      super(IDialogIntermediateEventExecutor.class);
    }

    @Override
    protected IProcessElement createProcessElementFor(IProcess process, NodeElement processElementModel,
            ProcessElementInfo elementInfo, IBpmnElementMetaInfo metaInfo)
    {
      return ModelFactory.createDialogIntermediateEvent(process, elementInfo, metaInfo);
    }
  }

  private static class StartEventFactory extends ElementFactory
  {
    private StartEventFactory()
    {
      super(IStartEventExecutor.class);
    }

    @Override
    protected IProcessElement createProcessElementFor(IProcess process, NodeElement processElementModel,
            ProcessElementInfo elementInfo, IBpmnElementMetaInfo metaInfo)
    {
      // A Requestable start node yields exactly one entry path. Any other node yields an empty
      // list.
      List<ProcessEntryPath> processEntryPaths = toProcessEntryPaths(processElementModel);
      return ModelFactory.createStartEvent(process, elementInfo, metaInfo, processEntryPaths);
    }

    /**
     * Also used by ErrorStartEventFactory. It returns a new mutable list on every call, so callers
     * may add to it without affecting each other.
     */
    private static List<ProcessEntryPath> toProcessEntryPaths(NodeElement processElementModel)
    {
      List<ProcessEntryPath> processEntryPaths = new ArrayList<>();
      if (processElementModel instanceof Requestable)
      {
        RequestPath requestPath = ((Requestable) processElementModel).getRequestPath();
        ProcessEntryPath processEntryPath = ProcessEntryPathConverter.convertLinkPath(requestPath);
        processEntryPaths.add(processEntryPath);
      }
      return processEntryPaths;
    }
  }

  private static class ErrorStartEventFactory extends ElementFactory
  {
    private ErrorStartEventFactory()
    {
      super(IErrorStartEventExecutor.class);
    }

    @Override
    protected IProcessElement createProcessElementFor(IProcess process, NodeElement processElementModel,
            ProcessElementInfo elementInfo, IBpmnElementMetaInfo metaInfo)
    {
      List<ProcessEntryPath> processEntryPaths = StartEventFactory.toProcessEntryPaths(processElementModel);
      // The cast requires the node to be an ErrorCatcherEvent. Any other model class given to this
      // factory throws ClassCastException here.
      ErrorCode errorCode = ((ErrorCatcherEvent) processElementModel).getErrorCode();
      // Boundary error events are flagged so the engine can tell them apart from standalone error
      // start events. Both kinds share this factory.
      boolean isBoundary = (processElementModel instanceof ErrorBoundaryEvent);
      ErrorStartEventParams params = new ErrorStartEventParams(process, elementInfo, metaInfo, processEntryPaths,
              errorCode, isBoundary);
      return ModelFactory.createErrorStartEvent(params);
    }
  }

  private static class BoundaryEventTaskFactory extends ElementFactory
  {
    private BoundaryEventTaskFactory()
    {
      super(IBoundaryEventTaskExecutor.class);
    }

    @Override
    protected IProcessElement createProcessElementFor(IProcess process, NodeElement processElementModel,
            ProcessElementInfo elementInfo, IBpmnElementMetaInfo metaInfo)
    {
      return ModelFactory.createBoundaryEventTask(process, elementInfo, metaInfo);
    }
  }

  private static class TaskSwitchFactory extends ElementFactory
  {
    private TaskSwitchFactory()
    {
      super(ITaskSwitchElementExecutor.class);
    }

    @Override
    protected IProcessElement createProcessElementFor(IProcess process, NodeElement processElementModel,
            ProcessElementInfo elementInfo, IBpmnElementMetaInfo metaInfo)
    {
      // The input names are worked out first because the retry-join links below need their count.
      var inputs = getInputNames(processElementModel);

      // The entry paths are appended in a fixed order. First comes one resume link per task
      // config, then one retry-join link per input, then the extra user task entries.
      List<ProcessEntryPath> entryPaths = new ArrayList<>();
      appendResumeLinks(entryPaths, TaskService.of(processElementModel), getTaskConfigs(processElementModel));
      appendRetryJoinLinks(entryPaths, processElementModel.getPid(), inputs.size());
      appendOtherEntryPoints(entryPaths, processElementModel);

      return ModelFactory.createTaskSwitchElement(process, elementInfo, metaInfo, inputs, getOutputNames(processElementModel),
              entryPaths);
    }

    /**
     * A UserTask or WaitEvent with at least one incoming flow gets a single default input, however
     * many flows arrive. For example, three incoming flows give one FLOW_DEFAULT input. Any other
     * node, or one with no incoming flow, gets one name per incoming flow from the shared helper.
     */
    private static List<InputName> getInputNames(NodeElement processElementModel)
    {
      if (!processElementModel.getIncoming().isEmpty() &&
              (processElementModel instanceof UserTask || processElementModel instanceof WaitEvent))
      {
        return Arrays.asList(InputName.FLOW_DEFAULT);
      }
      return BpmnElementFactory.getInputNames(processElementModel);
    }

    /**
     * Only a UserTask with outgoing flows gets a single default output. A WaitEvent is not
     * collapsed here, so it keeps one output per outgoing flow.
     */
    public static List<OutputName> getOutputNames(NodeElement processElementModel)
    {
      if (processElementModel instanceof UserTask &&
              !processElementModel.getOutgoing().isEmpty())
      {
        return Arrays.asList(OutputName.FLOW_DEFAULT);
      }
      return BpmnElementFactory.getOutputNames(processElementModel);
    }

    /**
     * The SingleTaskCreator check runs first, so a node that is also a gateway or wait event uses
     * its single task config. A task creator with no outgoing flow gets no task, because nothing
     * could end it.
     */
    private static Iterable<TaskConfig> getTaskConfigs(NodeElement processElementModel)
    {
      if (processElementModel instanceof SingleTaskCreator taskCreator)
      {
        if (processElementModel.getOutgoing().isEmpty())
        {
          // no end trigger possible -> no task needed
          return Collections.emptyList();
        }
        return Collections.singletonList(taskCreator.getTaskConfig());
      }
      if (processElementModel instanceof TaskSwitchGateway)
      {
        return ((TaskSwitchGateway) processElementModel).getTaskConfigs();
      }
      if (processElementModel instanceof WaitEvent)
      {
        return getTaskConfigs(((WaitEvent) processElementModel).getTaskConfig());
      }
      return Collections.emptyList();
    }

    /**
     * Wraps a possibly null config. Null gives an empty list, so a wait event without a task
     * config adds no resume link.
     */
    private static Iterable<TaskConfig> getTaskConfigs(TaskConfig taskConfig)
    {
      if (taskConfig == null)
      {
        return Collections.emptyList();
      }
      return Arrays.asList(taskConfig);
    }

    /**
     * Each task config becomes one link through the node's task service. The links are converted
     * and appended in config order, and an empty iterable adds nothing.
     */
    private static void appendResumeLinks(List<ProcessEntryPath> resumePaths, TaskService taskService,
            Iterable<TaskConfig> taskConfigs)
    {
      for (var task : taskConfigs)
      {
        var link = taskService.taskRequest(task);
        resumePaths.add(ProcessEntryPathConverter.convertLinkPath(link));
      }
    }

    private static void appendRetryJoinLinks(List<ProcessEntryPath> resumePaths, PID pid, int inputCount)
    {
      // Inputs are numbered from 1 to inputCount inclusive, each as an "in" input segment under
      // the element pid. For example, two inputs add two paths, for inputs 1 and 2, and zero
      // inputs add none.
      for (int inputNr = 1; inputNr <= inputCount; inputNr++)
      {
        resumePaths.add(ProcessEntryPath.build().withPid(pid).appendSegmentFor(new InputName("in", inputNr)).toPath());
      }
    }

    private static void appendOtherEntryPoints(List<ProcessEntryPath> entryPaths, NodeElement processElementModel)
    {
      // A user task always gets its bare pid path and its task request link with the IOT
      // extension. It gets an autoDialogClose.ivp path only when its target dialog is an auto
      // dialog.
      if (processElementModel instanceof UserTask userTask)
      {
        entryPaths.add(ProcessEntryPath.build().withPid(processElementModel.getPid()).toPath());

        if (userTask.getTargetDialog().getId().isAutoDialog())
        {
          entryPaths.add(ProcessEntryPath.build()
                  .withPid(processElementModel.getPid())
                  .appendSegment("autoDialogClose.ivp")
                  .toPath());
        }
        // Uses the no-argument task request of the user task's service, unlike the per-config
        // requests used for resume links.
        RequestPath iotLink = TaskService.of(userTask).taskRequest().appendExtension(RequestPath.Extension.IOT);
        entryPaths.add(ProcessEntryPathConverter.convertLinkPath(iotLink));
      }
    }

  }

  private static class CallAndWaitFactory extends ElementFactory
  {
    private CallAndWaitFactory()
    {
      super(ICallAndWaitIntermediateEventExecutor.class);
    }

    @Override
    protected IProcessElement createProcessElementFor(IProcess process, NodeElement processElementModel,
            ProcessElementInfo elementInfo, IBpmnElementMetaInfo metaInfo)
    {
      return ModelFactory.createCallAndWaitIntermediateEvent(process, elementInfo, metaInfo);
    }
  }

  private static class OneInMultipleOutGatewayFactory extends ElementFactory
  {
    private OneInMultipleOutGatewayFactory()
    {
      super(IOneInMultipleOutGatewayExecutor.class);
    }

    @Override
    protected IProcessElement createProcessElementFor(IProcess process, NodeElement processElementModel,
            ProcessElementInfo elementInfo, IBpmnElementMetaInfo metaInfo)
    {
      // One output name per outgoing flow, in the order the model returns them. A gateway with no
      // outgoing flow gets an empty list.
      List<OutputName> outputNames = BpmnElementFactory.getOutputNames(processElementModel);
      return ModelFactory.createOneInMultipleOutGateway(process, elementInfo, metaInfo, outputNames);
    }
  }

  private static class MultipleInOneOutGatewayFactory extends ElementFactory
  {
    private MultipleInOneOutGatewayFactory()
    {
      super(IMultipleInOneOutGatewayExecutor.class);
    }

    @Override
    protected IProcessElement createProcessElementFor(IProcess process, NodeElement processElementModel,
            ProcessElementInfo elementInfo, IBpmnElementMetaInfo metaInfo)
    {
      // One input name per incoming flow, so the join's input count always equals the number of
      // incoming flows in the model.
      return ModelFactory.createMultipleInOneOutGateway(process, elementInfo, metaInfo,
              BpmnElementFactory.getInputNames(processElementModel));
    }
  }

  private static class EmbeddedElementFactory extends ElementFactory
  {
    private EmbeddedElementFactory()
    {
      super(IEmbeddedProcessElementExecutor.class);
    }

    @Override
    protected IProcessElement createProcessElementFor(IProcess process, NodeElement processElementModel,
            ProcessElementInfo elementInfo, IBpmnElementMetaInfo metaInfo)
    {
      // The cast requires an EmbeddedProcessElement. The engine gets the embedded process's pid
      // and the flow counts, not the flow names, so only the sizes of incoming and outgoing matter
      // here.
      BaseProcess embeddedProcess = ((EmbeddedProcessElement) processElementModel).getEmbeddedProcess();
      int incomingSize = processElementModel.getIncoming().size();
      int outgoingSize = processElementModel.getOutgoing().size();
      return ModelFactory.createEmbeddedProcessElement(process, elementInfo, metaInfo, embeddedProcess.getPid(),
              processElementModel.getName(), incomingSize, outgoingSize);
    }
  }

  /**
   * The type name is the simple class name of the node's model class, taken from its type info.
   * The pid and name are copied straight from the node.
   */
  private static ProcessElementInfo createInfo(NodeElement processElementModel)
  {
    return new ProcessElementInfo(processElementModel.getPid(), processElementModel.getName(),
            TypeInfo.ofElement(processElementModel).elementClass().getSimpleName());
  }

  /**
   * Maps each incoming flow through ConnectorPointNameConverter in the order the model returns
   * them. A node with no incoming flow gets an empty list.
   */
  private static List<InputName> getInputNames(NodeElement processElementModel)
  {
    List<InputName> inputNames = new ArrayList<>();
    for (var sequenceFlow : processElementModel.getIncoming())
    {
      var targetVariableName = ConnectorPointNameConverter.mapProcessModelInToEngineModelInputName(sequenceFlow);
      inputNames.add(targetVariableName);
    }
    return inputNames;
  }

  /**
   * Mirrors getInputNames for outgoing flows. Each flow gives one output name, in model order.
   */
  private static List<OutputName> getOutputNames(NodeElement processElementModel)
  {
    List<OutputName> outputNames = new ArrayList<>();
    for (var flow : processElementModel.getOutgoing())
    {
      var outputName = ConnectorPointNameConverter.mapProcessModelOutToEngineModelOutputName(flow);
      outputNames.add(outputName);
    }
    return outputNames;
  }

  private static class UserDialogCallActivityFactory extends ElementFactory
  {
    private UserDialogCallActivityFactory()
    {
      super(IDialogCallActivityExecutor.class);
    }

    @Override
    protected IProcessElement createProcessElementFor(IProcess process, NodeElement processElementModel,
            ProcessElementInfo elementInfo, IBpmnElementMetaInfo metaInfo)
    {
      // Every node handled here gets the bare pid entry path. The autoDialogClose.ivp path is
      // added only when the node is a DialogCall whose target dialog is an auto dialog. Unlike the
      // user task branch, no IOT task link is added.
      ArrayList<ProcessEntryPath> entryPaths = new ArrayList<>();
      entryPaths.add(ProcessEntryPath.build().withPid(processElementModel.getPid()).toPath());

      if (processElementModel instanceof DialogCall dialogCall)
      {
        if (dialogCall.getTargetDialog().getId().isAutoDialog())
        {
          entryPaths.add(ProcessEntryPath.build()
                  .withPid(processElementModel.getPid())
                  .appendSegment("autoDialogClose.ivp")
                  .toPath());
        }
      }

      return ModelFactory.createDialogCallActivity(process, elementInfo, metaInfo, entryPaths);
    }
  }

}
