/*
 * Wraps one IUserDialog as a selectable list entry. It builds the entry's styled row label, plain
 * detail text and icon from the dialog's name, namespace, id, process model version and view
 * technology. The view technology name is looked up in the registry each time a label is built.
 * createUserDialogElements turns a set of dialogs into entries for the content provider.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.search.userdialog;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.IViewTechnologyConfiguration;
import ch.veltavan.ivy.dialog.configuration.ViewTechnologyConfigurationRegistry;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectableElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.ImageProvider;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.StylerProvider;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

class UserDialogElement extends AbstractSelectableElement<IUserDialog>
{
  
  UserDialogElement(IUserDialog userDialog)
  {
    super(userDialog);
  }

  /**
   * For simple name Foo, namespace a.b and a process model version named v2, this builds "Foo -
   * a.b [v2] : " followed by the technology name. The bracketed part is dropped when there is no
   * version. The qualifier styler covers the text from the dash through the version, and the
   * decorations styler covers the technology part.
   */
  @Override
  protected StyledString getStyledText(StylerProvider provider)
  {
    StyledString styledString = new StyledString();
    styledString.append(getData().getSimpleName());
    styledString.append(" - ", provider.getQualifierStyler());
    styledString.append(getData().getNamespace(), provider.getQualifierStyler());
    if (getData().getProcessModelVersion() != null)
    {
      styledString.append(" [", provider.getQualifierStyler());
      styledString.append(getData().getProcessModelVersion().getName(),
              provider.getQualifierStyler());
      styledString.append("]", provider.getQualifierStyler());
    }
    styledString.append(" : ", provider.getDecorationsStyler());
    styledString.append(getViewTechnologyName(), provider.getDecorationsStyler());
    return styledString;
  }

  @Override
  protected String getDetailedText(StylerProvider provider)
  {
    // The detail text uses the full id in place of the name and namespace and has no styling, for
    // example the id followed by " [v2] : " and the technology name.
    StringBuilder builder = new StringBuilder();
    builder.append(getData().getId());
    if (getData().getProcessModelVersion() != null)
    {
      builder.append(" [");
      builder.append(getData().getProcessModelVersion().getName());
      builder.append("]");
    }
    builder.append(" : ");
    builder.append(getViewTechnologyName());
    return builder.toString();
  }

  @Override
  @SuppressWarnings("restriction")
  protected Image getImage(ImageProvider provider)
  {
    IUserDialog dialog = getData();
    if (dialog.isOffline())
    {
      return (Image) provider.getIconFactory().getIvyOfflineDialog16();
    }
    else
    {
      return (Image) provider.getIconFactory().getIvyUserDialog16();
    }
  }

  @Override
  public String getId()
  {
    return getData().getId();
  }

  @Override
  public String getSimpleName()
  {
    return getData().getSimpleName();
  }

  private String getViewTechnologyName()
  {
    IViewTechnologyConfiguration viewTechnologyConfiguration =
            ViewTechnologyConfigurationRegistry.getInstance()
                    .getViewTechnologyConfiguration(getData().getViewTechnologyId());
    // A view technology id without a registered configuration is shown as Unknown instead of
    // failing.
    if (viewTechnologyConfiguration == null)
    {
      return "Unknown";
    }
    return viewTechnologyConfiguration.getName();
  }

  static Set<AbstractSelectableElement<IUserDialog>> createUserDialogElements(Set<IUserDialog> userDialogs)
  {
    // A HashSet keeps no order, so the entries come back in no particular order; the content
    // provider also uses this set as the argument to removeAll.
    Set<AbstractSelectableElement<IUserDialog>> selectionElements = new HashSet<>(userDialogs.size());
    for (IUserDialog userDialog : userDialogs)
    {
      selectionElements.add(new UserDialogElement(userDialog));
    }
    return selectionElements;
  }
}
