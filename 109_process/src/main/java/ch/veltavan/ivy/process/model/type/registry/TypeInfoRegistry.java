/*
 * Keeps a static registry of process element types, each a TypeInfo held three ways: by id, by
 * element class, and in ordered palette group lists. The static initializer registers the built-in
 * element classes through helpers that fix the element kind, group and allowed process kinds. The
 * helpers all end in registerNode, which builds a TypeInfoImpl whose label, short label and
 * description come from TextRes.properties. Third-party types are added later with ids of the form
 * "<base class simple name>:<id>" and are placed after an anchor element in their group. Lookups
 * resolve a type from an id, a class or an element instance, and every write uses putIfAbsent, so
 * the first registration of an id or class wins.
 */
package ch.veltavan.ivy.process.model.type.registry;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.ProcessAnnotation;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.ThirdPartyElement;
import ch.veltavan.ivy.process.model.element.activity.Database;
import ch.veltavan.ivy.process.model.element.activity.DialogCall;
import ch.veltavan.ivy.process.model.element.activity.EMail;
import ch.veltavan.ivy.process.model.element.activity.GenericActivity;
import ch.veltavan.ivy.process.model.element.activity.ProgramInterface;
import ch.veltavan.ivy.process.model.element.activity.RestClientCall;
import ch.veltavan.ivy.process.model.element.activity.Script;
import ch.veltavan.ivy.process.model.element.activity.SubProcessCall;
import ch.veltavan.ivy.process.model.element.activity.ThirdPartyProgramInterface;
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
import ch.veltavan.ivy.process.model.element.event.end.dialog.rich.RichDialogEnd;
import ch.veltavan.ivy.process.model.element.event.end.dialog.rich.RichDialogExit;
import ch.veltavan.ivy.process.model.element.event.intermediate.TaskSwitchEvent;
import ch.veltavan.ivy.process.model.element.event.intermediate.ThirdPartyWaitEvent;
import ch.veltavan.ivy.process.model.element.event.intermediate.WaitEvent;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.model.element.event.start.EmbeddedStart;
import ch.veltavan.ivy.process.model.element.event.start.ErrorStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.ProgramStart;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.event.start.SignalStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.ThirdPartyProgramStart;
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
import ch.veltavan.ivy.process.model.type.TypeInfo;

import java.io.IOException;
import java.io.InputStream;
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

public class TypeInfoRegistry {

	/**
	 * Simple names of the three base classes, used as the prefix before ":" in third-party type
	 * ids, so the ids match what ofElement builds from an element's base type.
	 */
	public interface ThirdParty {
		String NODE = ThirdPartyProgramInterface.class.getSimpleName();
		String START = ThirdPartyProgramStart.class.getSimpleName();
		String EVENT = ThirdPartyWaitEvent.class.getSimpleName();
	}
	/**
	 * Appended to a type id to form the property keys read by create, so the label of the type
	 * "Script" is looked up under "Script_label".
	 */
	private static interface Suffix {
		String LABEL = "_label";
		String SHORT = "_short";
		String DESC = "_desc";
	}

	/**
	 * Declared before the maps and the static block, so static initialization loads the properties
	 * before any create call reads them.
	 */
	private static final Properties TYPE_PROPERTIES = getTypeProperties();
	private static final Set<ProcessKind> ALL_EXCEPT_HD_PROCESS = EnumSet.of(ProcessKind.NORMAL, ProcessKind.CALLABLE_SUB, ProcessKind.WEB_SERVICE);
	private static final Set<ProcessKind> NORMAL_AND_CALLABLE = EnumSet.of(ProcessKind.NORMAL, ProcessKind.CALLABLE_SUB);

