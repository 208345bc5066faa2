package ch.veltavan.ivy.system;

import ch.veltavan.api.PublicAPI;

/**
 * Adds whether a change needs an engine restart.
 */
@PublicAPI
public interface ISystemProperty extends IProperty
{
  /**
   * @return specifies if engine restart is necessary after editing the property
   */
  public boolean isRestartRequired();
}
