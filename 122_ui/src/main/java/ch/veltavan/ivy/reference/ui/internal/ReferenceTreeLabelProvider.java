/*
 * Supplies the icon and text for each node of the reference tree. Icons are chosen by the
 * wrapper's ReferenceKind and kept in a static map shared by all instances. Text joins the name,
 * namespace, a project tag and a repeat count, while other nodes fall back to their workbench
 * label or their string.
 */
package ch.veltavan.ivy.reference.ui.internal;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.reference.base.ReferenceKind;
import ch.veltavan.swt.icons.IconFactory;

import java.util.HashMap;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class ReferenceTreeLabelProvider implements ILabelProvider
{
  /**
   * Display.getCurrent is only non-null on the UI thread, so the provider must be created there.
   */
  private final IconFactory iconFactory = IconFactory.get(Display.getCurrent());
  /**
   * Static, so each kind's image is fetched once and shared by every provider instance.
   */
  private static HashMap<ReferenceKind, Image> images = new HashMap<>();

  @Override
  public boolean isLabelProperty(Object element, String property)
  {
    // No property change ever forces a node to be relabelled.
    return false;
  }

  @Override
  public Image getImage(Object element)
  {
    if (element instanceof DeferredReferenceWrapper)
    {
      ReferenceKind kind = ((DeferredReferenceWrapper) element).getReference().getKind();
      Image image = images.get(kind);
      if (image == null)
      {
        // The switch expression maps each ReferenceKind to a 16-pixel icon; the result is stored
        // so the factory is asked once per kind.
        image = switch (kind)
        {
          case PROJECT -> (Image) iconFactory.getIvyProject16();
          case PROCESS -> (Image) iconFactory.getIvyProcess16();
          case CALLABLE -> (Image) iconFactory.getIvyCallableProcess16();
          case WEB_SERVICE_PROCESS -> (Image) iconFactory.getIvyWebServiceProcess16();
          case DATA_CLASS -> (Image) iconFactory.getIvyDataClass16();
          case ENTITY_CLASS -> (Image) iconFactory.getIvyEntityClass16();
          case HTML_DIALOG_VIEW -> (Image) iconFactory.getDocumentText(Size.SIZE_16);
          case USER_DIALOG_LOGIC -> (Image) iconFactory.getIvyUserDialogProcess16();
          case USER_DIALOG_DATA -> (Image) iconFactory.getIvyUserDialogDataClass16();
          case USER_DIALOG -> (Image) iconFactory.getIvyUserDialog16();
          case COMPOSITE -> (Image) iconFactory.getIvySubProcess16();
        };
        images.put(kind, image);
      }
      return image;
    }
    return null;
  }

  @Override
  public String getText(Object element)
  {
    // For example, Order with namespace ch.shop, a parent in a different project Shop and count 2
    // gives "Order - ch.shop [Shop] (2x)".
    if (element instanceof DeferredReferenceWrapper referenceWrapper)
    {
      int count = referenceWrapper.getCount();
      String namespace = referenceWrapper.getReference().getNamespace();
      StringBuilder builder = new StringBuilder();
      builder.append(referenceWrapper.getReference().getName());
      if (namespace != null && namespace.length() > 0)
      {
        builder.append(" - ");
        builder.append(namespace);
      }
      // Projects never get the tag. Other nodes get it when they are the root or when their
      // project reference is a different object from the parent's, since the check compares
      // identity.
      if (referenceWrapper.getReference().getKind() != ReferenceKind.PROJECT &&
              (referenceWrapper.getParent() == null || referenceWrapper.getReference().getProjectReference() != referenceWrapper.getParent().getReference().getProjectReference()))
      {
        builder.append(" [");
        builder.append(referenceWrapper.getReference().getProjectReference().getName());
        builder.append("]");
      }
      // A single occurrence gets no suffix.
      if (count != 1)
      {
        builder.append(" (");
        builder.append(count);
        builder.append("x)");
      }
      return builder.toString();
    }
    else if (element instanceof IWorkbenchAdapter)
    {
      // Covers nodes such as the placeholder of the DeferredTreeContentManager.
      return ((IWorkbenchAdapter) element).getLabel(element);
    }
    else if (element instanceof String)
    {
      // These are the cancel and error messages that DeferredReferenceWrapper stores as children.
      return (String) element;
    }
    return "";
  }

  @Override
  public void addListener(ILabelProviderListener listener)
  {
  }

  @Override
  public void removeListener(ILabelProviderListener listener)
  {
  }

  @Override
  public void dispose()
  {
  }
}
