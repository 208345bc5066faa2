/*
 * Turns parsed node schemas into model element objects that all belong to one parent process. Each
 * schema carries a type class, and that class is looked up by exact key in one of two static
 * registries. One registry maps element types to constructors that take a wrapped process node.
 * The other maps boundary event types to constructors that also take the element the boundary is
 * attached to. createWithBoundaries is the entry point: it uses create for the node itself and
 * createBoundary for each attached boundary schema, and each element gets a fresh ProcessNode that
 * pairs the shared parent with its own schema.
 */
package ch.veltavan.ivy.process.model.simpl;

import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.ProcessAnnotation;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.activity.Database;
import ch.veltavan.ivy.process.model.element.activity.DialogCall;
import ch.veltavan.ivy.process.model.element.activity.EMail;
import ch.veltavan.ivy.process.model.element.activity.GenericActivity;
import ch.veltavan.ivy.process.model.element.activity.ProgramInterface;
import ch.veltavan.ivy.process.model.element.activity.RestClientCall;
import ch.veltavan.ivy.process.model.element.activity.Script;
import ch.veltavan.ivy.process.model.element.activity.SubProcessCall;
import ch.veltavan.ivy.process.model.element.activity.TriggerCall;
import ch.veltavan.ivy.process.model.element.activity.UserTask;
import ch.veltavan.ivy.process.model.element.activity.WebPage;
import ch.veltavan.ivy.process.model.element.activity.WebServiceCall;
import ch.veltavan.ivy.process.model.element.activity.bpmn.GenericBpmnElement;
import ch.veltavan.ivy.process.model.element.activity.bpmn.ManualBpmnElement;
import ch.veltavan.ivy.process.model.element.activity.bpmn.ReceiveBpmnElement;
import ch.veltavan.ivy.process.model.element.activity.bpmn.RuleBpmnElement;
import ch.veltavan.ivy.process.model.element.activity.bpmn.ScriptBpmnElement;
import ch.veltavan.ivy.process.model.element.activity.bpmn.SendBpmnElement;
import ch.veltavan.ivy.process.model.element.activity.bpmn.ServiceBpmnElement;
import ch.veltavan.ivy.process.model.element.activity.bpmn.UserBpmnElement;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;
import ch.veltavan.ivy.process.model.element.event.boundary.ErrorBoundaryEvent;
import ch.veltavan.ivy.process.model.element.event.boundary.SignalBoundaryEvent;
import ch.veltavan.ivy.process.model.element.event.end.CallSubEnd;
import ch.veltavan.ivy.process.model.element.event.end.EmbeddedEnd;
import ch.veltavan.ivy.process.model.element.event.end.ErrorEnd;
import ch.veltavan.ivy.process.model.element.event.end.TaskEnd;
import ch.veltavan.ivy.process.model.element.event.end.TaskEndPage;
import ch.veltavan.ivy.process.model.element.event.end.WebserviceEnd;
import ch.veltavan.ivy.process.model.element.event.end.dialog.html.HtmlDialogEnd;
import ch.veltavan.ivy.process.model.element.event.end.dialog.html.HtmlDialogExit;
import ch.veltavan.ivy.process.model.element.event.end.dialog.rich.RichDialogEnd;
import ch.veltavan.ivy.process.model.element.event.end.dialog.rich.RichDialogExit;
import ch.veltavan.ivy.process.model.element.event.intermediate.TaskSwitchEvent;
import ch.veltavan.ivy.process.model.element.event.intermediate.WaitEvent;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.model.element.event.start.EmbeddedStart;
import ch.veltavan.ivy.process.model.element.event.start.ErrorStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.ProgramStart;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.event.start.SignalStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.WebserviceStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogEventStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogMethodStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.rich.RichDialogEventStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.rich.RichDialogMethodStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.rich.RichDialogStart;
import ch.veltavan.ivy.process.model.element.gateway.Alternative;
import ch.veltavan.ivy.process.model.element.gateway.Join;
import ch.veltavan.ivy.process.model.element.gateway.Split;
import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;
import ch.veltavan.ivy.process.model.simpl.activity.DatabaseS;
import ch.veltavan.ivy.process.model.simpl.activity.DialogCallS;
import ch.veltavan.ivy.process.model.simpl.activity.EMailS;
import ch.veltavan.ivy.process.model.simpl.activity.GenericActivityS;
import ch.veltavan.ivy.process.model.simpl.activity.ProgramInterfaceS;
import ch.veltavan.ivy.process.model.simpl.activity.RestClientCallS;
import ch.veltavan.ivy.process.model.simpl.activity.ScriptS;
import ch.veltavan.ivy.process.model.simpl.activity.SubProcessCallS;
import ch.veltavan.ivy.process.model.simpl.activity.TriggerCallS;
import ch.veltavan.ivy.process.model.simpl.activity.UserTaskS;
import ch.veltavan.ivy.process.model.simpl.activity.WebServiceCallS;
import ch.veltavan.ivy.process.model.simpl.artifact.ProcessAnnotationS;
import ch.veltavan.ivy.process.model.simpl.embedd.EmbeddedEndS;
import ch.veltavan.ivy.process.model.simpl.embedd.EmbeddedProcessElementS;
import ch.veltavan.ivy.process.model.simpl.embedd.EmbeddedStartS;
import ch.veltavan.ivy.process.model.simpl.embedd.bpmn.GenericBpmnElementS;
import ch.veltavan.ivy.process.model.simpl.embedd.bpmn.ManualBpmnElementS;
import ch.veltavan.ivy.process.model.simpl.embedd.bpmn.ReceiveBpmnElementS;
import ch.veltavan.ivy.process.model.simpl.embedd.bpmn.RuleBpmnElementS;
import ch.veltavan.ivy.process.model.simpl.embedd.bpmn.ScriptBpmnElementS;
import ch.veltavan.ivy.process.model.simpl.embedd.bpmn.SendBpmnElementS;
import ch.veltavan.ivy.process.model.simpl.embedd.bpmn.ServiceBpmnElementS;
import ch.veltavan.ivy.process.model.simpl.embedd.bpmn.UserBpmnElementS;
import ch.veltavan.ivy.process.model.simpl.event.boundary.ErrorBoundaryEventS;
import ch.veltavan.ivy.process.model.simpl.event.boundary.SignalBoundaryEventS;
import ch.veltavan.ivy.process.model.simpl.event.end.CallSubEndS;
import ch.veltavan.ivy.process.model.simpl.event.end.ErrorEndS;
import ch.veltavan.ivy.process.model.simpl.event.end.TaskEndPageS;
import ch.veltavan.ivy.process.model.simpl.event.end.TaskEndS;
import ch.veltavan.ivy.process.model.simpl.event.end.WebserviceEndS;
import ch.veltavan.ivy.process.model.simpl.event.html.HtmlDialogEndS;
import ch.veltavan.ivy.process.model.simpl.event.html.HtmlDialogEventStartS;
import ch.veltavan.ivy.process.model.simpl.event.html.HtmlDialogExitS;
import ch.veltavan.ivy.process.model.simpl.event.html.HtmlDialogMethodStartS;
import ch.veltavan.ivy.process.model.simpl.event.html.HtmlDialogStartS;
import ch.veltavan.ivy.process.model.simpl.event.intermediate.TaskSwitchEventS;
import ch.veltavan.ivy.process.model.simpl.event.rich.RichDialogEndS;
import ch.veltavan.ivy.process.model.simpl.event.rich.RichDialogEventStartS;
import ch.veltavan.ivy.process.model.simpl.event.rich.RichDialogExitS;
import ch.veltavan.ivy.process.model.simpl.event.rich.RichDialogMethodStartS;
import ch.veltavan.ivy.process.model.simpl.event.rich.RichDialogStartS;
import ch.veltavan.ivy.process.model.simpl.event.intermediate.WaitEventS;
import ch.veltavan.ivy.process.model.simpl.event.start.CallSubStartS;
import ch.veltavan.ivy.process.model.simpl.event.start.ErrorStartEventS;
import ch.veltavan.ivy.process.model.simpl.event.start.ProgramStartS;
import ch.veltavan.ivy.process.model.simpl.event.start.RequestStartS;
import ch.veltavan.ivy.process.model.simpl.event.start.SignalStartEventS;
import ch.veltavan.ivy.process.model.simpl.event.start.WebserviceStartS;
import ch.veltavan.ivy.process.model.simpl.gate.AlternativeS;
import ch.veltavan.ivy.process.model.simpl.gate.JoinS;
import ch.veltavan.ivy.process.model.simpl.gate.SplitS;
import ch.veltavan.ivy.process.model.simpl.gate.TaskSwitchGatewayS;
import ch.veltavan.ivy.process.schema.element.NodeSchema;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * The only per-instance state is the parent. Both registries are static, filled once by the static
 * blocks when the class loads, and only read by the methods shown here, so every instance shares
 * the same type mapping.
 */
