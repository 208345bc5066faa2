/*
 * Maps each kind of model class to the id under which the standard module stores it and to the
 * info class name that identifies it at runtime. A static table built from every constant lets
 * valueOf(ZClass) go from a live ZClass back to its constant by info class name. getZClass goes
 * the other way, looking the id up in the standard module.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.log.Logger;

import java.util.HashMap;
import java.util.Map;

public enum ZClassType
{
  /**
   * A constant given one string uses it as both id and info class name; a constant given two
   * strings keeps them apart, for example PUSH_ARC has id "PushArc" but info class name
   * "NormalArc".
   */
  PLACE("S"),
  DECISION("D"),
  SUBNET("B"),
  USER_DIALOG_PROCESS("RD"),
  WEB_SERVICE_PROCESS("WS"),
  BPMN_TASK("BpmnTask"),
  BPMN_USER_TASK("BpmnUserTask"),
  BPMN_MANUAL_TASK("BpmnManualTask"),
  BPMN_SCRIPT_TASK("BpmnScriptTask"),
  BPMN_RECEIVE_TASK("BpmnReceiveTask"),
  BPMN_BUSINESS_RULE_TASK("BpmnBusinessRuleTask"),
  BPMN_SEND_TASK("BpmnSendTask"),
  BPMN_SERVICE_TASK("BpmnServiceTask"),
  INFO_BUTTON("InfoButton"),
  /**
   * PUSH_ARC and PULL_ARC share the info class name "NormalArc", so the lookup table ends up
   * holding PULL_ARC, the later one, and valueOf cannot return PUSH_ARC.
   */
  PUSH_ARC("PushArc", "NormalArc"),
  PUSH_WF_ARC("PushWFArc", "MainArc"),
  PULL_ARC("PullArc", "NormalArc"),
  ANNOTATION_ARC("AnnotationArc"), 
  SJ_ARC("SJArc"),
  TK_ARC("TkArc"),
  MESSAGE_FLOW_ARC("MessageFlowArc"),
  /**
   * The three port constants all have a null info class name, so they share the null key of the
   * HashMap and only TEXT_PORT, the last one put, stays there.
   */
  MESSAGE_FLOW_IN_PORT("MessageFlowInP-01", null),
  MESSAGE_FLOW_OUT_PORT("MessageFlowOutP-01", null),
  TEXT_PORT("TextInP", null),
  IO("IO"),
  ACTIVITY("Activity"),
  GRID_STEP("GridStep", "Step"),
  ALTERNATIVE("Alternative"),
  SPLIT("Split"),
  JOIN("Join"),
  START_EVENT("StartEvent"),
  THIRD_PARTY_START_EVENT("AbstractThirdPartyStartEvent", "ThirdPartyStartEvent"),
  START_REQUEST("StartRequest"),
  SIGNAL_START_EVENT("SignalStartEvent"),
  END_REQUEST("EndRequest"),
  END_TASK("EndTask"),
  DB_STEP("DBStep"),
  PAGE("Page"),
  TRIGGER("Trigger"),
  EMAIL("EMail"),
  PROCESS_EXCEPTION("ProcessException"),
  ERROR_BOUNDARY_EVENT("ErrorBoundaryEvent"),
  SIGNAL_BOUNDARY_EVENT("SignalBoundaryEvent"),
  ERROR_END("ErrorEnd"),
  PROGRAM_INTERFACE("ProgramInterface"),
  THIRD_PARTY_PROGRAM_INTERFACE("AbstractThirdPartyProgramInterface", "ThirdPartyProgramInterface"),
  WS_ELEMENT("WSElement"),
  START_WS("StartWS"),
  END_WS("EndWS"),
  CALL_SUB("CallSub"),
  START_SUB("StartSub"),
  END_SUB("EndSub"),
  TASK_SWITCH("TaskSwitch"),
  TASK_SWITCH_SIMPLE("TaskSwitchSimple"),
  USER_TASK("UserTask"),
  REST_CLIENT_CALL("RestClientCall"),
  USER_DIALOG("UserDialog"),
  USER_DIALOG_EVENT_START("UdEvent"),
  USER_DIALOG_METHOD_START("UdMethod"),
  USER_DIALOG_INIT_START("UdInit"),
  USER_DIALOG_PROCESS_END("UdProcessEnd"),
  USER_DIALOG_END("UdExitEnd"),
  INTERMEDIATE_EVENT("IntermediateEvent"),
  THIRD_PARTY_INTERMEDIATE_EVENT("AbstractThirdPartyIntermediateEvent", "ThirdPartyIntermediateEvent"),
  MESSAGE_GATE("MessageGate"),
  GATE("Gate");

  private static final Logger LOGGER = Logger.getClassLogger(ZClassType.class);
  private static final Map<String,ZClassType> lookupByInfoClassName = new HashMap<String, ZClassType>();
  /**
   * Runs once when the enum is initialised, in declaration order; a later constant with the same
   * info class name overwrites an earlier entry.
   */
  static
  {
    for (ZClassType type : ZClassType.values())
    {
      lookupByInfoClassName.put(type.getInfoClassName(), type);
    }
  }
  
  private final String id;
  private final String infoClassName;

  private ZClassType(String zClassId)
  {
    this(zClassId, zClassId);
  }
  
  private ZClassType(String zClassId, String infoClassName)
  {
    this.id = zClassId;
    this.infoClassName = infoClassName;
  }

  /**
   * Asks the standard module on every call and goes by id, not by info class name; what comes back
   * for an id the module lacks is up to the module.
   */
  public ZClass getZClass()
  {
    ComponentModule mod = StandardModule.getInstance();
    return mod.getClass(this.id);
  }
  
  public String getZClassId()
  {
    return id;
  }

  public String getInfoClassName()
  {
    return infoClassName;
  }
  
  /**
   * Reverse lookup by the info class name of the given ZClass: returns null, after an info log
   * entry, when no constant matches, and a null zClass throws NullPointerException. This overloads
   * the String-based valueOf of Enum.
   */
  public static ZClassType valueOf(ZClass zClass)
  {
    String infoClassName = zClass.getInfoClassName();
    ZClassType type = lookupByInfoClassName.get(infoClassName);
    if (type == null)
    {
      LOGGER.info("No constant found for "+ zClass);
    }
    return type;
  }
}
