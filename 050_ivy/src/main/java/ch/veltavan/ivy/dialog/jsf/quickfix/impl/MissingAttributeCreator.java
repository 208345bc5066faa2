/*
 * Adds a data class attribute for an expression to a user dialog. When no data type is given, it
 * first opens a type selection dialog for the dialog's project on the current shell, then passes
 * the expression and the chosen type to DialogCompletor.
 */
package ch.veltavan.ivy.dialog.jsf.quickfix.impl;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.guiComponents.swt.dialogs.typeselection.TypeSelectionDialog;
import ch.veltavan.ivy.project.DialogCompletor;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.swt.SwtUtil;

public class MissingAttributeCreator
{
  private final IUserDialog userDialog;

  public MissingAttributeCreator(IUserDialog userDialog)
  {
    this.userDialog = userDialog;
  }

  public void createNewAttribute(String expression, String dataType) throws DialogCompletor.CouldNotCompleteException, ResourceDataModelException
  {
    // A null type is the only case that asks the user; a non-null type is used without any check.
    if (dataType == null)
    {
      IIvyProject ivyProject = IIvyProject.of(userDialog.project());
      dataType = TypeSelectionDialog.create(SwtUtil.getShell(), ivyProject).open();
    }
    new DialogCompletor(userDialog).createDataClassAttribute(expression , dataType);
  }

}
