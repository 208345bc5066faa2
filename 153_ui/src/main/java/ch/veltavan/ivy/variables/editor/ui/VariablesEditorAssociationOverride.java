/*
 * Passes the variables editor's ID and the file name variables.yaml to the base configuration
 * editor association override.
 */
package ch.veltavan.ivy.variables.editor.ui;

import ch.veltavan.ivy.designer.configuration.AbstractConfigEditorAssociationOverride;

public class VariablesEditorAssociationOverride extends AbstractConfigEditorAssociationOverride
{
  private static final String EDITOR_ID = "ch.veltavan.ivy.variables.editor.ui.VariablesEditor";

  public VariablesEditorAssociationOverride()
  {
    super(EDITOR_ID, "variables.yaml");
  }
}
