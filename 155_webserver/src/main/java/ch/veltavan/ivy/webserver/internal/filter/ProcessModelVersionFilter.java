/*
 * Resolves the process model version named by the next request path part within the application
 * already in the request context. It rejects the request when that name is missing, unknown or
 * inactive. The resolved version is stored in the context, and the rest of the filter chain runs
 * inside a ProcessModelVersionContext for it. Failures become RequestExceptions whose messages are
 * chosen by checking the process model and its released version in turn, so the client learns
 * which level is missing or in maintenance.
 */
package ch.veltavan.ivy.webserver.internal.filter;

import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.di.ProcessModelVersionContext;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;

import java.util.HashMap;

public final class ProcessModelVersionFilter extends AbstractFilter
{
    /**
     * Registers functions, keyed by the type they produce, that derive the content management
     * system, the workflow view and the process model from an IProcessModelVersion; the block runs
     * once, when the class is loaded.
     */
    static
    {
      HttpRequestContext.registerMapping(IProcessModelVersion.class, IContentManagementSystem.class,
              pmv -> (IContentManagementSystem) ContentManagementManager.instance().cms(pmv));
      HttpRequestContext.registerMapping(IProcessModelVersion.class, IWorkflowProcessModelVersion.class,
              IWorkflowProcessModelVersion::of);
      HttpRequestContext.registerMapping(IProcessModelVersion.class, IProcessModel.class,
              IProcessModelVersion::getProcessModel);
    }
    
    /**
     * The version is put into the context before the chain continues, so later filters can fetch
     * it or one of the types mapped above; an exception from the lookup stops the chain before any
     * later filter runs.
     */
    @Override
    protected void doFilter(HttpRequestContext context, FilterChain chain) throws Exception
    {
      var processModelVersion = getProcessModelVersion(context);
      context.set(IProcessModelVersion.class, processModelVersion);
      
      new ProcessModelVersionContext(processModelVersion).executeInContext(chain::next);
    }
    
    /**
     * Checks run in a fixed order: a missing name gives 400, an unknown name gives 404, and a
     * version whose inherited activity state is INACTIVE gives 503, so an unknown version never
     * reaches the activity check.
     */
    private static IProcessModelVersion getProcessModelVersion(HttpRequestContext context) throws RequestException
    {
      var processModelVersionName = parseProcessModelVersionName(context);
      if (processModelVersionName == null)
      {
        throw RequestExceptionBuilder.badRequest()
                .message("Process model version name missing")
                .messageContentPath("Pmv/NameIsMissing")
                .build();
      }
      
      var processModelVersion = findProcessModelVersion(context, processModelVersionName);
      if (processModelVersion == null)
      {
        throw notFound(context, processModelVersionName);
      }
      if (processModelVersion.getInheritedActivityState() == ActivityState.INACTIVE)
      {
        throw serviceUnavailable(context, processModelVersion);
      }
      return processModelVersion;
    }

    /**
     * A null result means the path has no further part, which the caller turns into a bad request.
     */
    private static String parseProcessModelVersionName(HttpRequestContext context)
    {
      return context.path().getNextPart();
    }
    
    /**
     * Uses the IApplication already stored in the context and returns null when it has no version
     * of that name, leaving the choice of error to notFound.
     */
    private static IProcessModelVersion findProcessModelVersion(HttpRequestContext context, String processModelVersionName) throws RequestException
    {
      var application = context.getOrThrow(IApplication.class);
      
      var processModelVersion = application.findProcessModelVersion(processModelVersionName);
      if (processModelVersion != null)
      {
        return processModelVersion;
      }
      
      return null;
    }

    /**
     * Cuts the version name at its first '$' unless that is the first character, e.g. 'Orders$3'
     * gives 'Orders', while '$3' and 'Orders' stay whole. It then builds one of three 404s: no
     * such process model; a model with no released version; or a model with a released version
     * that the requested name still did not match.
     */
    private static RequestException notFound(HttpRequestContext context, String processModelVersionName) throws RequestException
    {
      String processModelName = processModelVersionName;
      var index = processModelName.indexOf('$');
      if (index > 0)
      {
        processModelName = processModelName.substring(0, index);
      }
      
      var application = context.getOrThrow(IApplication.class);
      var processModel = application.findProcessModel(processModelName);
      
      var placeholders = new HashMap<String, Object>();
      placeholders.put("pmName", processModelName);
      placeholders.put("appName", application.getName());
      
      if (processModel == null)
      {
        return RequestExceptionBuilder.notFound()
                .message("The requested process model of application '${appName}' was not found.")
                .messageContentPath("Pm/NotFound")
                .replaceAll(placeholders)
                .build();
      }
      
      if (processModel.getReleasedProcessModelVersion() == null)
      {
        return RequestExceptionBuilder.notFound()
                .message("There is no process model version released"
                        + " for process model '${pmName}' of application '${appName}'.")
                .messageContentPath("Pmv/NotReleased")
                .replaceAll(placeholders)
                .build();
      }
      
      return RequestExceptionBuilder.notFound()
                .message("The requested process model version of process model '${pmName}'"
                        + " of application '${appName}' was not found.")
                .messageContentPath("Pmv/PmNotFound")
                .replaceAll(placeholders)
                .build();
    }

    /**
     * If the process model itself is INACTIVE, the model-level maintenance message is used;
     * otherwise the version-level message is returned, which also names the version number.
     */
    private static RequestException serviceUnavailable(HttpRequestContext context, 
            IProcessModelVersion processModelVersion) throws RequestException
    {
      var processModel = processModelVersion.getProcessModel();

      var application = context.getOrThrow(IApplication.class);

      var placeholders = new HashMap<String, Object>();
      placeholders.put("appName", application.getName());
      placeholders.put("pmName", processModel.getName());
      placeholders.put("pmvId", String.valueOf(processModelVersion.getVersionNumber()));

      if (processModel.getActivityState() == ActivityState.INACTIVE)
      {
        return RequestExceptionBuilder.serviceUnavailable()
                .message("The process model '${pmName}' of application '${appName}' is currently unavailable"
                        + " because of maintenance.")
                .messageContentPath("Pm/InMaintenance")
                .replaceAll(placeholders)
                .build();
      }

      return RequestExceptionBuilder.serviceUnavailable()
              .message("The process model version '${pmvId}' of process model '${pmName}'"
                      + " of application '${appName}' is currently unavailable because of maintenance.")
              .messageContentPath("Pmv/InMaintenance")
              .replaceAll(placeholders)
              .build();
    }
}
