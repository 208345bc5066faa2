/*
 * Builds a registry that maps icon names to prebuilt Symbol instances, which are declared as
 * constants in nested interfaces. Each constant's initializer calls newSymbol, which creates the
 * Symbol and stores it in one shared static map under its name and any aliases. Interface
 * constants are only initialized when their interface is first initialized. The class's static
 * block therefore walks every nested type by reflection and reads each public static final field,
 * so the map is filled before forName or all can return anything. The walk needs the map to exist
 * already, which holds because the map's declaration comes before the static block in textual
 * order.
 */
package ch.veltavan.ivy.process.model.diagram.symbol;

import ch.veltavan.util.IvyRuntimeException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

@SuppressWarnings("hiding")
public class StandardSymbols
{
  /**
   * Uses the three-argument Symbol constructor, which takes standardDecorator as both the standard
   * and the current decorator. Symbol then resizes both for the base, or turns them into
   * NO_DECORATOR.
   */
  private static Symbol newSymbol(String name, BaseSymbol base, Decorator standardDecorator, String... additionalNames)
  {
    Symbol symbol = new Symbol(name, base, standardDecorator);
    // A later put with the same key replaces the earlier entry. The alias loop below adds extra
    // keys for the same instance, so, for example, "EndIcon" and "BpmnStopIcon" both map to one
    // END symbol.
    standardSymbols.put(name, symbol);
    for (String additionalName : additionalNames)
    {
      standardSymbols.put(additionalName, symbol);
    }
    return symbol;
  }

  /**
   * Written only by newSymbol while nested interface constants are initialized during class
   * initialization; read by forName and all.
   */
  private static final Map<String, Symbol> standardSymbols = new HashMap<>();
  
  static
  {
    // Without this step a lookup such as forName("UserTaskIcon") would return null until some
    // other code first touched Bpmn.Task and caused its constants to be created.
    ensureConstantsAreInitialized(StandardSymbols.class);
  }
  
  public static Symbol forName(String name)
  {
    // Returns null for a name that was never registered. An alias such as "StartIcon" returns the
    // same instance as its primary name "BpmnStartIcon".
    return standardSymbols.get(name);
  }
  
  public static Collection<Symbol> all()
  {
    // Returns the map's values view in hash order, with one element per key. A symbol with aliases
    // therefore appears once per name: IN_GATE, with three names, appears three times.
    return standardSymbols.values();
  }
  
  private static void ensureConstantsAreInitialized(Class<?> outerClass)
  {
    // Interface constants are implicitly public static final, so getFields returns all of them.
    // The filters drop any public field that is not a static final.
    Stream.of(outerClass .getFields())
      .filter(field -> Modifier.isStatic(field.getModifiers()))
      .filter(field -> Modifier.isFinal(field.getModifiers()))
      .forEach(StandardSymbols::initializeField);
    
    // Recurses into member types, so constants at any depth, such as those in Ivy.Start, are
    // reached. getDeclaredClasses also returns the package-private PetriNet.
    Stream.of(outerClass.getDeclaredClasses())
      .forEach(StandardSymbols::ensureConstantsAreInitialized);    
  }
  
  private static void initializeField(Field field)
  {
    try
    {
      // The value is thrown away; the read only forces the declaring interface to initialize and
      // run its newSymbol calls.
      field.get(null);
    }
    catch (IllegalAccessException ex)
    {
      // This exception escapes the static initializer, so initialization of StandardSymbols fails
      // as a whole.
      throw new IvyRuntimeException("Could not initialize field " + field.getName(), ex);
    }
  }

  /**
   * These nested interfaces only hold constants; their fields are filled by the reflective walk
   * that the static block starts.
   */
  public static interface Bpmn
  {
    public static interface End
    {
      /**
       * Registered under "EndIcon" and also under the alias "BpmnStopIcon".
       */
      Symbol END = newSymbol("EndIcon", BaseSymbol.END_EVENT, Decorator.NO_DECORATOR, "BpmnStopIcon");
      Symbol ERROR_END = newSymbol("ErrorEndEventIcon", BaseSymbol.END_EVENT, Decorator.Bpmn.ERROR);
      Symbol SIGNAL_END = newSymbol("SignalEndEventIcon", BaseSymbol.END_EVENT, Decorator.Bpmn.SIGNAL);
      Symbol MESSAGE_END = newSymbol("MessageEndEventIcon", BaseSymbol.END_EVENT, Decorator.Bpmn.MESSAGE);
      Symbol ESCALATION_END = newSymbol("EscalationEndEventIcon", BaseSymbol.END_EVENT, Decorator.Bpmn.ESCALATION);
      Symbol COMPENSATION_END = newSymbol("CompensationEndEventIcon", BaseSymbol.END_EVENT, Decorator.Bpmn.COMPENSATION);
      Symbol CANCEL_END = newSymbol("CancelEndEventIcon", BaseSymbol.END_EVENT, Decorator.Bpmn.CANCEL);
    }
    
