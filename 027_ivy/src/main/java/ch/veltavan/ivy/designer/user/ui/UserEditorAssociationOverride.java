package ch.veltavan.ivy.designer.user.ui;

import ch.veltavan.ivy.designer.configuration.AbstractConfigEditorAssociationOverride;

/**
 * Associates the user editor's ID with the "users.xml" file name through the base override class.
 */
public class UserEditorAssociationOverride extends AbstractConfigEditorAssociationOverride
{
  public UserEditorAssociationOverride()
  {
    super(UserEditor.EDITOR_ID, "users.xml");
  }
}
