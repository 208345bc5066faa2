/*
 * Copies the Eclipse text editor's error and warning annotation colors and images into
 * ValidationPreferences, and installs the Javadoc-based help text provider. On bundle start, the
 * plugin registers itself as a listener on the editors preference store, loads both current
 * settings once, and sets the provider factory. Later preference changes come back through
 * propertyChange and refresh only the matching entry. On stop, the plugin unregisters, disposes
 * the ValidationPreferences entries and clears the static instance that getDefault exposes. Two
 * helpers read or create named sections of the plugin's dialog settings.
 */
package ch.veltavan.ivy.guiComponents;

import ch.veltavan.ivy.guiComponents.completors.JavadocHelpTextProvider;
import ch.veltavan.ivy.scripting.help.IConfigurableHelpTextProvider;
import ch.veltavan.swt.validation.ValidationPreferences;
import ch.veltavan.validation.Severity;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.AnnotationPreference;
import org.eclipse.ui.texteditor.MarkerAnnotationPreferences;
import org.osgi.framework.BundleContext;

public class GuiComponentsPlugin extends AbstractUIPlugin implements IPropertyChangeListener
{
  private static GuiComponentsPlugin plugin;

  public GuiComponentsPlugin()
  {
    // A second instance throws while one is active, so getDefault returns the running instance.
    if (plugin != null)
    {
      throw new IllegalStateException("Only one instance of GuiComponentsPlugin is allowed.");
    }
    plugin = this;
  }

  public static GuiComponentsPlugin getDefault()
  {
    return plugin;
  }

  @Override
  public void start(BundleContext context) throws Exception
  {
    super.start(context);
    // Once this listener is registered, later color or image changes reach propertyChange.
    EditorsUI.getPreferenceStore().addPropertyChangeListener(this);
    // A null property loads every error and warning preference, not only one changed key.
    updateValidationPreferences(null);
    // The constructor reference is installed as a factory, so JavadocHelpTextProvider instances
    // are built on demand.
    IConfigurableHelpTextProvider.set(JavadocHelpTextProvider::new);
  }

  @SuppressWarnings("unchecked")
  private static void updateValidationPreferences(String property)
  {
    for (AnnotationPreference ap : new MarkerAnnotationPreferences().getAnnotationPreferences())
    {
      // A non-null property refreshes only the annotation preference that owns that key, for
      // example its color key.
      if (property == null || ap.isPreferenceKey(property))
      {
        Severity serverity = toSeverity(ap.getAnnotationType());
        // Any annotation type other than the two text editor ids maps to null and is skipped.
        if (serverity != null)
        {
          RGB color = PreferenceConverter.getColor(EditorsUI.getPreferenceStore(), ap.getColorPreferenceKey());
          ValidationPreferences.update(serverity, color, ap.getImageDescriptor());
        }
      }
    }
  }

  private static Severity toSeverity(Object annotationType)
  {
    if ("org.eclipse.ui.workbench.texteditor.error".equals(annotationType))
    {
      return Severity.ERROR;
    }
    if ("org.eclipse.ui.workbench.texteditor.warning".equals(annotationType))
    {
      return Severity.WARNING;
    }
    return null;
  }

  @Override
  public void propertyChange(PropertyChangeEvent event)
  {
    updateValidationPreferences(event.getProperty());
  }

  @Override
  public void stop(BundleContext context) throws Exception
  {
    // The listener is removed before disposeAll, so a late preference change cannot refill
    // ValidationPreferences during shutdown.
    EditorsUI.getPreferenceStore().removePropertyChangeListener(this);
    ValidationPreferences.disposeAll();
    super.stop(context);
    // The instance is cleared last, so getDefault returns null afterwards and the constructor
    // accepts a new instance.
    plugin = null;
  }

  /**
   * Returns the named section, creating it on first request, so callers never receive null.
   */
  public IDialogSettings getDialogSettingsSection(String sectionName)
  {
    IDialogSettings dialogSettings = GuiComponentsPlugin.getDefault().getDialogSettings();
    IDialogSettings section = dialogSettings.getSection(sectionName);
    if (section == null)
    {
      section = dialogSettings.addNewSection(sectionName);
    }
    return section;
  }

  /**
   * Only checks for the section and never creates it, unlike getDialogSettingsSection.
   */
  public boolean hasDialogSettingsSection(String sectionName)
  {
    IDialogSettings dialogSettings = GuiComponentsPlugin.getDefault().getDialogSettings();
    if (dialogSettings.getSection(sectionName) != null)
    {
      return true;
    }
    return false;
  }
}
