/*
 * Supplies navigator labels, icons and a sort priority for resources under a project's top-level
 * dataclasses folder, and returns null for everything else. The root folder is labelled "Data
 * Classes". Data class files are shown without their extension. Other resources get a dotted
 * package label only when the injected flat-layout supplier returns true.
 */
package ch.veltavan.ivy.designer.project.navigator.dataclass;

import ch.veltavan.ivy.designer.project.navigator.AxonLabelProvider.LayoutAware;
import ch.veltavan.ivy.designer.project.navigator.AxonLabelProvider.NavNode;
import ch.veltavan.ivy.designer.project.navigator.AxonLabelProvider.ResourceNode;
import ch.veltavan.ivy.scripting.dataclass.resource.DataClassFileExtensions;
import ch.veltavan.swt.icons.IconFactory;

import java.util.function.Supplier;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class DataClassNode extends ResourceNode implements LayoutAware
{

  /**
   * Defaults to the hierarchical layout until setLayoutProvider replaces it. It is queried on
   * every label request, so a layout switch takes effect without injecting a new supplier.
   */
  private Supplier<Boolean> isFlayLayout = () -> false;

  @Override
  public void setLayoutProvider(Supplier<Boolean> isFlatLayout)
  {
    isFlayLayout = isFlatLayout;
  }

  @Override
  public StyledString getTextFor(IResource resource)
  {
    if(inSrcDataClasses(resource)) {
      if (isRootDir(resource))
      {        
        return NavNode.style("Data Classes");
      }
      if (DataClassFileExtensions.isDataClass(resource))
      {
        // Strips the data class file extension so the label shows the bare class name.
        String unextended = DataClassFileExtensions.removeDataClassFileExtension(resource.getName());
        return NavNode.style(unextended);
      }
      // This branch applies to any remaining resource, including non-data-class files, because
      // only the layout flag is checked.
      if (isFlayLayout.get())
      {
        // Drops the leading dataclasses segment, so the folder dataclasses/com/acme is labelled
        // "com.acme".
        var path = resource.getProjectRelativePath().removeFirstSegments(1);
        String packageName = path.toPortableString().replace('/', '.');
        return NavNode.style(packageName);
      }
    }
    return null;
  }

  @Override
  public Image getImageFor(IResource resource)
  {
    if(inSrcDataClasses(resource)) {
      if (isRootDir(resource))
      {
        return IconFactory.get().getIvyDataClassGroup16();
      }
      if (resource instanceof IFolder)
      {
        return IconFactory.get().getIvyDataClassPackage16();
      }
    }
    return null;
  }

  @Override
  public Integer getPriorityFor(IResource resource)
  {
    // Only the dataclasses root folder receives a fixed priority; every other resource gets null.
    if(inSrcDataClasses(resource) && isRootDir(resource)) {
      return -800;
    }
    return null;
  }

  public static boolean inSrcDataClasses(IResource resource)
  {
    IPath path = resource.getProjectRelativePath();
    // segment(0) returns null for an empty path, in which case equals returns false.
    return "dataclasses".equals(path.segment(0));
  }
  
  public static boolean isRootDir(IResource element)
  {
    // A single segment means the folder sits directly under the project, for example the
    // dataclasses folder itself.
    if (element.getProjectRelativePath().segmentCount() == 1)
    {
      return true;
    }
    return false;
  }

}
