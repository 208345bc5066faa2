/*
 * Static helpers that map content management objects to their backing folder and file resources,
 * and to the Eclipse workspace project and file holding them.
 */
package ch.veltavan.ivy.cm.exec;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.internal.ContentManagementSystemImpl;
import ch.veltavan.ivy.cm.internal.ContentObjectValueImpl;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

/**
 * CMS internal navigation utility.
 */
public final class ContentManagementNavigationUtil {

  private ContentManagementNavigationUtil() {
  }

  public static FolderResource toResource(ContentObject co) {
    // A content object's folder is resolved below its owning system's root folder, using the
    // object's URI.
    var cmsFolder = toResource(co.cms());
    return cmsFolder.folder(co.uri());
  }

  public static FileResource toResource(ContentObjectValue cov) {
    // Only values of the ContentObjectValueImpl type are accepted, since the cast fails otherwise.
    return ((ContentObjectValueImpl) cov).file();
  }

  public static FolderResource toResource(ContentManagementSystem cms) {
    return ContentManagementSystemImpl.class.cast(cms).rootFolder();
  }

  public static IFile toIFile(ContentObjectValue value) {
    FileResource fileResouce = toResource(value);
    IProject project = toProject(value.parent().cms());
    // The resource path becomes an Eclipse Path inside the project that owns the value's system.
    return project.getFile(new Path(fileResouce.path().toString()));
  }

  public static IProject toProject(ContentManagementSystem cms) {
    return ContentManagementManager.eclipseProject(cms);
  }

}
