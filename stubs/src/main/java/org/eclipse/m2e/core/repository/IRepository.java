// Stand-in for the Eclipse Maven integration (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.m2e.core.repository;

import java.io.File;

/** A Maven repository. */
public interface IRepository
{
  /** the folder of a local repository, null for a remote one */
  File getBasedir();
}
