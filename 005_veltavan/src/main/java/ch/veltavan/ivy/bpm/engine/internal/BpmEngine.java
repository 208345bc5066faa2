/*
 * Serves process requests for one project or process model version. Each request first passes a
 * running check on the engine itself and on its inner model service, then goes to a
 * RequestProcessor that runs against the shared execution model: call and returnCall requests pass
 * a process token in and out through request and response parameters, and any other path is
 * treated as a process entry path. The inner model service owns the execution model's lifecycle:
 * its start builds and starts the model, clears histories and publishes a model-started event, and
 * its stop aborts in-flight requests before tearing the model down. The engine and the model
 * service keep separate service states, so the engine can be running while its model is not.
 * Lookups of other versions' models go through the manager's list of engines.
 */
package ch.veltavan.ivy.bpm.engine.internal;

import ch.veltavan.di.DI;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.bpm.engine.history.EngineHistory;
import ch.veltavan.ivy.bpm.engine.history.impl.HistoryImpl;
import ch.veltavan.ivy.bpm.engine.internal.core.ProcessToken;
import ch.veltavan.ivy.bpm.engine.internal.core.RequestProcessor;
import ch.veltavan.ivy.bpm.engine.internal.debug.Debugger;
import ch.veltavan.ivy.bpm.engine.internal.debug.RequestThread;
import ch.veltavan.ivy.bpm.engine.internal.event.EventPublisher;
import ch.veltavan.ivy.bpm.engine.internal.event.IEventPublisherInternal;
import ch.veltavan.ivy.bpm.engine.internal.history.History;
import ch.veltavan.ivy.bpm.engine.internal.lifecycle.ModelStarter;
import ch.veltavan.ivy.bpm.engine.internal.lifecycle.ModelStopper;
import ch.veltavan.ivy.bpm.engine.internal.lifecycle.PmvExecutionContext;
import ch.veltavan.ivy.bpm.engine.internal.lifecycle.ProjectExecutionContext;
import ch.veltavan.ivy.bpm.engine.internal.mock.MockContext;
import ch.veltavan.ivy.bpm.engine.internal.model.ExecutionModel;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.internal.model.visitor.SearchMatchingFilterVisitor;
import ch.veltavan.ivy.bpm.engine.internal.problem.ProblemReporter;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineModelService;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IBpmEngineDebugger;
import ch.veltavan.ivy.bpm.engine.restricted.history.HistorySettingsDefaults;
import ch.veltavan.ivy.bpm.engine.restricted.history.IEngineHistory;
import ch.veltavan.ivy.bpm.engine.restricted.mock.IMockContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.ITopLevelProcess;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IExecutionModelBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.model.filter.IProcessElementFilter;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.impl.ContextAwareRequestHandler;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.service.restricted.IService;
import ch.veltavan.ivy.service.restricted.IServiceStateChangeExecutor;
import ch.veltavan.ivy.service.restricted.ServiceState;
import ch.veltavan.ivy.service.restricted.ServiceStateChangeSupport;
import ch.veltavan.log.Logger;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Acts as the request handler, as the executor for its own state changes, and as the adapter that
 * maps execution models and version ids to engines.
 */
