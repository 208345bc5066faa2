/*
 * Minimal class path entry built from a parsed ".classpath" tag or from Maven dependency jars. The
 * kind "src" becomes a source entry, and every other kind becomes a library. Access rules,
 * patterns and attributes are reported as empty, and the optional attachments as null.
 */
package ch.veltavan.ivy.java.restricted.classpath;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IAccessRule;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IPackageFragmentRoot;

/**
 * Simple implementation of the Eclipse
 * IClasspathEntry that only holds a kind, a path
 * and an optional output location.
 */
@SuppressWarnings("deprecation")
final class ClasspathEntry implements IClasspathEntry
{

  private final IPath path;
  private final String kind;
  private final IPath outputLocation;

  ClasspathEntry(String kind, IPath path, IPath outputLocation) {
    this.kind = kind;
    this.path = path;
    this.outputLocation = outputLocation;
  }

  /**
   * Both paths are appended to the project path. Example: project "/p" with path "src" and output
   * "bin" gives "/p/src" and "/p/bin". A missing output stays null.
   */
  ClasspathEntry(ClassPathReader.ParsedClassPathEntry parsedEntry, IPath fullProjectPath) {
    this(parsedEntry.kind,
            fullProjectPath.append(parsedEntry.path),
            parsedEntry.outputLocation != null ? fullProjectPath.append(parsedEntry.outputLocation) : null);
  }

  @Override
  public boolean combineAccessRules() {
    return false;
  }

  @Override
  public IAccessRule[] getAccessRules() {
    return new IAccessRule[0];
  }

  @Override
  public int getContentKind() {
    // Only "src" is treated as source content, so "lib", "output" and container kinds all report
    // binary content.
    return "src".equals(kind) ? IPackageFragmentRoot.K_SOURCE : IPackageFragmentRoot.K_BINARY;
  }

  @Override
  public int getEntryKind() {
    // ClassPathBuilder relies on this mapping: source entries add their output folder, and all
    // others are handled as libraries.
    return "src".equals(kind) ? IClasspathEntry.CPE_SOURCE : IClasspathEntry.CPE_LIBRARY;
  }

  @Override
  public IPath[] getExclusionPatterns() {
    return new IPath[0];
  }

  @Override
  public IClasspathAttribute[] getExtraAttributes() {
    // With no extra attributes, these entries never carry a "maven.scope" value.
    return new IClasspathAttribute[0];
  }

  @Override
  public IPath[] getInclusionPatterns() {
    return new IPath[0];
  }

  @Override
  public IPath getOutputLocation() {
    return outputLocation;
  }

  @Override
  public IPath getPath() {
    return path;
  }

  @Deprecated
  @Override
  public IClasspathEntry getResolvedEntry() {
    return null;
  }

  @Override
  public IPath getSourceAttachmentPath() {
    return null;
  }

  @Override
  public IPath getSourceAttachmentRootPath() {
    return null;
  }

  @Override
  public boolean isExported() {
    return false;
  }

  @Override
  public IClasspathEntry getReferencingEntry() {
    return null;
  }

  @Override
  public String toString() {
    return "ClasspathEntry [path=" + path + ", kind=" + kind + ", outputLocation=" + outputLocation + "]";
  }

  @Override
  public IPath getExternalAnnotationPath(IProject project, boolean resolve) {
    return null;
  }

}
