package ch.veltavan.ivy.process.call;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.process.call.impl.SubProcessCallImpl;

import java.util.List;

/**
 * Entry point for calling sub-processes by path or process id, and for searching callable
 * sub-process starts.
 */
@PublicAPI
public interface SubProcessCall
{
    /**
     * Creates a builder for a new SubProcessCall for the specified process path.
     * @param processPath path to the process start
     * @return a new SubProcessCall
     */
  @PublicAPI
  static SubProcess withPath(String processPath)
  {
    // Process-call overrides are always considered on this shortcut.
    return withPathOverrides(processPath, true);
  }
  
/**
   * Creates a builder for a new SubProcessCall for the specified process path.
   * @param processPath path to the process start
   * @param considerProcessCallOverrides if processCall-overrides should be considered 
   * @return a new SubProcessCall
   */
    @PublicAPI
    static SubProcess withPathOverrides(String processPath, boolean considerProcessCallOverrides)
    {
      // With considerProcessCallOverrides false, the given path is used even where an override is
      // configured.
      return SubProcessCallImpl.withPathOverrides(processPath, considerProcessCallOverrides);
    }

  /**
   * Creates a builder for a new SubProcessCall and initializes it with a process ID.
   *
   * @param processId process-id
   * @return a new SubProcessCall
   */
  @PublicAPI
  static SubProcess withPid(String processId)
  {
    return SubProcessCallImpl.withPid(processId);
  }

  /**
   * A helper method to find all possible sub-process starts matching the given filter.
   * 
   * <pre>
   * <code>
   *  
   * var filter = SubProcessSearchFilter.create()
   *   .setSearchScope(SearchScope.SECURITY_CONTEXT)
   *   .toFilter();
   *   
   * var starts = SubProcessCall.find(filter);
   * 
   * </code>
   * </pre>
   * 
   * @param configuration the search pattern configuration for the search
   * @return matching sub-process starts
   */
  @PublicAPI
  static List<SubProcessCallStart> find(SubProcessSearchFilter configuration)
  {
    // The filter decides the scope. For example, SECURITY_CONTEXT searches everything visible to
    // the current security context.
    return SubProcessCallImpl.find(configuration);
  }
}
