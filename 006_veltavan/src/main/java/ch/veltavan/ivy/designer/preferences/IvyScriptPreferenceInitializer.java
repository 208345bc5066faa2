/*
 * Registers the IvyScript defaults (inscription ACTION_INSCRIPTION_IN, visibility NOVICE) and
 * installs a listener that pushes a changed visibility level into VisibilityManager.
 */
package ch.veltavan.ivy.designer.preferences;

import ch.veltavan.ivy.process.DefaultActionInscription;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.ivy.scripting.types.impl.VisibilityManager;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Initializer for the ivyscript preference page
 */
public class IvyScriptPreferenceInitializer extends AbstractPreferenceInitializer {

  public IvyScriptPreferenceInitializer() {
  }

  @Override
  public void initializeDefaultPreferences() {
    var store = IvyScriptSettings.SINGLETON.getPreferenceStore();
    store.setDefault(IvyScriptSettings.IvyScript.Key.DEFAULT_ACTION_TABLE_INSCRIPTION.toString(), DefaultActionInscription.ACTION_INSCRIPTION_IN.name());
    store.setDefault(IvyScriptSettings.IvyScript.Key.VISIBILITY_LEVEL.toString(), VisibilityLevel.NOVICE.name());

    // The level is re-read through IvyScriptSettings instead of taken from the event value, so a
    // blank or unknown value still falls back to NOVICE.
    store.addPropertyChangeListener(event -> {
    	if(event != null && IvyScriptSettings.IvyScript.Key.VISIBILITY_LEVEL.toString().equals(event.getProperty())) {
    		VisibilityManager.getInstance().setDefaultGuiVisibility(IvyScriptSettings.IvyScript.getVisibilityLevel());
    	}
    });
  }
}
