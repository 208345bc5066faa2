// Stand-in for the Eclipse Maven integration (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.m2e.core.embedder;

/** The Maven settings the integration works with. */
public interface IMavenConfiguration
{
  /** whether Maven works offline */
  boolean isOffline();

  /** the update policy that overrides those of all repositories, or null for none */
  String getGlobalUpdatePolicy();
}
