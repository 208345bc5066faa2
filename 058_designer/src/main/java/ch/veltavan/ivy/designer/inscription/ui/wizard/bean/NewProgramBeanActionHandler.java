/*
 * Handles the newProgram inscription action by running the new-class wizard for the selected
 * element and storing the created class on it.
 */
package ch.veltavan.ivy.designer.inscription.ui.wizard.bean;

import ch.veltavan.ivy.designer.inscription.ui.view.action.SwtInscriptionActionHandler;
import ch.veltavan.ivy.inscription.lsp.server.protocol.ElementSelection;
import ch.veltavan.ivy.lsp.common.action.ActionContext;
import ch.veltavan.ivy.persistence.filesystem.EclipseProjectMapper;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.JavaBeanBased;
import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;

public class NewProgramBeanActionHandler extends SwtInscriptionActionHandler
{
  private static final String ID = "newProgram";

  @Override
  public String kindId()
  {
    return ID;
  }

  @Override
  protected void swtRunnable(ElementSelection<BaseElement> selection, ActionContext action)
  {
    var baseElement = selection.element().get();
    // Other element kinds are ignored. The wizard page factory is chosen from the element's legacy
    // object, and the action payload serves as the class name hint. Only a class the wizard
    // actually created is wrapped in a JavaClass and set on the element.
    if (baseElement instanceof JavaBeanBased javaBean)
    {
      var factory = NewClassWizardPageFactoryFactory.createNewClassWizardPageFactory(javaBean.getLegacyAPI().getZObject());
      var project = EclipseProjectMapper.from(selection.project().get());
      var name = action.payload();
      JavaUiUtil.createJavaClassSwt(factory, project, name)
        .map(JavaClass::new)
        .ifPresent(javaBean::setJavaClass);
    }
  }
}
