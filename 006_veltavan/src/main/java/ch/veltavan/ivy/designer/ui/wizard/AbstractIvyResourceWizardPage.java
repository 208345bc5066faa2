/*
 * Base wizard page that holds the current workbench selection, replaceable through setSelection.
 * From that selection it derives the selected resource, its project and the matching Ivy project,
 * each returning null when nothing fits. It also turns the selected resource's location into a
 * dot-separated namespace, and it sets the header title, description and image.
 */
package ch.veltavan.ivy.designer.ui.wizard;

import ch.veltavan.ivy.designer.ide.DesignerIDEPlugin;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.server.IServer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;

public abstract class AbstractIvyResourceWizardPage extends WizardPage
{
  private ISelection currentSelection;

  protected AbstractIvyResourceWizardPage(String pageName, String title, String description, String imageName,
          ISelection currentSelection)
  {
    super(pageName);
    this.currentSelection = currentSelection;
    setTitle(title);
    setDescription(description);
    ImageDescriptor imgDscr;
    // With no image name, the default header image is loaded relative to this base class; a given
    // name is loaded relative to the concrete subclass.
    if (imageName == null)
    {
      imgDscr = ImageDescriptor.createFromFile(AbstractIvyResourceWizardPage.class,
              "ivy_wizard_header.png");
    }
    else
    {
      imgDscr = ImageDescriptor.createFromFile(this.getClass(), imageName);
    }
    setImageDescriptor(imgDscr);
  }

  public void setSelection(ISelection selection)
  {
    this.currentSelection = selection;
  }

  public IProject getSelectedProject()
  {
    IResource selectedResource = getSelectedResource();
    if (selectedResource == null)
    {
      return null;
    }
    return selectedResource.getProject();
  }

  /**
   * Only the first element of a structured selection counts. It is used directly if it is a
   * resource, or adapted to IResource otherwise, and the adapter may return null.
   */
  public IResource getSelectedResource()
  {
    if (currentSelection == null)
    {
      return null;
    }
    if (!(currentSelection instanceof IStructuredSelection))
    {
      return null;
    }
    Object selectedElement = ((IStructuredSelection) currentSelection).getFirstElement();
    if (!(selectedElement instanceof IResource))
    {
      if (!(selectedElement instanceof IAdaptable))
      {
        return null;
      }
      selectedElement = ((IAdaptable) selectedElement).getAdapter(IResource.class);
    }
    if (selectedElement == null)
    {
      return null;
    }
    return (IResource) selectedElement;
  }

  public IIvyProject getSelectedIvyProject()
  {
    IProject project = getSelectedProject();
    if (project == null)
    {
      return null;
    }
    return IIvyProject.of(project);
  }

  public IServer getServer()
  {
    return DesignerIDEPlugin.getDefault().getServer();
  }

  public ISelection getSelection()
  {
    return currentSelection;
  }

  /**
   * Returns the empty string when nothing is selected or the selection lies outside the given
   * directory. For example, with directory dataclasses and selected file dataclasses/a/b/C.d, the
   * first segment is dropped to give a/b/C.d, the file name is dropped to give a/b, and the result
   * is "a.b".
   */
  protected String findNamespaceOfSelectedResource(IPath artefactDirectoryPath)
  {
    String pathString = "";
    IResource selectedResource = getSelectedResource();
    if (selectedResource != null)
    {
      IPath path = selectedResource.getProjectRelativePath();
      if (artefactDirectoryPath.isPrefixOf(path))
      {
        path = path.removeFirstSegments(1); // remove top-level folder
        if (selectedResource.getType() == IResource.FILE)
        {
          path = path.removeLastSegments(1); // remove selected resource (i.e.
                                             // file)
        }
        pathString = path.toString();
        if (pathString.indexOf('/') >= 0)
        {
          pathString = pathString.replace('/', '.');
        }
      }
    }
    return pathString;
  }

}
