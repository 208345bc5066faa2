/*
 * Builds the inscription editor for a business or callable sub process. It titles the editor by
 * process kind and wraps the process in a root-process configurator. That configurator feeds a
 * name tab, a process values tab and a permissions tab. On apply it writes the configurator back,
 * refreshes the subnodes of the edited object, and schedules a save on the UI thread for when no
 * editor shows the process.
 */
package ch.veltavan.ivy.designer.inscription.ui.process;

import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTabUiModel;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.designer.inscription.ui.process.data.ProcessValuesTab;
import ch.veltavan.ivy.designer.inscription.ui.process.permissions.ProcessPermissionsTab;
import ch.veltavan.ivy.designer.process.ui.util.EclipseIvyProjectUtils;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.rdm.ProcessNavigationUtil;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.process.RootProcessElementConfigurator;
import ch.veltavan.ivy.process.model.Process;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.log.Logger;

import org.eclipse.swt.widgets.Display;

public class InscriptionEditorProcess extends BasicInscriptionEditor<Process>
{
  private static final Logger LOGGER = Logger.getLogger(InscriptionEditorProcess.class);
  /**
   * The shared source of all three tabs; finishApplyToModel commits it.
   */
  private final RootProcessElementConfigurator configurator;

  public InscriptionEditorProcess(Process process, IIvyProject ivyProject)
  {
    super(process, getName(process), ivyProject);
    this.configurator = new RootProcessElementConfigurator(process, configuratorContext(ivyProject));
    NameTabUiModel nameTabUiModel = NameTabUiModel.createWithDisabledName((AbstractProxyElementConfigurator) configurator, process::getName);
    addTab(new NameTab(nameTabUiModel));
    addTab(new ProcessValuesTab(configurator.toDataTypeConfigurator()));
    addTab(new ProcessPermissionsTab(configurator.toPermissionConfigurator()));
  }

  private static String getName(Process p)
  {
    // Only CALLABLE_SUB gets its own title; every other kind is labelled a business process.
    if (p.getKind() == ProcessKind.CALLABLE_SUB)
    {
      return "Callable Sub Process";
    }
    return "Business Process";
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator processConfigurator)
  {
    // The configurator is applied first, so the subnode refresh and the scheduled save work on the
    // updated element.
    configurator.applyToModel();
    processConfigurator.updateSubnodesOf(getZObject());

    storeOrMakeEditorDirty(configurator.processElement);
  }

  public static void storeOrMakeEditorDirty(final Process process)
  {
    // asyncExec defers the check and the save to the SWT UI thread, after the current event has
    // finished.
    Display display = Display.getDefault();
    display.asyncExec(new Runnable()
    {
      @Override
      public void run()
      {
        IProcess ivyProcess = ProcessNavigationUtil.getProcess(process);
        // When an editor shows the process, nothing happens here; otherwise the process is saved
        // at once.
        if (EclipseIvyProjectUtils.getEditorThatShowsProcess(ivyProcess) == null)
        {
          // editor not open
          saveProcessQuietly(ivyProcess);
        }
      }

      private void saveProcessQuietly(IProcess ivyProcess)
      {
        try
        {
          ivyProcess.save();
        }
        catch (ResourceDataModelException ex)
        {
          // A failed save is only logged, so callers are not told about it.
          LOGGER.error("Could not save process", ex);
        }
      }
    });
  }

  @Override
  public String getHelpID()
  {
    return "start";
  }
}
