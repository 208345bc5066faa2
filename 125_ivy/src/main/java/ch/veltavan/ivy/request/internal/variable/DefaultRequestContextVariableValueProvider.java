/*
 * Fills a RequestContextFactory with the script variables and ivy members that process scripts see
 * for one request. Most values are derived from the factory's current request (its session,
 * process model version, application, runtime log, task, case and process data); the rest come
 * from global lookups such as the current global variables, the extension point manager and the
 * global injector. The steps run in a fixed order and each writes independent entries, so no step
 * reads what an earlier one stored.
 */
package ch.veltavan.ivy.request.internal.variable;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.application.calendar.IDefaultBusinessCalendar;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.data.cache.restricted.DataCacheContext;
import ch.veltavan.ivy.extension.IvyExtensionPointManagerFactory;
import ch.veltavan.ivy.extension.internal.Extensions;
import ch.veltavan.ivy.globalvars.IGlobalVariableContext;
import ch.veltavan.ivy.process.data.persistence.IPersistenceContext;
import ch.veltavan.ivy.process.data.persistence.PersistenceContextFactory;
import ch.veltavan.ivy.request.IProcessElementRequest;
import ch.veltavan.ivy.request.IProcessModelVersionRequest;
import ch.veltavan.ivy.request.ITaskRequest;
import ch.veltavan.ivy.request.restricted.variable.IRequestContextVariableValueProvider;
import ch.veltavan.ivy.request.restricted.variable.RequestContextFactory;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.WorkflowNavigationUtil;
import ch.veltavan.log.Logger;

/**
 * This is the default {@link IRequestContextVariableValueProvider} implementation.
 * It sets the default variables and ivy members on a {@link RequestContextFactory}.
 *
 */
public final class DefaultRequestContextVariableValueProvider implements IRequestContextVariableValueProvider
{
	/**
	 * Used only to report a failed content management setup.
	 */
	private static final Logger LOGGER = Logger.getLogger(DefaultRequestContextVariableValueProvider.class);

	/**
	 * An IvyScriptException thrown while setting the request or response variable stops the
	 * remaining steps, so the members set after it stay undefined.
	 */
	@Override
	public void setVariables(RequestContextFactory factory) throws IvyScriptException
	{
		setRequestVariable(factory);
		setResponseVariable(factory);
		setIvyWorkflowSessionAndContextVariables(factory);
		setIvyCmsVariable(factory);
		setIvyTaskAndCaseVariables(factory);
		setIvyLogVariable(factory);
		setIvyVarVariable(factory);
		setIvyExtensionVariable(factory);
		setIvyDataCacheVariable(factory);
		setIvyPersistenceVariable(factory);
		setIvyCalendarVariable(factory);
		setInVariable(factory);
	}

	private void setRequestVariable(RequestContextFactory factory) throws IvyScriptException
	{
		// The request is registered both as a plain script variable and as an ivy member under the
		// same name, so scripts can reach it either way; the response follows the same pattern.
		factory.setVariable(IvyScriptProcessVariables.REQUEST, factory.getRequest());
		factory.setIvyMember(IvyScriptProcessVariables.REQUEST, factory.getRequest());
	}
	
	private void setResponseVariable(RequestContextFactory factory) throws IvyScriptException
	{
		factory.setVariable(IvyScriptProcessVariables.RESPONSE, factory.getResponse());
		factory.setIvyMember(IvyScriptProcessVariables.RESPONSE, factory.getResponse());
	}

	private void setIvyWorkflowSessionAndContextVariables(RequestContextFactory factory)
	{
		IWorkflowSession workflowSession = getWorkflowSession(factory);
		// The workflow context and its security context come from the same workflow session, so
		// the session, wf and security members always belong together.
		IWorkflowContext workflowContext = workflowSession.getWorkflowContext();
		factory.setIvyMember(IvyScriptProcessVariables.SESSION, workflowSession);
		factory.setIvyMember(IvyScriptProcessVariables.WF, workflowContext);
		factory.setIvyMember(IvyScriptProcessVariables.SECURITY, workflowContext.getSecurityContext());
	}

