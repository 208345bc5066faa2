/*
 * Associates files named roles.xml with the role editor by passing its id and that file name to
 * the superclass.
 */
package ch.veltavan.ivy.designer.role.ui;

import ch.veltavan.ivy.designer.configuration.AbstractConfigEditorAssociationOverride;

public class RoleEditorAssociationOverride extends AbstractConfigEditorAssociationOverride {

  public RoleEditorAssociationOverride() {
    super(RoleEditor.EDITOR_ID, "roles.xml");
  }

}
