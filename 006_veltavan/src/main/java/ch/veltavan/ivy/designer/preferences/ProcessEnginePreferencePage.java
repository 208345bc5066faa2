/*
 * Provides the process engine settings as field editors bound to the EngineUISettings singleton's
 * preference store. It is used both as a workbench preference page and, through the overlay base
 * class, as a page where isPropertyPage can be true, in which case the animation speed scale is
 * left out. The editors cover starting engines with the Designer, animation following, process
 * data history limits, and whether event beans run in simulation. Most keys come from
 * EngineUISettings.Engine.Key; the three history keys are literal strings.
 */
package ch.veltavan.ivy.designer.preferences;

import ch.veltavan.ivy.bpm.engine.animation.AnimationFollowMode;
import ch.veltavan.ivy.designer.process.ui.util.FieldEditorOverlayPage;
import ch.veltavan.ivy.designer.util.DesignerHelp;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.ScaleFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ProcessEnginePreferencePage
        extends FieldEditorOverlayPage
        implements IWorkbenchPreferencePage
{

  public ProcessEnginePreferencePage()
  {
    super(GRID);
    // All editors on this page read and write the engine settings store, not the plugin's default
    // store.
    EngineUISettings s = EngineUISettings.SINGLETON;
    setPreferenceStore(s.getPreferenceStore());
  }

  @Override
  protected String getPageId()
  {
    // The page id is the canonical class name,
    // "ch.veltavan.ivy.designer.preferences.ProcessEnginePreferencePage".
    return ProcessEnginePreferencePage.class.getCanonicalName().toString();
  }

  @Override
  protected void createFieldEditors()
  {
    BooleanFieldEditor startEngineOnDesignerStart = new BooleanFieldEditor(
            EngineUISettings.Engine.Key.START_ENGINES_ON_DESIGNER_START.toString(),
            "Automatically start all process engines on Designer start",
            getFieldEditorParent());
    addField(startEngineOnDesignerStart);

    if (!isPropertyPage())
    {
      // Scale from 0 to 100 moving in steps of 10 for both single and page increments; per its
      // label, low values mean a fast animation and high values a slow one.
      addField(new ScaleFieldEditor(
              EngineUISettings.Engine.Key.ANIMATION_DELAY.toString(),
              "Animation speed\nfast <-> slow",
              getFieldEditorParent(), 0, 100, 10, 10));
    }

    // Six choices in one column inside a group box; each stores the toString of its
    // AnimationFollowMode constant.
    RadioGroupFieldEditor followProcess = new RadioGroupFieldEditor(
            EngineUISettings.Engine.Key.ANIMATION_FOLLOWING_MODE.toString(),
            "Simulation/Animation following", 1,
            new String[][] {
                    { "do not follow the animation at all", AnimationFollowMode.NONE.toString() },
                    { "show and open all touched processes (default)", AnimationFollowMode.FOLLOW_ALL_PROCESSES.toString() },
                    { "do not enter dialog logic", AnimationFollowMode.DO_NOT_ENTER_DIALOG_PROCESSES.toString() },
                    { "follow only top level business processes", AnimationFollowMode.FOLLOW_ONLY_TOP_BUSINESS_PROCESSES.toString() },
                    { "follow only in open editors", AnimationFollowMode.FOLLOW_ONLY_OPEN_PROCESSES.toString() },
                    { "follow only in current editor on top", AnimationFollowMode.FOLLOW_ONLY_TOP_PROCESSES.toString() } },
            getFieldEditorParent(), true);
    addField(followProcess);

    BooleanFieldEditor activateHistory = new BooleanFieldEditor(
            "ACTIVATE_PROCESS_DATA_HISTORY",
            "Activate history",
            getFieldEditorParent());
    addField(activateHistory);
    
    IntegerFieldEditor requests = new IntegerFieldEditor(
            "NUMBER_OF_REQUESTS_FOR_WHICH_TO_KEEP_PROCESS_DATA_IN_HISTORY",
            "Number of requests to keep in history (0 means all)",
            getFieldEditorParent());
    // Values outside 0 to 9999 make the field invalid, and 0 means no limit according to the
    // label.
    requests.setValidRange(0, 9999);
    addField(requests);
    IntegerFieldEditor executions = new IntegerFieldEditor(
            "NUMBER_OF_EXECUTIONS_FOR_WHICH_TO_KEEP_PROCESS_DATA_IN_HISTORY",
            "Number of executions to keep in history (0 means all)",
            getFieldEditorParent());
    // Same range and meaning as the request limit, applied to executions.
    executions.setValidRange(0, 9999);
    addField(executions);

    BooleanFieldEditor executeStartEventBean = new BooleanFieldEditor(
            EngineUISettings.Engine.Key.EXECUTE_START_EVENT_BEANS.toString(),
            "Execute start event beans in simulation",
            getFieldEditorParent());
    addField(executeStartEventBean);
    
    BooleanFieldEditor intermediateEventBean = new BooleanFieldEditor(
            EngineUISettings.Engine.Key.EXECUTE_INTERMEDIATE_EVENT_BEANS.toString(),
            "Execute intermediate event beans in simulation",
            getFieldEditorParent());
    addField(intermediateEventBean);

    // Pressing help on the page opens the process engine help topic.
    getControl().addHelpListener(e -> DesignerHelp.prefProcessEngine());
  }

  /**
   * Nothing is needed from the workbench, because the constructor already set the preference
   * store.
   */
  @Override
  public void init(IWorkbench workbench)
  {
    // do nothing
  }
}
