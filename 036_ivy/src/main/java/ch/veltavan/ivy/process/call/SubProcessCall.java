package ch.veltavan.ivy.process.call;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.process.call.impl.SubProcessImpl;
import ch.veltavan.ivy.process.call.impl.SubProcessStartFinder;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;

import java.util.List;

/**
 * Call a sub-process from another process execution context, e.g. from
 * a running process.
 * 
 * In case your own process should be called, you may also consider
 * to do an {@code @start} call
 */
@PublicAPI
public class SubProcessCall
{
	/**
	 * Offers static factory methods only; it is never instantiated.
	 */
	private SubProcessCall() {}
	
	/**
	 * Define which process to call by its (guid) call path.
	 * <br>
	 * Only explicitly exposed start events (see {@link CallableStart} annotation) of
	 * this process will be called and exposed by this method. Best practice
	 * API to use for e.g. generic dialogs.
	 * <br><br>
	 * Configured process overrides are considered.
	 * <br><br><br>
	 * To call a controlled and dedicated start of a process either use the variant
	 * {@link #withPathOverrides(String, boolean)}
	 * or directly reference the start guid by path {@link SubProcess#withStartSignature(String)}
	 * 
	 * @param processPath {@link ch.veltavan.ivy.process.call.ProcessStartPath#getGuidPath() ProcessStartPath#getGuidPath}
	 *        or guid portion thereof
	 * @return SubProcess reference
	 */
	@PublicAPI
	public static SubProcess withPath(String processPath)
	{
	  // Process overrides are always respected here. Use withPathOverrides with false to bypass
	  // them.
	  return withPathOverrides(processPath, true);
	}
	
	/**
	 * Create a call target to a specified process by its call path
	 * 
	 * @param processPath {@link ch.veltavan.ivy.process.call.ProcessStartPath#getGuidPath() ProcessStartPath#getGuidPath}
	 *        or guid portion thereof
	 * @param considerOverrides when true will consider configured process overrides
	 * @return SubProcess reference
	 */
	@PublicAPI
	public static SubProcess withPathOverrides(String processPath, boolean considerOverrides)
	{
	  // Never returns null. An unresolved path ends in IllegalArgumentException from findProcess.
	  return new SubProcessImpl(findProcess(processPath, considerOverrides));
	}

  private static ch.veltavan.ivy.process.model.Process findProcess(String processPath, boolean considerOverrides)
  {
	  IProcess processRdm = rdm(processPath, considerOverrides);
    if (processRdm == null)
    {
      // The message quotes the path as given, to help trace a wrong path.
      throw new IllegalArgumentException("Could not find process by path '"+processPath+"'");
    }
    return processRdm.getModel();
  }

  /**
   * Both lookups use the project data model of the current process model version, so the path
   * resolves relative to the calling project.
   */
  private static IProcess rdm(String processPath, boolean considerOverrides)
  {
    if (considerOverrides)
    {
      return getProjectProcessManager().findProcessByPathRespectOverrides(processPath);
    }
    return getProjectProcessManager().findProcessByPath(processPath);
  }
	
	/**
	 * Create a call target to a specified process by its process ID.
	 * 
	 * @param processId {@link ch.veltavan.ivy.process.model.Process#getId() Process.getId}
	 *        or the pid portion of a {@link ProcessStartPath}
	 * @return SubProcess reference
	 * @throws IllegalArgumentException when process could not be resolved uniquely
	 */
	@PublicAPI
	public static SubProcess withPid(String processId)
	{
	  IProcess process = getProjectProcessManager().findProcess(processId, true);
	  // A miss becomes IllegalArgumentException, so callers never get a SubProcess without a
	  // model.
	  if (process == null)
	  {
	    throw new IllegalArgumentException("Could not find process by id '"+processId+"'");
	  }
	  return new SubProcessImpl(process.getModel());	  
	}
	
	/**
	 * Search for sub process starts that match the given filter configuration.
	 * These starts can be called by {@link SubProcessCallStart#call(Object...)}
	 * 
	 * @param filter to search for a specific process start within a namespace
	 * @return a list of found sub process start
	 */
	@PublicAPI
	public static List<SubProcessCallStart> find(SubProcessSearchFilter filter)
	{
	  // A null filter is rejected before any finder is created.
	  API.checkParameterNotNull(filter, "filter");
	  SubProcessStartFinder subProcessStartFinder = new SubProcessStartFinder(filter);
	  return subProcessStartFinder.findStarts();
	}

  private static IProjectProcessManager getProjectProcessManager()
  {
    // The project comes from IProcessModelVersion.current(), so every lookup in this class depends
    // on the caller's current process model version.
    return IProcessManager.instance().getProjectDataModelFor(IProcessModelVersion.current());
  }
}
