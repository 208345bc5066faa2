/*
 * Supplies label text, icons and priorities for the "processes" folder tree and for embedded
 * process elements. Resources count only if their first project-relative segment is "processes".
 * The root folder gets a capitalized name and the only priority, -1000. Process and case map files
 * are shown with their extension stripped. Process file icons follow the loaded process's kind
 * through getIcon, and embedded elements show their own name and a subprocess icon. isProcessFile
 * and getIcon are also used by HtmlDialogNode and EmbeddedProcessFilter.
 */
package ch.veltavan.ivy.designer.project.navigator.process;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.designer.project.navigator.AxonLabelProvider;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.ProcessNavigationUtil;
import ch.veltavan.swt.icons.IconFactory;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class ProcessNode implements AxonLabelProvider.NavNode
{
  @Override
  public StyledString getStyledText(Object element)
  {
    if (element instanceof IResource resource && inProcessDir(resource))
    {
      var path = resource.getProjectRelativePath();
      // Depth one means the "processes" folder itself, shown as "Processes"; deeper folders get no
      // text.
      if (isRootProcessDir(path))
      {
        String capName = StringUtils.capitalize(resource.getName());
        return AxonLabelProvider.NavNode.style(capName);
      }
      else if (isProcessFile(resource))
      {
        var filename = path.lastSegment();
        // For example, "Order.p.json" is shown as "Order".
        return AxonLabelProvider.NavNode.style(StringUtils.substringBeforeLast(filename, ".p.json"));
      }
      else if (isCaseMap(resource))
      {
        var filename = path.lastSegment();
        // For example, "Case.icm" is shown as "Case".
        return AxonLabelProvider.NavNode.style(StringUtils.substringBeforeLast(filename, ".icm"));
      }
    }
    else if (element instanceof EmbeddedProcessElement)
    {
      return AxonLabelProvider.NavNode.style(((EmbeddedProcessElement)element).getName());
    }
    return null;
  }

  @Override
  public Image getImage(Object element)
  {
    if (element instanceof IResource resource && inProcessDir(resource))
    {
      // Every folder in the tree, root or nested, gets the process group icon.
      if (resource instanceof IFolder)
      {
        return IconFactory.get().getIvyProcessGroup16();
      }
      if (isProcessFile(resource))
      {
        IProcess process = ProcessNavigationUtil.getProcess(resource);
        // A file whose process can't be loaded is treated as NORMAL, so it still gets the default
        // process icon.
        ProcessKind kind = Optional.ofNullable(process)
                .map(IProcess::getKind)
                .orElse(ProcessKind.NORMAL);
        // Only NORMAL processes whose name starts with "Error" get the exception icon;
        // "ErrorHandler.p.json" of kind CALLABLE_SUB keeps the callable icon.
        if (resource.getName().startsWith("Error") && ProcessKind.NORMAL.equals(kind))
        {
          return IconFactory.get().getIvyException(Size.SIZE_16);
        }
        return ProcessNode.getIcon(kind);
      }
    }
    if (element instanceof EmbeddedProcessElement)
    {
      return IconFactory.get().getIvySubProcess16();
    }
    return null;
  }

  @Override
  public Integer getPriority(Object element)
  {
    // Only the root "processes" folder gets a priority; everything else returns null.
    if (element instanceof IResource resource
            && inProcessDir(resource) && isRootProcessDir(resource.getProjectRelativePath()))
    {
      return -1000;
    }
    return null;
  }

  public static boolean isProcessFile(IResource resource)
  {
      // The check is case-sensitive, so "A.P.JSON" is not a process file.
      if (resource instanceof IFile && Strings.CS.endsWith(resource.getName(), ".p.json"))
      {
        return true;
      }
      return false;
  }

  /**
   * Check if a resource represents a casemap.
   *
   * @param resource The resource to be checked.
   * @return {@code true} if the resource is a case map.
   */
  private static boolean isCaseMap(IResource resource)
  {
    if (resource instanceof IFile && Strings.CS.endsWith(resource.getName(), "icm"))
    {
      return true;
    }
    return false;
  }

  private static boolean inProcessDir(IResource resource)
  {
    var folderPath = resource.getProjectRelativePath();
    // The project itself has no segment, so segment(0) is null and the result is false.
    return "processes".equals(folderPath.segment(0));
  }

  private static boolean isRootProcessDir(IPath path)
  {
    if (path.segmentCount() == 1)
    {
      return true;
    }
    return false;
  }

  public static Image getIcon(ProcessKind kind)
  {
    // The kind must not be null; getImage falls back to NORMAL before calling, and any kind not
    // listed uses the plain process icon.
    switch (kind)
    {
      case NORMAL:
        return IconFactory.get().getIvyProcess16();
      case WEB_SERVICE:
        return IconFactory.get().getIvyWebServiceProcess16();
      case CALLABLE_SUB:
        return IconFactory.get().getIvyCallableProcess16();
      case HTML_DIALOG:
        return IconFactory.get().getIvyUserDialogProcess16();
      default:
        return IconFactory.get().getIvyProcess16();
    }
  }
}
