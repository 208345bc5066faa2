package ch.veltavan.di.restricted;

/**
 * A scope together with the object that provides one of its instances (e.g. a project for the
 * project scope). Gives access to the objects of that scope instance, also from threads where
 * another or no scope instance is active.
 */
public class DiScopeEnvironment {

  private final AbstractDiScope scope;
  private final Object scopeEnvironmentObject;

  DiScopeEnvironment(AbstractDiScope scope, Object scopeEnvironmentObject) {
    this.scope = scope;
    this.scopeEnvironmentObject = scopeEnvironmentObject;
  }

  /**
   * Gets the instance of the given type as the global injector provides it within this scope
   * environment.
   *
   * @param <T> the type
   * @param type the type of the instance
   * @return the instance
   */
  public <T> T getScopeInstance(Class<T> type) {
    return scope.executeInScope(scopeEnvironmentObject,
            () -> DiCore.getGuiceInjector().getInstance(type));
  }
}