public class ElementFactoryS {

  /**
   * Wrapped together with each schema into the ProcessNode handed to every constructor, so all
   * elements built by one factory share this owner.
   */
  private final BaseProcess parent;

  public ElementFactoryS(BaseProcess parent) {
    this.parent = parent;
  }

  /**
   * Returns the node first, followed by its boundary events in the order of node.boundaries. A
   * schema whose type is assignable to BoundaryEvent (subtypes included) is treated as a
   * free-standing boundary and yields a single element with no holder. Otherwise node.boundaries
   * is streamed, so it must be non-null. Example: a UserTask schema with one error boundary yields
   * two elements: the UserTaskS, then an ErrorBoundaryEventS whose holder is that same UserTaskS.
   */
  public Stream<NodeElement> createWithBoundaries(NodeSchema node) {
    if (BoundaryEvent.class.isAssignableFrom(node.type)) {
      // A boundary given on its own has no element to attach to, so its constructor receives null
      // as holder; the typed local just names that absence.
      NodeElement noHolder = null;
      return Stream.of(createBoundary(noHolder, node));
    }
    // The holder is built once, before the boundaries, so every boundary created by the lambda
    // below captures this same instance rather than a copy.
    NodeElement holder = create(node);
    // Stream.map is lazy, so createBoundary runs only when the caller consumes the result. An
    // unsupported boundary type therefore throws during consumption, not during this call, and
    // consuming the stream twice is not possible.
    Stream<BoundaryEvent> boundaries = node.boundaries.stream().map(bound -> createBoundary(holder, bound));
    return Stream.concat(Stream.of(holder), boundaries);
  }