public class BpmEngine extends ContextAwareRequestHandler implements IBpmEngine, IServiceStateChangeExecutor,
        IEngineExecutionModelAdapter {

  private static final Logger LOGGER = Logger.getLogger(BpmEngine.class);

  private final Project project;
  /**
   * Set only by the version constructor; an engine built from a Project alone keeps it null, so
   * getProcessModelVersion returns null.
   */
  private IProcessModelVersion pmv;
  private final ServiceStateChangeSupport stateChangeSupport;
  /**
   * Inner instance that reads and replaces this engine's fields, above all executionModel, when it
   * starts and stops.
   */
  private final BpmEngineModelService service = new BpmEngineModelService();
  private final BpmEngineManager bpmEngineManager;
  /**
   * Not final because the version constructor appends the version name after the Project
   * constructor has set the base id.
   */
  private String id;
  /**
   * Assigned by the model service's createModel on each start, so a restart replaces it; null
   * until the first start.
   */
  private ExecutionModel executionModel;
  /**
   * The same instance is passed to every RequestProcessor this engine creates, for both normal and
   * call requests.
   */
  private final CallService callService = new CallService(this);
  /**
   * Created only in dev mode by the Project constructor; otherwise null, and history() then
   * returns null.
   */
  private HistoryImpl history;
  /**
   * Only created when the history is used (see HistorySettingsDefaults); otherwise null, so
   * getHistory() returns null.
   */
  private History engineHistory;
  /**
   * Holds each RequestProcessor while it is being handled; the model service's stop aborts
   * whatever is still registered.
   */
  private final RequestRegistry requestRegistry = new RequestRegistry();
  /**
   * Defaults to a Debugger on the manager's shared event publisher and can be replaced through
   * setDebugger.
   */
  private IBpmEngineDebugger debugger;

  /**
   * Delegates to the Project constructor first, so project, id and the dev-mode history exist
   * before the version-specific parts are added.
   */
  BpmEngine(BpmEngineManager bpmEngineManager, IProcessModelVersion pmv) {
    this(bpmEngineManager, Project.of(pmv));
    this.pmv = pmv;
    // versions of one project share it: the service manager tells the engines apart by their ids
    id += "/" + pmv.getVersionName();
    // Only engines built for a version can get the second history; the Project constructor never
    // creates it.
    if (HistorySettingsDefaults.useHistory()) {
      engineHistory = new History();
    }
  }

  BpmEngine(BpmEngineManager bpmEngineManager, Project project) {
    this.project = project;
    stateChangeSupport = new ServiceStateChangeSupport(this);
    this.bpmEngineManager = bpmEngineManager;
    debugger = new Debugger(bpmEngineManager.getEventPublisher());
    id = "BPM engine " + project.key();
    // The dev-mode check reads the security context of the project's application once, at
    // construction.
    if (project.app().securityContext().isDevMode()) {
      history = new HistoryImpl();
    }
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getDescription() {
    return "Executes the BPM processes";
  }

  @Override
  public void doStart() throws Exception {
    getModelService().start();
    if (history != null) {
      getEventPublisher().addEventListener(history.getBpmEventListener());
    }
    if (engineHistory != null) {
      getEventPublisher().addEventListener(engineHistory.getBpmEventListener());
    }
  }

  @Override
  public EngineHistory history() {
    return history;
  }

  @Override
  public IEngineHistory getHistory() {
    return engineHistory;
  }

  @Override
  public IBpmEngineDebugger getDebugger() {
    return this.debugger;
  }

  @Override
  public void setDebugger(IBpmEngineDebugger debugger) {
    this.debugger = debugger;
  }

  @Override
  public void doStop() throws Exception {
    getModelService().stop();
    if (history != null) {
      getEventPublisher().removeEventListener(history.getBpmEventListener());
    }
    if (engineHistory != null) {
      getEventPublisher().removeEventListener(engineHistory.getBpmEventListener());
    }
  }

  @Override
  protected void handleRequestWithinContext(IRequest request, IResponse response) throws RequestException {
    ensureStarted(request, response);
    if ("call".equals(request.getRequestPath())) {
      handleCallRequest(request, response);
    } else if ("returnCall".equals(request.getRequestPath())) {
      handleCallRequest(request, response);
    } else {
      handleNormalRequest(request);
    }
  }

  /**
   * Two checks run in order: the engine's own state must be RUNNING, otherwise a
   * service-unavailable error with content path Engine/NotRunning is thrown. A model service that
   * is not running triggers a start request for the whole project and a second check, which throws
   * Engine/NotStarted if it still fails. A ServiceException becomes an internal server error
   * carrying its cause.
   */
  private void ensureStarted(IRequest request, IResponse response) throws RequestException {
    try {
      // The returned flag is ignored; the state is read again on the next line instead.
      ensureRunning();
      if (getServiceState() != ServiceState.RUNNING) {
        throw RequestExceptionBuilder.serviceUnavailable(request, response)
                .message("Process engine should be in running state, but is not!")
                .messageContentPath("Engine/NotRunning")
                .build();
      }
      if (getModelService().getServiceState() != ServiceState.RUNNING) {
        // Whether this starts the model synchronously depends on the manager's starter, so the
        // state is checked again afterwards.
        bpmEngineManager.requestEngineStart(project());
        if (getModelService().getServiceState() != ServiceState.RUNNING) {
          throw RequestExceptionBuilder
              .serviceUnavailable(request, response)
              .message("The process engine is not running. Please start the process engine first")
              .messageContentPath("Engine/NotStarted")
              .build();
        }
      }
    } catch (ServiceException ex) {
      throw RequestExceptionBuilder.internalServerError(ex.getCause(), request, response)
              .build();
    }
  }

  /**
   * The processor is registered only while it handles the request, and the finally block removes
   * it on success and on error alike. A BpmError becomes a RequestException with the error's HTTP
   * status code; other runtime exceptions propagate unchanged.
   */
  private void handleNormalRequest(IRequest request) throws RequestException {
    RequestProcessor requestProcessor =
            new RequestProcessor(getThreadLocalEventPublisher(), callService, executionModel,
                    ProcessEntryPath.build().withPath(request.getRequestPath()).toPath(),
                    isRootProcessRequest(request));
    requestRegistry.add(requestProcessor);
    try {
      requestProcessor.handleRequest();
    } catch (BpmError ex) {
      throw RequestExceptionBuilder.create(ex.getHttpStatusCode()).cause(ex).build();
    } finally {
      requestRegistry.remove(requestProcessor);
    }
  }

  /**
   * Returns a publisher from the shared one, obtained per thread and keyed to this engine.
   */
  private IEventPublisherInternal getThreadLocalEventPublisher() {
    return getEventPublisher().getThreadLocalEventPublisher(this);
  }

  private EventPublisher getEventPublisher() {
    return getBpmEngineManager().getEventPublisher();
  }

  /**
   * A request that is not an IProcessRequest counts as root. A process request is root only at
   * call depth 0, so depth 2 gives false.
   */
  private boolean isRootProcessRequest(IRequest request) {
    if (request instanceof IProcessRequest) {
      if (((IProcessRequest) request).getCallDepth() == 0) {
        return true;
      } else {
        return false;
      }
    }
    return true;
  }

  /**
   * The start input and the token are read from request parameters keyed by their class names, and
   * the resulting token goes back into the response under the same key the caller reads.
   */
  private void handleCallRequest(IRequest request, IResponse response) {
    ProcessElementInput callStartInput = (ProcessElementInput) request.getParameter(ProcessElementInput.class
            .getName());
    ProcessToken processToken = (ProcessToken) request.getParameter(ProcessToken.class.getName());
    processToken = handleCallRequest(callStartInput, processToken, CallService.isTestCall(request));
    response.setParameter(ProcessToken.class.getName(), processToken);
  }

  /**
   * Registered and unregistered like a normal request; unlike handleNormalRequest, a BpmError is
   * not converted here.
   */
  private ProcessToken handleCallRequest(ProcessElementInput callStartInput, ProcessToken processToken,
          boolean isTestCall) {
    RequestProcessor requestProcessor =
            new RequestProcessor(getThreadLocalEventPublisher(), callService, executionModel,
                    callStartInput,
                    processToken, isTestCall);
    requestRegistry.add(requestProcessor);
    try {
      return requestProcessor.handleCallRequest();
    } finally {
      requestRegistry.remove(requestProcessor);
    }
  }

  @Override
  public IBpmEngineModelService getModelService() {
    return service;
  }

  @Override
  public IMockContext openMockContext() {
    // The mock context is built on whatever execution model is current at the moment of the call.
    return new MockContext(executionModel);
  }

  BpmEngineManager getBpmEngineManager() {
    return bpmEngineManager;
  }

  @Override
  public ExecutionModel getExecutionModel() {
    return executionModel;
  }

  @Override
  public void start() {
    stateChangeSupport.start();
  }

  @Override
  public void stop() {
    stateChangeSupport.stop();
  }

  @Override
  public void halt() {
    stateChangeSupport.halt();
  }

  @Override
  public void proceed() {
    stateChangeSupport.proceed();
  }

  @Override
  public void doHalt() {
    // nothing to do
  }

  @Override
  public void doProceed() {
    // nothing to do
  }

  @Override
  public void serviceStateChanging(ServiceState currentState, ServiceState newState) {
    // nothing to do
  }

  protected boolean ensureRunning() {
    return stateChangeSupport.ensureRunning();
  }

  @Override
  public ServiceState getServiceState() {
    return stateChangeSupport.getServiceState();
  }

  @Override
  public Project project() {
    return this.project;
  }

  @Override
  public IProcessModelVersion getProcessModelVersion() {
    return pmv;
  }

  @Override
  public BpmEngine getEngineOf(ExecutionModel model) {
    // Models are compared by identity, so only the exact instance an engine holds matches.
    if (this.executionModel == model) {
      return this;
    }

    // Every engine in the manager must be a BpmEngine, or toBpmEngine throws; no match at all ends
    // in the IllegalStateException below.
    List<IBpmEngine> engines = bpmEngineManager.getBpmEngines();
    for (IBpmEngine engine : engines) {
      BpmEngine internalEngine = toBpmEngine(engine);
      if (internalEngine.getExecutionModel() == model) {
        return internalEngine;
      }
    }
    throw new IllegalStateException("Could not find BpmEngine of execution model " + model);
  }

  /**
   * A null id means this engine's process model version. An id not found in any engine gives null.
   */
  @Override
  public ExecutionModel getExecutionModel(Long pmvId) {
    if (pmvId == null) {
      return executionModel;
    }
    // This engine's own version is checked before the scan; after that the first engine in the
    // manager's list with an equal id wins.
    if (pmvId.longValue() == getProcessModelVersion().getId()) {
      return executionModel;
    }

    for (IBpmEngine engine : bpmEngineManager.getBpmEngines()) {
      if (pmvId.longValue() == engine.getProcessModelVersion().getId()) {
        return toBpmEngine(engine).getExecutionModel();
      }
    }
    return null;
  }

  /**
   * Only BpmEngine instances pass; any other IBpmEngine implementation raises an
   * IllegalStateException naming its class.
   */
  public static BpmEngine toBpmEngine(IBpmEngine engine) {
    if (engine instanceof BpmEngine) {
      return (BpmEngine) engine;
    }
    throw new IllegalStateException("BpmEngineSwitch or BpmEngine expected but was " + engine.getClass().getName());
  }

  @Override
  public String toString() {
    return "BpmEngine [project=" + project().name() + "]";
  }

  /**
   * Has its own state support, separate from the outer engine's, and works directly on the outer
   * engine's executionModel, histories and request registry.
   */
  private class BpmEngineModelService implements IBpmEngineModelService, IService, IServiceStateChangeExecutor {

    private final ServiceStateChangeSupport stateChangeSupportService = new ServiceStateChangeSupport(this);
    /**
     * Every instance reports the same id, the simple class name BpmEngineModelService.
     */
    private final String serviceId = getClass().getSimpleName();

    @Override
    public String getId() {
      return serviceId;
    }

    /**
     * Problems collected while building and starting are only logged. A RuntimeException is logged
     * as a warning and rethrown, so the model service does not report running with a broken model.
     * Checked exceptions from startModel still propagate.
     */
    @Override
    public void doStart() throws Exception {
      try {
        ProblemReporter problemReporter = new ProblemReporter();
        // The model has to be built before it can be started; problems from both steps go into the
        // same reporter and are logged together.
        createModel(problemReporter);
        startModel(problemReporter);
        if (problemReporter.hasProblems()) {
          LOGGER.error(problemReporter.getSummary("Error while starting ''{0}''"), BpmEngine.this.getId());
        }
        // Histories are cleared after a successful start so each model run begins with empty
        // histories.
        clearHistory();
        getThreadLocalEventPublisher().sendModelStartedEvent();
      } catch (RuntimeException ex) {
        LOGGER.warn("Could not build execution model for bpm engine of project '" + BpmEngine.this.project()
                .name() + "'", ex);
        throw ex;
      }
    }

    /**
     * The builder comes from DI on each build; the result replaces executionModel even when the
     * reporter collected problems.
     */
    private void createModel(ProblemReporter problemReporter) {
      IExecutionModelBuilder modelBuilder = DI.get(IExecutionModelBuilder.class);
      executionModel = (ExecutionModel) modelBuilder.buildModelFor(getProcessModelVersion(), problemReporter);
    }

    /**
     * The starter runs inside an execution context for this engine's version and is handed a
     * separate execution context for the project.
     */
    private void startModel(ProblemReporter problemReporter) throws Exception {
      ProjectExecutionContext executionContext = new ProjectExecutionContext(project());
      ModelStarter starter = new ModelStarter(executionModel, executionContext, problemReporter);
      new PmvExecutionContext(getProcessModelVersion()).executeInContext(starter::start);
    }

    private void clearHistory() {
      if (history != null) {
        history.clear();
      }
      if (engineHistory != null) {
        engineHistory.clear();
      }
    }

    @Override
    public String getDescription() {
      return "";
    }

    @Override
    public void start() {
      stateChangeSupportService.start();
    }

    @Override
    public void stop() {
      stateChangeSupportService.stop();
    }

    @Override
    public ServiceState getServiceState() {
      return stateChangeSupportService.getServiceState();
    }

    @Override
    public void halt() {
      stateChangeSupportService.halt();
    }

    @Override
    public void proceed() {
      stateChangeSupportService.proceed();
    }

    @Override
    public void doHalt() {
      // nothing to do
    }

    @Override
    public void doProceed() {
      // nothing to do
    }

    @Override
    public void serviceStateChanging(ServiceState currentState, ServiceState newState) {
      // nothing to do
    }

    @Override
    public void doStop() throws Exception {
      // Requests are aborted before the stopped event and before the model is torn down, so no
      // processor keeps running on a stopped model.
      requestRegistry.clearAndAbortRequests();
      clearHistory();
      getThreadLocalEventPublisher().sendModelStoppedEvent();
      // The model may never have been built, for example when an earlier start failed before
      // createModel assigned it; stopModel is then skipped.
      if (executionModel != null) {
        stopModel();
      }
    }

    /**
     * Mirrors startModel with a ModelStopper; problems are only logged and do not fail the stop.
     */
    private void stopModel() throws Exception {
      ProjectExecutionContext executionContext = new ProjectExecutionContext(project());
      ProblemReporter problemReporter = new ProblemReporter();
      ModelStopper stopper =
              new ModelStopper(executionModel, executionContext, problemReporter);
      new PmvExecutionContext(getProcessModelVersion()).executeInContext(stopper::stop);
      if (problemReporter.hasProblems()) {
        LOGGER.error(problemReporter.getSummary("Error while stopping ''{0}''"), BpmEngine.this.getId());
      }
    }

    @Override
    public IProcessElement getProcessElement(ProcessEntryPath entryPath) {
      // These lookups expect a built model; only getTopLevelProcessCount checks for a missing one,
      // returning 0.
      return executionModel.getProcessEntryPoint(entryPath).getProcessElement();
    }

    @Override
    public IProcessElement getProcessElement(PID pid) {
      return executionModel.getProcessElementWithId(pid);
    }

    @Override
    public List<IProcessElement> searchMatchingProcessElements(IProcessElementFilter filter) {
      SearchMatchingFilterVisitor visitor = new SearchMatchingFilterVisitor(filter);
      executionModel.acceptVisitor(visitor);
      return visitor.getMatchingElements();
    }

    @Override
    public ProcessElementInput getCallStartInput(PID callStartId) {
      return executionModel.getCallStartInput(callStartId);
    }

    @Override
    public int getTopLevelProcessCount() {
      if (executionModel == null) {
        return 0;
      }
      return executionModel.getProcesses().size();
    }

    @Override
    public Collection<ITopLevelProcess> getProcesses() {
      return executionModel.getProcesses();
    }
  }

  /**
   * Snapshot of the threads whose processors are registered at the time of the call.
   */
  public Set<RequestThread> getCurrentlyHandledRequestThreads() {
    return requestRegistry.getCurrentlyHandledRequestThreads();
  }
}
