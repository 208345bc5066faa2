package ch.veltavan.ivy.process.call;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.process.call.impl.SubProcessCallHelper;
import ch.veltavan.ivy.process.call.impl.SubProcessStartFinder;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Execute or find sub processes via a context aware function call, e.g. from
 * another processes execution.
 * 
 * @note The functionality of this class can also be used directly
 * without providing meta-data-based information in a process model -
 * for a more convenient search of processes use {@link SubProcessCall} API.
 */
@PublicAPI
@Deprecated(since="11.2", forRemoval=true)
public class SubProcessRunner
{
  
  /**
   * Search for sub process starts that match the given filter configuration.<br>
   * These starts can be called by {@link #execute(ISubProcessStart)} or {@link #execute(ISubProcessStart, Map)}
   * 
   * @param configuration for a specific filter
   * @return a list of found sub process start
   */
  @Deprecated(since="11.2", forRemoval=true)
  @PublicAPI
  public static List<ISubProcessStart> findSubProcessStarts(SubProcessSearchFilter configuration)
  {
    // A null configuration is rejected before the finder is built.
    API.checkParameterNotNull(configuration, "configuration");
    SubProcessStartFinder subProcessStartFinder = new SubProcessStartFinder(configuration);
    return subProcessStartFinder.findSubProcessStarts();
  }
  
  @PublicAPI
  @Deprecated(since="11.2", forRemoval=true)
  public static Map<String, Object> execute(ISubProcessStart subProcessStart)
  {
    // The null map is replaced by an empty one in the two-argument overload.
    return execute(subProcessStart, null);
  }
  
  /**
   * Execute the referenced sub process
   * 
   * @param subProcessStart the sub process description
   * @param inputParameter the input parameter map for the sub process start
   * @return the output parameter map of the sub process start
   */
  @PublicAPI
  @Deprecated(since="11.2", forRemoval=true)
  public static Map<String, Object> execute(ISubProcessStart subProcessStart, Map<String, ? extends Object> inputParameter)
  {
    API.checkParameterNotNull(subProcessStart, "subProcessStart");
    // Null means no inputs and is passed on as an empty map.
    if (inputParameter == null)
    {
      inputParameter = Collections.emptyMap();
    }
    // Resolves the deprecated descriptor to its sub process start and runs it with named inputs.
    // The outputs come back keyed by name.
    return SubProcessCallHelper.call(SubProcessStartFinder.findCallSubEventStart(subProcessStart), inputParameter).asMap();
  }

  /**
   * Execute method to call sub process within same process model
   * 
   * @param subProcessStart description of the callable sub process 
   * @param args order of method arguments is interpreted as order of parameters declared within the {@code @in} of the start method   
   * @return evaluated return parameters. The order of evaluation is equal to the declaration via {@code @out} of the sub process 
   */
  @Deprecated(since="11.2", forRemoval=true)
  @PublicAPI
  public static Object[] exec(ISubProcessStart subProcessStart, Object... args)
  {
    API.checkParameterNotNull(subProcessStart, "subProcessStart");
    // Same resolution, but the inputs are positional in @in order and the outputs come back
    // positional in @out order.
    return SubProcessCallHelper.call(SubProcessStartFinder.findCallSubEventStart(subProcessStart), args).asArray();
  }
}