  /**
   * Wraps the schema with the parent and applies the constructor registered for node.type. The
   * lookup is an exact-key HashMap get, so a class that merely extends or implements a registered
   * type is not found and causes an IllegalArgumentException naming the type. Boundary types are
   * not in this map and must go through createBoundary.
   */
  public NodeElement create(NodeSchema node) {
    // The ProcessNode is built before the lookup, so it is created even when the type then turns
    // out to be unsupported; it is simply discarded along with the exception.
    var pNode = new NodeS.ProcessNode(parent, node);
    // A missing entry comes back from the map as null; Optional.ofNullable turns that into the
    // exception instead of a later NullPointerException on apply.
    Function<NodeS.ProcessNode, NodeElement> creator = Optional.ofNullable(TYPES.get(node.type))
            .orElseThrow(() -> new IllegalArgumentException("Unsupported type " + node.type));
    return creator.apply(pNode);
  }

  /**
   * Registry from element type to a constructor reference that takes a ProcessNode. Each key
   * appears once in the block below, so no registration overwrites another. A new element kind
   * needs one put here, or create rejects it. The grouping of the puts is only for reading:
   * HashMap keeps no order and lookup is by exact class.
   */
  private static final Map<Class<? extends NodeElement>, Function<NodeS.ProcessNode, NodeElement>> TYPES = new HashMap<>();
  static {
    // Start events, the kinds that begin a process flow.
    TYPES.put(RequestStart.class, RequestStartS::new);
    TYPES.put(ErrorStartEvent.class, ErrorStartEventS::new);
    TYPES.put(SignalStartEvent.class, SignalStartEventS::new);
    TYPES.put(CallSubStart.class, CallSubStartS::new);
    TYPES.put(WebserviceStart.class, WebserviceStartS::new);
    TYPES.put(ProgramStart.class, ProgramStartS::new);

    // Activities. EmbeddedProcessElement is registered here like any other activity, so the
    // element that wraps an embedded process is created through the same path.
    TYPES.put(Script.class, ScriptS::new);
    TYPES.put(TriggerCall.class, TriggerCallS::new);
    TYPES.put(SubProcessCall.class, SubProcessCallS::new);
    TYPES.put(UserTask.class, UserTaskS::new);
    TYPES.put(DialogCall.class, DialogCallS::new);
    TYPES.put(WebPage.class, WebPageS::new);
    TYPES.put(ProgramInterface.class, ProgramInterfaceS::new);
    TYPES.put(Database.class, DatabaseS::new);
    TYPES.put(WebServiceCall.class, WebServiceCallS::new);
    TYPES.put(RestClientCall.class, RestClientCallS::new);
    TYPES.put(EMail.class, EMailS::new);
    TYPES.put(GenericActivity.class, GenericActivityS::new);
    TYPES.put(EmbeddedProcessElement.class, EmbeddedProcessElementS::new);

    // Start and end of the flow inside an embedded process.
    TYPES.put(EmbeddedStart.class, EmbeddedStartS::new);
    TYPES.put(EmbeddedEnd.class, EmbeddedEndS::new);

    // BPMN-styled elements, one constructor per kind, with no shared fallback for unlisted BPMN
    // types.
    TYPES.put(GenericBpmnElement.class, GenericBpmnElementS::new);
    TYPES.put(ManualBpmnElement.class, ManualBpmnElementS::new);
    TYPES.put(ReceiveBpmnElement.class, ReceiveBpmnElementS::new);
    TYPES.put(RuleBpmnElement.class, RuleBpmnElementS::new);
    TYPES.put(ScriptBpmnElement.class, ScriptBpmnElementS::new);
    TYPES.put(SendBpmnElement.class, SendBpmnElementS::new);
    TYPES.put(ServiceBpmnElement.class, ServiceBpmnElementS::new);
    TYPES.put(UserBpmnElement.class, UserBpmnElementS::new);

    // HTML dialog events; the rich dialog group below mirrors it kind for kind.
    TYPES.put(HtmlDialogStart.class, HtmlDialogStartS::new);
    TYPES.put(HtmlDialogMethodStart.class, HtmlDialogMethodStartS::new);
    TYPES.put(HtmlDialogEventStart.class, HtmlDialogEventStartS::new);
    TYPES.put(HtmlDialogEnd.class, HtmlDialogEndS::new);
    TYPES.put(HtmlDialogExit.class, HtmlDialogExitS::new);

    TYPES.put(RichDialogStart.class, RichDialogStartS::new);
    TYPES.put(RichDialogMethodStart.class, RichDialogMethodStartS::new);
    TYPES.put(RichDialogEventStart.class, RichDialogEventStartS::new);
    TYPES.put(RichDialogEnd.class, RichDialogEndS::new);
    TYPES.put(RichDialogExit.class, RichDialogExitS::new);

    // Intermediate events that sit between start and end.
    TYPES.put(TaskSwitchEvent.class, TaskSwitchEventS::new);
    TYPES.put(WaitEvent.class, WaitEventS::new);

    // Gateways that split, join or choose among flows.
    TYPES.put(Split.class, SplitS::new);
    TYPES.put(Join.class, JoinS::new);
    TYPES.put(TaskSwitchGateway.class, TaskSwitchGatewayS::new);
    TYPES.put(Alternative.class, AlternativeS::new);

    // End events.
    TYPES.put(TaskEnd.class, TaskEndS::new);
    TYPES.put(ErrorEnd.class, ErrorEndS::new);
    TYPES.put(TaskEndPage.class, TaskEndPageS::new);
    TYPES.put(CallSubEnd.class, CallSubEndS::new);
    TYPES.put(WebserviceEnd.class, WebserviceEndS::new);

    // Annotations go through the same registry as flow nodes, so createWithBoundaries treats them
    // like any other node and also streams the boundaries their schema lists.
    TYPES.put(ProcessAnnotation.class, ProcessAnnotationS::new);
  }

