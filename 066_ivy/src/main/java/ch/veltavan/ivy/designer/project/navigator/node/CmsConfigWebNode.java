/*
 * Supplies label text, icons and ordering priorities for project resources, judged only by their
 * project-relative path. The top-level "cms" and "config" folders get styled names. The "cms",
 * "config" and "webContent" folders each get an icon, but only at depth one. Priority depends just
 * on whether the resource is a file and on its first path segment, so it also applies to anything
 * nested below these folders.
 */
package ch.veltavan.ivy.designer.project.navigator.node;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.designer.project.navigator.AxonLabelProvider;
import ch.veltavan.swt.icons.IconFactory;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 * Supplies labels and icons for the top level 'cms', 'config' and 'webContent' folders.
 */
public class CmsConfigWebNode extends AxonLabelProvider.ResourceNode
{
  @Override
  protected StyledString getTextFor(IResource resource)
  {
    var path = resource.getProjectRelativePath();
    // Only a single-segment path gets text: "cms/pages" has two segments and returns null here.
    if (path.segmentCount() > 1)
    {
      return null;
    }
    String firstDir = path.segment(0);
    if ("cms".equals(firstDir))
    {
      // "cms" is shown as "CMS".
      return AxonLabelProvider.NavNode.style(firstDir.toUpperCase());
    }
    if ("config".equals(firstDir))
    {
      // "config" is shown as "Config"; "webContent" reaches the return below and gets an icon but
      // no text.
      return AxonLabelProvider.NavNode.style(StringUtils.capitalize(firstDir));
    }
    return null;
  }

  @Override
  protected Image getImageFor(IResource resource)
  {
    var path = resource.getProjectRelativePath();
    String firstDir = path.segment(0);
    if ("cms".equals(firstDir) && path.segmentCount() == 1)
    {
      return IconFactory.get().getCms16();
    }
    if ("config".equals(firstDir) && path.segmentCount() == 1)
    {
      return IconFactory.get().getConfig2(Size.SIZE_16);
    }
    if ("webContent".equals(firstDir) && path.segmentCount() == 1)
    {
      return IconFactory.get().getIvyWebContentFolder16();
    }
    return null;
  }

  @Override
  protected Integer getPriorityFor(IResource resource)
  {
    // Files are checked first, so a file anywhere gets 100 before its first segment is looked at.
    if (resource instanceof IFile)
    {
      // decorate content
      return 100;
    }
    // Only the first segment counts, so a folder such as "config/sub" also gets -51, one below
    // every other folder.
    String firstDir = resource.getProjectRelativePath().segment(0);
    if ("config".equals(firstDir))
    {
      return -51;
    }
    return -50;
  }

}
