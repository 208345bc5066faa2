/*
 * Runs the methods of a Rich Dialog driven by a process by dispatching method-call events to the
 * event handler instead of calling Java code. A regular call packs its arguments into a tuple,
 * dispatches the event and copies the result tuple into an array. A suspension signal carried by
 * the event is rethrown with the event attached as resume data. A start call dispatches its event
 * and expects an empty result tuple. Finishing a start method builds a script context from the
 * embedded dialogs' results, the panel and the process data, runs down binding unless the dialog
 * ended regularly, then evaluates the stored result code into a tuple.
 */
package ch.veltavan.ivy.richdialog.exec.internal.panel;

import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.richdialog.config.IProcessBasedRichDialog;
import ch.veltavan.ivy.richdialog.config.RichDialogException;
import ch.veltavan.ivy.richdialog.config.eventmapping.WidgetPath;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.richdialog.exec.RdMethodCallEvent;
import ch.veltavan.ivy.richdialog.exec.internal.script.RichDialogDatabindingException;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.restricted.IRichDialogPanelDescriptor;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptInitializationException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableAlreadyDeclaredException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableNotFoundException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.restricted.resume.SuspendedMethodCallSignal;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.util.collections.CollectionsUtil;

import com.solvozo.base.application.ULCComponent;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * Implementation of the API of a process-based RichDialog.
 */
class ProcessRichDialogPanelImpl extends RichDialogPanelImpl {
  /**
   * The script variable names for in, out, panel and result come from IvyScriptProcessVariables,
   * so scripts and this class use the same names.
   */
  private static final String OUT = IvyScriptProcessVariables.OUT.getVariableName();
  private static final String IN = IvyScriptProcessVariables.IN.getVariableName();
  private static final String PANEL = IvyScriptProcessVariables.PANEL.getVariableName();
  private static final String RESULT = IvyScriptProcessVariables.RESULT.getVariableName();

  /**
   * Creates an instance of a process-based Rich Dialog.
   * 
   * @param panel the RichDialog panel for which this is the API
   * @param panelDescriptor descriptor of this panel
   * @param task the current task
   */
  public ProcessRichDialogPanelImpl(IRichDialogPanel panel,
          IRichDialogPanelDescriptor panelDescriptor, ITask task) {
    super(panel, panelDescriptor, task);
  }

  // //////////////////////////
  // FRONT END APIS

  /**
   * {@inheritDoc}
   */
  @Override
  protected Object[] callMethodInternal(IRdMethodDesc methodDesc, Object inputArgs[],
          IRichDialogPanel caller) throws InvocationTargetException {
    Tuple inputArgsTuple = createTuple(methodDesc, inputArgs);
    RdMethodCallEvent.RdRegularMethodCallEvent event = new RdMethodCallEvent.RdRegularMethodCallEvent(
            methodDesc, inputArgsTuple, fPanel);

    // DISPATCH EVENT
    getEventHandler().rdMethodInvoked(
            event);

    // The handler reports failures through the event rather than by throwing, so the error must be
    // read back from the event.
    Throwable error = event.getError();
    if (error instanceof SuspendedMethodCallSignal) {
      SuspendedMethodCallSignal signal = (SuspendedMethodCallSignal) error;
      // The signal is rethrown as is, not wrapped, with the event attached so that the suspended
      // call can later be resumed with it.
      signal.setResumeDataHolder(event);
      LOGGER.debug("Suspended method detected. "
              + "Throwing suspension signal to fill in jump addresses.");
      throw signal;
    }
    else if (error != null) {
      throw new InvocationTargetException(error, "Execution of method <" + methodDesc + "> on "
              + "RichDialog <" + fPanelDescriptor.getRichDialog().getId() + "> failed.");
    }

    return getMethodResults(event);
  }

