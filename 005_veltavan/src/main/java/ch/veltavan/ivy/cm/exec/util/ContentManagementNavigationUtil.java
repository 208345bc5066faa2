/*
 * Converts content object values and content management systems into workspace resources: a
 * value's backing file path is resolved inside the workspace project returned for the value's CMS.
 */
package ch.veltavan.ivy.cm.exec.util;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.cm.internal.ContentObjectValueImpl;
import ch.veltavan.util.io.resource.FileResource;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

public final class ContentManagementNavigationUtil {

  public static FileResource toResource(ContentObjectValue cov) {
    // Only values implemented by ContentObjectValueImpl are accepted; any other implementation
    // fails this cast with a ClassCastException.
    return ((ContentObjectValueImpl)cov).file();
  }

  public static IFile toIFile(ContentObjectValue cov) {
    // The file's path string is used as a path relative to the project.
    return toEclipseProject(cov.parent().cms()).getFile(new Path(toResource(cov).path().toString()));
  }

  public static IProject toEclipseProject(ContentManagementSystem cms) {
    return ContentManagementManager.eclipseProject(cms);
  }
}
