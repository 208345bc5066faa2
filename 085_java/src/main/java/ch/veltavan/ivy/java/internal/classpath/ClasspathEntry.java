/*
 * A fixed, minimal IClasspathEntry whose kind and paths are set at construction. A kind of exactly
 * "src" is reported as a source entry and every other kind as a binary library. The remaining
 * interface methods report no rules, patterns, attributes or attachments through false, null or
 * empty arrays.
 */
package ch.veltavan.ivy.java.internal.classpath;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IAccessRule;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IPackageFragmentRoot;

class ClasspathEntry implements IClasspathEntry
{

  private IPath path;
  private String kind;
  private IPath outputLocation;

  /**
   * The null checks only run when assertions are enabled; otherwise a null kind fails later in
   * getContentKind or getEntryKind.
   */
  ClasspathEntry(String _kind, IPath _path, IPath _outputLocation)
  {
    assert _kind != null : "Parameter _kind must not be null";
    assert _path != null : "Parameter path must not be null";
    kind = _kind;
    path = _path;
    outputLocation = _outputLocation;
  }

  /**
   * Relative paths are resolved against the project path, so project /proj with path "src/main"
   * gives /proj/src/main. An absent output stays null rather than becoming the project path.
   */
  ClasspathEntry(ClassPathReader.ParsedClassPathEntry parsedEntry, IPath fullProjectPath)
  {
    this(parsedEntry.kind, fullProjectPath.append(parsedEntry.path),
            parsedEntry.outputLocation != null ? fullProjectPath.append(parsedEntry.outputLocation) : null);
  }

  @Override
  public boolean combineAccessRules()
  {
    return false;
  }

  @Override
  public IAccessRule[] getAccessRules()
  {
    // A new empty array is returned on each call, so callers may not rely on identity.
    return new IAccessRule[0];
  }

  @Override
  public int getContentKind()
  {
    // The comparison is case-sensitive, so "SRC" or "lib" both map to K_BINARY.
    return kind.equals("src") ? IPackageFragmentRoot.K_SOURCE : IPackageFragmentRoot.K_BINARY;
  }

  @Override
  public int getEntryKind()
  {
    return kind.equals("src") ? CPE_SOURCE : CPE_LIBRARY;
  }

  @Override
  public IPath[] getExclusionPatterns()
  {
    return new IPath[0];
  }

  @Override
  public IClasspathAttribute[] getExtraAttributes()
  {
    return new IClasspathAttribute[0];
  }

  @Override
  public IPath getExternalAnnotationPath(IProject project, boolean resolveRelativePathToProject)
  {
    return null;
  }

  @Override
  public IPath[] getInclusionPatterns()
  {
    return new IPath[0];
  }

  @Override
  public IPath getOutputLocation()
  {
    return outputLocation;
  }

  @Override
  public IPath getPath()
  {
    return path;
  }

  @Override
  @Deprecated
  public IClasspathEntry getResolvedEntry()
  {
    return null;
  }

  @Override
  public IPath getSourceAttachmentPath()
  {
    return null;
  }

  @Override
  public IPath getSourceAttachmentRootPath()
  {
    return null;
  }

  @Override
  public boolean isExported()
  {
    return false;
  }

  @Override
  public IClasspathEntry getReferencingEntry()
  {
    return null;
  }
}
