package ch.veltavan.ivy.richdialog.exec.internal.uistate;

import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;

import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCContainer;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class UiStateUtil
{

  private UiStateUtil()
  {
    // avoid instantiation
  }

  /**
   * Recursively collect all component having names from rich dialog UI. Components are detected
   * at their level.
   * 
   * @param rdPanel
   * @return map of components having a name attribute
   */
  public static Map<String, ULCComponent> getRichDialogComponents(IRichDialogPanel rdPanel)
  {
    // Names are the keys. If two components share a name, the one visited later replaces the
    // earlier one.
    Map<String, ULCComponent> components = new HashMap<String, ULCComponent>();
    ULCContainer component = RichDialogUtil.getUlcComponent(rdPanel);
    String componentName = component.getName();
    // The root panel is added only with a name; both null and "" are skipped.
    if (!StringUtils.isEmpty(componentName))
    {
      components.put(componentName, component);
    }
    getRichDialogComponentsInternal(components, component);
    return components;
  }

  private static void getRichDialogComponentsInternal(Map<String, ULCComponent> components,
          ULCContainer container)
  {
    ULCComponent[] containerComponents = container.getComponents();
    for (ULCComponent component : containerComponents)
    {
      // Skipping here also skips the embedded panel's whole subtree, because the recursion below
      // is never reached.
      if (component instanceof IRichDialogPanel)
      {
        // do not handle embedded rich dialogs here
        continue;
      }

      String componentName = component.getName();
      if (!StringUtils.isEmpty(componentName))
      {
        components.put(componentName, component);
      }

      // A container is searched whether or not it has a name itself.
      if (component instanceof ULCContainer)
      {
        getRichDialogComponentsInternal(components, (ULCContainer) component);
      }
    }
  }
}
