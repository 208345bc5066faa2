package ch.veltavan.ivy.bpm.engine.restricted.model;

import ch.veltavan.ivy.bpm.engine.internal.model.EmbeddedProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.ExecutionModel;
import ch.veltavan.ivy.bpm.engine.internal.model.Process;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.TopLevelProcess;
import ch.veltavan.ivy.bpm.engine.internal.model.bpmn.BackgroundActivity;
import ch.veltavan.ivy.bpm.engine.internal.model.bpmn.BoundaryEventTask;
import ch.veltavan.ivy.bpm.engine.internal.model.bpmn.Call;
import ch.veltavan.ivy.bpm.engine.internal.model.bpmn.CallAndWaitIntermediateEvent;
import ch.veltavan.ivy.bpm.engine.internal.model.bpmn.CallEndEvent;
import ch.veltavan.ivy.bpm.engine.internal.model.bpmn.CallStartEvent;
import ch.veltavan.ivy.bpm.engine.internal.model.bpmn.DialogCallActivity;
import ch.veltavan.ivy.bpm.engine.internal.model.bpmn.DialogIntermediateEvent;
import ch.veltavan.ivy.bpm.engine.internal.model.bpmn.EmbeddedEndEvent;
import ch.veltavan.ivy.bpm.engine.internal.model.bpmn.EmbeddedStartEvent;
import ch.veltavan.ivy.bpm.engine.internal.model.bpmn.EndEvent;
import ch.veltavan.ivy.bpm.engine.internal.model.bpmn.ErrorStartEvent;
import ch.veltavan.ivy.bpm.engine.internal.model.bpmn.MultipleInOneOutGateway;
import ch.veltavan.ivy.bpm.engine.internal.model.bpmn.OneInMultipleOutGateway;
import ch.veltavan.ivy.bpm.engine.internal.model.bpmn.ResumableActivity;
import ch.veltavan.ivy.bpm.engine.internal.model.bpmn.SimpleActivity;
import ch.veltavan.ivy.bpm.engine.internal.model.bpmn.StartEvent;
import ch.veltavan.ivy.bpm.engine.internal.model.bpmn.TaskSwitchElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBackgroundActivityExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBoundaryEventTaskExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ICallAndWaitIntermediateEventExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ICallEndEventExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ICallProcessElementExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IDialogCallActivityExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IDialogIntermediateEventExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IEmbeddedEndEventExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IEmbeddedProcessElementExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IEmbeddedStartEventExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IEndEventExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IMultipleInOneOutGatewayExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IOneInMultipleOutGatewayExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IResumableActivityExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ISimpleActivityExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IStartEventExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ITaskSwitchElementExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.params.CallStartEventParams;
import ch.veltavan.ivy.bpm.engine.restricted.model.params.ErrorStartEventParams;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.List;

/**
 * Create elements of the execution model.
 *
 */
public class ModelFactory {

	/**
	 * Create an {@link IExecutionModel}.
	 * 
	 * @param modelId the id of the model.
	 * @return {@link IExecutionModel}
	 */
	public static IExecutionModel createExecutionModel(long modelId) {
		// Returned as the interface, but createTopLevelProcess casts it back to ExecutionModel.
		// Models given to that method should therefore come from here, because any other
		// IExecutionModel implementation throws ClassCastException.
		return new ExecutionModel(modelId);
	}

	/**
	 * Creates a top-level {@link ITopLevelProcess} Container.
	 * 
	 * @param executionModel
	 *            the execution model.
	 * @param processId
	 *            the identifier of the process.
	 * @param processName
	 *            the name of the process as shown in the UI.
	 * @param processFullQualifiedName
	 *            the fully-qualified name of the process.
	 * @param processKind
	 *            the process kind.
	 * @return ITopLevelProcess
	 */
	public static ITopLevelProcess createTopLevelProcess(IExecutionModel executionModel,
			PID processId,
			String processName,
			String processFullQualifiedName,
			ProcessKind processKind) {

		// The downcast ties this factory to the engine's own ExecutionModel. A different
		// IExecutionModel implementation throws ClassCastException here, before the process is
		// built, while a null model passes the cast unchanged.
		return new TopLevelProcess((ExecutionModel) executionModel,
				processId,
				processName,
				processFullQualifiedName,
				processKind);
	}