	/**
	 * Type id to type. Besides lookups, addToGroup uses this map to find anchor elements, so an
	 * anchor must be registered before the types placed after it.
	 */
	static Map<String, TypeInfo> types = new ConcurrentHashMap<>();
	/**
	 * Only the first type registered for a class is kept. All third-party activities share
	 * ThirdPartyProgramInterface, so this map keeps the base type registered in the static block,
	 * and ofElement refines it afterwards.
	 */
	static Map<Class<? extends NodeElement>, TypeInfo> elements = new ConcurrentHashMap<>();
	/**
	 * Group id to its palette order. Only registerNode(String, TypeInfo, String) adds to these
	 * lists, and only when the type id is new.
	 */
	static Map<String, List<TypeInfo>> groups = new ConcurrentHashMap<>();
	static {
		// Order matters here: within a group, each type is appended in call order unless
		// addToGroup finds its anchor.
		registerStartEvent(RequestStart.class, NORMAL_AND_CALLABLE, "Start", "start");
		registerStartEvent(SignalStartEvent.class, NORMAL_AND_CALLABLE, "Signal", "signal-start");
		registerStartEvent(ProgramStart.class, NORMAL_AND_CALLABLE, "Program", "program-start");
		registerStartEvent(ErrorStartEvent.class, ProcessKind.getAllKinds(), "ErrorStart", "error-start");
		registerIntermediateEvent(TaskSwitchEvent.class, "Page", "task-switch-event");
		registerIntermediateEvent(WaitEvent.class, "Program", "wait-program-intermediate-event");
		registerEndEvent(TaskEnd.class, ALL_EXCEPT_HD_PROCESS, "TaskEnd", "process-end");
		registerEndEvent(TaskEndPage.class, ALL_EXCEPT_HD_PROCESS, "Page", "process-end-page");
		registerEndEvent(ErrorEnd.class, ProcessKind.getAllKinds(), "ErrorEnd", "error-end");
		registerStartEvent(WebserviceStart.class, Set.of(ProcessKind.WEB_SERVICE), "WebService", "web-service-process-start");
		registerEndEvent(WebserviceEnd.class, Set.of(ProcessKind.WEB_SERVICE), "WebService", "process-end");
		registerStartEvent(CallSubStart.class, Set.of(ProcessKind.CALLABLE_SUB), "SubStart", "call-sub");
		registerEndEvent(CallSubEnd.class, Set.of(ProcessKind.CALLABLE_SUB), "SubEnd", "process-end");

		registerStartEvent(HtmlDialogStart.class, Set.of(ProcessKind.HTML_DIALOG), "Init", "user-dialog-start");
		registerStartEvent(HtmlDialogMethodStart.class, Set.of(ProcessKind.HTML_DIALOG), "Method", "user-dialog-method-start");
		registerStartEvent(HtmlDialogEventStart.class, Set.of(ProcessKind.HTML_DIALOG), "Event", "user-dialog-event-start");
		registerEndEvent(HtmlDialogEnd.class, Set.of(ProcessKind.HTML_DIALOG), "End", "user-dialog-process-end");
		registerEndEvent(HtmlDialogExit.class, Set.of(ProcessKind.HTML_DIALOG), "Exit", "user-dialog-exit-end");
		// Limited to user dialog kinds and kept out of every group; see registerRichDialogNode.
		registerRichDialogNode(RichDialogStart.class, ElementKind.EVENT_START, "Init", "user-dialog-start");
		registerRichDialogNode(RichDialogMethodStart.class, ElementKind.EVENT_START, "Method", "user-dialog-method-start");
		registerRichDialogNode(RichDialogEventStart.class, ElementKind.EVENT_START, "Event", "user-dialog-event-start");
		registerRichDialogNode(RichDialogEnd.class, ElementKind.EVENT_END, "End", "user-dialog-process-end");
		registerRichDialogNode(RichDialogExit.class, ElementKind.EVENT_END, "Exit", "user-dialog-exit-end");

		registerGateway(Alternative.class, "Alternative", "alternative");
		registerGateway(Split.class, "Split", "split");
		registerGateway(Join.class, "Join", "join");
		registerGateway(TaskSwitchGateway.class, ALL_EXCEPT_HD_PROCESS, "Tasks", "task-switch-gateway");

		registerActivity(UserTask.class, ALL_EXCEPT_HD_PROCESS, "User", "activity-group", "user-task");
		registerActivity(DialogCall.class, ALL_EXCEPT_HD_PROCESS, "UserDialog", "activity-group", "user-dialog");
		registerActivity(Script.class, "Step", "script-step");
		registerActivity(SubProcessCall.class, "SubProcessCall", "call-sub");
		registerActivity(TriggerCall.class, "Trigger", "trigger-step");
		// Gets no icon, empty labels and no group; it is found only through fromId or by class.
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
		// "no-group" is an ordinary group id, so these types are listed under that key in groups.
		registerActivity(EmbeddedProcessElement.class, ProcessKind.getAllKinds(), "EmbeddedProcess", "no-group", "embedded-subprocess");
		registerActivity(ProcessAnnotation.class, ProcessKind.getAllKinds(), "Annotation", "no-group", "note");

		// The three ThirdParty registrations below create the base types that third-party ids
		// extend, and that class lookups fall back to.
		registerNode(SignalBoundaryEvent.class, ElementKind.EVENT_BOUNDARY, ProcessKind.getAllKinds(), "Signal", "no-group", "signal-boundary-event");
		registerNode(ErrorBoundaryEvent.class, ElementKind.EVENT_BOUNDARY, ProcessKind.getAllKinds(), "Error", "no-group", "error-boundary-event");
		registerNode(EmbeddedStart.class, ElementKind.EVENT_START, ProcessKind.getAllKinds(), "EmbeddedStart", "no-group", "start");
		registerNode(EmbeddedEnd.class, ElementKind.EVENT_END, ProcessKind.getAllKinds(), "EmbeddedEnd", "no-group", "process-end");
		registerNode(ThirdPartyProgramInterface.class, ElementKind.ACTIVITY, ProcessKind.getAllKinds(), "ThirdParty", "no-group", "program-interface-activity");
		registerNode(ThirdPartyProgramStart.class, ElementKind.EVENT_START, ProcessKind.getAllKinds(), "ThirdParty", "no-group", "start");
		registerNode(ThirdPartyWaitEvent.class, ElementKind.EVENT_INTERMEDIATE, ProcessKind.getAllKinds(), "ThirdParty", "no-group", "wait-program-intermediate-event");
	}

