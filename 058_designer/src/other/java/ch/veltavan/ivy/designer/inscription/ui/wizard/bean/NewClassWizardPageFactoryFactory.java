/*
 * Chooses the bean wizard page factory from the runtime type of a process element.
 */
package ch.veltavan.ivy.designer.inscription.ui.wizard.bean;

import ch.veltavan.ivy.awtGuiComponents.actions.INewClassWizardPageFactory;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.model.element.event.intermediate.IntermediateEvent;
import ch.veltavan.ivy.process.model.element.event.start.StartEvent;

public class NewClassWizardPageFactoryFactory
{
  public static INewClassWizardPageFactory createNewClassWizardPageFactory(BaseElement element)
  {
    // The checks run in this order, so the first matching type wins. An element that is none of
    // the three types yields null instead of a factory.
    if (element instanceof Activity)
    {
      return new NewProgramInterfaceBeanClassWizardPage.Factory();
    }
    if (element instanceof StartEvent)
    {
      return new NewStartEventBeanClassWizardPage.Factory();
    }
    if (element instanceof IntermediateEvent)
    {
      return new NewIntermediateEventBeanClassWizardPage.Factory();
    }
    return null;
  }
}
