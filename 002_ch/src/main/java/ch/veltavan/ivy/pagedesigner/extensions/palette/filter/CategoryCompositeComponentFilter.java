/*
 * Builds the "Composite Components" drawer. The constructor first tags entries in
 * composite-component namespace categories with their namespace as type. canGroup accepts a tag
 * only if its name is a plain identifier, its namespace starts with a composite library prefix,
 * and a matching library/tag.xhtml component source exists in the resources folder of the current
 * project or a required one. customize then sets the icons and a label of the form "tag
 * (library)".
 */
package ch.veltavan.ivy.pagedesigner.extensions.palette.filter;

import ch.veltavan.ivy.dialog.jsf.taglib.IvyComponentTaglibLocator;
import ch.veltavan.ivy.pagedesigner.extensions.taginfo.composite.CompositeComponentHelper;
import ch.veltavan.ivy.pagedesigner.extensions.utils.IconUtils;
import ch.veltavan.ivy.pagedesigner.extensions.utils.XMLNamespaceURI;
import ch.veltavan.ivy.project.IIvyProject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jst.pagedesigner.editors.palette.impl.PaletteItemManager;
import org.eclipse.jst.pagedesigner.editors.palette.impl.TaglibPaletteDrawer;

/**
 * 
 * Filter for composite components in the palette
 *
 */
public class CategoryCompositeComponentFilter extends CategoryIvyComponentFilter
{
  public static final String COMPOSITE_COMPONENT_GROUP_LABEL = "Composite Components";
  /**
   * Allows a letter or underscore followed by word characters. "box_1" passes, while "1box" and
   * "my-box" are rejected.
   */
  public static final String VALID_TAGNAME_PATTERN = "^[a-zA-Z_]\\w*$";

  private static final ImageDescriptor SMALL_COMPOSITE_COMPONENT_ICON = 
      IconUtils.getPaletteIcon("Basic", "IVY_COMPONENT.gif", IconUtils.ImageSize.Small); //$NON-NLS-1$ //$NON-NLS-2$
  private static final ImageDescriptor LARGE_COMPOSITE_COMPONENT_ICON = 
      IconUtils.getPaletteIcon("Basic", "IVY_COMPONENT.gif", IconUtils.ImageSize.Large); //$NON-NLS-1$ //$NON-NLS-2$

  public CategoryCompositeComponentFilter(PaletteItemManager paletteItemManager, IFile file)
  {
    super(paletteItemManager, file);
    
    // customizeName reads entry.getType(), so the types have to be set here before doFilter runs
    // customize.
    addTypeForPaletteEntry();
  }

  /**
   * The current project is searched before its required projects, and the first existing file
   * wins. A component in the current project therefore shadows one with the same path in a
   * dependency.
   */
  private IFile findCompositeComponentFile(IIvyProject ivyProject, Path filePath)
  {
    List<IIvyProject> projects = new ArrayList<>();
    projects.add(ivyProject);
    projects.addAll(ivyProject.getAllRequiredProjects());

    for (IIvyProject project : projects)
    {
      IFile file = getCompositeFile(project.getProject(), filePath);

      if (file != null)
      {
        return file;
      }
    }

    return null;
  }

  private IFile getCompositeFile(IProject project, IPath filePath)
  {
    IFolder resourcesFolder = CompositeComponentHelper.getResourcesFolder(project);
    if (resourcesFolder != null && resourcesFolder.exists())
    {
      IFile file = resourcesFolder.getFile(filePath);
      // Only a file that exists and counts as a component source is returned; anything else yields
      // null so the search moves on.
      if (file != null && file.exists() && IvyComponentTaglibLocator.isComponentSource(file))
      {
        return file;
      }
    }

    return null;
  }
  
  @SuppressWarnings({ "rawtypes", "unchecked" })
  private void addTypeForPaletteEntry() 
  {
    Iterator iter = getPaletteItemManager().getAllCategories().iterator();
    while (iter.hasNext())
    {
      TaglibPaletteDrawer cat = (TaglibPaletteDrawer) iter.next();
      if (XMLNamespaceURI.isNamespaceOfJSFCompositeComponent(cat.getId())) 
      {
        List children = cat.getChildren();
        children.forEach(entry ->
        {
          PaletteEntry paletteEntry = (PaletteEntry) entry;
          paletteEntry.setType(cat.getId());
        });
      }
    }
  }

  @Override
  protected String getGroupName()
  {
    return COMPOSITE_COMPONENT_GROUP_LABEL;
  }

  @Override
  protected boolean canGroup(String nameSpace, String tagName)
  {
    // find with ^ and $ anchors behaves like a full match here.
    if (!(Pattern.compile(VALID_TAGNAME_PATTERN).matcher(tagName).find()))
    {
      return false;
    }
    // Only namespaces that start with one of the composite prefixes are grouped; all others return false.
    boolean isJCP = StringUtils.startsWithAny(nameSpace, XMLNamespaceURI.COMPOSITE_LIB_NS_PREFIXES);
    if (isJCP)
    {
      // For a namespace made of a prefix plus "mylib" and the tag "box", the path becomes
      // "mylib/box.xhtml" relative to the resources folder.
      String path = getLibraryName(nameSpace) 
                  + "/" 
                  + tagName + ".xhtml";
      IPath filePath = new Path(path);

      IIvyProject ivyProject = getIvyProject();
      if (ivyProject == null)
      {
        return false;
      }
      IFile f = findCompositeComponentFile(ivyProject, (Path) filePath);
      if (f != null)
      {
        return true;
      }
    }
    return false;
  }

  @Override
  protected void customize(PaletteEntry entry)
  {
    entry.setLargeIcon(LARGE_COMPOSITE_COMPONENT_ICON);
    entry.setSmallIcon(SMALL_COMPOSITE_COMPONENT_ICON);

    customizeName(entry);
  }

  @Override
  protected void customizeName(PaletteEntry entry)
  {
    String id = entry.getId();

    // The library comes from the type set in addTypeForPaletteEntry, not from the drawer that held
    // the entry.
    String categoryLabel = getLibraryName(entry.getType().toString());
    // With id "box" and library "mylib", the label becomes "box (mylib)" and the description
    // "mylib.box".
    String refinedName = MessageFormat.format(REFINED_NAME_FORMAT, id, categoryLabel);
    entry.setLabel(refinedName);
    entry.setDescription(categoryLabel + "." + id);
  }

  /**
   * Strips the first composite prefix if the namespace starts with it, otherwise the second. If
   * the second prefix is absent too, substringAfter returns an empty string.
   */
  private String getLibraryName(String namespace) {
    if (namespace.startsWith(XMLNamespaceURI.COMPOSITE_LIB_NS_PREFIXES[0]))
    {
      return StringUtils.substringAfter(namespace, XMLNamespaceURI.COMPOSITE_LIB_NS_PREFIXES[0]);
    }
    return StringUtils.substringAfter(namespace, XMLNamespaceURI.COMPOSITE_LIB_NS_PREFIXES[1]);
  }
}
