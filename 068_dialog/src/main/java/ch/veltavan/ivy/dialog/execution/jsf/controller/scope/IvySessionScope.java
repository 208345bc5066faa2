package ch.veltavan.ivy.dialog.execution.jsf.controller.scope;

import ch.veltavan.ivy.application.IProcessModelVersion;

/**
 * Session scope on managed beans that resolves the scopes of other pmvs through the pmv specific
 * session scopes of its store.
 */
public class IvySessionScope extends IvyScope {

  public static final String SCOPE_NAME = "ivyProjectSessionScope";
  private final IvySessionScopeStore sessionScopes;

  public IvySessionScope(IProcessModelVersion pmv, IvySessionScopeStore sessionScopes) {
    super(SCOPE_NAME, pmv);
    this.sessionScopes = sessionScopes;
  }

  /**
   * Scopes of other versions come from the same store and are created on first use.
   */
  @Override
  protected IvyScope getScopeForPmv(IProcessModelVersion mBeanPmv) {
    return sessionScopes.getOrCreateScopeFor(mBeanPmv);
  }
}