	/**
	 * Create a {@link IStartEventExecutor} element.
	 * 
	 * @param <C>
	 *            the execution context of the event.
	 * @param <E>
	 *            the type of the executor.
	 * @param process
	 *            the process in which this element shall be created.
	 * @param elementInfo
	 *            Identifier and name of the process element.
	 * @param metaInfo
	 *            Provider of model and executor.
	 * @param processEntryPaths
	 *            the static list of possible {@link ProcessEntryPath} in this StartEvent. At least one entry path must be given.
	 * @return the newly added element.
	 */
	public static <C, E extends IStartEventExecutor<C>> IProcessElement createStartEvent(IProcess process,
			ProcessElementInfo elementInfo, IBpmnElementMetaInfo<C, E> metaInfo, List<ProcessEntryPath> processEntryPaths) {

		// Every element factory that takes an IProcess casts it to the internal Process the same
		// way. The container must therefore be an engine process, or ClassCastException is thrown.
		// The entry path list is passed through as given, and this method does not check the
		// at-least-one rule.
		return new StartEvent((Process) process, elementInfo, metaInfo, processEntryPaths);
	}

	/**
	 * Create a error start event.
	 * 
	 * @param params the error start event parameters. Allows to set e.g. the error code and path.
	 * 
	 * @return the newly added element {@link IProcessElement}
	 */
	public static IProcessElement createErrorStartEvent(ErrorStartEventParams params) {

		// No IProcess is taken and no cast happens here. Everything the error start event needs is
		// read from params, so this method has no argument that can fail a cast.
		return new ErrorStartEvent(params);
	}

	
	/**
	 * Create a {@link IBoundaryEventTaskExecutor} element.
	 * 
	 * @param <C>
	 *            the contexts available in the boundary event task
	 * @param <E>
	 *            the type of the executor.
	 * @param process
	 *            the process in which this element shall be created.
	 * @param elementInfo
	 *            Identifier and name of the process element.
	 * @param metaInfo
	 *            Provider of model and executor.
	 * 
	 * @return the newly added element.
	 */
	public static <C, E extends IBoundaryEventTaskExecutor<C>> IProcessElement createBoundaryEventTask(
			IProcess process, ProcessElementInfo elementInfo,
			IBpmnElementMetaInfo<C, E> metaInfo) {
		
		// A boundary event task takes no entry paths here, unlike createStartEvent. Only the
		// element info and meta info reach the constructor, after the same Process cast as the
		// other factories.
		return new BoundaryEventTask((Process) process, elementInfo, metaInfo);
	}

	/**
	 * Create an {@link IEndEventExecutor} element.
	 * 
	 * @param <C>
	 *            the execution context of the event.
	 * @param <E>
	 *            the type of the executor.
	 * @param process
	 *            the process in which this element shall be created.
	 * @param elementInfo
	 *            Identifier and name of the process element.
	 * @param metaInfo
	 *            Provider of model and executor.
	 * @param isThrowErrorOneLevelUp
	 *            flag if this endEvent is used in a MultipleInOutGateway to throw an error to the parent
	 * 				or if it is used in a embedded process
	 * @return the newly added element.
	 */
	public static <C, E extends IEndEventExecutor<C>> IProcessElement createEndEvent(IProcess process,
			ProcessElementInfo elementInfo, IBpmnElementMetaInfo<C, E> metaInfo, boolean isThrowErrorOneLevelUp) {

		// The isThrowErrorOneLevelUp flag is forwarded unchanged. It is the only argument that
		// sets this factory apart from createSimpleActivity and the other factories with the plain
		// three-argument shape.
		return new EndEvent((Process) process, elementInfo, metaInfo, isThrowErrorOneLevelUp);
	}

	/**
	 * Create an {@link ISimpleActivityExecutor} element.
	 * 
	 * @param <C>
	 *            the execution context of the activity.
	 * @param <E>
	 *            the type of the executor.
	 * @param process
	 *            the process in which this element shall be created.
	 * @param elementInfo
	 *            Identifier and name of the process element.
	 * @param metaInfo
	 *            Provider of model and executor.
	 * @return the newly added element.
	 */
	public static <C, E extends ISimpleActivityExecutor<C>> IProcessElement createSimpleActivity(
			IProcess process, ProcessElementInfo elementInfo, IBpmnElementMetaInfo<C, E> metaInfo) {

		// The generic bounds only make sure at compile time that metaInfo supplies an
		// ISimpleActivityExecutor for context type C. Because of erasure, a mismatched meta info
		// built through raw types is not caught here.
		return new SimpleActivity((Process) process, elementInfo, metaInfo);
	}

