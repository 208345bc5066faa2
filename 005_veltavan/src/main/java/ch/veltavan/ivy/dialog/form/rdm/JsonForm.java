package ch.veltavan.ivy.dialog.form.rdm;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;

public interface JsonForm extends ISavableResourceDataModel
{
  /**
   * @return underlying form from the .f.json file
   */
  Form getFormModel();

  /**
   * sets the form and marks the model as changed;
   * the change still needs to be saved
   */
  void setFormModel(Form changes);

  /**
   * The user dialog whose folder holds this form file.
   */
  IUserDialog getUserDialog();
}