    public static interface Start
    {
      /**
       * Registered under "BpmnStartIcon" and also under the alias "StartIcon".
       */
      Symbol START = newSymbol("BpmnStartIcon", BaseSymbol.START_EVENT, Decorator.NO_DECORATOR, "StartIcon");
      Symbol ERROR_START = newSymbol("ErrorStartEventIcon", BaseSymbol.START_EVENT, Decorator.Bpmn.ERROR);
      Symbol SIGNAL_START = newSymbol("SignalStartEventIcon", BaseSymbol.START_EVENT, Decorator.Bpmn.SIGNAL);
      Symbol MESSAGE_START = newSymbol("MessageStartEventIcon", BaseSymbol.START_EVENT, Decorator.Bpmn.MESSAGE);
      Symbol TIMER_START = newSymbol("TimerStartEventIcon", BaseSymbol.START_EVENT, Decorator.Bpmn.TIMER);
      Symbol CONDITIONAL_START =
              newSymbol("ConditionalStartEventIcon", BaseSymbol.START_EVENT, Decorator.Bpmn.CONDITIONAL);
    }
    
    public static interface Intermediate
    {
      Symbol INTERMEDIATE = newSymbol("BpmnIntermediateStartIcon", BaseSymbol.INTERMEDIATE_EVENT, Decorator.NO_DECORATOR);
    }
    
    public static interface Boundary
    {
      Symbol ERROR_BOUNDARY = newSymbol("ErrorBoundaryEventIcon", BaseSymbol.BOUNDARY_EVENT, Decorator.Bpmn.ERROR);
      Symbol SIGNAL_BOUNDARY = newSymbol("SignalBoundaryEventIcon", BaseSymbol.BOUNDARY_EVENT, Decorator.Bpmn.SIGNAL);
      Symbol MESSAGE_BOUNDARY = newSymbol("MessageBoundaryEventIcon", BaseSymbol.BOUNDARY_EVENT, Decorator.Bpmn.MESSAGE);
      Symbol TIMER_BOUNDARY = newSymbol("TimerBoundaryEventIcon", BaseSymbol.BOUNDARY_EVENT, Decorator.Bpmn.TIMER);
      Symbol CONDITIONAL_BOUNDARY = newSymbol("ConditionalBoundaryEventIcon", BaseSymbol.BOUNDARY_EVENT, Decorator.Bpmn.CONDITIONAL);
      Symbol ESCALATION_BOUNDARY = newSymbol("EscalationBoundaryEventIcon", BaseSymbol.BOUNDARY_EVENT, Decorator.Bpmn.ESCALATION);
      Symbol COMPENSATION_BOUNDARY = newSymbol("CompensationBoundaryEventIcon", BaseSymbol.BOUNDARY_EVENT, Decorator.Bpmn.COMPENSATION);
      Symbol CANCEL_BOUNDARY = newSymbol("CancelBoundaryEventIcon", BaseSymbol.BOUNDARY_EVENT, Decorator.Bpmn.CANCEL);
    }
  
    public static interface Gateway
    {
      Symbol ALTERNATIVE = newSymbol("AlternativeIcon", BaseSymbol.GATEWAY, Decorator.Bpmn.ALTERNATIVE);
    }
    
    public static interface Task
    {
      Symbol USER_TASK = newSymbol("UserTaskIcon", BaseSymbol.TASK, Decorator.Bpmn.USER);
      Symbol BPMN_TASK = newSymbol("BpmnTaskIcon", BaseSymbol.TASK, Decorator.NO_DECORATOR);
      Symbol BPMN_USER_TASK = newSymbol("BpmnUserTaskIcon", BaseSymbol.TASK, Decorator.Bpmn.USER);
      Symbol BPMN_SERVICE_TASK = newSymbol("BpmnServiceTaskIcon", BaseSymbol.TASK, Decorator.Bpmn.SERVICE);
      Symbol BPMN_SEND_TASK = newSymbol("BpmnSendTaskIcon", BaseSymbol.TASK, Decorator.Bpmn.SEND);
      Symbol BPMN_SCRIPT_TASK = newSymbol("BpmnScriptTaskIcon", BaseSymbol.TASK, Decorator.Bpmn.SCRIPT);
      Symbol BPMN_RECEIVE_TASK = newSymbol("BpmnReceiveTaskIcon", BaseSymbol.TASK, Decorator.Bpmn.RECEIVE);
      Symbol BPMN_MANUAL_TASK = newSymbol("BpmnManualTaskIcon", BaseSymbol.TASK, Decorator.Bpmn.MANUAL);
      Symbol BPMN_BUSINESS_RULE_TASK = newSymbol("BpmnBusinessRuleTaskIcon", BaseSymbol.TASK, Decorator.Bpmn.RULE);
    }
  }

