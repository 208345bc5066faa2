/*
 * Describes one parameter of a sub process start by its name and type string; every member is
 * deprecated.
 */
package ch.veltavan.ivy.process.call;

import ch.veltavan.api.PublicAPI;

@PublicAPI
@Deprecated(since="11.2", forRemoval = true)
public interface IParameter
{
  @PublicAPI
  @Deprecated(since="11.2", forRemoval = true)
  String getName();
  
  @PublicAPI
  @Deprecated(since="11.2", forRemoval = true)
  String getType();
}
