// Stand-in for the Eclipse Maven integration (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.m2e.core.internal.embedder;

/** Contributes Maven components (replacements or additions) to the embedded Maven's wiring. */
public interface IMavenComponentContributor
{
  void contribute(IMavenComponentBinder binder);

  /** Binds a component implementation to its role. */
  interface IMavenComponentBinder
  {
    /**
     * binds the implementation to the role under the hint; a null hint binds it as the role's
     * default (unnamed) component
     */
    <T> void bind(Class<T> role, Class<? extends T> impl, String roleHint);
  }
}
