/*
 * Maps each process kind to the set of element classes it may contain. Each set combines
 * kind-specific types with a list allowed everywhere, and for all kinds but HTML dialogs also the
 * task and BPMN lists. Single classes can also be added at runtime. isPermitted accepts a class
 * added directly, a class whose type is in the list, or any class that is not standard.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.ivy.process.model.ProcessKind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermittedElementTypes
{
  /**
   * Appended to every kind's list by the constructor.
   */
  private final static List<ZClassType> PERMITTED_EVERYWHERE = Arrays.asList(ZClassType.PROCESS_EXCEPTION,
          ZClassType.ERROR_BOUNDARY_EVENT,
          ZClassType.SIGNAL_BOUNDARY_EVENT,
          ZClassType.ERROR_END,
          ZClassType.ALTERNATIVE,
          ZClassType.SPLIT,
          ZClassType.JOIN,
          ZClassType.GRID_STEP,
          ZClassType.DB_STEP,
          ZClassType.WS_ELEMENT,
          ZClassType.REST_CLIENT_CALL,
          ZClassType.EMAIL,
          ZClassType.SUBNET,
          ZClassType.CALL_SUB,
          ZClassType.TRIGGER,
          ZClassType.PROGRAM_INTERFACE,
          ZClassType.USER_DIALOG,
          ZClassType.PUSH_WF_ARC,
          ZClassType.SJ_ARC,
          ZClassType.TK_ARC,
          ZClassType.ANNOTATION_ARC,
          ZClassType.INFO_BUTTON,
          ZClassType.MESSAGE_GATE);

  private final static List<ZClassType> BPMN_TYPES = Arrays.asList(ZClassType.BPMN_TASK,
          ZClassType.BPMN_USER_TASK,
          ZClassType.BPMN_MANUAL_TASK,
          ZClassType.BPMN_SCRIPT_TASK,
          ZClassType.BPMN_RECEIVE_TASK,
          ZClassType.BPMN_BUSINESS_RULE_TASK,
          ZClassType.BPMN_SEND_TASK,
          ZClassType.BPMN_SERVICE_TASK);

  private final static List<ZClassType> TASK_TYPES = Arrays.asList(ZClassType.TASK_SWITCH,
          ZClassType.TASK_SWITCH_SIMPLE,
          ZClassType.USER_TASK,
          ZClassType.INTERMEDIATE_EVENT,
          ZClassType.END_REQUEST,
          ZClassType.END_TASK);

  /**
   * Filled once in the static block; a kind not put here gets null from
   * getPermittedElementTypesFor.
   */
  private static final Map<ProcessKind, PermittedElementTypes> permittedElementTypes = new HashMap<>();

  static
  {
    permittedElementTypes.put(ProcessKind.NORMAL,
            new PermittedElementTypes(ZClassType.START_REQUEST,
                    ZClassType.START_EVENT,
                    ZClassType.SIGNAL_START_EVENT,
                    ZClassType.PAGE)
                            .addPermitted(TASK_TYPES)
                            .addPermitted(BPMN_TYPES));
    permittedElementTypes.put(ProcessKind.CALLABLE_SUB,
            new PermittedElementTypes(ZClassType.START_SUB,
                    ZClassType.END_SUB,
                    ZClassType.START_REQUEST,
                    ZClassType.START_EVENT,
                    ZClassType.SIGNAL_START_EVENT,
                    ZClassType.PAGE)
                            .addPermitted(TASK_TYPES)
                            .addPermitted(BPMN_TYPES));
    permittedElementTypes.put(ProcessKind.WEB_SERVICE,
            new PermittedElementTypes(ZClassType.START_WS,
                    ZClassType.END_WS,
                    ZClassType.PAGE)
                            .addPermitted(TASK_TYPES)
                            .addPermitted(BPMN_TYPES));
    // HTML dialog processes get only their dialog start and end types plus the shared list,
    // without task or BPMN types.
    permittedElementTypes.put(ProcessKind.HTML_DIALOG,
            new PermittedElementTypes(ZClassType.USER_DIALOG_INIT_START,
                    ZClassType.USER_DIALOG_METHOD_START,
                    ZClassType.USER_DIALOG_EVENT_START,
                    ZClassType.USER_DIALOG_PROCESS_END,
                    ZClassType.USER_DIALOG_END));
  }

  /**
   * These lists are mutable, and the instances are shared, so addPermitted(ZClass) on an instance
   * from getPermittedElementTypesFor changes what that kind permits for every caller.
   */
  private final List<ZClass> permittedThirdParties = new ArrayList<>();
  private final List<ZClassType> permittedTypes = new ArrayList<>();

  /**
   * Kind-specific types go in first, then the shared list; duplicates do no harm because lookups
   * only use contains.
   */
  private PermittedElementTypes(ZClassType... permittedElementTypes)
  {
    addPermitted(Arrays.asList(permittedElementTypes));
    addPermitted(PERMITTED_EVERYWHERE);
  }

  public void addPermitted(ZClass zClass)
  {
    permittedThirdParties.add(zClass);
  }

  /**
   * Returns this so the static block can chain calls; being private, only lists built in this
   * class are added.
   */
  private PermittedElementTypes addPermitted(List<ZClassType> zTypes)
  {
    permittedTypes.addAll(zTypes);
    return this;
  }

  public boolean isPermitted(ZClass elementType)
  {
    // Checks direct additions, then the class's type, then whether the class is non-standard,
    // which passes for every kind. For example, a standard class whose type is START_WS is
    // rejected for NORMAL but accepted for WEB_SERVICE.
    if (permittedThirdParties.contains(elementType) ||
            permittedTypes.contains(ZClassType.valueOf(elementType)) ||
            !elementType.isStandard())
    {
      return true;
    }
    return false;
  }

  /**
   * Returns the shared instance for the kind, or null when the static block has no entry for it.
   */
  public static PermittedElementTypes getPermittedElementTypesFor(ProcessKind processKind)
  {
    return permittedElementTypes.get(processKind);
  }
}
