package ch.veltavan.ivy.process.call;

import ch.veltavan.api.PublicAPI;

/**
 * A {@code StartParameter} represents either an `@in` or `@out` parameter 
 * of a {@link CallableStart}.
 */
@PublicAPI
public interface StartParameter
{
  /**
   * @return parameter name
   */
  @PublicAPI
  String name();
  
  /**
   * @return A canonical JavaScript type name
   */
  @PublicAPI
  String typeName();
  
  /**
   * A user-friendly description of the model provided meta-information, for example: `@description`<br/>
   * For historical reasons, this value defaults to the name - see {@link CallableStart} for more information.
   * @return the description text
   */
  @PublicAPI
  String description();
}
