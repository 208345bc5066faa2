package ch.veltavan.ivy.process.call;

import ch.veltavan.api.PublicAPI;

import java.util.List;

/**
 * A {@code StartDescriptor} defines a parameterized execution
 * endpoint of a process model.
 * 
 * A runnable instance of this descriptor can be run using the {@link CallableStart}.
 */
@PublicAPI
public interface StartDescriptor
{
  /**
   * @return the short user friendly name of called start event
   */
  @PublicAPI
  String name();
  
  /**
   * @return description inside `@description` meta-data from Start Events - enables developers to describe it
   */
  @PublicAPI
  String description();
  
  /**
   * @return the required input parameters of called start event
   */
  @PublicAPI
  List<StartParameter> in();
  
  /**
   * @return the promised return parameters of called start event
   */
  @PublicAPI
  List<StartParameter> out();
  
  /**
   * @return the designated {@code tags} for use as filter criteria
   */
  @PublicAPI
  List<String> tags();
}