	/**
	 * Create an {@link IResumableActivityExecutor} element.
	 * 
	 * @param <C>
	 *            the execution context of the activity.
	 * @param <E>
	 *            the type of the executor.
	 * @param process
	 *            the process in which this element shall be created.
	 * @param elementInfo
	 *            Identifier and name of the process element.
	 * @param metaInfo
	 *            Provider of model and executor.
	 * @param resumePath
	 *            the resume path
	 * @return the newly added element.
	 */
	public static <C, E extends IResumableActivityExecutor<C>> IProcessElement createResumableActivity(
			IProcess process, ProcessElementInfo elementInfo, IBpmnElementMetaInfo<C, E> metaInfo,
			ProcessEntryPath resumePath) {

		// A resumable activity gets exactly one resume path, not a list as in createStartEvent or
		// createDialogCallActivity. The path is forwarded unchanged.
		return new ResumableActivity((Process) process, elementInfo, metaInfo, resumePath);
	}

	/**
	 * Create an {@link IBackgroundActivityExecutor} element.
	 * 
	 * @param <C>
	 *            the execution context of the activity.
	 * @param <E>
	 *            the type of the executor.
	 * @param process
	 *            the process in which this element shall be created.
	 * @param elementInfo
	 *            Identifier and name of the process element.
	 * @param metaInfo
	 *            Provider of model and executor.
	 * @return the newly added element.
	 */
	public static <C, R, E extends IBackgroundActivityExecutor<C, R>> IProcessElement createBackgroundActivity(
			IProcess process, ProcessElementInfo elementInfo, IBpmnElementMetaInfo<C, E> metaInfo) {

		// R appears only in the bound on E, so callers may use executors with any result type
		// while metaInfo still fixes C. R is not passed to the constructor.
		return new BackgroundActivity((Process) process, elementInfo, metaInfo);
	}

	/**
	 * Create an {@link IDialogCallActivityExecutor} element.
	 * 
	 * @param <C>
	 *            the execution context of the activity.
	 * @param <E>
	 *            the type of the executor.
	 * @param process
	 *            the process in which this element shall be created.
	 * @param elementInfo
	 *            Identifier and name of the process element.
	 * @param metaInfo
	 *            Provider of model and executor.
	 * @param entryPaths
	 *            the static list of possible {@link ProcessEntryPath} in this dialog call activity.
	 * @return the newly added element.
	 */
	public static <C, E extends IDialogCallActivityExecutor<C>> IProcessElement createDialogCallActivity(
			IProcess process, ProcessElementInfo elementInfo, IBpmnElementMetaInfo<C, E> metaInfo,
			List<ProcessEntryPath> entryPaths) {

		// The entry paths are forwarded as given. Unlike createStartEvent, the Javadoc for this
		// element states no minimum count.
		return new DialogCallActivity((Process) process, elementInfo, metaInfo, entryPaths);
	}

	/**
	 * Create an {@link ProcessElement} element.
	 * 
	 * @param <C>
	 *            the execution context of the activity.
	 * @param <E>
	 *            the type of the executor.
	 * @param process
	 *            the process in which this element shall be created.
	 * @param elementInfo
	 *            Identifier and name of the process element.
	 * @param metaInfo
	 *            Provider of model and executor.
	 * @param emdeddedProcessId
	 *            the process reference
	 * @param embeddedProcessName
	 *            the name
	 * @param incomingSize
	 *                amount of possible entry points from outside in the embedded process
	 * @param outgoingSize
	 *                amount of possible outputs to the next elements
	 * @return the newly added element.
	 */
	public static <C, E extends IEmbeddedProcessElementExecutor<C>> ProcessElement createEmbeddedProcessElement(
			IProcess process, ProcessElementInfo elementInfo, IBpmnElementMetaInfo<C, E> metaInfo,
			PID emdeddedProcessId, String embeddedProcessName, int incomingSize, int outgoingSize) {

		// This returns the internal ProcessElement type rather than IProcessElement, so callers
		// see the concrete class. incomingSize and outgoingSize are plain counts and are forwarded
		// unchanged.
		return new EmbeddedProcessElement((Process) process, elementInfo, metaInfo,
				emdeddedProcessId, embeddedProcessName, incomingSize, outgoingSize);
	}

