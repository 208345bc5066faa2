// Stand-in for the Eclipse Maven integration (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.m2e.jdt;

import org.eclipse.jdt.core.IClasspathEntry;

/** A Java project's raw classpath while a configurator edits it. */
public interface IClasspathDescriptor
{
  /** the entries, in order (a copy) */
  IClasspathEntry[] getEntries();

  /** adds the entry at the end, or in the place of the entry with the same path */
  void addEntry(IClasspathEntry entry);
}
