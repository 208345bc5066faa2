/*
 * Shows a REST client config as a dialog entry. The styled text gives its name and URI, and the
 * documentation is its description. The icon is the configured one, resolved against the project
 * that stores the config, with the standard REST icon passed as the base image.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.connect;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectableElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.ImageProvider;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.StylerProvider;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;

import java.net.URI;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

final class RestClientEntry extends AbstractSelectableElement<IRestClientConfig>
{
  public RestClientEntry(IRestClientConfig column)
  {
    super(column);
  }

  @Override
  protected StyledString getStyledText(StylerProvider provider)
  {
    return new StyledString(data.getName())
            .append(' ')
            .append(data.getUri(), provider.getDecorationsStyler())
            .append(" - REST Client", provider.getQualifierStyler());
  }

  @Override
  protected Image getImage(ImageProvider provider)
  {
    // Taken from the client's own storage, so for a client from a required project this is that
    // project rather than the edited one.
    IProject project = data.getRestClients().getStorage().getProject();
    URI iconRelative = data.getIcon();
    Image defaultRest = (Image) provider.getIconFactory().getIvyWebServiceRest(Size.SIZE_16);
    return provider.getDecoratorImage(project, iconRelative, defaultRest);
  }

  @Override
  public String getSimpleName()
  {
    // Name and URI are joined with no separator; a client named crm with URI /api gives crm/api.
    return data.getName() + data.getUri();
  }

  @Override
  public String getId()
  {
    // Joins UUID, name and URI with spaces, so entries with the same name and URI still differ by
    // id.
    return data.getId().toString() + " " + data.getName() + " " + data.getUri();
  }

  @Override
  public String getDocumentation()
  {
    // A null description becomes an empty string.
    return StringUtils.trimToEmpty(data.getDescription());
  }
}