	/**
	 * Create an {@link IEmbeddedStartEventExecutor} element.
	 * 
	 * @param <C>
	 *            the execution context of the activity.
	 * @param <E>
	 *            the type of the executor.
	 * @param process
	 *            the process in which this element shall be created.
	 * @param elementInfo
	 *            Identifier and name of the process element.
	 * @param metaInfo
	 *            Provider of model and executor.
	 * @return the newly added element.
	 */
	public static <C, E extends IEmbeddedStartEventExecutor<C>> IProcessElement createEmbeddedStartEvent(
			IProcess process, ProcessElementInfo elementInfo, IBpmnElementMetaInfo<C, E> metaInfo) {

		// This pairs with createEmbeddedEndEvent. Both use the same Process cast and take no entry
		// paths or connector names, only the element info and meta info.
		return new EmbeddedStartEvent((Process) process, elementInfo, metaInfo);
	}
	/**
	 * Create an {@link IEmbeddedEndEventExecutor} element.
	 * 
	 * @param <C>
	 *            the execution context of the activity.
	 * @param <E>
	 *            the type of the executor.
	 * @param process
	 *            the process in which this element shall be created.
	 * @param elementInfo
	 *            Identifier and name of the process element.
	 * @param metaInfo
	 *            Provider of model and executor.
	 * @return the newly added element.
	 */
	
	public static <C, E extends IEmbeddedEndEventExecutor<C>> IProcessElement createEmbeddedEndEvent(
			IProcess process, ProcessElementInfo elementInfo, IBpmnElementMetaInfo<C, E> metaInfo) {

		// This mirrors createEmbeddedStartEvent: it uses the same cast and the same argument list,
		// with a different executor bound.
		return new EmbeddedEndEvent((Process) process, elementInfo, metaInfo);
	}
	/**
	 * Create a {@link Call} activity element.
	 * 
	 * @param <C>
	 *            the execution context of the activity.
	 * @param <E>
	 *            the type of the executor.
	 * @param process
	 *            the process in which this element shall be created.
	 * @param elementInfo
	 *            Identifier and name of the process element.
	 * @param metaInfo
	 *            Provider of model and executor.
	 * @return the newly added element.
	 */
	public static <C, E extends ICallProcessElementExecutor<C>> IProcessElement createCallProcessElement(
			IProcess process, ProcessElementInfo elementInfo, IBpmnElementMetaInfo<C, E> metaInfo) {

		// No target process or entry path is passed to this factory. Only the container, the
		// element info and the meta info reach the Call constructor.
		return new Call((Process) process, elementInfo, metaInfo);
	}
	
	/**
	 * Create a {@link CallStartEvent} element.
	 * 
	 * @param params the start event parameters 
	 */
	public static CallStartEvent createCallStartEvent(CallStartEventParams params) {

		// This returns the concrete CallStartEvent, not IProcessElement. Like
		// createErrorStartEvent, it takes no IProcess and performs no cast, because all input
		// comes from params.
		return new CallStartEvent(params);
	}

	/**
	 * Create a {@link CallEndEvent} element.
	 * 
	 * @param <C>
	 *            the execution context of the activity.
	 * @param <S>
	 *            the end event signature.
	 * @param <E>
	 *            the type of the executor.
	 * @param process
	 *            the process in which this element shall be created.
	 * @param elementInfo
	 *            Identifier and name of the process element.
	 * @param metaInfo
	 *            Provider of model and executor.
	 * @return the newly added element.
	 */
	public static <C, S, E extends ICallEndEventExecutor<C, S>> IProcessElement createCallEndEvent(
			IProcess process, ProcessElementInfo elementInfo, IBpmnElementMetaInfo<C, E> metaInfo) {

		// Like R elsewhere, S only constrains E and is not forwarded. metaInfo still fixes the
		// context type C.
		return new CallEndEvent((Process) process, elementInfo, metaInfo);
	}

	/**
	 * Create an {@link IDialogIntermediateEventExecutor} element.
	 * 
	 * @param <C>
	 *            the execution context of the intermediate event.
	 * @param <E>
	 *            the type of the executor.
	 * @param process
	 *            the process in which this element shall be created.
	 * @param elementInfo
	 *            Identifier and name of the process element.
	 * @param metaInfo
	 *            Provider of model and executor.
	 * @return the newly added element.
	 */
	public static <C, E extends IDialogIntermediateEventExecutor<C>> IProcessElement createDialogIntermediateEvent(
			IProcess process, ProcessElementInfo elementInfo, IBpmnElementMetaInfo<C, E> metaInfo) {

		// This has the same plain shape as createSimpleActivity: a Process cast, element info and
		// meta info, and no connector lists.
		return new DialogIntermediateEvent((Process) process, elementInfo, metaInfo);
	}

