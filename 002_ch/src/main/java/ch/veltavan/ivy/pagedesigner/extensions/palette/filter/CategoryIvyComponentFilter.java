/*
 * Builds the "Ivy Components" drawer from a single fixed namespace. A tag qualifies when the
 * project's user dialog manager finds a dialog under that tag name, the dialog is JSF, its view
 * file is a component source, and that file is not the one being edited. Accepted entries get the
 * Ivy icon and a label cut to the part after the last dot. getIvyProject resolves the project
 * through the manager's tag registry identifier and is reused by the composite subclass.
 */
package ch.veltavan.ivy.pagedesigner.extensions.palette.filter;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.IUserDialogManager;
import ch.veltavan.ivy.dialog.jsf.taglib.IvyComponentTaglibLocator;
import ch.veltavan.ivy.pagedesigner.extensions.utils.IconUtils;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jst.jsf.core.internal.CompositeTagRegistryFactory;
import org.eclipse.jst.pagedesigner.editors.palette.impl.PaletteItemManager;

public class CategoryIvyComponentFilter extends AbstractPaletteFilter
{
  public static final String IVY_COMPONENT_GROUP_LABEL = "Ivy Components";
  
  private static final ImageDescriptor SMALL_IVY_ICON = 
          IconUtils.getPaletteIcon("Basic", "IVY_COMPONENT.gif", IconUtils.ImageSize.Small); //$NON-NLS-1$ //$NON-NLS-2$
  private static final ImageDescriptor LARGE_IVY_ICON = 
          IconUtils.getPaletteIcon("Basic", "IVY_COMPONENT.gif", IconUtils.ImageSize.Large); //$NON-NLS-1$ //$NON-NLS-2$
  private static final String DOT = ".";
  /**
   * MessageFormat pattern used by the composite subclass: {0} is the tag id and {1} the library
   * name.
   */
  protected static final String REFINED_NAME_FORMAT = "{0} ({1})";

  public CategoryIvyComponentFilter(PaletteItemManager paletteItemManager, IFile file)
  {
    super(paletteItemManager, file);
  }

  @Override
  protected String getGroupName()
  {
    return IVY_COMPONENT_GROUP_LABEL;
  }
  
  @Override
  protected boolean canGroup(String nameSpace, String tagName)
  {
    // The namespace is compared without regard to case.
    if (!"http://veltavan.ch/jsf/component".equalsIgnoreCase(nameSpace))
    {
      return false;
    }

    IIvyProject ivyProject = getIvyProject();
    if (ivyProject == null)
    {
      return false;
    }

    try
    {
      IProjectUserDialogManager manager =
              IUserDialogManager.instance().getProjectDataModelFor(ivyProject.project());
      // The tag name is used directly as the key for the dialog lookup.
      IUserDialog dialog = manager.findUserDialog(tagName);
      if (dialog != null 
              && dialog.isJsf() 
              && IvyComponentTaglibLocator.isComponentSource(dialog.getViewFile()))
      {
        return isDifferentDialogFile(dialog.getViewFile());
      }
    }
    catch (ResourceDataModelException ex)
    {
      // Do nothing
    }
    // Reached as well when the dialog lookup throws ResourceDataModelException, so a failed lookup
    // simply leaves the tag out.
    return false;
  }

  /*
   * Keeps a component from being offered inside its own view file
   */
  protected boolean isDifferentDialogFile(IFile compositeFile)
  {
    // If exactly one file is null, the files differ and the result is true. If both are present,
    // their full paths are compared. If both are null, the result is false.
    boolean onlyOneOfTwoIsNull = (compositeFile == null) ^ (getFile() == null);
    if (onlyOneOfTwoIsNull)
    {
      return true;
    }
    if (compositeFile != null)
    {
      return !compositeFile.getFullPath().equals(getFile().getFullPath());
    }
    return false;
  }

  @Override
  protected void customize(PaletteEntry entry)
  {
    entry.setLargeIcon(LARGE_IVY_ICON);
    entry.setSmallIcon(SMALL_IVY_ICON);

    customizeName(entry);
  }

  protected void customizeName(PaletteEntry entry)
  {
    String fullQualifiedName = entry.getId();
    if (needToCustomizeName(fullQualifiedName))
    {
      // An id such as "a.b.Comp" gets the label "Comp"; an id without a dot keeps its label
      // unchanged.
      String shortName = StringUtils.substringAfterLast(fullQualifiedName, DOT);
      entry.setLabel(shortName);
    }
  }

  private boolean needToCustomizeName(String fullQualifiedName)
  {
    return StringUtils.contains(fullQualifiedName, DOT);
  }
  
  /**
   * Returns null when the manager has no tag registry identifier or the identifier has no project;
   * both canGroup versions then reject the tag.
   */
  public IIvyProject getIvyProject()
  {
    CompositeTagRegistryFactory.TagRegistryIdentifier i = getPaletteItemManager().getTagRegistryIdentifier();
    IProject project = null;
    if (i != null && (project = i.getProject()) != null)
    {
      return IvyProjectNavigationUtil.getIvyProject(project);
    }
    return null;
  }
}