  private Object[] getMethodResults(RdMethodCallEvent.RdRegularMethodCallEvent event)
          throws InvocationTargetException {
    // A null result tuple means the handler produced no results, which is treated as a failure
    // even when no error was recorded.
    Tuple resultTuple = event.consumeResults();
    if (resultTuple == null) {
      throw new InvocationTargetException(new RichDialogException(
              "Execution of method was not successful (no results available)."));
    }
    // The array follows the tuple's member order: a result tuple with members (name, count) gives
    // {name, count}.
    int resultLength = resultTuple.getTupleType().getMemberCount();

    Object[] result = new Object[resultLength];
    for (int i = 0; i < resultLength; i++) {
      result[i] = resultTuple.get(i);
    }
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void callStartMethodInternal(IRdMethodDesc methodDesc, Tuple inputArgs)
          throws InvocationTargetException {
    RdMethodCallEvent.RdStartMethodCallEvent event = new RdMethodCallEvent.RdStartMethodCallEvent(
            methodDesc, inputArgs, fPanel);

    // %%%%%%%%%%%%%%% DISPATCH EVENT %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
    getEventHandler().rdMethodInvoked(event);

    // Here a suspension signal gets no special handling and is wrapped like any other error.
    if (event.getError() != null) {
      throw new InvocationTargetException(event.getError());
    }

    Tuple results = event.consumeResults();
    if (results == null) {
      throw new InvocationTargetException(new RichDialogException(
              "Method did not finish properly (no result values available)"));
    }
    // The assertion is checked only when assertions are enabled; otherwise a non-empty result is
    // ignored.
    assert results.isEmpty() : "Start methods should not return any " + "results (at initialization "
            + "time)";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Tuple finishStartMethodInternal() throws InvocationTargetException {
    // These are declared outside the try because the down binding and the result evaluation need
    // them after it. Any setup failure, including the IllegalStateException for missing process
    // data, is wrapped below.
    IIvyProject project = null;
    IIvyScriptContext ctxt;
    Object processData = null;
    try {
      project = RichDialogMetaData.getProject();
      ctxt = setUpEvaluationContext(project);
      processData = getProcessDataAndSetThemIntoContext(ctxt);
    }
    catch (Exception ex) {
      throw new InvocationTargetException(ex,
              "Start method result was not calculated, initialization of evaluation context failed.");
    }

    // Order matters: the context must hold the process data before down binding, and the result
    // code is evaluated only after down binding has updated that data.
    executeDownBindingIfNotEndedRegular(processData);
    return evaluateResultOfStartMethod(project, ctxt);
  }

  // ////////////////////////////////////////////////////////////////////
  // Helper methods for finishStartMethod()
  // ////////////////////////////////////////////////////////////////////

  private IIvyScriptContext setUpEvaluationContext(IIvyProject project)
          throws IvyScriptException, InvocationTargetException,
          IvyScriptVariableAlreadyDeclaredException, ClassNotFoundException {

    // The new context is created from the context that RichDialogMetaData provides for the current
    // request.
    IIvyScriptContext outerContext = RichDialogMetaData.getIvyScriptContext();
    IIvyScriptContext context = IvyScriptContextFactory.createIvyScriptContext(outerContext);
    IIvyScriptClassRepository repository = project.getIvyScriptClassRepository()
            .getThreadLocalClassRepository();

    // set embedded RD values
    for (RichDialogUtil.EmbeddedRichDialog child : RichDialogUtil.getEmbeddedRichDialogPanels(fPanel)) {
      // Each embedded dialog is finished before this one, and its result is declared under its
      // name plus "Result". For example, a child named "address" becomes the variable
      // "addressResult" in the result script.
      Tuple embeddedResult = child.getPanelAPI().finishStartMethod();
      // declare and init embedded RD results to be accessible in scripts
      // context
      String varName = child.getName() + "Result";
      context.declareVariable(varName, repository.getIvyClassOf(embeddedResult));
      context.setObject(varName, embeddedResult);
    }

    IIvyClass<?> panelType = repository.getIvyClassOf(fPanel);
    context.declareVariable(PANEL, panelType);
    context.setObject(PANEL, fPanel);

    // This cast requires the descriptor's dialog to be process based. The in variable gets only
    // its type here; its value is set once the process data is known.
    IIvyClass<?> inType = ((IProcessBasedRichDialog) fPanelDescriptor.getRichDialog())
            .getIvyScriptDataClass();
    context.declareVariable(IN, inType);

    return context;
  }

  private Object getProcessDataAndSetThemIntoContext(IIvyScriptContext context)
          throws IvyScriptInitializationException, IvyScriptVariableNotFoundException,
          IvyScriptException {
    Object processData = getRichDialogProcessData();

    if (processData == null) {
      // Missing process data is an error only for synchronous dialogs. An async dialog falls back
      // to a freshly initialized object of the in type.
      if (!fPanel.getPanelAPI().isAsync()) {
        throw new IllegalStateException("Process data for synchronous RichDialog <"
                + new WidgetPath(getPanelAsUlcContainer()) + "> does not exist. "
                + "Has task already ended?");
      }
      LOGGER.debug("[WARN?] Finishing start method of ASYNC RichDialog despite "
              + "missing process data (task seems to have ended beforehand, "
              + "this is probably ok).");
      processData = context.getObjectInitialized(IN);
    }
    context.setObject(IN, processData);
    return processData;
  }

  private void executeDownBindingIfNotEndedRegular(Object processData) {
    // The flag defaults to FALSE when the attribute is absent, so down binding runs unless a
    // regular end was recorded.
    boolean regularEnd = (Boolean) getAttribute(
            "richdialog.runtimedata.RichDialogEnd.executed",
            Boolean.FALSE);

    if (!regularEnd) { // Don't do the down binding if this Rich Dialog has
      // ended regularly
      try {
        // The same process data object is bound as both in and out for the down binding.
        List<Object> vars = CollectionsUtil.listify(IN, processData, OUT, processData);
        executeDownBinding(vars, RichDialogMetaData.getRichDialogProcessRequest(),
                IRREGULAR_END_EVENT);
      }
      catch (RichDialogDatabindingException e) {
        // A binding failure is only logged, so the start method still finishes and its result is
        // still evaluated.
        LOGGER.warn("Execution of downbinding before finishing of "
                + "start method failed for RichDialog: "
                + new WidgetPath((ULCComponent) fPanel));
      }
    }
  }

  private Tuple evaluateResultOfStartMethod(IIvyProject project, IIvyScriptContext context)
          throws InvocationTargetException {
    // The code attribute defaults to an empty string. An IvyScriptCode runs on the script
    // executor; any other value is cast to String and run the older way.
    Object code = getAttribute(
            "richdialog.runtimedata.StartMethodResultCalculationCode",
            "");
    if (code instanceof IvyScriptCode) {
      // The value of the script's result variable is cast to Tuple and becomes the start method's
      // result.
      return (Tuple) new BpmIvyScriptExecutor(project.getIvyScriptEngine(), context, ISession::current)
              .forScript((IvyScriptCode) code).execute().getValueOfResultVariable();
    }
    else {
      return evaluateResultOfStartMethodOldEngineStyle(project, context, (String) code);
    }
  }

  private Tuple evaluateResultOfStartMethodOldEngineStyle(IIvyProject project,
          IIvyScriptContext context,
          String instruction) throws InvocationTargetException {
    try {
      // The script is expected to assign the result variable; if it never declares it, the lookup
      // fails and is reported as an undefined result.
      project.getIvyScriptEngine().execute(instruction, context);
      return (Tuple) context.getObjectInitialized(RESULT);
    }
    catch (IvyScriptVariableNotFoundException ex) {
      throw new InvocationTargetException(ex, "Start method result is not defined");
    }
    catch (Exception ex) {
      throw new InvocationTargetException(ex, "Start method result could not be calculate.");
    }

  }

  /**
   * Gets the RichDialog's process data. (Only works for process-based RichDialogs!)
   * 
   * @return process data
   */
  @Override
  public Object getRichDialogProcessData() {
    // Callers must handle a null here: getProcessDataAndSetThemIntoContext treats it as a task
    // that may already have ended.
    return getAttribute(
            "richdialog.runtimedata.RichDialogProcessData");
  }
}
