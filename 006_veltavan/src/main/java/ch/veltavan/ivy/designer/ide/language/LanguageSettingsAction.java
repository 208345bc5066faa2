/*
 * Workbench window action that opens the language settings dialog, filled with the current engine
 * locales, the repository's content and formatting locales and the workflow languages. On OK it
 * writes every choice back and then pushes the result to the running sessions. init must run
 * before run, because the dialog's shell comes from the stored window.
 */
package ch.veltavan.ivy.designer.ide.language;

import ch.veltavan.ivy.designer.preferences.EngineUISettings;
import ch.veltavan.ivy.language.LanguageManager;
import ch.veltavan.ivy.language.LanguageRepository;
import ch.veltavan.ivy.security.ISecurityContextRepository;

import java.util.Locale;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class LanguageSettingsAction implements IWorkbenchWindowActionDelegate
{
  /**
   * Set by init and cleared by dispose.
   */
  private IWorkbenchWindow workbenchWindow;

  @Override
  public void dispose()
  {
    workbenchWindow = null;
  }

  @Override
  public void init(IWorkbenchWindow window)
  {
    workbenchWindow = window;
  }

  @Override
  public void run(IAction action)
  {
    Locale contentLocale = EngineUISettings.Engine.getContentLocale();
    Locale formattingLocale = EngineUISettings.Engine.getFormattingLocale();
    boolean enableSimulation = EngineUISettings.Engine.getUseRegionSettingsForSimulation();
    LanguageRepository languages = LanguageManager.instance().languages(ISecurityContextRepository.instance().getDefault());
    LanguageSettingsDialog dialog = new LanguageSettingsDialog(workbenchWindow.getShell(),
            languages.allContent(), languages.allFormatting(), WorkflowLanguage.getLanguages(),
            contentLocale, formattingLocale, enableSimulation);    
    // Cancel or closing the dialog leaves every setting unchanged.
    if (dialog.open() != Window.OK)
    {
      return;
    }

    // Writes the edited workflow languages back to the language repository of the default security
    // context.
    WorkflowLanguage.setLanguages(dialog.workflowLanguages());
    EngineUISettings.Engine.setContentLocale(dialog.contentLanguage());
    EngineUISettings.Engine.setFormattingLocale(dialog.formattingLanguage());
    EngineUISettings.Engine.setUseRegionSettingsForSimulation(dialog.isSimulationEnabled());
    
    // Must come after the setters, because the configurator reads the simulation flag and locales
    // from EngineUISettings again.
    SimulationSessionLanguageConfigurator.exec();
  }
  
  @Override
  public void selectionChanged(IAction action, ISelection selection){}
}
