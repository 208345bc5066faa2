/*
 * Check-box action that shows or hides the graphical editor's indicator painting and stores the
 * choice as "visualIndicator" for the editor input.
 */
package ch.veltavan.ivy.designer.webeditor.editors.actionbar.actions;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.preferences.HTMLDialogPreference;

import org.eclipse.jface.action.IAction;

public class ToggleIndicatorsAction extends AbstractWebEditorAction {

  public static final String TOOLTIP = "Show indicator for CMS use, data binding and logic mapping";
  public static final String TOGGLE_INDICATORS_ACTION_ID ="ch.veltavan.ivy.designer.webeditor.indicator";
  private static final String ICON_TOGGLE_INDICATORS_PATH = "icons/toggle_indicators.png";

  public ToggleIndicatorsAction() {
    // The label is empty, so only the icon and tooltip identify the action.
    super("", IAction.AS_CHECK_BOX);
    setId(TOGGLE_INDICATORS_ACTION_ID);
    setActionDefinitionId(TOGGLE_INDICATORS_ACTION_ID);
    setToolTipText(TOOLTIP);
    setImageDescriptor(createImageDescriptor(ICON_TOGGLE_INDICATORS_PATH));
    setEnabled(false);
  }


  @Override
  public void run() {
	  if(getWebEditor() != null) {
	  	final GEController geController = getWebEditor().getGraphicalEditor().getController();
	  	if(geController != null) {
	  	  // For a check-box action, JFace toggles the checked state before run, so this value is
	  	  // the state the user just selected; it is stored first and then applied.
	  	  final boolean isChecked = isChecked();
	  	  storeLastSession(isChecked);
	  	  if(isChecked) {
          geController.addIndicationPaintListener();
	  	  } else {
	  	    geController.removeIndicationPaintListener();
	  	  }
	  	}
	  }
  }

  private void storeLastSession(final boolean isChecked) {
    HTMLDialogPreference
        .getInstance(getWebEditor().getEditorInput())
        .setProperty("visualIndicator", isChecked);
  }


  /**
   * The checked state follows the controller's marker flag; when there is no controller, the
   * previous checked state is left unchanged.
   */
  @Override
  public void updateState() {
    super.updateState();
	  if(getWebEditor() != null) {
	  	GEController geController = getWebEditor().getGraphicalEditor().getController();
	  	if(geController != null) {
	  	  setChecked(geController.isShowMarkers());
	  	}
	  }
  }

}
