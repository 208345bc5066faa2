package ch.veltavan.ivy.designer.inscription.ui.wizard.bean;

import ch.veltavan.ivy.awtGuiComponents.actions.INewClassWizardPageFactory;
import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZObject;

/**
 * Factory for the creation of the INewClassWizardPageFactory instance
 */
public class NewClassWizardPageFactoryFactory
{
  /**
   * Creates the instance and returns it.
   * 
   * @param processNode the process node
   * @return the instance, or null if the node type is not supported
   */
  public static INewClassWizardPageFactory createNewClassWizardPageFactory(ZObject processNode)
  {
    // processNode must be non-null.
    ZClass clazz = processNode.getZClass();
    // Compared by identity against the shared ZClass instances; the first match decides. Other
    // node types return null.
    if (clazz == ClassFinderAssistant.getInstance().programInterfaceZClass)
    {
      return new NewProgramInterfaceBeanClassWizardPage.Factory();
    }
    if (clazz == ClassFinderAssistant.getInstance().startEventZClass)
    {
      return new NewStartEventBeanClassWizardPage.Factory();
    }
    if (clazz == ClassFinderAssistant.getInstance().intermediateEventZClass)
    {
      return new NewIntermediateEventBeanClassWizardPage.Factory();
    }
    return null;
  }
}
