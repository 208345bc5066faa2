package ch.veltavan.ivy.ulc.client.validation;

import ch.veltavan.ivy.ulc.shared.validation.IvyErrorObject;

import java.util.List;

/**
 * Interface to let a {@link UIYDefaultRichDialogValidatorManager} ask a {@link UIComponent} and its composites for
 * occurred errors.
 */
public interface IDirectErrorOwner
{

  /**
   * @return all errors for this uiComponent - never a null list
   */
  List<IvyErrorObject> getErrors();

}
