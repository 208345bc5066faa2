/*
 * Builds a fixed catalogue of diagram symbols and indexes them in two static maps, one by icon
 * name (plus optional alias names) and one by model element class. Each symbol is a constant in
 * nested interfaces grouped by notation and element kind, and each constant's initializer calls
 * createAndRegister, so a symbol can be found only after its interface has been initialized. The
 * static block walks every nested interface by reflection to force that initialization, so lookups
 * see the full set once the outer class is loaded. forName and all read the name map, and
 * forElement resolves an element type through the type registry before reading the class map. When
 * two constants share a name or an element class, the later put replaces the earlier entry.
 */
package ch.veltavan.ivy.process.model.diagram.symbol;

import ch.veltavan.ivy.process.model.HierarchicElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.ProcessAnnotation;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.activity.Database;
import ch.veltavan.ivy.process.model.element.activity.DialogCall;
import ch.veltavan.ivy.process.model.element.activity.EMail;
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
import ch.veltavan.ivy.process.model.type.registry.TypeInfoRegistry;
import ch.veltavan.util.IvyRuntimeException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Standard symbols, registered by their name.
 * 
 * <p>
 * Where possible, a mapping between the symbol and the model element is provided. In case you 
 * have a model element type available, you can use 
 * {@link #forElement(Class)} to find the corresponding symbol.
 */
@SuppressWarnings("hiding")
public class StandardSymbols 
{
  /**
   * Interface constants are implicitly public, static and final, so the reflective pass in the
   * static block reaches every one of them through getFields.
   */
  public interface Bpmn
  {
    interface Start
    {
      /**
       * Registered under "BpmnStartIcon" and the alias "StartIcon" but with no element class, so
       * forName finds it under either name while forElement never returns it.
       */
      public static final Symbol START = createAndRegister(
              "BpmnStartIcon", BaseSymbol.EVENT, Decorator.NO_DECORATOR, "StartIcon");
      /**
       * ErrorStartEvent is also registered by Ivy.Start.EXCEPTION_START under the name
       * "ExceptionIcon", so forElement(ErrorStartEvent.class) returns whichever of the two
       * interfaces was initialized last.
       */
      public static final Symbol ERROR_START = createAndRegister(
              ErrorStartEvent.class, "ErrorStartEventIcon", BaseSymbol.EVENT, Decorator.Bpmn.ERROR);
      public static final Symbol SIGNAL_START = createAndRegister(
              SignalStartEvent.class, "SignalStartEventIcon", BaseSymbol.EVENT, Decorator.Bpmn.SIGNAL);
      /**
       * Message, timer and conditional starts carry no element class, so they are reachable only
       * through forName or all().
       */
      public static final Symbol MESSAGE_START = createAndRegister(
              "MessageStartEventIcon", BaseSymbol.EVENT, Decorator.Bpmn.MESSAGE);
      public static final Symbol TIMER_START = createAndRegister(
              "TimerStartEventIcon", BaseSymbol.EVENT, Decorator.Bpmn.TIMER);
      public static final Symbol CONDITIONAL_START = createAndRegister(
              "ConditionalStartEventIcon", BaseSymbol.EVENT, Decorator.Bpmn.CONDITIONAL);
    }

    interface End
    {
      /**
       * Maps TaskEnd and is reachable by both "EndIcon" and "BpmnStopIcon".
       */
      public static final Symbol END = createAndRegister(
              TaskEnd.class, "EndIcon", BaseSymbol.EVENT, Decorator.NO_DECORATOR, "BpmnStopIcon");
      /**
       * Ivy.End.REQUEST_END registers an equal symbol for TaskEndPage and the name EndRequestIcon,
       * so forName and forElement give the same symbol whichever registration comes last.
       */
      public static final Symbol END_PAGE = createAndRegister(
              TaskEndPage.class, "EndRequestIcon", BaseSymbol.EVENT, Decorator.Ivy.PAGE);
      /**
       * ErrorEnd is also claimed by Ivy.End.ERROR_END ("ErrorEndIcon"), and the last registration
       * wins the element-class entry.
       */
      public static final Symbol ERROR_END = createAndRegister(
              ErrorEnd.class, "ErrorEndEventIcon", BaseSymbol.EVENT, Decorator.Bpmn.ERROR);
      /**
       * The remaining end events here are name-only and never returned by forElement.
       */
      public static final Symbol SIGNAL_END = createAndRegister(
              "SignalEndEventIcon", BaseSymbol.EVENT, Decorator.Bpmn.SIGNAL);
      public static final Symbol MESSAGE_END = createAndRegister(
              "MessageEndEventIcon", BaseSymbol.EVENT, Decorator.Bpmn.MESSAGE);
      public static final Symbol ESCALATION_END = createAndRegister(
              "EscalationEndEventIcon", BaseSymbol.EVENT, Decorator.Bpmn.ESCALATION);
      /**
       * Uses the throwing compensation decorator, while COMPENSATION_BOUNDARY below uses the plain
       * compensation decorator.
       */
      public static final Symbol COMPENSATION_END = createAndRegister(
              "CompensationEndEventIcon", BaseSymbol.EVENT, Decorator.Bpmn.COMPENSATION_THROW);
      public static final Symbol CANCEL_END = createAndRegister(
              "CancelEndEventIcon", BaseSymbol.EVENT, Decorator.Bpmn.CANCEL);
    }

    interface Boundary
    {
      /**
       * Only the error and signal boundary events are tied to element classes; the other boundary
       * symbols are name-only.
       */
      public static final Symbol ERROR_BOUNDARY = createAndRegister(
              ErrorBoundaryEvent.class, "ErrorBoundaryEventIcon", BaseSymbol.EVENT, Decorator.Bpmn.ERROR);
      public static final Symbol SIGNAL_BOUNDARY = createAndRegister(
              SignalBoundaryEvent.class, "SignalBoundaryEventIcon", BaseSymbol.EVENT, Decorator.Bpmn.SIGNAL);
      public static final Symbol MESSAGE_BOUNDARY = createAndRegister(
              "MessageBoundaryEventIcon", BaseSymbol.EVENT, Decorator.Bpmn.MESSAGE);
      public static final Symbol TIMER_BOUNDARY = createAndRegister(
              "TimerBoundaryEventIcon", BaseSymbol.EVENT, Decorator.Bpmn.TIMER);
      public static final Symbol CONDITIONAL_BOUNDARY = createAndRegister(
              "ConditionalBoundaryEventIcon", BaseSymbol.EVENT, Decorator.Bpmn.CONDITIONAL);
      public static final Symbol ESCALATION_BOUNDARY = createAndRegister(
              "EscalationBoundaryEventIcon", BaseSymbol.EVENT, Decorator.Bpmn.ESCALATION);
      public static final Symbol COMPENSATION_BOUNDARY = createAndRegister(
              "CompensationBoundaryEventIcon", BaseSymbol.EVENT, Decorator.Bpmn.COMPENSATION);
      public static final Symbol CANCEL_BOUNDARY = createAndRegister(
              "CancelBoundaryEventIcon", BaseSymbol.EVENT, Decorator.Bpmn.CANCEL);
    }

    interface Task
    {
      /**
       * Grouped with the BPMN tasks but decorated with an Ivy decorator.
       */
      public static final Symbol USER_TASK = createAndRegister(
              UserTask.class, "UserTaskIcon", BaseSymbol.TASK, Decorator.Ivy.USER_TASK);
      /**
       * The generic BPMN element gets the plain task shape with no decorator, and the typed
       * variants below differ only in their decorator.
       */
      public static final Symbol BPMN_TASK = createAndRegister(
              GenericBpmnElement.class, "BpmnTaskIcon", BaseSymbol.TASK, Decorator.NO_DECORATOR);
      public static final Symbol BPMN_USER_TASK = createAndRegister(
              UserBpmnElement.class, "BpmnUserTaskIcon", BaseSymbol.TASK, Decorator.Bpmn.USER);
      public static final Symbol BPMN_SERVICE_TASK = createAndRegister(
              ServiceBpmnElement.class, "BpmnServiceTaskIcon", BaseSymbol.TASK, Decorator.Bpmn.SERVICE);
      public static final Symbol BPMN_SEND_TASK = createAndRegister(
              SendBpmnElement.class, "BpmnSendTaskIcon", BaseSymbol.TASK, Decorator.Bpmn.SEND);
      public static final Symbol BPMN_SCRIPT_TASK = createAndRegister(
              ScriptBpmnElement.class, "BpmnScriptTaskIcon", BaseSymbol.TASK, Decorator.Bpmn.SCRIPT);
      public static final Symbol BPMN_RECEIVE_TASK = createAndRegister(
              ReceiveBpmnElement.class, "BpmnReceiveTaskIcon", BaseSymbol.TASK, Decorator.Bpmn.RECEIVE);
      public static final Symbol BPMN_MANUAL_TASK = createAndRegister(
              ManualBpmnElement.class, "BpmnManualTaskIcon", BaseSymbol.TASK, Decorator.Bpmn.MANUAL);
      public static final Symbol BPMN_BUSINESS_RULE_TASK = createAndRegister(
              RuleBpmnElement.class, "BpmnBusinessRuleTaskIcon", BaseSymbol.TASK, Decorator.Bpmn.RULE);
    }

    interface Gateway
    {
      public static final Symbol ALTERNATIVE = createAndRegister(
              Alternative.class, "AlternativeIcon", BaseSymbol.GATEWAY, Decorator.Bpmn.ALTERNATIVE);
    }

    interface Intermediate
    {
      /**
       * WaitEvent is also mapped by Ivy.Intermediate.EVENT_INTERMEDIATE with a GATEWAY base and
       * PROGRAM decorator, so the symbol forElement(WaitEvent.class) returns, including its base
       * shape, depends on which interface was initialized last.
       */
      public static final Symbol INTERMEDIATE = createAndRegister(
              WaitEvent.class, "BpmnIntermediateStartIcon", BaseSymbol.EVENT, Decorator.NO_DECORATOR);
    }
  }

  public interface Ivy
  {
    /**
     * Name-only, reachable as forName("UnknownIcon").
     */
    public static final Symbol UNKNOWN = createAndRegister(
            "UnknownIcon", BaseSymbol.TASK, Decorator.NO_DECORATOR);
    public static final Symbol CALL_SUB = createAndRegister(
            SubProcessCall.class, "CallSubIcon", BaseSymbol.CALL, Decorator.NO_DECORATOR);
    public static final Symbol EMBEDDED = createAndRegister(
            EmbeddedProcessElement.class, "BIcon", BaseSymbol.EMBEDDED, Decorator.NO_DECORATOR);
    public static final Symbol POOL = createAndRegister(
            "PoolIcon", BaseSymbol.POOL, Decorator.NO_DECORATOR);
    /**
     * Uses the POOL base and is reachable by both "IBIcon" and "BpmnAnnotationIcon".
     */
    public static final Symbol ANNOTATION = createAndRegister(
            ProcessAnnotation.class, "IBIcon", BaseSymbol.POOL, Decorator.NO_DECORATOR, "BpmnAnnotationIcon");
    /**
     * Name-only, with the GATE base.
     */
    public static final Symbol MESSAGE_GATE = createAndRegister(
            "MessageGateIcon",BaseSymbol.GATE, Decorator.NO_DECORATOR);

    interface Start
    {
      public static final Symbol REQUEST_START = createAndRegister(
              RequestStart.class, "StartRequestIcon", BaseSymbol.EVENT, Decorator.NO_DECORATOR);
      public static final Symbol SUB_START = createAndRegister(
              CallSubStart.class, "StartSubIcon", BaseSymbol.EVENT, Decorator.Ivy.SUB_START);
      public static final Symbol EVENT_START = createAndRegister(
              ProgramStart.class, "StartEventIcon", BaseSymbol.EVENT, Decorator.Ivy.PROGRAM);
      /**
       * Counterpart of Bpmn.Start.ERROR_START: same element class and decorator, different name.
       */
      public static final Symbol EXCEPTION_START = createAndRegister(
              ErrorStartEvent.class, "ExceptionIcon", BaseSymbol.EVENT, Decorator.Bpmn.ERROR);
      public static final Symbol WEB_SERVICE_START = createAndRegister(
              WebserviceStart.class, "StartWSIcon", BaseSymbol.EVENT, Decorator.Ivy.WEB_SERVICE);
    }

    interface End
    {
      public static final Symbol REQUEST_END = createAndRegister(
              TaskEndPage.class, "EndRequestIcon", BaseSymbol.EVENT, Decorator.Ivy.PAGE);
      public static final Symbol SUB_END = createAndRegister(
              CallSubEnd.class, "EndSubIcon", BaseSymbol.EVENT, Decorator.Ivy.SUB_END);
      /**
       * Counterpart of Bpmn.End.ERROR_END for the same element class, under a different name.
       */
      public static final Symbol ERROR_END = createAndRegister(
              ErrorEnd.class, "ErrorEndIcon", BaseSymbol.EVENT, Decorator.Bpmn.ERROR);
      public static final Symbol WEB_SERVICE_END = createAndRegister(
              WebserviceEnd.class, "EndWSIcon", BaseSymbol.EVENT, Decorator.Ivy.WEB_SERVICE);
    }

    interface Task
    {
      public static final Symbol REST_CLIENT_CALL = createAndRegister(
              RestClientCall.class, "RestClientCallIcon", BaseSymbol.TASK, Decorator.Ivy.REST_CLIENT);
      public static final Symbol SCRIPT = createAndRegister(
              Script.class, "StepIcon", BaseSymbol.TASK, Decorator.Ivy.STEP);
      public static final Symbol DB_STEP = createAndRegister(
              Database.class, "DBStepIcon", BaseSymbol.TASK, Decorator.Ivy.DATABASE);
      public static final Symbol PRORGRAM = createAndRegister(
              ProgramInterface.class, "ProgramInterfaceIcon", BaseSymbol.TASK, Decorator.Ivy.PROGRAM);
      public static final Symbol MAIL = createAndRegister(
              EMail.class, "EMailIcon", BaseSymbol.TASK, Decorator.Ivy.MAIL);
      public static final Symbol WEB_SERVICE = createAndRegister(
              WebServiceCall.class, "WebServiceIcon", BaseSymbol.TASK, Decorator.Ivy.WEB_SERVICE);
      public static final Symbol TRIGGER = createAndRegister(
              TriggerCall.class, "TriggerIcon", BaseSymbol.TASK, Decorator.Ivy.TRIGGER);
      public static final Symbol USER_DIALOG = createAndRegister(
              DialogCall.class, "UserDialogIcon", BaseSymbol.TASK, Decorator.Ivy.USER_DIALOG);
    }

    interface Gateway
    {
      /**
       * Also registered under the alias "ThreadIcon", so both names return this same instance.
       */
      public static final Symbol SPLIT = createAndRegister(
              Split.class, "SplitIcon", BaseSymbol.GATEWAY, Decorator.Ivy.SPLIT, "ThreadIcon");
      public static final Symbol JOIN = createAndRegister(
              Join.class, "JoinIcon", BaseSymbol.GATEWAY, Decorator.Ivy.JOIN);
      public static final Symbol TASK_SWITCH = createAndRegister(
              TaskSwitchGateway.class, "TaskSwitchIcon", BaseSymbol.GATEWAY, Decorator.Ivy.TASKS);
    }

    interface Intermediate
    {
      /**
       * Uses the GATEWAY base although it is grouped with the intermediate events.
       */
      public static final Symbol SIMPLE_TASK_SWITCH = createAndRegister(
              TaskSwitchEvent.class, "TaskSwitchSimpleIcon", BaseSymbol.GATEWAY, Decorator.Ivy.TASK);
      public static final Symbol EVENT_INTERMEDIATE = createAndRegister(
              WaitEvent.class, "IntermediateEventIcon", BaseSymbol.GATEWAY, Decorator.Ivy.PROGRAM);
    }

    interface Dialog
    {
      /**
       * Dialog start symbols, each distinguished by its own dialog decorator on the EVENT base.
       */
      public static final Symbol METHOD_START = createAndRegister(
              HtmlDialogMethodStart.class, "UdMethodIcon", BaseSymbol.EVENT, Decorator.Dialog.METHOD);
      public static final Symbol INIT_START = createAndRegister(
              HtmlDialogStart.class, "UdInitIcon", BaseSymbol.EVENT, Decorator.Dialog.INIT);
      public static final Symbol EVENT_START = createAndRegister(
              HtmlDialogEventStart.class, "UdEventIcon", BaseSymbol.EVENT, Decorator.Dialog.EVENT);
      public static final Symbol END = createAndRegister(
              HtmlDialogEnd.class, "UdProcessEndIcon", BaseSymbol.EVENT, Decorator.NO_DECORATOR);
      public static final Symbol EXIT_END = createAndRegister(
              HtmlDialogExit.class, "UdExitEndIcon", BaseSymbol.EVENT, Decorator.Dialog.EXIT);
    }

    interface Embedded
    {
      /**
       * Embedded start and stop symbols are undecorated events mapped to the embedded start and
       * end elements.
       */
      public static final Symbol EMBEDDED_START = createAndRegister(
              EmbeddedStart.class, "MIGIcon", BaseSymbol.EVENT, Decorator.NO_DECORATOR);
      public static final Symbol EMBEDDED_STOP = createAndRegister(
              EmbeddedEnd.class, "MOGIcon", BaseSymbol.EVENT, Decorator.NO_DECORATOR);
    }
  }
  
  /**
   * Keyed by icon name and alias; a reused name overwrites the earlier symbol. It must be declared
   * before the static block, because static initializers run in textual order and that block
   * triggers createAndRegister, which writes into this map.
   */
  private static final Map<String, Symbol> standardSymbols = new HashMap<>();
  /**
   * Keyed by element class; forElement looks up the class returned by TypeInfo.elementClass(), so
   * only a key equal to that class can be found.
   */
  private static final Map<Class<? extends HierarchicElement>, Symbol> elementSymbols = new HashMap<>();

  static {
    // Interfaces nested in a class are not initialized along with it, so without this pass a
    // symbol would be missing from forName, forElement and all() until code first read a constant
    // of its interface.
    ensureConstantsAreInitialized(StandardSymbols.class);
  }

  /**
   * Registers by name and aliases through the other overload, then by element class; an earlier
   * symbol for the same type is replaced.
   */
  private static Symbol createAndRegister(
          Class<? extends HierarchicElement> type, 
          String name, 
          BaseSymbol base, 
          Decorator decorator, 
          String... additionalNames) 
  {
    Symbol symbol = createAndRegister(name, base, decorator, additionalNames);
    elementSymbols.put(type, symbol);
    return symbol;
  }
  
  /**
   * The decorator becomes both the standard and the current decorator of the new symbol. With no
   * additional names only the main name is stored; for SPLIT two entries, "SplitIcon" and
   * "ThreadIcon", point to the same instance.
   */
  private static Symbol createAndRegister(
          String name, 
          BaseSymbol base, 
          Decorator decorator, 
          String... additionalNames) 
  {
    Symbol symbol = new Symbol(name, base, decorator);
    standardSymbols.put(name, symbol);
    for (String additionalName : additionalNames) {
      standardSymbols.put(additionalName, symbol);
    }
    return symbol;
  }

  /**
   * Finds a defined symbol by its name, e.g. <code>StartRequestIcon</code>
   * 
   * @param name defined symbol name
   * @return the symbol or <code>null</code> if it is not found
   */
  public static Symbol forName(String name) {
    // Aliases resolve like main names, and any name not registered, null included, yields null
    // from HashMap.get.
    return standardSymbols.get(name);
  }
  
  /**
   * @return all standard {@link Symbol}s
   */
  public static Collection<Symbol> all()
  {
    // A view of the map's values, so a symbol stored under aliases appears once per name:
    // Bpmn.Start.START appears twice. A symbol whose name was later reused by another constant is
    // absent, as with the two "EndRequestIcon" registrations, of which only one remains.
    return standardSymbols.values();
  }
  
  /**
   * @param type the element type whose symbol will be returned
   * @return the registered symbol
   */
  public static Symbol forElement(Class<? extends HierarchicElement> type) {
    @SuppressWarnings("deprecation")
    TypeInfo info = TypeInfoRegistry.ofElementClass(type);
    // The lookup key is the element class reported by the registry, not the argument itself.
    Class<? extends NodeElement> interfaceType = info.elementClass();
    // Null when no constant registered that class; element types covered only by name-only symbols
    // never hit.
    return elementSymbols.get(interfaceType);
  }
  
  /**
   * Recurses depth-first through member classes. At the top level getFields returns only public
   * fields, so the private maps are skipped and the real work happens in Bpmn, Ivy and their
   * nested interfaces.
   */
  private static void ensureConstantsAreInitialized(Class<?> outerClass)
  {
    // For interface constants both modifier checks always pass.
    Stream.of(outerClass.getFields())
      .filter(field -> Modifier.isStatic(field.getModifiers()))
      .filter(field -> Modifier.isFinal(field.getModifiers()))
      .forEach(StandardSymbols::initializeField);
    
    // Descends into member interfaces such as Bpmn, then Bpmn.Start and the others, so every
    // nesting level is reached.
    Stream.of(outerClass.getDeclaredClasses())
      .forEach(StandardSymbols::ensureConstantsAreInitialized);    
  }
  
  private static void initializeField(Field field)
  {
    try 
    {
      // Reading a static field triggers initialization of its declaring interface, which runs all
      // its constant initializers and thereby registers every symbol in it. The value read is
      // discarded.
      field.get(null); // for static fields don't need an instance
    }
    catch (IllegalAccessException ex) 
    {
      // Thrown inside a forEach lambda with no throws clause, so it must be unchecked; raised
      // during static initialization, it surfaces as ExceptionInInitializerError.
      throw new IvyRuntimeException("Could not initialize field " + field.getName(), ex);
    }

  }
}
