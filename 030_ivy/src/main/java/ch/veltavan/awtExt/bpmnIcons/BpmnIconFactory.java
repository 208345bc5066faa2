package ch.veltavan.awtExt.bpmnIcons;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Icon;

/**
 * Creates the BPMN icons of the process symbols, by symbol name (e.g. <code>EndIcon</code> or
 * <code>BpmnUserTaskIcon</code>). Icons are kept by name once created or registered.
 */
public final class BpmnIconFactory
{
  private static final Map<String, ISimpleBpmnIcon> ICONS = new ConcurrentHashMap<>();

  private static final Set<String> START_EVENTS = Set.of("BpmnStartIcon", "ErrorStartEventIcon",
          "SignalStartEventIcon", "MessageStartEventIcon", "TimerStartEventIcon", "ConditionalStartEventIcon",
          "StartRequestIcon", "StartSubIcon", "StartEventIcon", "ExceptionIcon", "StartWSIcon", "UdMethodIcon",
          "UdInitIcon", "UdEventIcon");
  private static final Set<String> END_EVENTS = Set.of("EndIcon", "EndRequestIcon", "ErrorEndEventIcon",
          "SignalEndEventIcon", "MessageEndEventIcon", "EscalationEndEventIcon", "CompensationEndEventIcon",
          "CancelEndEventIcon", "EndSubIcon", "ErrorEndIcon", "EndWSIcon", "UdProcessEndIcon", "UdExitEndIcon");
  private static final Set<String> GATEWAYS = Set.of("AlternativeIcon", "SplitIcon", "JoinIcon", "TaskSwitchIcon",
          "TaskSwitchSimpleIcon", "IntermediateEventIcon");
  private static final Set<String> POOLS = Set.of("PoolIcon", "IBIcon");

  private BpmnIconFactory()
  {
  }

  /**
   * @return the icon registered or created before under the name, else a newly created one
   */
  public static ISimpleBpmnIcon getIcon(String name)
  {
    ISimpleBpmnIcon icon = ICONS.get(name);
    if (icon == null)
    {
      icon = createIcon(name);
      ISimpleBpmnIcon registered = ICONS.putIfAbsent(name, icon);
      if (registered != null)
      {
        icon = registered;
      }
    }
    return icon;
  }

  /**
   * Registers the icon under the name; getIcon of the name gives it from then on.
   */
  public static void register(String name, ISimpleBpmnIcon icon)
  {
    ICONS.put(name, icon);
  }

  /**
   * Creates the icon of the symbol with the given name. A name that tells no other kind of symbol
   * gives a plain activity.
   */
  public static ISimpleBpmnIcon createIcon(String name)
  {
    if (name == null)
    {
      return createActivityIcon(null, false);
    }
    if (START_EVENTS.contains(name))
    {
      return createEventIcon(EventTypes.START_EVENT, null);
    }
    if (END_EVENTS.contains(name))
    {
      return createEventIcon(EventTypes.END_EVENT, null);
    }
    if (GATEWAYS.contains(name) || name.contains("Gateway"))
    {
      return new GatewayIcon(null);
    }
    if (POOLS.contains(name) || name.contains("Lane"))
    {
      return new PoolIcon();
    }
    if (name.contains("Boundary") || name.contains("Intermediate"))
    {
      return createEventIcon(EventTypes.INTERMEDIATE_EVENT, null);
    }
    if (name.contains("Start"))
    {
      return createEventIcon(EventTypes.START_EVENT, null);
    }
    if (name.contains("End"))
    {
      return createEventIcon(EventTypes.END_EVENT, null);
    }
    switch (name)
    {
      case "MIGIcon":
        return new MessageGateIcon(false);
      case "MOGIcon":
        return new MessageGateIcon(true);
      case "BIcon":
        return new CompositeGroupIcon();
      case "CallSubIcon":
        return new CallSubProcessIcon();
      default:
        break;
    }
    if (name.contains("Annotation") || name.contains("Note"))
    {
      return new AnnotationIcon();
    }
    if (name.startsWith("Bpmn") && name.endsWith("TaskIcon") || "UserTaskIcon".equals(name))
    {
      return new BpmnTaskIcon(null);
    }
    return createActivityIcon(null, false);
  }

  /**
   * @param decorator the icon to draw in the center, may be <code>null</code>
   * @param transaction <code>true</code> for a transaction, drawn with a double border
   */
  public static ISimpleBpmnIcon createActivityIcon(Icon decorator, boolean transaction)
  {
    return new ActivityIcon(decorator, transaction);
  }

  /**
   * @param decorator the icon to draw in the center, may be <code>null</code>
   */
  public static ISimpleBpmnIcon createEventIcon(EventTypes type, Icon decorator)
  {
    return new EventIcon(type, decorator);
  }
}
