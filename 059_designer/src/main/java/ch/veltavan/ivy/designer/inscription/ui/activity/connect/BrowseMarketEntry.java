/*
 * A fixed dialog entry that carries no connector and stands for opening the market instead of
 * picking an existing item. LocalExtensionBrowser's dialog recognizes it by type, shows the market
 * view and returns no result.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.connect;

import ch.veltavan.ivy.designer.ide.DesignerIDEPlugin;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectableElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.ImageProvider;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.StylerProvider;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

class BrowseMarketEntry extends AbstractSelectableElement<IRestClientConfig>
{
  public BrowseMarketEntry()
  {
    // Passes null as its data, since the entry wraps no configuration.
    super(null);
  }
  
  @Override
  protected Image getImage(ImageProvider provider)
  {
    return provider.getImage(DesignerIDEPlugin.MARKET_ICON);
  }

  @Override
  public String getSimpleName()
  {
    return "Browse Axon Ivy Market";
  }

  @Override
  public String getId()
  {
    // The id is the display text, so it is the same for every instance.
    return getSimpleName();
  }

  @Override
  public String getDocumentation()
  {
    return "Use an existing connector from the Axon Ivy market";
  }

  @Override
  protected int getOrderWeight()
  {
    // Fixed weight the base class uses to order this entry among the others.
    return 10;
  }

  @Override
  protected StyledString getStyledText(StylerProvider provider)
  {
    StyledString styledString = new StyledString();
    // Renders as << Browse Axon Ivy Market >>, with marker styling on the brackets only.
    styledString.append("<< ", provider.getNewMarkerStyler());
    styledString.append(getSimpleName(), provider.getNewStyler());
    styledString.append(" >>", provider.getNewMarkerStyler());
    return styledString;
  }
}
