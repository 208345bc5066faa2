/*
 * Kinds of workflow item whose categories the chooser collects; each constant yields its own
 * editor action provider.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.category;

import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action.IIvyScriptBrowserActionProvider;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public enum UsageType
{
  CASE,
  TASK,
  START 
  {
    @Override
    public List<String> additionalCmsEntries()
    {
      // Only START adds CMS entries; the other constants return an empty list.
      return List.of("cssIcon", "tooltip");
    }
  };

  public String toName()
  {
    // CASE gives "Case".
    return StringUtils.capitalize(name().toLowerCase());
  }

  public IIvyScriptBrowserActionProvider getIvyScriptBrowserActionProvider()
  {
    return (shell, editor) -> new CategoryPathChooserAction(editor, shell, this);
  }

  public List<String> additionalCmsEntries()
  {
    return List.of();
  }
}
