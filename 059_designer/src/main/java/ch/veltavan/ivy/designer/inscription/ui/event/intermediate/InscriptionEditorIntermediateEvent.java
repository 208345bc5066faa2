/*
 * Builds the inscription editor for a program-driven wait event. A WaitEventConfigurator feeds the
 * name, event, external bean, task and output tabs. The event tab's Java class combo is watched
 * twice: a JavaBeanAWTNotifier passes it on to the external bean tab, and a listener refreshes the
 * output tab when the selected class changes. On apply, the bean tab's configChanged runs before
 * the configurator writes everything to the model.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.intermediate;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.common.output.ScriptableOutputTab;
import ch.veltavan.ivy.designer.inscription.ui.event.intermediate.program.PiEventTab;
import ch.veltavan.ivy.designer.inscription.ui.event.start.program.JavaBeanAWTNotifier;
import ch.veltavan.ivy.designer.inscription.ui.extension.ExternalBeanTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.event.intermediate.WaitEventConfigurator;
import ch.veltavan.ivy.process.model.element.event.intermediate.WaitEvent;
import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ui.model.UiComboModel;
import ch.veltavan.ui.model.event.ValueChangeEvent;

public class InscriptionEditorIntermediateEvent extends BasicInscriptionEditor<WaitEvent>
{
  private final WaitEventConfigurator configurator;
  private final ExternalBeanTab swingEditorTab;
  private final ScriptableOutputTab outputTab;

  public InscriptionEditorIntermediateEvent(WaitEvent wait, IIvyProject project)
  {
    super(wait, project);
    configurator = new WaitEventConfigurator(wait, configuratorContext(project));

    addTab(new NameTab((AbstractProxyElementConfigurator) configurator));
    PiEventTab eventTab = addTab(new PiEventTab(configurator));
    // The notifier is attached to the event tab's class selector and then handed to the bean tab,
    // so both react to the same selection.
    JavaBeanAWTNotifier notifier = new JavaBeanAWTNotifier(configurator.toJavaBeanConfigurator());
    UiComboModel<JavaClass> javaClassSelector = eventTab.model.javaModel.javaClass;
    notifier.notify(javaClassSelector);    
    swingEditorTab = addTab(new ExternalBeanTab(configurator.toJavaBeanConfigurator(), notifier));
    addTab(new SimpleTaskTab(configurator.toTaskModifierConfigurator()));
    outputTab = addTab(new ScriptableOutputTab(configurator.toScriptConfigurator()));
    // This must run after outputTab is assigned, because the listener reads that field.
    updateResultVar(javaClassSelector);
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator processConfigurator)
  {
    super.finishApplyToModel(processConfigurator);
    // This runs before applyToModel, so the bean tab's change notice comes ahead of the model
    // write.
    swingEditorTab.configChanged();
    configurator.applyToModel();
  }

  @Override
  public String getHelpID()
  {
    return "wait-program-intermediate-event";
  }

  private void updateResultVar(
          UiComboModel<JavaClass> javaClassSelector)
  {
    javaClassSelector.addUiModelListener(evt ->
    {
      // Only value changes trigger a refresh, and the refresh is queued on the SWT UI thread
      // rather than run inside the listener call.
      if (evt instanceof ValueChangeEvent)
      {
        SwtRunnable.executeAsyncOnUiThread(() -> outputTab.updateFromModel());
      }
    });
  }
}
