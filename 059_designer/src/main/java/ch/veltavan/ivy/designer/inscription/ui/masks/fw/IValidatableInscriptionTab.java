/*
 * Contract for tabs that report validation messages and say whether they are empty or changed.
 */
package ch.veltavan.ivy.designer.inscription.ui.masks.fw;

import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;

import java.util.List;

public interface IValidatableInscriptionTab
{
  List<IvyValidationMessage> validateInscription();

  public boolean isEmpty();

  boolean isDirty();
}
