/*
 * Runs a callable as the system user: the injected security context looks up the system user
 * session and executes the callable under it, passing back its result.
 */
package ch.veltavan.ivy.rule.engine.internal.context;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.exec.Sudo;

import java.util.concurrent.Callable;

import javax.inject.Inject;

public class SystemUserExecutor implements IPermissionContextExecutor
{
  @Inject
  private ISecurityContext fSecurityContext;
  
  @Override
  public <E> E execute(Callable<E> callable) throws Exception
  {
    return fSecurityContext.executeAs(callable, Sudo.get(() -> fSecurityContext.sessions().systemUser()));
  }
}
