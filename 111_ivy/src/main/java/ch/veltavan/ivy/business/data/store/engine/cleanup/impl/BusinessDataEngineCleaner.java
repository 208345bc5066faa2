/*
 * Engine cleaner with id "business-data" that, when run, clears the persisted business data of the
 * current security context.
 */
package ch.veltavan.ivy.business.data.store.engine.cleanup.impl;

import ch.veltavan.ivy.business.data.store.restricted.BusinessDataPersistence;
import ch.veltavan.ivy.engine.cleanup.EngineCleaner;
import ch.veltavan.ivy.security.ISecurityContext;

public class BusinessDataEngineCleaner implements EngineCleaner
{

  @Override
  public String id()
  {
    return "business-data";
  }

  @Override
  public String name()
  {
    return "businessData";
  }

  @Override
  public void clean()
  {
    ISecurityContext ctx = ISecurityContext.current();
    // With no current security context there is no scope to clear, so cleaning is skipped instead
    // of failing.
    if (ctx == null)
    {
      return;
    }

    BusinessDataPersistence.instance().clear(ctx);
  }
}
