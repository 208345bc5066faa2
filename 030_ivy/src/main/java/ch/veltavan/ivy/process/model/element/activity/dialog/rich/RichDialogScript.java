package ch.veltavan.ivy.process.model.element.activity.dialog.rich;

import ch.veltavan.ivy.process.model.element.ScriptableMappings;
import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.model.element.value.Mappings;

/**
 * A dialog activity that runs script code. Its panel mappings are kept apart from the scriptable
 * mappings it inherits.
 */
public interface RichDialogScript extends Activity, ScriptableMappings
{
  /**
   * Sets the script of this dialog script
   * @param code the code to set
   */
  void setCode(String code);

  /**
   * Retrieves the script of this dialog script
   * @return the code
   */
  String getCode();

  /**
   * Retrieves the panel mappings
   * @return the panel mappings
   */
  Mappings getPanelMappings();

  /**
   * Sets the panel mappings
   * @param panelMappings the panel mappings to set
   */
  void setPanelMappings(Mappings panelMappings);
}