  public static interface Ivy
  {
    /**
     * Returned by name only for "UnknownIcon"; it uses the TASK base and has no decorator.
     */
    Symbol UNKNOWN = newSymbol("UnknownIcon", BaseSymbol.TASK, Decorator.NO_DECORATOR);
    Symbol CALL_SUB = newSymbol("CallSubIcon", BaseSymbol.CALL, Decorator.NO_DECORATOR);
    Symbol EMBEDDED = newSymbol("BIcon", BaseSymbol.EMBEDDED, Decorator.NO_DECORATOR);
    Symbol POOL = newSymbol("PoolIcon", BaseSymbol.POOL, Decorator.NO_DECORATOR);
    /**
     * Built on the POOL base like POOL itself, and also registered as "BpmnAnnotationIcon".
     */
    Symbol ANNOTATION = newSymbol("IBIcon", BaseSymbol.POOL, Decorator.NO_DECORATOR, "BpmnAnnotationIcon");
    Symbol MESSAGE_GATE = newSymbol("MessageGateIcon", BaseSymbol.GATE, Decorator.NO_DECORATOR);

    public static interface End
    {
      Symbol REQUEST_END = newSymbol("EndRequestIcon", BaseSymbol.END_EVENT, Decorator.Ivy.PAGE);
      Symbol SUB_END = newSymbol("EndSubIcon", BaseSymbol.END_EVENT, Decorator.Ivy.SUB_END);
      Symbol ERROR_END = newSymbol("ErrorEndIcon", BaseSymbol.END_EVENT, Decorator.Bpmn.ERROR);
      Symbol WEB_SERVICE_END = newSymbol("EndWSIcon", BaseSymbol.END_EVENT, Decorator.Ivy.WEB_SERVICE);
    }
    
    public static interface Start
    {
      Symbol REQUEST_START = newSymbol("StartRequestIcon", BaseSymbol.START_EVENT, Decorator.NO_DECORATOR);
      Symbol SUB_START = newSymbol("StartSubIcon", BaseSymbol.START_EVENT, Decorator.Ivy.SUB_START);
      Symbol EVENT_START = newSymbol("StartEventIcon", BaseSymbol.START_EVENT, Decorator.Ivy.PROGRAM);
      Symbol EXCEPTION_START = newSymbol("ExceptionIcon", BaseSymbol.START_EVENT, Decorator.Bpmn.ERROR);
      Symbol WEB_SERVICE_START = newSymbol("StartWSIcon", BaseSymbol.START_EVENT, Decorator.Ivy.WEB_SERVICE);
    }
  
    public static interface Task
    {
      Symbol REST_CLIENT_CALL = newSymbol("RestClientCallIcon", BaseSymbol.TASK, Decorator.Ivy.REST_CLIENT);
      Symbol SCRIPT = newSymbol("StepIcon", BaseSymbol.TASK, Decorator.Ivy.STEP);
      Symbol PAGE = newSymbol("PageIcon", BaseSymbol.TASK, Decorator.Ivy.PAGE);
      Symbol DB_STEP = newSymbol("DBStepIcon", BaseSymbol.TASK, Decorator.Ivy.DATABASE);
      Symbol PRORGRAM = newSymbol("ProgramInterfaceIcon", BaseSymbol.TASK, Decorator.Ivy.PROGRAM);
      Symbol MAIL = newSymbol("EMailIcon", BaseSymbol.TASK, Decorator.Ivy.MAIL);
      Symbol WEB_SERVICE = newSymbol("WebServiceIcon", BaseSymbol.TASK, Decorator.Ivy.WEB_SERVICE);
      Symbol TRIGGER = newSymbol("TriggerIcon", BaseSymbol.TASK, Decorator.Ivy.TRIGGER);
      Symbol USER_DIALOG = newSymbol("UserDialogIcon", BaseSymbol.TASK, Decorator.Ivy.USER_DIALOG);
      
    }
    
