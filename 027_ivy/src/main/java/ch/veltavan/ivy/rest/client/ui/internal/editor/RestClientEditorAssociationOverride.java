package ch.veltavan.ivy.rest.client.ui.internal.editor;

import ch.veltavan.ivy.designer.configuration.AbstractConfigEditorAssociationOverride;

/**
 * Overrides the default editor for this type of file
 */
public class RestClientEditorAssociationOverride extends AbstractConfigEditorAssociationOverride {

  public RestClientEditorAssociationOverride() {
    // Opens files named rest-clients.yaml with the REST client editor instead of the default
    // editor.
    super(RestClientEditor.EDITOR_ID, "rest-clients.yaml");
  }
}
