package ch.veltavan.ivy.process.call;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.process.call.impl.SubProcessCallHelper;
import ch.veltavan.ivy.process.call.impl.SubProcessStartFinder;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Responsibility of this class:
 *   - search for sub process metadata using a search pattern
 *   - run a sub-process upfront previously searched meta-data
 */
@PublicAPI
@Deprecated(since = "11.2", forRemoval = true)
public class SubProcessRunner
{
  /**
   * A helper method to find all possible sub-process starts matching the given filter.
   * 
   * <pre>
   * <code>
   *  SubProcessSearchFilter configuration = SubProcessSearchFilter.create()
   *    .setProcessPathPattern("//CompanyManagement")
   *    .toFilter();
   *  List<ISubProcessStart> subProcessStarts = SubProcessRunner.findSubProcessStarts(configuration);
   * </code>
   * </pre>
   * 
   * @param configuration the configuration for the search
   * @return matching sub-process starts
   */
  @Deprecated(since = "11.2", forRemoval = true)
  @PublicAPI
  public static List<ISubProcessStart> findSubProcessStarts(SubProcessSearchFilter configuration)
  {
    // A null filter is rejected before any search starts.
    API.checkParameterNotNull(configuration, "configuration");
    SubProcessStartFinder subProcessStartFinder = new SubProcessStartFinder(configuration);
    return subProcessStartFinder.findSubProcessStarts();
  }

  /**
   * Executes a new sub-process.
   * This is a convenience variant without any parameters.
   * @param subProcessStart the start to execute.
   * @return map of all output values
   * 
   * @deprecated use {@link SubProcessCall} instead
   */
  @PublicAPI
  @Deprecated(since = "11.2", forRemoval = true)
  public static Map<String, Object> execute(ISubProcessStart subProcessStart)
  {
    // Passing null makes the other overload substitute an empty map, so the start runs without
    // inputs.
    return execute(subProcessStart, null);
  }

  /**
   * Executes a new sub-process.
   * @param subProcessStart the start to execute.
   * @param inputParameter the input parameters
   * @return map of all output values
   * 
   * @deprecated use {@link SubProcessCall} instead
   */
  @PublicAPI
  @Deprecated(since = "11.2", forRemoval = true)
  public static Map<String, Object> execute(ISubProcessStart subProcessStart, Map<String, ?> inputParameter)
  {
    API.checkParameterNotNull(subProcessStart, "subProcessStart");
    // Null input is normalized to an empty map, so the helper never receives null.
    if(inputParameter == null)
    {
      inputParameter = Collections.emptyMap();
    }
    // The call target is resolved from the start's metadata first. The outputs are then returned
    // by name.
    return SubProcessCallHelper.call(SubProcessStartFinder.findCallSubStartTarget(subProcessStart), inputParameter).asMap();
  }
  
  /**
   * Executes a new sub-process.
   * @param subProcessStart the start to execute.
   * @param args the input values
   * @return array of all output values
   * 
   * @deprecated use {@link SubProcessCall} instead
   */
  @Deprecated(since = "11.2", forRemoval = true)
  @PublicAPI
  public static Object[] exec(ISubProcessStart subProcessStart, Object ... args)
  {
    API.checkParameterNotNull(subProcessStart, "subProcessStart");
    // The arguments are passed by position rather than by name, and the outputs come back as an
    // array in the same positional style. No null check is made on args.
    return SubProcessCallHelper.call(SubProcessStartFinder.findCallSubStartTarget(subProcessStart), args).asArray();
  }
  
}
