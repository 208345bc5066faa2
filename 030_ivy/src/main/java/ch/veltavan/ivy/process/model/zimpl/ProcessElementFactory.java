/*
 * Maps legacy ZObjects, identified by their ZClass and ZClassType, to model interfaces and to
 * implementation classes that wrap a ZObject, and maps model interfaces back to legacy ZClasses.
 * Matching runs through the ordered COMPATIBILITY_RULES list, and the first rule that answers
 * wins. Creation goes from create to getModelFor, which builds a Key and caches the chosen Model
 * for standard ZClasses in a shared concurrent map. createInstance then calls the implementation's
 * ZObject constructor by reflection. The reverse lookups reuse the same rule list, with the
 * embedded start and end gates handled before the rule scan.
 */
package ch.veltavan.ivy.process.model.zimpl;

import ch.veltavan.ivy.components.StandardModule;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZClassType;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.acl.BaseElementZ;
import ch.veltavan.ivy.process.acl.EmbeddedProcessZ;
import ch.veltavan.ivy.process.acl.ProcessAnnotationZ;
import ch.veltavan.ivy.process.acl.ProcessZ;
import ch.veltavan.ivy.process.acl.WebserviceProcessZ;
import ch.veltavan.ivy.process.acl.connector.AssociationZ;
import ch.veltavan.ivy.process.acl.connector.MessageFlowConnectPointZ;
import ch.veltavan.ivy.process.acl.connector.MessageFlowZ;
import ch.veltavan.ivy.process.acl.connector.SequenceFlowZ;
import ch.veltavan.ivy.process.acl.element.EmbeddedProcessElementZ;
import ch.veltavan.ivy.process.acl.element.GenericBpmnElementZ;
import ch.veltavan.ivy.process.acl.element.ManualBpmnElementZ;
import ch.veltavan.ivy.process.acl.element.ReceiveBpmnElementZ;
import ch.veltavan.ivy.process.acl.element.RuleBpmnElementZ;
import ch.veltavan.ivy.process.acl.element.ScriptBpmnElementZ;
import ch.veltavan.ivy.process.acl.element.SendBpmnElementZ;
import ch.veltavan.ivy.process.acl.element.ServiceBpmnElementZ;
import ch.veltavan.ivy.process.acl.element.UserBpmnElementZ;
import ch.veltavan.ivy.process.acl.element.activity.DatabaseZ;
import ch.veltavan.ivy.process.acl.element.activity.DialogCallZ;
import ch.veltavan.ivy.process.acl.element.activity.EMailZ;
import ch.veltavan.ivy.process.acl.element.activity.GenericActivityZ;
import ch.veltavan.ivy.process.acl.element.activity.ProgramInterfaceZ;
import ch.veltavan.ivy.process.acl.element.activity.RestClientCallZ;
import ch.veltavan.ivy.process.acl.element.activity.ScriptZ;
import ch.veltavan.ivy.process.acl.element.activity.SubProcessCallZ;
import ch.veltavan.ivy.process.acl.element.activity.ThirdPartyProgramInterfaceZ;
import ch.veltavan.ivy.process.acl.element.activity.TriggerCallZ;
import ch.veltavan.ivy.process.acl.element.activity.UserTaskZ;
import ch.veltavan.ivy.process.acl.element.activity.WebPageZ;
import ch.veltavan.ivy.process.acl.element.activity.WebServiceCallZ;
import ch.veltavan.ivy.process.acl.element.event.boundary.ErrorBoundaryEventZ;
import ch.veltavan.ivy.process.acl.element.event.boundary.SignalBoundaryEventZ;
import ch.veltavan.ivy.process.acl.element.event.end.CallSubEndZ;
import ch.veltavan.ivy.process.acl.element.event.end.EmbeddedEndZ;
import ch.veltavan.ivy.process.acl.element.event.end.ErrorEndZ;
import ch.veltavan.ivy.process.acl.element.event.end.TaskEndPageZ;
import ch.veltavan.ivy.process.acl.element.event.end.TaskEndZ;
import ch.veltavan.ivy.process.acl.element.event.end.WebserviceEndZ;
import ch.veltavan.ivy.process.acl.element.event.end.dialog.html.HtmlDialogEndZ;
import ch.veltavan.ivy.process.acl.element.event.end.dialog.html.HtmlDialogExitZ;
import ch.veltavan.ivy.process.acl.element.event.intermediate.TaskSwitchEventZ;
import ch.veltavan.ivy.process.acl.element.event.intermediate.ThirdPartyWaitEventZ;
import ch.veltavan.ivy.process.acl.element.event.intermediate.WaitEventZ;
import ch.veltavan.ivy.process.acl.element.event.start.CallSubStartZ;
import ch.veltavan.ivy.process.acl.element.event.start.EmbeddedStartZ;
import ch.veltavan.ivy.process.acl.element.event.start.ErrorStartEventZ;
import ch.veltavan.ivy.process.acl.element.event.start.ProgramStartZ;
import ch.veltavan.ivy.process.acl.element.event.start.RequestStartZ;
import ch.veltavan.ivy.process.acl.element.event.start.SignalStartEventZ;
import ch.veltavan.ivy.process.acl.element.event.start.ThirdPartyProgramStartZ;
import ch.veltavan.ivy.process.acl.element.event.start.WebserviceStartZ;
import ch.veltavan.ivy.process.acl.element.event.start.dialog.html.HtmlDialogEventStartZ;
import ch.veltavan.ivy.process.acl.element.event.start.dialog.html.HtmlDialogMethodStartZ;
import ch.veltavan.ivy.process.acl.element.event.start.dialog.html.HtmlDialogStartZ;
import ch.veltavan.ivy.process.acl.element.gateway.AlternativeZ;
import ch.veltavan.ivy.process.acl.element.gateway.JoinZ;
import ch.veltavan.ivy.process.acl.element.gateway.SplitZ;
import ch.veltavan.ivy.process.acl.element.gateway.TaskSwitchGatewayZ;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.Process;
import ch.veltavan.ivy.process.model.ProcessAnnotation;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.WebserviceProcess;
import ch.veltavan.ivy.process.model.connector.Association;
import ch.veltavan.ivy.process.model.connector.MessageFlow;
import ch.veltavan.ivy.process.model.connector.MessageFlowConnectPoint;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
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
import ch.veltavan.ivy.process.model.element.gateway.Alternative;
import ch.veltavan.ivy.process.model.element.gateway.Join;
import ch.veltavan.ivy.process.model.element.gateway.Split;
import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ProcessElementFactory {

  /**
   * Pairs a model interface with the class that implements it over a ZObject; createInstance needs
   * that implementation to declare a constructor taking one ZObject, and for the process rule's
   * base model both fields are null.
   */
  private static class Model {
    private final Class<? extends BaseElement> intrface;
    private final Class<? extends BaseElementZ> implementation;

    private Model(Class<? extends BaseElement> intrface, Class<? extends BaseElementZ> implementation) {
      this.intrface = intrface;
      this.implementation = implementation;
    }
  }

  /**
   * The basic rule matches only when the searched ZClassType equals the rule's type; the ZClass
   * argument is ignored here and is used only by subclasses.
   */
  protected static class CompatibilityRule {
    protected Model model;
    protected ZClassType zType;

    CompatibilityRule(Class<? extends BaseElement> element,
            Class<? extends BaseElementZ> impl,
            ZClassType zType) {
      this.model = new Model(element, impl);
      this.zType = zType;
    }

    /**
     * Returns this rule's model on an equal type and null otherwise, which tells computeModelFor
     * to try the next rule.
     */
    Model findModelFor(ZClassType zTypeToSearch, ZClass zClassToSearch) {
      if (zType.equals(zTypeToSearch)) {
        return model;
      }
      return null;
    }

    /**
     * Compares interface classes by identity, so a subinterface of the rule's interface does not
     * match; the result is the ZClass that the rule's ZClassType resolves to.
     */
    ZClass findLegacyTypeFor(Class<? extends BaseElement> elementType) {
      if (model.intrface == elementType) {
        return zType.getZClass();
      }
      return null;
    }
  }

  /**
   * Handles the process container types; the base constructor gets null interface and
   * implementation with SUBNET as its type, so the inherited model field stays empty and the real
   * answers come from the three static models.
   */
  private static class ProcessCompatibilityRule extends CompatibilityRule {

    private static final Model PROCESS_MODEL = new Model(Process.class, ProcessZ.class);
    private static final Model EMBEDDED_PROCESS_MODEL = new Model(EmbeddedProcessElement.class, EmbeddedProcessElementZ.class);
    private static final Model WEB_SERVICE_PROCESS_MODEL = new Model(WebserviceProcess.class, WebserviceProcessZ.class);

    /**
     * Any of these three types is claimed by this rule, which stands first in COMPATIBILITY_RULES,
     * so no later rule sees them.
     */
    private List<ZClassType> processTypes = List.of(
            ZClassType.SUBNET,
            ZClassType.USER_DIALOG_PROCESS,
            ZClassType.WEB_SERVICE_PROCESS);

    ProcessCompatibilityRule() {
      super(null, null, ZClassType.SUBNET);
    }

    @Override
    Model findModelFor(ZClassType zTypeToSearch, ZClass zClassToSearch) {
      // A null type is rejected here because List.contains would otherwise be asked about null.
      if (zTypeToSearch == null) {
        return null;
      }
      if (!processTypes.contains(zTypeToSearch)) {
        return null;
      }
      // Process ZClasses pick the web service model when their kind is WEB_SERVICE and the plain
      // process model otherwise; for example a USER_DIALOG_PROCESS ZClass that is not a process
      // ZClass becomes an embedded process element.
      if (zClassToSearch.isProcessZClass()) {
        if (zClassToSearch.getProcessKind() == ProcessKind.WEB_SERVICE) {
          return WEB_SERVICE_PROCESS_MODEL;
        }
        return PROCESS_MODEL;
      }
      return EMBEDDED_PROCESS_MODEL;
    }

    @Override
    ZClass findLegacyTypeFor(Class<? extends BaseElement> elementType) {
      // Process and EmbeddedProcessElement both resolve to the SUBNET ZClass; any other interface,
      // WebserviceProcess included, gets null from this rule.
      if (Process.class != elementType && EmbeddedProcessElement.class != elementType) {
        return null;
      }
      return zType.getZClass();
    }

  }

  /**
   * Matches by ZClass inheritance from the ZClass of the rule's type and ignores the searched
   * ZClassType, so any subclass of the third-party start class qualifies whatever type it reports.
   */
  private static class ThirdPartyCompatibilityRule extends CompatibilityRule {

    ThirdPartyCompatibilityRule(Class<? extends BaseElement> element,
            Class<? extends BaseElementZ> impl,
            ZClassType zType) {
      super(element, impl, zType);
    }

    @Override
    Model findModelFor(ZClassType zTypeToSearch, ZClass zClassToSearch) {
      if (zClassToSearch.inheritsFrom(zType.getZClass())) {
        return model;
      }
      return null;
    }

  }

  /**
   * Matches gate ZClasses of type GATE by their class id, so different gate classes can map to
   * different model interfaces.
   */
  private static class GateCompatibilityRule extends CompatibilityRule {
    private List<String> gateIds;

    GateCompatibilityRule(Class<? extends BaseElement> element,
            Class<? extends BaseElementZ> impl,
            List<String> gateIds) {
      super(element, impl, ZClassType.GATE);
      this.gateIds = gateIds;
    }

    @Override
    Model findModelFor(ZClassType zClassTypeToSearch, ZClass zClassToSearch) {
      if (zClassAndZTypeMatch(zClassTypeToSearch, zClassToSearch)) {
        return model;
      }
      return null;
    }

    /**
     * Both conditions are needed: the type must be GATE, and the class id must be one of the ids
     * in the list; a ZClass with a null id never matches.
     */
    private boolean zClassAndZTypeMatch(ZClassType zTypeToCheck, ZClass zClassToCheck) {
      if (zTypeToCheck == zType) {
        String gateClassId = zClassToCheck.getClassId();
        if (gateClassId == null) {
          return false;
        }
        return gateIds.contains(gateClassId);
      }
      return false;
    }
  }

  /**
   * Builds a model element and checks it against expectedType, which must be a non-null interface
   * or IllegalArgumentException is thrown. When expectedType is Process or one of its
   * superinterfaces and the ZObject is a process node, the process path skips the rule list.
   * Otherwise the rule-based create result must be assignable to expectedType or
   * ClassCastException is thrown. A null result from create is returned unchanged.
   */
  public static <C extends BaseElement> C create(ZObject legacyZObject, Class<C> expectedType) {
    if (expectedType != null && expectedType.isInterface()) {
      if (expectedType.isAssignableFrom(Process.class) && legacyZObject.isProcessNode()) {
        C process = (C)favorProcessOverElement(legacyZObject);
        return process;
      }

      C element = create(legacyZObject);
      if (element != null && !expectedType.isAssignableFrom(element.getClass())) {
        throw new ClassCastException(element.getClass().getName() + " cannot be cast to " + expectedType.getName());
      }
      return element;
    }
    throw new IllegalArgumentException("The 'expectedType' must be a model interface.");
  }

  /**
   * favors ZClassType#SUBNET over similar ZClasses that inherit from the {@link ZClassType#SUBNET}-ZClass.
   */
  private static Process favorProcessOverElement(ZObject legacyZObject) {
    // Root process nodes become WebserviceProcessZ for the WEB_SERVICE kind or ProcessZ otherwise;
    // non-root nodes become EmbeddedProcessZ rather than the EmbeddedProcessElementZ chosen by the
    // rule path.
    if (legacyZObject.isRootProcessNode()) {
      if (legacyZObject.getProcessKind() == ProcessKind.WEB_SERVICE) {
        return new WebserviceProcessZ(legacyZObject);
      }
      return new ProcessZ(legacyZObject);
    }
    return new EmbeddedProcessZ(legacyZObject);
  }

  /**
   * Returns null for a null ZObject, when no rule matches its ZClass, and when constructing the
   * implementation fails, so callers cannot tell these cases apart.
   */
  public static <T extends BaseElement> T create(ZObject legacyZObject) {
    if (legacyZObject != null) {
      Model model = getModelFor(legacyZObject);
      if (model != null) {
        return createInstance(model, legacyZObject);
      }
    }
    return null;
  }

  /**
   * Passing Process.class sends process nodes through favorProcessOverElement; for other ZObjects
   * the rule-based element must implement Process, or a ClassCastException results.
   */
  public static Process createProcess(ZObject legacyZObject) {
    return create(legacyZObject, Process.class);
  }

  /**
   * Uses getDeclaredConstructor(ZObject.class), so the implementation must declare exactly that
   * signature; any reflective failure, including an exception thrown inside the constructor, is
   * swallowed and yields null.
   */
  private static <T extends BaseElement> T createInstance(Model model, ZObject legacyZo) {
    try {
      var zoConstructor = model.implementation.getDeclaredConstructor(ZObject.class);
      T instance = (T)zoConstructor.newInstance(legacyZo);
      return instance;
    }
    catch (Exception ex) {
      return null;
    }
  }

  public static ZClass getTypeFor(Class<? extends BaseElement> elementType) {
    // handle special "gate" type
    if (EmbeddedStart.class.isAssignableFrom(elementType)) {
      // Uses isAssignableFrom, so subtypes of EmbeddedStart also get this specific gate class; the
      // gate rule's own findLegacyTypeFor would only return the ZClass of the generic GATE type.
      return StandardModule.getInstance().getClass("PushTrueWFInG-01");
    }
    if (EmbeddedEnd.class.isAssignableFrom(elementType)) {
      return StandardModule.getInstance().getClass("PushTrueWFOutG-01");
    }

    // Rules are asked in list order and the first non-null ZClass wins; for example SequenceFlow
    // appears in three rules, and PUSH_WF_ARC comes first, so its ZClass is returned.
    for (CompatibilityRule conversionRule : COMPATIBILITY_RULES) {
      ZClass match = conversionRule.findLegacyTypeFor(elementType);
      if (match != null) {
        return match;
      }
    }
    return null;
  }

  /**
   * Resolves through the same cached rule lookup as create but returns only the interface, so no
   * implementation is instantiated; it gives null when no rule matches.
   */
  public static Class<? extends BaseElement> getTypeFor(ZObject zObject) {
    Model model = getModelFor(zObject);
    if (model != null) {
      return model.intrface;
    }
    return null;
  }

  public static <T> Class<T> getTypeFor(BaseElement element) {
    // A null element gives null instead of failing in LegacyAPI.of.
    if (element == null) {
      return null;
    }
    // Unwraps the element to its backing ZObject and resolves the interface from that object's
    // ZClass, not from the element's Java class.
    return (Class<T>)getTypeFor(LegacyAPI.of(element).getZObject());
  }

  /**
   * Cache key for standardModels: both parts are compared by reference, and the hash is computed
   * once in the constructor from both parts.
   */
  private static class Key {

    private final ZClassType zClassType;
    private final ZClass zClass;
    private final int hashCode;

    private Key(ZClassType zClassType, ZClass zClass) {
      super();
      this.zClassType = zClassType;
      this.zClass = zClass;
      // The hash combines zClass.hashCode and the enum constant, so two keys that are equal by
      // reference always produce the same hash.
      hashCode = new HashCodeBuilder()
              .append(zClass)
              .append(zClassType)
              .toHashCode();
    }

    @Override
    public int hashCode() {
      return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
      if (obj == this) {
        return true;
      }
      // Requires the exact Key class, so a subclass instance is never equal to a Key.
      if (obj == null || obj.getClass() != Key.class) {
        return false;
      }
      Key other = (Key)obj;
      // Reference comparison suffices for the enum, and for ZClass it treats two distinct but
      // equal-looking ZClass objects as different keys.
      if (zClassType == other.zClassType && zClass == other.zClass) {
        return true;
      }
      return false;
    }

  }

  /**
   * The order is significant: the process rule comes first so it claims the process types, and
   * computeModelFor and getTypeFor(Class) both return the first match. ProgramStart's exact
   * START_EVENT rule is tried before the inheritance-based third-party rule. The last three
   * entries map three arc types to the same SequenceFlow pair.
   */
  private static final List<CompatibilityRule> COMPATIBILITY_RULES = List.of(
          new ProcessCompatibilityRule(),

          new CompatibilityRule(UserBpmnElement.class, UserBpmnElementZ.class, ZClassType.BPMN_USER_TASK),
          new CompatibilityRule(ManualBpmnElement.class, ManualBpmnElementZ.class, ZClassType.BPMN_MANUAL_TASK),
          new CompatibilityRule(ScriptBpmnElement.class, ScriptBpmnElementZ.class, ZClassType.BPMN_SCRIPT_TASK),
          new CompatibilityRule(ReceiveBpmnElement.class, ReceiveBpmnElementZ.class, ZClassType.BPMN_RECEIVE_TASK),
          new CompatibilityRule(RuleBpmnElement.class, RuleBpmnElementZ.class, ZClassType.BPMN_BUSINESS_RULE_TASK),
          new CompatibilityRule(SendBpmnElement.class, SendBpmnElementZ.class, ZClassType.BPMN_SEND_TASK),
          new CompatibilityRule(ServiceBpmnElement.class, ServiceBpmnElementZ.class, ZClassType.BPMN_SERVICE_TASK),
          new CompatibilityRule(GenericBpmnElement.class, GenericBpmnElementZ.class, ZClassType.BPMN_TASK),

          new CompatibilityRule(CallSubStart.class, CallSubStartZ.class, ZClassType.START_SUB),
          new CompatibilityRule(RequestStart.class, RequestStartZ.class, ZClassType.START_REQUEST),
          new CompatibilityRule(WebserviceStart.class, WebserviceStartZ.class, ZClassType.START_WS),
          new CompatibilityRule(HtmlDialogStart.class, HtmlDialogStartZ.class, ZClassType.USER_DIALOG_INIT_START),
          new CompatibilityRule(HtmlDialogMethodStart.class, HtmlDialogMethodStartZ.class, ZClassType.USER_DIALOG_METHOD_START),
          new CompatibilityRule(HtmlDialogEventStart.class, HtmlDialogEventStartZ.class, ZClassType.USER_DIALOG_EVENT_START),
          new CompatibilityRule(ErrorStartEvent.class, ErrorStartEventZ.class, ZClassType.PROCESS_EXCEPTION),
          new CompatibilityRule(SignalStartEvent.class, SignalStartEventZ.class, ZClassType.SIGNAL_START_EVENT),
          new CompatibilityRule(ProgramStart.class, ProgramStartZ.class, ZClassType.START_EVENT),
          new ThirdPartyCompatibilityRule(ThirdPartyProgramStart.class, ThirdPartyProgramStartZ.class, ZClassType.THIRD_PARTY_START_EVENT),
          new GateCompatibilityRule(EmbeddedStart.class, EmbeddedStartZ.class, List.of("PushTrueWFInG-01", "PushTrueWFInG-0n")),

          new CompatibilityRule(Script.class, ScriptZ.class, ZClassType.GRID_STEP),
          new CompatibilityRule(SubProcessCall.class, SubProcessCallZ.class, ZClassType.CALL_SUB),
          new CompatibilityRule(ProcessAnnotation.class, ProcessAnnotationZ.class, ZClassType.INFO_BUTTON),
          new CompatibilityRule(Database.class, DatabaseZ.class, ZClassType.DB_STEP),
          new CompatibilityRule(ProgramInterface.class, ProgramInterfaceZ.class, ZClassType.PROGRAM_INTERFACE),
          new CompatibilityRule(ThirdPartyProgramInterface.class, ThirdPartyProgramInterfaceZ.class,
                  ZClassType.THIRD_PARTY_PROGRAM_INTERFACE),
          new CompatibilityRule(TaskSwitchEvent.class, TaskSwitchEventZ.class, ZClassType.TASK_SWITCH_SIMPLE),
          new CompatibilityRule(UserTask.class, UserTaskZ.class, ZClassType.USER_TASK),
          new CompatibilityRule(WebPage.class, WebPageZ.class, ZClassType.PAGE),
          new CompatibilityRule(WebServiceCall.class, WebServiceCallZ.class, ZClassType.WS_ELEMENT),
          new CompatibilityRule(EMail.class, EMailZ.class, ZClassType.EMAIL),
          new CompatibilityRule(TriggerCall.class, TriggerCallZ.class, ZClassType.TRIGGER),
          new CompatibilityRule(DialogCall.class, DialogCallZ.class, ZClassType.USER_DIALOG),
          new CompatibilityRule(RestClientCall.class, RestClientCallZ.class, ZClassType.REST_CLIENT_CALL),
          new CompatibilityRule(GenericActivity.class, GenericActivityZ.class, ZClassType.ACTIVITY),
          new CompatibilityRule(WaitEvent.class, WaitEventZ.class, ZClassType.INTERMEDIATE_EVENT),
          new CompatibilityRule(ThirdPartyWaitEvent.class, ThirdPartyWaitEventZ.class, ZClassType.THIRD_PARTY_INTERMEDIATE_EVENT),
          new CompatibilityRule(ErrorBoundaryEvent.class, ErrorBoundaryEventZ.class, ZClassType.ERROR_BOUNDARY_EVENT),
          new CompatibilityRule(SignalBoundaryEvent.class, SignalBoundaryEventZ.class, ZClassType.SIGNAL_BOUNDARY_EVENT),
          new CompatibilityRule(Alternative.class, AlternativeZ.class, ZClassType.ALTERNATIVE),
          new CompatibilityRule(Split.class, SplitZ.class, ZClassType.SPLIT),
          new CompatibilityRule(Join.class, JoinZ.class, ZClassType.JOIN),
          new CompatibilityRule(TaskSwitchGateway.class, TaskSwitchGatewayZ.class, ZClassType.TASK_SWITCH),
          new CompatibilityRule(CallSubEnd.class, CallSubEndZ.class, ZClassType.END_SUB),
          new CompatibilityRule(HtmlDialogExit.class, HtmlDialogExitZ.class, ZClassType.USER_DIALOG_END),
          new CompatibilityRule(HtmlDialogEnd.class, HtmlDialogEndZ.class, ZClassType.USER_DIALOG_PROCESS_END),
          new CompatibilityRule(TaskEnd.class, TaskEndZ.class, ZClassType.END_TASK),
          new GateCompatibilityRule(EmbeddedEnd.class, EmbeddedEndZ.class, List.of("PushTrueWFOutG-01", "PushTrueWFOutG-0n")),
          new CompatibilityRule(TaskEndPage.class, TaskEndPageZ.class, ZClassType.END_REQUEST),
          new CompatibilityRule(WebserviceEnd.class, WebserviceEndZ.class, ZClassType.END_WS),
          new CompatibilityRule(ErrorEnd.class, ErrorEndZ.class, ZClassType.ERROR_END),
          new CompatibilityRule(Association.class, AssociationZ.class, ZClassType.ANNOTATION_ARC),
          new CompatibilityRule(MessageFlow.class, MessageFlowZ.class, ZClassType.MESSAGE_FLOW_ARC),
          new CompatibilityRule(MessageFlowConnectPoint.class, MessageFlowConnectPointZ.class, ZClassType.MESSAGE_GATE),
          new CompatibilityRule(SequenceFlow.class, SequenceFlowZ.class, ZClassType.PUSH_WF_ARC),
          new CompatibilityRule(SequenceFlow.class, SequenceFlowZ.class, ZClassType.TK_ARC),
          new CompatibilityRule(SequenceFlow.class, SequenceFlowZ.class, ZClassType.SJ_ARC));

  /**
   * Holds the chosen Model per standard Key. ConcurrentHashMap.computeIfAbsent does not store a
   * null result, so a standard ZClass that no rule matches is searched again on every call.
   */
  private static final ConcurrentMap<Key, Model> standardModels = new ConcurrentHashMap<>();

  private static Model getModelFor(ZObject legacyZObject) {
    ZClass zClass = legacyZObject.getZClass();
    // The ZClassType is derived from the ZClass and travels with it in the Key, because the rules
    // match on the type and some also inspect the class.
    ZClassType zClassType = ZClassType.valueOf(zClass);
    Key key = new Key(zClassType, zClass);
    return getModelFor(key);
  }

  private static Model getModelFor(Key key) {
    Model model;
    // Only standard ZClasses are cached; any other ZClass is matched against all rules on each
    // call, so the map does not grow with such classes.
    if (key.zClass.isStandard()) {
      model = standardModels.computeIfAbsent(key, ProcessElementFactory::computeModelFor);
    }
    else {
      model = computeModelFor(key);
    }
    return model;
  }

  private static Model computeModelFor(Key key) {
    // Linear scan in list order; the first rule that returns a non-null model decides the result,
    // and later rules that could also match are never asked.
    for (CompatibilityRule compatibilityRule : COMPATIBILITY_RULES) {
      Model model = compatibilityRule.findModelFor(key.zClassType, key.zClass);
      if (model != null) {
        return model;
      }
    }
    return null;
  }

  public static Class<? extends BaseElement> qualifyModel(String simpleName) {
    // Matches the simple name against the interface of each rule; the process rule's null
    // interface is filtered out first. Several rules sharing SequenceFlow all give the same class,
    // so findAny returns the same answer for that name.
    Optional<? extends Class<? extends BaseElement>> clazz = ProcessElementFactory.COMPATIBILITY_RULES.stream()
            .map(rule -> rule.model.intrface)
            .filter(Objects::nonNull)
            .filter(type -> Objects.equals(simpleName, type.getSimpleName()))
            .findAny();
    if (clazz.isPresent()) {
      return clazz.get();
    }
    // EmbeddedProcessElement lives only in the process rule's static models, which the stream
    // above never sees, so it is resolved here by name; Process and WebserviceProcess have no such
    // fallback and give null.
    if (Objects.equals(EmbeddedProcessElement.class.getSimpleName(), simpleName)) {
      return EmbeddedProcessElement.class;
    }
    return null;
  }

  /**
   * Get the interface type for the given element
   * 
   * @param baseElement
   * @return <tt>null</tt> if no Interface type can be found
   */
  public static Class<? extends BaseElement> getInterfaceTypeFor(BaseElement baseElement) {
    // Unlike getTypeFor(BaseElement), there is no null check before LegacyAPI.of, and the result
    // is the interface chosen by the same rule lookup from the element's backing ZObject.
    return getTypeFor(LegacyAPI.of(baseElement).getZObject());    
  }
}