	private void setIvyCmsVariable(RequestContextFactory factory)
	{
		try
		{
			// The content management system is looked up for the project of the request's process
			// model version, and the cm member wraps that same instance.
			ContentManagementSystem cms = ContentManagement.cms(Project.of(factory.getRequest().getProcessModelVersion()));
			factory.setIvyMember(IvyScriptProcessVariables.CMS, cms);
			factory.setIvyMember(IvyScriptProcessVariables.CM, ContentManagement.of(cms));
		}
		catch (IllegalStateException ex)
		{
			// Only an IllegalStateException is caught: it leaves both cms and cm unset but lets
			// the later steps run, while any other exception propagates.
			LOGGER.warn("Failed to setup variable " + IvyScriptProcessVariables.CMS, ex);
		}
	}

	private void setIvyTaskAndCaseVariables(RequestContextFactory factory)
	{
		// Both default to null, so for requests that are not task requests the task and case
		// members still exist but hold null.
		ITask task = null;
		ICase caze = null;
		if (factory.getRequest() instanceof ITaskRequest)
		{
			ITaskRequest taskRequest = (ITaskRequest)factory.getRequest();
			task = taskRequest.getTask();
			caze = taskRequest.getCase();
		}
		factory.setIvyMember(IvyScriptProcessVariables.TASK, task);
		factory.setIvyMember(IvyScriptProcessVariables.CASE, caze);
	}

	private void setIvyLogVariable(RequestContextFactory factory)
	{
	  // The log member is the request's runtime log in the USER category.
	  Logger runtimeLog = factory.getRequest().getRuntimeLog(RuntimeLogCategory.USER);
	  factory.setIvyMember(IvyScriptProcessVariables.LOG, runtimeLog);
	}

	private void setIvyVarVariable(RequestContextFactory factory)
	{
		// Global variables come from the current context, not from the request.
		IGlobalVariableContext globalVariables = IGlobalVariableContext.current();
		factory.setIvyMember(IvyScriptProcessVariables.VAR, globalVariables);
	}
	
	private void setIvyExtensionVariable(RequestContextFactory factory)
	{
		// A new Extensions wrapper is built on every call around the shared extension point
		// manager.
		Extensions extensions = new Extensions(IvyExtensionPointManagerFactory.getIvyExtensionPointManager());
		factory.setIvyMember(IvyScriptProcessVariables.EXTENSIONS, extensions);
	}
	
	private void setIvyDataCacheVariable(RequestContextFactory factory)
	{
		IWorkflowSession workflowSession = getWorkflowSession(factory);
		// The data cache is scoped to the request's application and its workflow session.
		DataCacheContext dataCache = new DataCacheContext(factory.getRequest().getApplication(), workflowSession);
		factory.setIvyMember(IvyScriptProcessVariables.DATACACHE, dataCache);
	}
    
    private void setIvyPersistenceVariable(RequestContextFactory factory)
    {
    	IProcessModelVersion processModelVersion = factory.getRequest().getProcessModelVersion();
		// The persistence context is chosen per process model version of the request.
		IPersistenceContext persistence = PersistenceContextFactory.of(processModelVersion);
		factory.setIvyMember(IvyScriptProcessVariables.PERSISTENCE, persistence);
    }

	private void setIvyCalendarVariable(RequestContextFactory factory)
	{
		// The business calendar is fetched from the global injector rather than the request.
		IDefaultBusinessCalendar calendar = DiCore.getGlobalInjector().getInstance(IDefaultBusinessCalendar.class);
		factory.setIvyMember(IvyScriptProcessVariables.CAL, calendar);
	}

	private void setInVariable(RequestContextFactory factory) throws IvyScriptException
	{
	  IProcessModelVersionRequest request = factory.getRequest();
	  // Unlike task and case, the in variable is not set at all for other requests; process
	  // element requests such as HttpProcessElementDataRequest supply their process data here.
	  if (request instanceof IProcessElementRequest)
	  {
		Object in = ((IProcessElementRequest) request).getProcessData();
		factory.setVariable(IvyScriptProcessVariables.IN, in);  
	  }
	}

  /**
   * Shared by the session and data cache steps, which both map the request's session to its
   * workflow session.
   */
  private IWorkflowSession getWorkflowSession(RequestContextFactory factory)
  {
    ISession session = factory.getRequest().getSession();
    return WorkflowNavigationUtil.getWorkflowSession(session);
  }
}
