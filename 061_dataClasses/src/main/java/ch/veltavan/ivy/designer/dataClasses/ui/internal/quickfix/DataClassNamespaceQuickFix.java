/*
 * Repairs a data class whose declared qualified name does not match where its file sits. The
 * marker's resource is resolved to a data class, and a dotted name is built from the file's
 * project-relative path without its first folder and file extension. That name is then stored and
 * saved.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.internal.quickfix;

import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.DataClassNavigationUtil;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.resource.DataClassFileExtensions;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.Strings;
import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.IMarkerResolution;

public class DataClassNamespaceQuickFix implements IMarkerResolution
{
  @Override
  public String getLabel()
  {
    return "Change namespace to match the directory hierarchy.";
  }

  @Override
  public void run(IMarker marker)
  {
    try
    {
      IDataClass dataClass = DataClassNavigationUtil.getDataClass(marker.getResource());
      // removeFirstSegments(1) drops the top-level folder, and toPortableString always separates
      // with '/'. So a file a/b/Foo under that folder, plus the data class extension, becomes
      // a/b/Foo, which the next line turns into a.b.Foo.
      String qualifiedPath = DataClassFileExtensions
              .removeDataClassFileExtension(dataClass.getResource().getProjectRelativePath().removeFirstSegments(1)
                      .toPortableString());
      String qualifiedName = Strings.CS.replace(qualifiedPath, String.valueOf('/'), ClassUtils.PACKAGE_SEPARATOR);
      dataClass.setName(qualifiedName);
      dataClass.save();
    }
    catch (ResourceDataModelException ex)
    {
      // IMarkerResolution.run declares no checked exceptions, so a data model failure is wrapped
      // and thrown unchecked.
      throw new RuntimeException("Failed to fix namespace.", ex);
    }
  }
}
