// Stand-in for the Eclipse Maven integration (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.m2e.core.repository;

/** The Maven repositories the integration knows. */
public interface IRepositoryRegistry
{
  IRepository getLocalRepository();
}
