/*
 * Gives the base editor-association constructor OverrideEditor's ID, the name "overrides.any" and
 * the extension ".txt".
 */
package ch.veltavan.ivy.designer.override.ui.editor;

import ch.veltavan.ivy.designer.configuration.AbstractConfigEditorAssociationOverride;

public class OverrideEditorAssociationOverride extends AbstractConfigEditorAssociationOverride
{
  public OverrideEditorAssociationOverride()
  {
    super(OverrideEditor.ID, "overrides.any", ".txt");
  }
}
