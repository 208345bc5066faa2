package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;

/**
 * The base class for properties. A property has a name.
 */
@Deprecated
@PublicAPI
public interface IProperty {

  /**
   * Returns the name of this property
   * @return property name
   */
  @PublicAPI
  String getName();
}
