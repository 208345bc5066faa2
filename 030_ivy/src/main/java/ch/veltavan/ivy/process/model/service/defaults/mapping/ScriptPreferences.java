/*
 * Reads the IvyScript default action table inscription for a project. The value is stored in the
 * project's Ivy Eclipse preferences, keyed under the script preference page qualifier.
 */
package ch.veltavan.ivy.process.model.service.defaults.mapping;

import ch.veltavan.ivy.components.style.EclipsePreferences;
import ch.veltavan.ivy.process.DefaultActionInscription;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.QualifiedName;

public class ScriptPreferences
{
  private EclipsePreferences designerPrefs;
  private static final String SCRIPT_QUALIFIER = "ch.veltavan.ivy.designer.preferences.IvyScriptPreferencePage";

  public ScriptPreferences(IProject project)
  {
    designerPrefs = EclipsePreferences.createIvyPrefsFor(project);
  }

  public DefaultActionInscription getDefaultTableInscription()
  {
    QualifiedName key = toKey("DEFAULT_ACTION_TABLE_INSCRIPTION");
    // Falls back to ACTION_INSCRIPTION_IN when nothing is stored. A stored string that is not an
    // exact DefaultActionInscription constant name makes valueOf throw IllegalArgumentException.
    String defaultAction = designerPrefs.get(key, DefaultActionInscription.ACTION_INSCRIPTION_IN.toString());
    return DefaultActionInscription.valueOf(defaultAction);
  }

  private static QualifiedName toKey(String scriptSettingKey)
  {
    return new QualifiedName(SCRIPT_QUALIFIER, scriptSettingKey);
  }
}
