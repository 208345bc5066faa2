// Stand-in for the Eclipse Maven integration (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.m2e.core.embedder;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.maven.model.Model;
import org.eclipse.core.runtime.CoreException;

/** Reads and writes pom models. */
public interface IMaven
{
  /** the pom model the stream holds, as written (no parent, no interpolation) */
  Model readModel(InputStream in) throws CoreException;

  void writeModel(Model model, OutputStream out) throws CoreException;
}
