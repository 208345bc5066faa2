/*
 * Base for SWT inscription tabs. Subclasses build their widgets in init and report problems by
 * overriding doValidate. validateInscription runs doValidate against a throwaway result and
 * returns that result's messages.
 */
package ch.veltavan.ivy.designer.inscription.ui.masks.fw;

import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public abstract class AbstractSwtInscriptionTab implements IInscriptionEditorTab, IValidatableInscriptionTab
{

  public abstract Composite init(Composite parent);

  /**
   * @see IValidatableInscriptionTab#validateInscription()
   */
  @Override
  public List<IvyValidationMessage> validateInscription()
  {
    IvyValidationResult tempResult = IvyValidationResult.create(null, "ch.veltavan.ivy.process.validationproblemmarker");
    // The event passed here is null, so overrides must not rely on it when reached through
    // validateInscription.
    doValidate(null, tempResult);
    return tempResult.getValidationMessages();
  }

  protected void doValidate(IvyValidationEvent event, IvyValidationResult result)
  {
    //do nothing
  }

}