	/**
	 * Create an {@link IOneInMultipleOutGatewayExecutor} element.
	 * 
	 * @param <C>
	 *            the execution context of the event.
	 * @param <E>
	 *            the type of the executor.
	 * @param process
	 *            the process in which this element shall be created.
	 * @param elementInfo
	 *            Identifier and name of the process element.
	 * @param metaInfo
	 *            Provider of model and executor.
	 * @param outputNames
	 *            complete list of all available outputs. At least one must be specified.
	 * @return the newly added element.
	 */
	public static <C, E extends IOneInMultipleOutGatewayExecutor<C>> IProcessElement createOneInMultipleOutGateway(
			IProcess process, ProcessElementInfo elementInfo, IBpmnElementMetaInfo<C, E> metaInfo,
			List<OutputName> outputNames) {

		// The Javadoc requires at least one name in outputNames, which is forwarded as given.
		// OutputName(FLOW_PREFIX, n) builds the same strings that OutputProcessDataSet uses for
		// ordinal n.
		return new OneInMultipleOutGateway((Process) process, elementInfo, metaInfo, outputNames);
	}

	/**
	 * Create an {@link IMultipleInOneOutGatewayExecutor} element.
	 * 
	 * @param <C>
	 *            the execution context of the event.
	 * @param <E>
	 *            the type of the executor.
	 * @param process
	 *            the process in which this element shall be created.
	 * @param elementInfo
	 *            Identifier and name of the process element.
	 * @param metaInfo
	 *            Provider of model and executor.
	 * @param inputNames
	 *            complete list of all available inputs. At least one must be specified.
	 * @return the newly added element.
	 */
	public static <C, E extends IMultipleInOneOutGatewayExecutor<C>> ProcessElement createMultipleInOneOutGateway(
			IProcess process, ProcessElementInfo elementInfo, IBpmnElementMetaInfo<C, E> metaInfo,
			List<InputName> inputNames) {

		// Like createEmbeddedProcessElement, this returns the internal ProcessElement type instead
		// of IProcessElement. The input names are forwarded as given.
		return new MultipleInOneOutGateway((Process) process, elementInfo, metaInfo, inputNames);
	}

	/**
	 * Create an {@link ITaskSwitchElementExecutor} element.
	 * 
	 * @param <C>
	 *            the execution context of the event.
	 * @param <E>
	 *            the type of the executor.
	 * @param process
	 *            the process in which this element shall be created.
	 * @param elementInfo
	 *            Identifier and name of the process element.
	 * @param metaInfo
	 *            Provider of model and executor.
	 * @param inputNames
	 *            complete list of all available inputs. At least one must be specified.
	 * @param outputNames
	 *            complete list of all available outputs. At least one must be specified.
	 * @param entryPaths
	 *            complete list of all available {@link ProcessEntryPath}s. At least one must be specified.
	 * @return the newly added element.
	 */
	public static <C, E extends ITaskSwitchElementExecutor<C>> IProcessElement createTaskSwitchElement(
			IProcess process, ProcessElementInfo elementInfo, IBpmnElementMetaInfo<C, E> metaInfo,
			List<InputName> inputNames, List<OutputName> outputNames, List<ProcessEntryPath> entryPaths) {

		// This is the only factory that takes inputs, outputs and entry paths together. Each list
		// should hold at least one entry according to the Javadoc, and all three are forwarded
		// unchanged.
		return new TaskSwitchElement((Process) process, elementInfo, metaInfo, inputNames, outputNames, entryPaths);
	}

	/**
	 * Create an {@link ICallAndWaitIntermediateEventExecutor} element.
	 * 
	 * @param <C>
	 *            the execution context of the icallandwaitintermediateevent.
	 * @param <E>
	 *            the type of the executor.
	 * @param process
	 *            the process in which this element shall be created.
	 * @param elementInfo
	 *            Identifier and name of the process element.
	 * @param metaInfo
	 *            Provider of model and executor.
	 * @return the newly added element.
	 */
	public static <C, R, E extends ICallAndWaitIntermediateEventExecutor<C, R>> IProcessElement createCallAndWaitIntermediateEvent(
			IProcess process, ProcessElementInfo elementInfo, IBpmnElementMetaInfo<C, E> metaInfo) {

		// R appears only in the bound on E and is not forwarded. It lets executors with any result
		// type share this factory.
		return new CallAndWaitIntermediateEvent((Process) process, elementInfo, metaInfo);
	}

	
}
