package ch.veltavan.ivy.process.call;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.process.call.impl.SubProcessStartFinder;

import java.util.List;

/**
 * A {@link CallableStart} or "sub process start" represents a entry of a
 * {@link CallableProcess}.
 * 
 * Typically a {@link CallableStart} is called via its {@link SubProcessCallStartEvent}.
 */
@PublicAPI
public interface SubProcessCallStartEvent extends SubProcessCallStartParam
{
  
  /**
   * Use a context aware function call to execute a parametrized function start.
   * 
   * @param input order of provided parameters correspond to the order of {@code @in}
   *        declarations
   * @return evaluated return parameters. The order of evaluation is equal to the
   *         declaration via {@code @out} defined by the {@link CallableStart}
   */
  @PublicAPI
  SubProcessCallResult call(Object... input);
  
  /**
   * Search for sub process starts that match the given filter configuration.
   * These starts can be called by {@link SubProcessCallStartEvent#call(Object...)}
   * 
   * @param filter to search for a specific process start within a namespace
   * @return a list of found sub process start
   */
  @PublicAPI
  static List<SubProcessCallStartEvent> find(SubProcessSearchFilter filter)
  {
    // A null filter fails here, before any search starts.
    API.checkParameterNotNull(filter, "filter");
    // Returns start events through findStartEvents, whereas SubProcessCall.find returns
    // SubProcessCallStart objects through findStarts.
    return new SubProcessStartFinder(filter).findStartEvents();
  }
  
  /**
   * @return a human readable description of this SubProcessCallStart
   */
  @PublicAPI
  public StartDescriptor description();
  
}
