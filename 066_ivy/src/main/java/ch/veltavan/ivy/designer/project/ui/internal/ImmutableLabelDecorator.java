/*
 * Adds an overlay icon at the bottom-left of navigator elements whose owning project
 * IvyArchiveUtils reports as an Ivy archive project. decorate maps each supported element kind to
 * an IResource, and the static decorateRes then checks that resource's project.
 */
package ch.veltavan.ivy.designer.project.ui.internal;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.exec.util.ContentManagementNavigationUtil;
import ch.veltavan.ivy.persistence.ivyarchive.IvyArchiveUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;

public class ImmutableLabelDecorator extends BaseLabelProvider implements ILightweightLabelDecorator
{
  /**
   * Resolved once from the named bundle when the class loads; if the icon is not found, the
   * descriptor is null.
   */
  private static final ImageDescriptor IMMUTABLE_IMAGE =
          ResourceLocator.imageDescriptorFromBundle(
            "ch.veltavan.ivy.designer.ide", "$nl$/icons/immutable_overlay.gif").orElse(null);

  @Override
  public void decorate(Object element, IDecoration decoration)
  {
    if (element instanceof IResource res)
    {
      decorateRes(res, decoration);
      return;
    }
    // Tried only after the direct IResource check, so an element that is both a resource and
    // adaptable never asks for an adapter.
    if (element instanceof IAdaptable adapt)
    {
      IResource adaptedResource = adapt.getAdapter(IResource.class);
      if (adaptedResource != null)
      {
        decorateRes(adaptedResource, decoration);
        return;
      }
    }
    if (element instanceof ContentManagementSystem cms)
    {
      decorateRes(cms, decoration);
      return;
    }
    // A content object is decorated like the content management system it belongs to.
    if (element instanceof ContentObject co)
    {
      decorateRes(co.cms(), decoration);
    }
  }

  private void decorateRes(ContentManagementSystem cms, IDecoration decoration)
  {
    decorateRes(ContentManagementNavigationUtil.toEclipseProject(cms), decoration);
  }

  private static void decorateRes(IResource resource, IDecoration decoration)
  {
    IProject project = resource.getProject();
    // getProject returns null for the workspace root, which therefore gets no overlay.
    if (project == null)
    {
      return;
    }
    if (IvyArchiveUtils.isIvyArchiveProject(project))
    {
      decoration.addOverlay(IMMUTABLE_IMAGE, IDecoration.BOTTOM_LEFT);
    }
  }
}
