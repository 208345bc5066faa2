/*
 * Looks up view technologies registered as extensions of IViewTechnologyDesignerUi through the
 * extension point manager.
 */
package ch.veltavan.ivy.designer.ui.view;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.List;
import java.util.Objects;

public class ViewTechnologyDesignerUiRegistry
{
  public static List<IViewTechnologyDesignerUi> getRegisteredViewTechnologies()
  {
    return IIvyExtensionPointManager.instance().getExtensions(IViewTechnologyDesignerUi.class);
  }

  /**
   * Returns the first registered technology whose id equals the argument, or null when none
   * matches. Because the comparison uses Objects.equals, a null argument matches a technology
   * reporting a null id.
   */
  public static IViewTechnologyDesignerUi getViewTechnology(String viewTechnologyIdentifier)
  {
    return getRegisteredViewTechnologies().stream()
            .filter(tech -> Objects.equals(tech.getViewTechId(), viewTechnologyIdentifier))
            .findFirst()
            .orElse(null);
  }
}
