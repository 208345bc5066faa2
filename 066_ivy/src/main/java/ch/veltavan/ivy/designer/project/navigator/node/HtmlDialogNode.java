/*
 * Supplies label text, icons and priorities for resources under the project-relative "src_hd"
 * folder; each method returns null for anything outside it. The root folder is labelled "Html
 * Dialogs". Files get their known ending swapped for a role word, folders named "resources" keep
 * their name, and other folders show a dotted package name only while the layout supplier reports
 * a flat layout. Folder icons tell dialog folders, which contain a member named after the folder
 * plus "Process.p.json", apart from plain package folders. Priorities order the root and the file
 * kinds inside a dialog.
 */
package ch.veltavan.ivy.designer.project.navigator.node;

import ch.veltavan.ivy.designer.project.navigator.AxonLabelProvider;
import ch.veltavan.ivy.designer.project.navigator.process.ProcessNode;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.scripting.dataclass.resource.DataClassFileExtensions;
import ch.veltavan.swt.icons.IconFactory;

import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import org.apache.commons.lang3.Strings;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 * Does only supply labels and icons for corresponding nodes in the tree.
 */
public class HtmlDialogNode extends AxonLabelProvider.ResourceNode implements AxonLabelProvider.LayoutAware
{
  private static final String RESOURCES = "resources";
  private static final String HD_LOGIC_FILE_EXT = "Process.p.json";
  /**
   * Maps a file-name ending to the suffix that getTextForHd puts in its place, e.g.
   * "Process.p.json" becomes " Logic"; the data key comes from
   * DataClassFileExtensions.addDataClassFileExtension("Data").
   */
  private static Map<String, String> HD_EXTENSIONS = Map.of(HD_LOGIC_FILE_EXT, " Logic",
          ".xhtml", " View",
          ".f.json", " Form",
          DataClassFileExtensions.addDataClassFileExtension("Data"), " Data");
  /**
   * Starts as false, giving hierarchical labels until setLayoutProvider replaces it. The supplier
   * is queried on each getTextFor call, so a layout switch shows up without setting it again.
   */
  private Supplier<Boolean> isFlayLayout = () -> false;

  /**
   * By default we use the hierarchical layout mode
   * @param isFlatLayout
   */
  @Override
  public void setLayoutProvider(Supplier<Boolean> isFlatLayout)
  {
    this.isFlayLayout = isFlatLayout;
  }

  @Override
  public StyledString getTextFor(IResource resource)
  {
    if (inSrcHd(resource))
    {
      if (isRootDir(resource))
      {
        return AxonLabelProvider.NavNode.style("Html Dialogs");
      }

      // Every file goes to getTextForHd, which returns null when the name has none of the known
      // endings.
      if (resource instanceof IFile)
      {
        return getTextForHd(resource);
      }

      if (isResourcesDir(resource))
      {
        return AxonLabelProvider.NavNode.style(resource.getName());
      }

      // In hierarchical mode, ordinary folders fall through to null.
      if (this.isFlayLayout.get())
      {
        // For example, "src_hd/a/b/Dlg" becomes the path "a/b/Dlg" and then the label "a.b.Dlg".
        var path = resource.getProjectRelativePath().removeFirstSegments(1); //omit the first "src_hd" segment
        var packageName = path.toPortableString().replace('/', '.');
        return AxonLabelProvider.NavNode.style(packageName);
      }
    }
    return null;
  }

  public static boolean isResourcesDir(IResource resource)
  {
    if ((resource instanceof IFolder) && RESOURCES.equals(resource.getName()))
    {
      return true;
    }
    return false;
  }

  private static StyledString getTextForHd(IResource resource)
  {
    String file = resource.getName();
    // Takes the first map key the file name ends with; an empty result means the file gets no
    // label.
    Optional<String> key = HD_EXTENSIONS.keySet().stream()
            .filter(fileEnd -> file.endsWith(fileEnd))
            .findFirst();
    if (key.isPresent())
    {
      String end = key.get();
      // For example, "MyDialogProcess.p.json" matches "Process.p.json" and is shown as "MyDialog
      // Logic".
      return AxonLabelProvider.NavNode.style(Strings.CS.replace(file, end, HD_EXTENSIONS.get(end)));
    }
    return null;
  }

  @Override
  public Image getImageFor(IResource resource)
  {
    if (inSrcHd(resource))
    {
      if (isRootDir(resource))
      {
        return IconFactory.get().getIvyUserDialogGroup16();
      }

      // Every folder below the root lands here, including "resources" folders, which get the
      // package icon unless isHd matches.
      if (resource instanceof IFolder)
      {
        if (isHd(resource))
        {
          return IconFactory.get().getIvyUserDialog16();
        }
        return IconFactory.get().getIvyUserDialogPackage16();
      }

      // Process files here always get the HTML dialog process icon, whatever kind is stored in
      // them; ".xhtml" and ".f.json" files get no icon from this method.
      if (ProcessNode.isProcessFile(resource))
      {
        return ProcessNode.getIcon(ProcessKind.HTML_DIALOG);
      }
      if (DataClassFileExtensions.isDataClass(resource))
      {
            return IconFactory.get().getIvyUserDialogDataClass16();
      }
    }
    return null;
  }

  @Override
  public Integer getPriorityFor(IResource resource)
  {
    // Orders the root at -900, then view and form files at -9, process files at -8 and data
    // classes at -7. Any other resource under "src_hd", folders included, gets 1.
    if (inSrcHd(resource))
    {
      if (isRootDir(resource))
      {
        return -900;
      }
      String fileName = resource.getName();
      if (fileName.endsWith(".f.json") || fileName.endsWith(".xhtml"))
      {
        return -9;
      }
      if (ProcessNode.isProcessFile(resource))
      {
        return -8;
      }
      if (DataClassFileExtensions.isDataClass(resource))
      {
        return -7;
      }
      return 1;
    }
    return null;
  }

  public static boolean inSrcHd(IResource res)
  {
    var relativePath = res.getProjectRelativePath();
    // For the project itself the path has no segments, segment(0) yields null and the check is
    // false.
    return "src_hd".equals(relativePath.segment(0));
  }

  private static boolean isHd(IResource resource)
  {
    if (resource instanceof IFolder)
    {
      // For example, folder "MyDialog" counts as a dialog only if it directly contains
      // "MyDialogProcess.p.json".
      if (((IFolder)resource).findMember(resource.getName() + HD_LOGIC_FILE_EXT) != null) // found a <myDialog>Process.p.json -> a HD
      {
        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Returns <code>true</code> if the element lies directly in the project root,
   * i.e. it is the 'src_hd' folder itself for Html Dialog resources.
   * @param element the element to be tested
   * @return <code>true</code> if the element has a single project relative path segment.
   */
  public static boolean isRootDir(IResource element)
  {
    // On its own this matches any top-level resource, so every caller in this class checks inSrcHd
    // first.
    if (element.getProjectRelativePath().segmentCount() == 1)
    {
      return true;
    }
    return false;
  }
}
