/*
 * Maps a legacy ZClass to a coarse node category. The check runs through the constants in
 * declaration order, and each constant lists the class types it covers. A few gate class ids count
 * as embedded starts or ends. Classes that match nothing become COMPOSITE when they belong to a
 * module, and TASK otherwise.
 */
package ch.veltavan.ivy.process.model;

import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZClassType;

import java.util.Arrays;
import java.util.List;

/**
 * List of supported node types registered within the Process
 */
public enum NodeType
{
  START(
    ZClassType.START_SUB,
    ZClassType.START_REQUEST,
    ZClassType.PROCESS_EXCEPTION,
    ZClassType.START_WS,
    ZClassType.START_EVENT,
    ZClassType.SIGNAL_START_EVENT,
    ZClassType.THIRD_PARTY_START_EVENT,
    ZClassType.USER_DIALOG_INIT_START,
    ZClassType.USER_DIALOG_METHOD_START,
    ZClassType.USER_DIALOG_EVENT_START),

  GATEWAY(
    ZClassType.ALTERNATIVE,
    ZClassType.JOIN,
    ZClassType.SPLIT,
    ZClassType.TASK_SWITCH),

  INTERMEDIATE(
    ZClassType.INTERMEDIATE_EVENT,
    ZClassType.THIRD_PARTY_INTERMEDIATE_EVENT,
    ZClassType.TASK_SWITCH_SIMPLE,
    ZClassType.ERROR_BOUNDARY_EVENT,
    ZClassType.SIGNAL_BOUNDARY_EVENT),

  TASK(
    ZClassType.PAGE,
    ZClassType.GRID_STEP,
    ZClassType.DB_STEP,
    ZClassType.WS_ELEMENT,
    ZClassType.EMAIL,
    ZClassType.CALL_SUB,
    ZClassType.USER_TASK,
    ZClassType.PROGRAM_INTERFACE,
    ZClassType.THIRD_PARTY_PROGRAM_INTERFACE,
    ZClassType.TRIGGER,
    ZClassType.USER_DIALOG_PROCESS,
    ZClassType.USER_DIALOG),

  /**
   * Lists no class types, so the loop never matches it; it is reached only through the module
   * check at the end of valueOf.
   */
  COMPOSITE(),

  END(
    ZClassType.END_SUB,
    ZClassType.END_REQUEST,
    ZClassType.END_TASK,
    ZClassType.END_WS,
    ZClassType.USER_DIALOG_PROCESS_END,
    ZClassType.USER_DIALOG_END,
    ZClassType.ERROR_END),

  ANNOTATION(
    ZClassType.INFO_BUTTON);

  /**
   * These are matched by exact class id only after the type loop finds nothing and the class type
   * is GATE.
   */
  private static final List<String> EMBEDDED_START_CLASS_IDS = Arrays.asList("PushTrueWFInG-01", "PushTrueWFInG-0n");
  private static final List<String> EMBEDDED_END_CLASS_IDS = Arrays.asList("PushTrueWFOutG-01", "PushTrueWFOutG-0n");

  private List<ZClassType> zClassTypes;

  private NodeType(ZClassType... classes)
  {
    this.zClassTypes = Arrays.asList(classes);
  }

  /**
   * For each constant, an exact type match is tried first, then inheritance from any of that
   * constant's types, before the next constant is checked. The order of the constants therefore
   * matters. A class whose own type is listed under TASK but which inherits from a START class
   * type returns START. Classes of no listed type that are not embedded gates fall back to
   * COMPOSITE or TASK.
   */
  public static NodeType valueOf(ZClass zClass)
  {
    ZClassType zClassType = ZClassType.valueOf(zClass);

    for (NodeType nodeType : NodeType.values())
    {
      if (nodeType.zClassTypes.contains(zClassType))
      {
        return nodeType; // found exact class type
      }
      else
      {
        for (ZClassType zType : nodeType.zClassTypes)
        {
          if (zClass.inheritsFrom(zType.getZClass()))
          {
            // found superclass type of nodeType
            return nodeType;
          }
        }
      }
    }

    if (zClassType == ZClassType.GATE)
    {
      String gateClassId = zClass.getClassId();
      if (EMBEDDED_START_CLASS_IDS.contains(gateClassId))
      {
        return START;
      }
      if (EMBEDDED_END_CLASS_IDS.contains(gateClassId))
      {
        return END;
      }
    }

    // A class with a module is taken as a composite; anything else that is still unmatched
    // defaults to TASK.
    if (zClass.getModule() != null)
    {
      return COMPOSITE;
    }
    return TASK;
  }

}
