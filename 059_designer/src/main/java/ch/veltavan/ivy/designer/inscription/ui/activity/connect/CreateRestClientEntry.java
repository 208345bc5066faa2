/*
 * The create-new entry for REST clients. It gives the base create-new element the REST icon, the
 * type name Rest Client and a short documentation text.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.connect;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractCreateNewSelectableElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.ImageProvider;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;

import org.eclipse.swt.graphics.Image;

class CreateRestClientEntry extends AbstractCreateNewSelectableElement<IRestClientConfig>
{  
  public CreateRestClientEntry()
  {
    // When this entry is selected, the dialog opens the new REST client wizard.
    super();
  }
  
  @Override
  protected Image getImage(ImageProvider provider)
  {
    return (Image) provider.getIconFactory().getIvyWebServiceRest(Size.SIZE_16);
  }

  @Override
  protected String getNewTypeName()
  {
    return "Rest Client";
  }
  
  @Override
  public String getDocumentation()
  {
    return "Creates a new REST API client";
  }
}
