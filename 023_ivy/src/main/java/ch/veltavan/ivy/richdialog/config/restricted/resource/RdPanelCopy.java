/*
 * Copies a panel's Java source and passes a null encoding to the base creator. The old and new
 * class names are derived from the two file paths, and three text replacements are made in order:
 * fully qualified name, then simple name, then package declaration.
 */
package ch.veltavan.ivy.richdialog.config.restricted.resource;

import ch.veltavan.ivy.resource.AbstractCopyAndModifyResourceCreator;

import org.apache.commons.lang.ClassUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Copies a rich dialog panel source and renames its class and package to match the target.
 */
public class RdPanelCopy extends AbstractCopyAndModifyResourceCreator
{
  /**
   * The trailing space makes the last replacement match only a package declaration, not other
   * mentions of the package.
   */
  private static final String PACKAGE_PREFIX = "package ";

  public RdPanelCopy(IFile source, IFile target)
  {
    super(source, target, null, "Copying panel: "+source.getFullPath());
    String suffix = "Panel.java";
    if (!target.getName().endsWith(suffix))
    {
      throw new IllegalArgumentException("File "+target+" is not a rich dialog panel resource");
    }
  }

  protected String modifyContent(String content, IProgressMonitor monitor)
  {
    try
    {
      monitor.setTaskName("Modify content");
      
      // E.g. "src/a/b/FooPanel.java" drops its first segment and extension to give "a/b/FooPanel",
      // then "a.b.FooPanel"; this assumes the first segment is the source folder.
      String originalFQN = this.getSource().getProjectRelativePath().removeFirstSegments(1).removeFileExtension().toString().replace('/', '.');
      String replacementFQN = this.getTarget().getProjectRelativePath().removeFirstSegments(1).removeFileExtension().toString().replace('/', '.');
      // Done before the simple-name step; otherwise "a.b.FooPanel" would first become
      // "a.b.BarPanel" and keep its old package.
      content = content.replace(originalFQN, replacementFQN);
  
      String originalSimpleName = ClassUtils.getShortClassName(originalFQN);
      String replacementSimpleName = ClassUtils.getShortClassName(replacementFQN);
      // Matches the name inside longer words too, e.g. "FooPanel" in "FooPanelData" becomes
      // "BarPanelData".
      content = content.replace(originalSimpleName, replacementSimpleName);
  
      String originalPackage = ClassUtils.getPackageName(originalFQN);
      String replacementPackage = ClassUtils.getPackageName(replacementFQN);
      // Only "package a.b" is rewritten; imports of other classes from the old package stay
      // unchanged.
      content = content.replace(PACKAGE_PREFIX + originalPackage, PACKAGE_PREFIX+replacementPackage);
  
      return content;
    }
    finally
    {
      monitor.done();
    }
  }
}