  /**
   * Mirrors create but passes the holder as a second constructor argument. The holder may be null
   * when the boundary was given on its own. Lookup is by exact class in BOUNDARIES, so the
   * BoundaryEvent interface itself, or a type registered only in TYPES, throws
   * IllegalArgumentException naming the type.
   */
  public BoundaryEvent createBoundary(NodeElement holder, NodeSchema boundarySchema) {
    var pNode = new NodeS.ProcessNode(parent, boundarySchema);
    BiFunction<NodeS.ProcessNode, NodeElement, BoundaryEvent> creator = //
            Optional.ofNullable(BOUNDARIES.get(boundarySchema.type))
                    .orElseThrow(() -> new IllegalArgumentException("Unsupported boundary type " + boundarySchema.type));
    return creator.apply(pNode, holder);
  }

  /**
   * Kept apart from TYPES because these constructors need two arguments, the node and its holder,
   * which a Function cannot pass. Only the signal and error boundary kinds are registered.
   */
  private static final Map<Class<? extends NodeElement>, BiFunction<NodeS.ProcessNode, NodeElement, BoundaryEvent>> BOUNDARIES = new HashMap<>();
  static {
    BOUNDARIES.put(SignalBoundaryEvent.class, SignalBoundaryEventS::new);
    BOUNDARIES.put(ErrorBoundaryEvent.class, ErrorBoundaryEventS::new);
  }

}
