/*
 * Keeps a static registry that maps process element classes to TypeInfo metadata: id, element
 * kind, allowed process kinds, icon id, texts and help id. The static block registers the built-in
 * elements through helper overloads, all of which end in registerNode(groupId, type,
 * afterElement), except registerGenericActivity, which writes the maps itself. Three concurrent
 * maps are filled: by type id, by element class and by group id. Label, short and description
 * texts come from a properties resource keyed by class simple name plus suffix. Callers look types
 * up by id, by element class or instance, or by group.
 */
package ch.veltavan.ivy.process.model.type.registry;

import static ch.veltavan.ivy.process.model.ProcessKind.CALLABLE_SUB;
import static ch.veltavan.ivy.process.model.ProcessKind.HTML_DIALOG;
import static ch.veltavan.ivy.process.model.ProcessKind.NORMAL;
import static ch.veltavan.ivy.process.model.ProcessKind.WEB_SERVICE;
import static ch.veltavan.ivy.process.model.ProcessKind.getAllKinds;
import static ch.veltavan.ivy.process.model.type.registry.ElementKind.ACTIVITY;
import static ch.veltavan.ivy.process.model.type.registry.ElementKind.EVENT_BOUNDARY;
import static ch.veltavan.ivy.process.model.type.registry.ElementKind.EVENT_END;
import static ch.veltavan.ivy.process.model.type.registry.ElementKind.EVENT_INTERMEDIATE;
import static ch.veltavan.ivy.process.model.type.registry.ElementKind.EVENT_START;
import static ch.veltavan.ivy.process.model.type.registry.ElementKind.GATEWAY;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.ProcessAnnotation;
import ch.veltavan.ivy.process.model.ProcessKind;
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
import ch.veltavan.ivy.process.model.element.activity.WebServiceCall;
import ch.veltavan.ivy.process.model.element.activity.bpmn.GenericBpmnElement;
import ch.veltavan.ivy.process.model.element.activity.bpmn.ManualBpmnElement;
import ch.veltavan.ivy.process.model.element.activity.bpmn.ReceiveBpmnElement;
import ch.veltavan.ivy.process.model.element.activity.bpmn.RuleBpmnElement;
import ch.veltavan.ivy.process.model.element.activity.bpmn.ScriptBpmnElement;
import ch.veltavan.ivy.process.model.element.activity.bpmn.SendBpmnElement;
import ch.veltavan.ivy.process.model.element.activity.bpmn.ServiceBpmnElement;
import ch.veltavan.ivy.process.model.element.activity.bpmn.UserBpmnElement;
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
import ch.veltavan.ivy.process.model.element.gateway.Alternative;
import ch.veltavan.ivy.process.model.element.gateway.Join;
import ch.veltavan.ivy.process.model.element.gateway.Split;
import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;
import ch.veltavan.ivy.process.model.type.TypeInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class TypeInfoRegistry
{
  /**
   * Static initializers run in textual order, so this field and the three maps below must stay
   * above the static block; moved below it, propertyOf or the map writes would dereference null
   * during class initialization.
   */
  private static final Properties TYPE_PROPERTIES = getTypeProperties();
  /**
   * Appended to a type id to form property keys, e.g. id "RequestStart" reads
   * "RequestStart_label", "RequestStart_short" and "RequestStart_desc".
   */
  private interface Suffix
  {
    final String LABEL = "_label";
    final String SHORT = "_short";
    final String DESC = "_desc";
  }
  
  /**
   * Both sets leave out HTML_DIALOG, so elements registered with them are not allowed in HTML
   * dialog processes.
   */
  private static final Set<ProcessKind> ALL_EXCEPT_HD_PROCESS = EnumSet.of(NORMAL, CALLABLE_SUB, WEB_SERVICE);
  private static final Set<ProcessKind> NORMAL_AND_CALLABLE = EnumSet.of(NORMAL, CALLABLE_SUB);

  /**
   * Keyed by type id, which for registry-created types is the class simple name; putIfAbsent means
   * the first registration of an id wins and later ones are ignored.
   */
  static Map<String, TypeInfo> types = new ConcurrentHashMap<>();
  /**
   * Keyed by element class and used by ofElementClass as the fallback when no type id matches the
   * class simple name.
   */
  static Map<Class<? extends NodeElement>, TypeInfo> elements = new ConcurrentHashMap<>();
  /**
   * Group id to an ordered list of types. The list order is the insertion order decided by
   * addToGroup.
   */
  static Map<String, List<TypeInfo>> groups = new ConcurrentHashMap<>();
  
  /**
   * A missing resource yields an empty Properties, so every text lookup returns null. An
   * IOException is rethrown unchecked and so fails class initialization.
   */
  private static Properties getTypeProperties()
  {
    try
    {
      Properties props = new Properties();
      try (var is = TypeInfoRegistry.class.getResourceAsStream("TextRes.properties"))
      {
        if (is != null)
        {
          props.load(is);   
        }
      }
      return props;
    }
    catch(IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }
  
  /**
   * Within each group, registration order here is the list order, because each call appends unless
   * a registered type's id equals the group id.
   */
  static
  {
    registerStartEvent(RequestStart.class, NORMAL_AND_CALLABLE, "Start", "start");
    registerStartEvent(SignalStartEvent.class, NORMAL_AND_CALLABLE, "Signal", "signal-start");
    registerStartEvent(ProgramStart.class, NORMAL_AND_CALLABLE, "Program", "program-start");
    registerStartEvent(ErrorStartEvent.class, getAllKinds(), "ErrorStart", "error-start");
    
    registerIntermediateEvent(TaskSwitchEvent.class, "Page", "task-switch-event");
    registerIntermediateEvent(WaitEvent.class, "Program", "wait-program-intermediate-event");
    
    registerEndEvent(TaskEnd.class, ALL_EXCEPT_HD_PROCESS, "TaskEnd", "process-end");
    registerEndEvent(TaskEndPage.class, ALL_EXCEPT_HD_PROCESS, "Page", "process-end-page");
    registerEndEvent(ErrorEnd.class, getAllKinds(), "ErrorEnd", "error-end");
    
    // Web Service Process
    registerStartEvent(WebserviceStart.class, Set.of(WEB_SERVICE), "WebService", "web-service-process-start");
    // Help ids may repeat across types (several end events use "process-end"); only the type id,
    // the simple class name, must be unique.
    registerEndEvent(WebserviceEnd.class, Set.of(WEB_SERVICE), "WebService", "process-end");
    
    // Callable SubProcess
    registerStartEvent(CallSubStart.class, Set.of(CALLABLE_SUB), "SubStart", "call-sub");
    registerEndEvent(CallSubEnd.class, Set.of(CALLABLE_SUB), "SubEnd", "process-end");
    
    // HTML Dialog
    registerStartEvent(HtmlDialogStart.class, Set.of(HTML_DIALOG), "Init", "user-dialog-start");
    registerStartEvent(HtmlDialogMethodStart.class, Set.of(HTML_DIALOG), "Method", "user-dialog-method-start");
    registerStartEvent(HtmlDialogEventStart.class, Set.of(HTML_DIALOG), "Event", "user-dialog-event-start");
    
    registerEndEvent(HtmlDialogEnd.class, Set.of(HTML_DIALOG), "End", "user-dialog-process-end");    
    registerEndEvent(HtmlDialogExit.class, Set.of(HTML_DIALOG), "Exit", "user-dialog-exit-end");
    
    registerGateway(Alternative.class, "Alternative", "alternative");
    registerGateway(Split.class, "Split", "split");
    registerGateway(Join.class, "Join", "join");
    // Unlike the other three gateways, which get every process kind, the task switch gateway is
    // kept out of HTML dialog processes.
    registerGateway(TaskSwitchGateway.class, ALL_EXCEPT_HD_PROCESS, "Tasks", "task-switch-gateway");
    
    registerActivity(UserTask.class, ALL_EXCEPT_HD_PROCESS, "User", "activity-group", "user-task");
    registerActivity(DialogCall.class, ALL_EXCEPT_HD_PROCESS, "UserDialog", "activity-group", "user-dialog");
    registerActivity(Script.class, "Step", "script-step");
    registerActivity(SubProcessCall.class, "SubProcessCall", "call-sub");
    registerActivity(TriggerCall.class, "Trigger", "trigger-step");
    // Registered without any group, so fromGroupId never returns it.
    registerGenericActivity(GenericActivity.class);
    registerInterfaceActivity(Database.class, "Database", "database-activity");
    registerInterfaceActivity(WebServiceCall.class, "WebService", "web-service-call-activity");
    registerInterfaceActivity(RestClientCall.class, "RestClient", "rest-client-activity");
    registerInterfaceActivity(EMail.class, "Mail", "email-activity");
    registerInterfaceActivity(ProgramInterface.class, "Program", "program-interface-activity");
    
    registerBpmnActivity(GenericBpmnElement.class, "BpmnGeneric", "bpmn-activity-elements");
    registerBpmnActivity(UserBpmnElement.class, "BpmnUser", "bpmn-activity-elements");
    registerBpmnActivity(ManualBpmnElement.class, "BpmnManual", "bpmn-activity-elements");
    registerBpmnActivity(ScriptBpmnElement.class, "BpmnScript", "bpmn-activity-elements");
    registerBpmnActivity(ServiceBpmnElement.class, "BpmnService", "bpmn-activity-elements");
    registerBpmnActivity(RuleBpmnElement.class, "BpmnRule", "bpmn-activity-elements");
    registerBpmnActivity(SendBpmnElement.class, "BpmnSend", "bpmn-activity-elements");
    registerBpmnActivity(ReceiveBpmnElement.class, "BpmnReceive", "bpmn-activity-elements");
    
    // "no-group" is an ordinary group key; these types are collected in a list under it like any
    // other group.
    registerActivity(EmbeddedProcessElement.class, getAllKinds(), "EmbeddedProcess", "no-group", "embedded-subprocess");
    registerActivity(ProcessAnnotation.class, getAllKinds(), "Annotation", "no-group", "note");
    
    registerNode(SignalBoundaryEvent.class, EVENT_BOUNDARY, getAllKinds(), "Signal", "no-group", "signal-boundary-event");
    registerNode(ErrorBoundaryEvent.class, EVENT_BOUNDARY, getAllKinds(), "Error", "no-group", "error-boundary-event");
    
    // Calls registerNode directly so the start and end events of embedded processes go to
    // "no-group" rather than the event start and end groups the helpers would choose.
    registerNode(EmbeddedStart.class, EVENT_START, getAllKinds(), "EmbeddedStart", "no-group", "start");
    registerNode(EmbeddedEnd.class, EVENT_END, getAllKinds(), "EmbeddedEnd", "no-group", "process-end");
  }
  
  public static void registerStartEvent(Class<? extends NodeElement> elementClass, Set<ProcessKind> allowedProcessKinds, 
      String iconId, String helpId)
  {
    // Every start event registered through this helper lands in "event-start-group".
    registerNode(elementClass, EVENT_START, allowedProcessKinds, iconId, "event-start-group", helpId);
  }
  
  public static void registerIntermediateEvent(Class<? extends NodeElement> elementClass, String iconId, String helpId)
  {
    // Intermediate events get a fixed set of process kinds; callers cannot widen it to HTML
    // dialogs.
    registerNode(elementClass, EVENT_INTERMEDIATE, ALL_EXCEPT_HD_PROCESS, iconId, "event-intermediate-group", helpId);
  }
  
  public static void registerEndEvent(Class<? extends NodeElement> elementClass, Set<ProcessKind> allowedProcessKinds, 
      String iconId, String helpId)
  {
    registerNode(elementClass, EVENT_END, allowedProcessKinds, iconId, "event-end-group", helpId);
  }
  
  public static void registerGateway(Class<? extends NodeElement> elementClass, Set<ProcessKind> allowedProcessKinds, 
      String iconId, String helpId)
  {
    registerNode(elementClass, GATEWAY, allowedProcessKinds, iconId, "gateway-group", helpId);
  }
  
  public static void registerGateway(Class<? extends NodeElement> elementClass, String iconId, String helpId)
  {
    // The short overload allows every process kind.
    registerGateway(elementClass, getAllKinds(), iconId, helpId);
  }
  
  public static void registerActivity(Class<? extends NodeElement> elementClass, String iconId, String helpId)
  {
    // Places the activity in "activity-group" with all process kinds; the five-argument overload
    // is needed for another group or a narrower kind set.
    registerActivity(elementClass, getAllKinds(), iconId, "activity-group", helpId);
  }
  
  public static void registerInterfaceActivity(Class<? extends NodeElement> elementClass, String iconId, String helpId)
  {
    registerActivity(elementClass, getAllKinds(), iconId, "interface-activity-group", helpId);
  }
  
  public static void registerBpmnActivity(Class<? extends NodeElement> elementClass, String iconId, String helpId)
  {
    registerActivity(elementClass, getAllKinds(), iconId, "bpmn-activity-group", helpId);
  }
  
  public static void registerActivity(Class<? extends NodeElement> elementClass, Set<ProcessKind> allowedProcessKinds,
      String iconId, String groupId, String helpId)
  {
    registerNode(elementClass, ACTIVITY, allowedProcessKinds, iconId, groupId, helpId);
  }
  
  public static void registerGenericActivity(Class<? extends NodeElement> elementClass)
  {
    // Built directly rather than through create: the icon is null and the three texts are empty
    // strings instead of property lookups.
    var generic = new TypeInfoImpl(elementClass.getSimpleName(),
        elementClass, ACTIVITY, getAllKinds(),
        null, "", "", "", "generic-activity");
    // Writes the id and class maps only, skipping registerNode, so no group list receives it.
    types.putIfAbsent(generic.id(), generic);
    elements.putIfAbsent(elementClass, generic);
  }
  
  public static void registerNode(Class<? extends NodeElement> elementClass, ElementKind kind, Set<ProcessKind> allowedProcessKinds, 
      String iconId, String groupId, String helpId)
  {
    // For RequestStart with icon "Start": id "RequestStart", icon "std:Start", and texts from the
    // "RequestStart_" keys.
    var type = create(elementClass.getSimpleName(), elementClass, kind, allowedProcessKinds, stdIconId(iconId), helpId);
    registerNode(groupId, type);
  }

  private static TypeInfoImpl create(String id, Class<? extends NodeElement> elementClass,
      ElementKind kind, Set<ProcessKind> allowedProcessKinds, String iconId, String helpId)
  {
    return new TypeInfoImpl(id, elementClass,
            kind, allowedProcessKinds, iconId,
            propertyOf(id, Suffix.LABEL), 
            propertyOf(id, Suffix.SHORT),
            propertyOf(id, Suffix.DESC),
            helpId);
  }
  
  private static String propertyOf(String id, String suffix)
  {
    // Returns null when the key is absent, so a type without entries has null texts.
    return TYPE_PROPERTIES.getProperty(id + suffix);
  }

  private static String stdIconId(String iconId)
  {
    // Blank input, e.g. "" or "  ", gives a null icon rather than a bare "std:" prefix.
    if (StringUtils.isBlank(iconId))
    {
      return null;
    }
    return "std:" + iconId;
  }
  
  // API to register new TypeInfos not only created by the TypeInfoRegistry
  
  public static void registerNode(String groupId, TypeInfo type)
  {
    // Passing the group id as afterElement means the type is appended to the end of its group
    // unless some registered type has the group id as its own id.
    registerNode(groupId, type, groupId);
  }
  
  public static void registerNode(String groupId, TypeInfo type, String afterElement)
  {
    // The class mapping is stored even if the id is already taken, while the group is only touched
    // when the id is new, so a repeated id never enters a group list twice.
    elements.putIfAbsent(type.elementClass(), type);
    if (types.putIfAbsent(type.id(), type) == null)
    {
      // The group list is created on first use of the group id.
      List<TypeInfo> groupTypes = groups.computeIfAbsent(groupId, s -> new ArrayList<TypeInfo>());
      addToGroup(groupTypes, afterElement, type);
    }
  }

  /**
   * afterElement names a type id; the new type is inserted right after that type when it sits in
   * this list, otherwise appended. Example: list [A, B] with afterElement "A" becomes [A, new, B];
   * with an id found in no list, [A, B, new].
   */
  private static void addToGroup(List<TypeInfo> groupTypes, String afterElement,
      TypeInfo type)
  {
    if (afterElement != null)
    {
      TypeInfo elementBefore = types.get(afterElement);
      if (elementBefore != null)
      {
        int index = groupTypes.indexOf(elementBefore);
        if (index >= 0)
        {
          groupTypes.add(index+1, type);
          return;
        }
      }
    }
    groupTypes.add(type);
  }
  
  public static List<TypeInfo> all()
  {
    // An unmodifiable snapshot; its order follows the hash map's iteration, not registration
    // order.
    return List.copyOf(types.values());
  }
  
  public static TypeInfo ofElementClass(Class<? extends BaseElement> elementClass)
  {
    // The simple-name lookup runs first, so any class whose simple name equals a registered id
    // gets that type, whatever its package or class.
    TypeInfo type = fromId(elementClass.getSimpleName());
    if (type != null)
    {
      return type;
    }
    // Fallback checks the interfaces the class directly declares, in declaration order, and then
    // the class itself against the class map; superclasses and inherited interfaces are not
    // searched, and null is returned when nothing matches.
    return 
      Stream.concat(Stream.of(elementClass.getInterfaces()), Stream.of(elementClass))
              .map(i -> elements.get(i))
              .filter(Objects::nonNull)
              .findFirst().orElse(null);
    
  }
  
  public static TypeInfo ofElement(BaseElement nodeElement)
  {
    // Uses the runtime class, so a subclass first resolves by its own simple name, not by the
    // declared type.
    return ofElementClass(nodeElement.getClass());
  }
  
  public static TypeInfo fromId(String id)
  {
    return types.get(id);
  }

  public static List<TypeInfo> fromGroupId(String groupId)
  {
    // Returns the live group list, not a copy, or null for a group id that was never registered.
    return groups.get(groupId);
  }
}