    public static interface Gateway
    {
      /**
       * Also registered as "ThreadIcon".
       */
      Symbol SPLIT = newSymbol("SplitIcon", BaseSymbol.GATEWAY, Decorator.Ivy.SPLIT, "ThreadIcon");
      Symbol JOIN = newSymbol("JoinIcon", BaseSymbol.GATEWAY, Decorator.Ivy.JOIN);
      Symbol TASK_SWITCH = newSymbol("TaskSwitchIcon", BaseSymbol.GATEWAY, Decorator.Ivy.TASKS);
    }
    
    public static interface Intermediate
    {
      /**
       * These intermediate symbols are built on the GATEWAY base, so Symbol applies that base's
       * decorator rules to them.
       */
      Symbol SIMPLE_TASK_SWITCH = newSymbol("TaskSwitchSimpleIcon", BaseSymbol.GATEWAY, Decorator.Ivy.PAGE);
      Symbol EVENT_INTERMEDIATE = newSymbol("IntermediateEventIcon", BaseSymbol.GATEWAY, Decorator.Ivy.PROGRAM);
      Symbol CALL_AND_WAIT_INTERMEDIATE = newSymbol("CallAndWaitIcon", BaseSymbol.GATEWAY, Decorator.Ivy.CALL_AND_WAIT);
    }
    
    public static interface Dialog
    {
      Symbol METHOD_START = newSymbol("UdMethodIcon", BaseSymbol.START_EVENT, Decorator.Dialog.METHOD);
      Symbol INIT_START = newSymbol("UdInitIcon", BaseSymbol.START_EVENT, Decorator.Dialog.INIT);
      Symbol EVENT_START = newSymbol("UdEventIcon", BaseSymbol.START_EVENT, Decorator.Dialog.EVENT);
      Symbol END = newSymbol("UdProcessEndIcon", BaseSymbol.END_EVENT, Decorator.Dialog.END);
      Symbol EXIT_END = newSymbol("UdExitEndIcon", BaseSymbol.END_EVENT, Decorator.Dialog.EXIT);
    }
  
    public static interface Embedded
    {
      /**
       * Both embedded gate symbols have NO_DECORATOR and differ only in base and name.
       */
      Symbol EMBEDDED_START = newSymbol("MIGIcon", BaseSymbol.START_EVENT, Decorator.NO_DECORATOR);
      Symbol EMBEDDED_STOP = newSymbol("MOGIcon", BaseSymbol.END_EVENT, Decorator.NO_DECORATOR);
    }
  
    /**
     * Each symbol here pairs the TASK base with a decorator from Decorator.Legazy.
     */
    public static interface Legazy
    {
      Symbol DB_PAGE = newSymbol("DBPageIcon", BaseSymbol.TASK, Decorator.Legazy.DB_PAGE);
      Symbol PROGRAM_USER_INTERFACE = newSymbol("ProgramUserInterfaceIcon", BaseSymbol.TASK, Decorator.Legazy.PROGRAM_USER_INTERFACE);
      Symbol ROLE_ASSIGNMENT = newSymbol("RoleAssignmentIcon", BaseSymbol.TASK, Decorator.Legazy.ROLE_ASSIGNMENT);
      Symbol INBOS = newSymbol("InbosIcon", BaseSymbol.TASK, Decorator.Legazy.INBOS);
    }
  }
  
  static interface PetriNet
  {
    /**
     * These constants are registered in the map like all the others, even though the interface is
     * package-private.
     */
    Symbol D = newSymbol("DIcon", BaseSymbol.GATEWAY, Decorator.NO_DECORATOR);
    Symbol T = newSymbol("TIcon", BaseSymbol.TASK, Decorator.NO_DECORATOR);
    Symbol S = newSymbol("SIcon", BaseSymbol.START_EVENT, Decorator.NO_DECORATOR);
    Symbol IO = newSymbol("IOIcon", BaseSymbol.INTERMEDIATE_EVENT, Decorator.PetriNet.IO);

    /**
     * A single instance is registered under the names "AIGIcon", "PIGIcon" and "RIGIcon"; OUT_GATE
     * below does the same with its three names.
     */
    Symbol IN_GATE = newSymbol("AIGIcon", BaseSymbol.START_EVENT, Decorator.NO_DECORATOR, "PIGIcon", "RIGIcon");
    Symbol OUT_GATE = newSymbol("AOGIcon", BaseSymbol.END_EVENT, Decorator.NO_DECORATOR, "POGIcon", "ROGIcon");
  }
}