	/**
	 * A missing resource yields empty properties, so every label lookup returns null. An
	 * IOException is rethrown unchecked, and because this runs during class initialization the
	 * class then fails to load.
	 */
	private static Properties getTypeProperties() {
		var properties = new Properties();
		try(InputStream is = TypeInfoRegistry.class.getResourceAsStream("TextRes.properties")) {
			if (is != null) {
				properties.load(is);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return properties;
	}

	/**
	 * Start events always go to "event-start-group"; the caller chooses the allowed process kinds.
	 */
	public static void registerStartEvent(Class<? extends NodeElement> elementClass, Set<ProcessKind> allowedProcessKinds, String iconId, String helpId) {
		registerNode(elementClass, ElementKind.EVENT_START, allowedProcessKinds, iconId, "event-start-group", helpId);
	}

	/**
	 * Intermediate events are fixed to all process kinds except HTML dialog.
	 */
	public static void registerIntermediateEvent(Class<? extends NodeElement> elementClass, String iconId, String helpId) {
		registerNode(elementClass, ElementKind.EVENT_INTERMEDIATE, ALL_EXCEPT_HD_PROCESS, iconId, "event-intermediate-group", helpId);
	}

	public static void registerEndEvent(Class<? extends NodeElement> elementClass, Set<ProcessKind> allowedProcessKinds, String iconId, String helpId) {
		registerNode(elementClass, ElementKind.EVENT_END, allowedProcessKinds, iconId, "event-end-group", helpId);
	}

	public static void registerGateway(Class<? extends NodeElement> elementClass, Set<ProcessKind> allowedProcessKinds, String iconId, String helpId) {
		registerNode(elementClass, ElementKind.GATEWAY, allowedProcessKinds, iconId, "gateway-group", helpId);
	}

	/**
	 * Same as the overload above, but allows every process kind.
	 */
	public static void registerGateway(Class<? extends NodeElement> elementClass, String iconId, String helpId) {
		registerGateway(elementClass, ProcessKind.getAllKinds(), iconId, helpId);
	}

	/**
	 * Plain activities are allowed in every process kind and grouped under "activity-group".
	 */
	public static void registerActivity(Class<? extends NodeElement> elementClass, String iconId, String helpId) {
		registerActivity(elementClass, ProcessKind.getAllKinds(), iconId, "activity-group", helpId);
	}

	public static void registerInterfaceActivity(Class<? extends NodeElement> elementClass, String iconId, String helpId) {
		registerActivity(elementClass, ProcessKind.getAllKinds(), iconId, "interface-activity-group", helpId);
	}

	public static void registerBpmnActivity(Class<? extends NodeElement> elementClass, String iconId, String helpId) {
		registerActivity(elementClass, ProcessKind.getAllKinds(), iconId, "bpmn-activity-group", helpId);
	}

	public static void registerActivity(Class<? extends NodeElement> elementClass, Set<ProcessKind> allowedProcessKinds, String iconId, String groupId, String helpId) {
		registerNode(elementClass, ElementKind.ACTIVITY, allowedProcessKinds, iconId, groupId, helpId);
	}

	/**
	 * Labels and icon come from the arguments as given, with no property lookup and no "std:"
	 * prefix. For id "X" the type id is "ThirdPartyProgramInterface:X". The anchor is the EMail
	 * type, which sits in "interface-activity-group", so with the default "activity-group" the
	 * anchor is not found and the type is appended at the end.
	 */
	public static void registerThirdpartyActivity(String id, Set<ProcessKind> allowedProcessKinds, String iconId, String label, String shortLabel, String description, String elementGroup) {
		String helpId = "program-interface-activity";
		if ("RuleActivity".equals(id)) {
			helpId = "rule-activity";
		}
		var type = new TypeInfoImpl(ThirdParty.NODE + ":" + id, ThirdPartyProgramInterface.class, ElementKind.ACTIVITY, allowedProcessKinds,
				iconId, label, shortLabel, description, helpId);
		if(StringUtils.isBlank(elementGroup)) {
			elementGroup="activity-group";
		}
		registerNode(elementGroup, type, EMail.class.getSimpleName());
	}

	/**
	 * The anchor SignalStartEvent is in "event-start-group", so with the default group each new
	 * start lands right after the Signal start. Two registrations A then B therefore end up
	 * ordered Signal, B, A.
	 */
	public static void registerThirdpartyStart(String id, Set<ProcessKind> allowedProcessKinds, String iconId, String label, String shortLabel, String description, String elementGroup) {
		var type = new TypeInfoImpl(ThirdParty.START + ":" + id, ThirdPartyProgramStart.class, ElementKind.EVENT_START, allowedProcessKinds,
				iconId, label, shortLabel, description, "start");
		if(StringUtils.isBlank(elementGroup)) {
			elementGroup="event-start-group";
		}
		registerNode(elementGroup, type, SignalStartEvent.class.getSimpleName());
	}

	/**
	 * The default group contains the WaitEvent type, so a new event lands directly after it unless
	 * another group is given.
	 */
	public static void registerThirdpartyEvent(String id, Set<ProcessKind> allowedProcessKinds, String iconId, String label, String shortLabel, String description, String elementGroup) {
		var type = new TypeInfoImpl(ThirdParty.EVENT + ":" + id, ThirdPartyWaitEvent.class, ElementKind.EVENT_INTERMEDIATE, allowedProcessKinds,
				iconId, label, shortLabel, description, "wait-program-intermediate-event");
		if(StringUtils.isBlank(elementGroup)) {
			elementGroup="event-intermediate-group";
		}
		registerNode(elementGroup, type, WaitEvent.class.getSimpleName());
	}

	/**
	 * Takes the class's simple name as id and writes only to types and elements, so the generic
	 * activity appears in no palette group.
	 */
	public static void registerGenericActivity(Class<? extends NodeElement> elementClass) {
		var generic = new TypeInfoImpl(elementClass.getSimpleName(), elementClass, ElementKind.ACTIVITY,
				ProcessKind.getAllKinds(), null, "", "", "", "generic-activity");
		types.putIfAbsent(generic.id(), generic);
		elements.putIfAbsent(elementClass, generic);
	}

	/**
	 * Registered by id and class only, like the generic activity: the rich dialog elements are read
	 * from the processes of a rich dialog, but no palette group offers them.
	 */
	public static void registerRichDialogNode(Class<? extends NodeElement> elementClass, ElementKind kind, String iconId, String helpId) {
		// Uses the properties labels and the "std:" icon like registerNode, but skips the group
		// step.
		TypeInfoImpl type = create(elementClass.getSimpleName(), elementClass, kind, ProcessKind.getUserDialogKinds(), stdIconId(iconId), helpId);
		types.putIfAbsent(type.id(), type);
		elements.putIfAbsent(elementClass, type);
	}

	/**
	 * The id is the class's simple name, so it must be unique across registered classes and
	 * matches what ofElementClass looks up first.
	 */
	public static void registerNode(Class<? extends NodeElement> elementClass, ElementKind kind, Set<ProcessKind> allowedProcessKinds, String iconId, String groupId, String helpId) {
		TypeInfoImpl type = create(elementClass.getSimpleName(), elementClass, kind, allowedProcessKinds, stdIconId(iconId), helpId);
		registerNode(groupId, type);
	}

	private static TypeInfoImpl create(String id, Class<? extends NodeElement> elementClass, ElementKind kind, Set<ProcessKind> allowedProcessKinds, String iconId, String helpId) {
		// Properties.getProperty returns null for a missing key, so a type without entries gets
		// null labels rather than empty ones.
		return new TypeInfoImpl(id, elementClass, kind, allowedProcessKinds, iconId, propertyOf(id, Suffix.LABEL), propertyOf(id, Suffix.SHORT), propertyOf(id, Suffix.DESC), helpId);
	}

	private static String propertyOf(String id, String suffix) {
		return TYPE_PROPERTIES.getProperty(id + suffix);
	}

	private static String stdIconId(String iconId) {
		// A blank icon id maps to null; otherwise "Step" becomes "std:Step".
		if (StringUtils.isBlank(iconId)) {
			return null;
		}
		return "std:" + iconId;
	}

	/**
	 * The group id doubles as the anchor. It is looked up as a type id, so the type lands after a
	 * type with that id if the group holds one, and otherwise at the end of the group.
	 */
	public static void registerNode(String groupId, TypeInfo type) {
		registerNode(groupId, type, groupId);
	}

	public static void registerNode(String groupId, TypeInfo type, String afterElement) {
		// The class entry is written before the id check, so even a type whose id is already taken
		// can claim a class that has no entry yet.
		elements.putIfAbsent(type.elementClass(), type);
		// Group insertion happens only when the id is new, so registering the same id twice never
		// duplicates a palette entry.
		if (types.putIfAbsent(type.id(), type) == null) {
			addToGroup(groups.computeIfAbsent(groupId, g -> new ArrayList<>()), afterElement, type);
		}
	}

	/**
	 * Inserts directly after the anchor's position. For example, with the group [SignalStartEvent,
	 * ProgramStart], anchor SignalStartEvent is at index 0, so the new type goes to index 1. A
	 * null anchor, an unknown anchor id, or an anchor not in this group all append instead.
	 */
	private static void addToGroup(List<TypeInfo> groupTypes, String afterElement, TypeInfo type) {
		if(afterElement != null) {
			TypeInfo elementBefore = types.get(afterElement);
			if(elementBefore != null) {
				int index = groupTypes.indexOf(elementBefore);
				if(index >=0) {
					index++;
					groupTypes.add(index, type);
					return;
				}
			}
		}
		groupTypes.add(type);
	}

	/**
	 * Returns an unmodifiable snapshot. Its order follows the ConcurrentHashMap iteration and is
	 * not registration order.
	 */
	public static List<TypeInfo> all() {
		return List.copyOf(types.values());
	}

	/**
	 * Tries the simple name as a type id first, so a class named like a registered id resolves to
	 * that type. Otherwise it checks the interfaces the class declares directly, then the class
	 * itself, in the elements map. Superclasses are not searched, and null is returned when
	 * nothing matches.
	 */
	public static TypeInfo ofElementClass(Class<? extends BaseElement> elementClass) {
		TypeInfo type = fromId(elementClass.getSimpleName());
		if (type != null) {
			return type;
		}
		return Stream.concat(Stream.of(elementClass.getInterfaces()), Stream.of(elementClass))
				.map(i -> elements.get(i))
				.filter(Objects::nonNull)
				.findFirst().orElse(null);
	}

	/**
	 * For a third-party element, the base type id is extended with the element's third-party id.
	 * For example, "ThirdPartyProgramInterface" plus "X" looks up "ThirdPartyProgramInterface:X".
	 * If that id is not registered, the base type is returned; a null base type is returned as is.
	 */
	public static TypeInfo ofElement(BaseElement nodeElement) {
		TypeInfo type = ofElementClass(nodeElement.getClass());
		if (type != null && nodeElement instanceof ThirdPartyElement) {
			var thirdPartyElement = (ThirdPartyElement) nodeElement;
			String id = type.id() + ":" + thirdPartyElement.getThirdPartyId();
			var specific = fromId(id);
			if (specific != null) {
				return specific;
			}
		}
		return type;
	}

	/**
	 * Returns null for an id that was never registered.
	 */
	public static TypeInfo fromId(String id) {
		return types.get(id);
	}

	/**
	 * Returns null for an unknown group. Otherwise it returns the registry's own list, the same
	 * one later registrations insert into.
	 */
	public static List<TypeInfo> fromGroupId(String groupId) {
		return groups.get(groupId);
	}
}
