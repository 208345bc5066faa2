/*
 * Associates files named webservice-clients.yaml with the editor id
 * ch.veltavan.ivy.designer.ws.WSEditor by passing both to the base override class.
 */
package ch.veltavan.ivy.designer.webserviceui.restricted;

import ch.veltavan.ivy.designer.configuration.AbstractConfigEditorAssociationOverride;

@SuppressWarnings("restriction")
public class WebserviceEditorAssociationOverride extends AbstractConfigEditorAssociationOverride
{
  public WebserviceEditorAssociationOverride()
  {
    super("ch.veltavan.ivy.designer.ws.WSEditor", "webservice-clients.yaml");
  }
}
