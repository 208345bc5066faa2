package ch.veltavan.ivy.casemap.runtime.internal.handler;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapEvent;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.impl.ProcessModelVersionRequest;
import ch.veltavan.ivy.request.impl.RequestContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;
import ch.veltavan.ivy.workflow.restricted.di.TaskContext;
import ch.veltavan.log.Logger;

import java.util.function.Consumer;

/**
 * Encapsulates the execution of a CaseMapEvent handler in
 * a business case context.
 */
public class CaseMapEventExecutor
{
  private static final Logger LOGGER = Logger.getPackageLogger(CaseMapEventExecutor.class);

  private final ICaseMapEvent event;
  private final Consumer<ICaseMapEvent> handler;

  protected CaseMapEventExecutor(ICaseMapEvent event, Consumer<ICaseMapEvent> handler)
  {
    this.event = event;
    this.handler = handler;
  }

  /**
   * Starts the execution of the event handler
   */
  public final void execute()
  {
    // The request context is outermost, then the case context, then the transaction around the
    // handler. Failures are caught only inside the transaction wrapper, so errors from setting up
    // the request or the case reach the caller.
    this.withRequest(
            this.withCase(
                    this.withTransaction(
                            this::handleInContext
                    )
            )
    ).run();
  }

  /**
   * Wraps the given runnable by setting up a new request context.
   * The request is based on the project of the case map.
   */
  private Runnable withRequest(Runnable executable)
  {
    return () -> {
      IWorkflowProcessModelVersion pmv = event.getCaseMapBusinessCase()
              .getCaseMap()
              .getProcessModelVersion();
      // The handler runs in the application's system user session, not the session of whoever
      // triggered the event.
      ISession session = pmv.getApplication().getSecurityContext().sessions().systemUser();
      IRequest request = new ProcessModelVersionRequest(pmv, session);
      new RequestContext(request).runInContext(executable);
    };
  }

  /**
   * Wraps the given runnable by setting up a new case context.
   * The case is the one providing access to the case map engine.
   */
  private Runnable withCase(Runnable executable)
  {
    // This check runs right away in execute(), while the chain is built, so it sees the caller's
    // case context and not the new request.
    IWorkflowManager wfManager = DiCore.getGlobalInjector().getInstance(IWorkflowManager.class);
    if (wfManager.getCurrentCase() != null)
    {
      return executable;
    } else
    {
      // The first task is looked up lazily, inside the request context set up by withRequest.
      return () -> new TaskContext(findFirstTaskOfBusinessCase()).runInContext(executable);
    }
  }

  /**
   * Determines the first task of the business case.
   * @return a valid task of the business case
   */
  private ITask findFirstTaskOfBusinessCase()
  {
    IBusinessCase businessCase = event.getCaseMapBusinessCase().getBusinessCase();
    // Assumes the business case has at least one sub case; with none, get(0) throws.
    ICase firstCase = businessCase.subCases().getAll().get(0);
    return firstCase.getFirstTask();
  }

  /**
   * Wraps the given runnable by setting up a new transaction.
   * Handles any occuring errors and reports them as errors on
   * the event.
   */
  private Runnable withTransaction(Runnable executable)
  {
    return () -> {
      try
      {
        var db = DiCore.getGlobalInjector().getInstance(ISystemDatabasePersistencyService.class);
        // Only RuntimeExceptions are turned into event errors; an Error propagates to the caller.
        db.tx().execute((IPersistentTransaction tx)-> executable.run());
      }
      catch (RuntimeException ex)
      {
        handleError(ex);
      }
    };
  }

  /**
   * Runs the event handler. <br/>
   * This method is expected to be run in a transactional
   * and security context.
   */
  private void handleInContext()
  {
    LOGGER.debug("Handle case map event ''{0}'' for business case ''{1}''",
            event.getKind(), event.getCaseMapBusinessCase().getId());
    handler.accept(event);
    // The event is marked processed only if the handler returns normally; otherwise handleError
    // reports it through errorInEngine.
    event.processedByEngine();
  }

  /**
   * Handles any exception occuring during event handling.
   */
  private void handleError(Exception ex)
  {
    reportErrorOnEvent(ex);
    logError(ex);
  }

  /**
   * If possible the error is reported as error on the
   * event.
   */
  private void reportErrorOnEvent(Exception ex)
  {
    try
    {
      // A failure here is only logged, so the original error is still logged afterwards.
      event.errorInEngine(ex);
    }
    catch (Exception followUpException)
    {
      logError(followUpException);
    }
  }

  /**
   * Logs the error in the most appropriate runtime
   * log file.
   */
  private void logError(Exception ex)
  {
    // Falls back to the package logger when the case map runtime log cannot be determined.
    Logger logger = null;
    try
    {
      logger = this.getRuntimeLog();
    }
    catch (Exception followUpException)
    {
      logger = LOGGER;
    }
    logger.error("Could not handle case map event ''{0}'' for business case ''{1}''",
            ex, event.getKind(), event.getCaseMapBusinessCase().getId());
  }

  /**
   * Determines and returns the runtime log.
   */
  private Logger getRuntimeLog()
  {
    return this.event.getCaseMapBusinessCase()
            .getBusinessCase().getProcessModelVersion()
            .getRuntimeLog(RuntimeLogCategory.CASE_MAP);
  }
}
