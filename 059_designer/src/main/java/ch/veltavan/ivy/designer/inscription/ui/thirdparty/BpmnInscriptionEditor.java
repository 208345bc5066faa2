package ch.veltavan.ivy.designer.inscription.ui.thirdparty;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.designer.inscription.ui.masks.fw.IInscriptionEditorTab;
import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.ivy.process.config.element.ElementConfigurator;
import ch.veltavan.ivy.process.model.NodeElement;

import java.util.Collections;
import java.util.List;

/**
 * Interface used by the Process Designer to extend an internal BPMN Process.
 */
@Deprecated(since = "9.2", forRemoval = true)
@PublicAPI
public interface BpmnInscriptionEditor
{
  /**
   * Returns whether this BPMN extension is responsible for the given BPMN-call.
   * 
   * @param processElementIdentifier
   * @return true if responsible, otherwise false
   */
  @PublicAPI
  public boolean isResponsible(String processElementIdentifier);

  /**
   * Returns if the default tabs should be shown in the inscription dialog for this
   * BPMN call.
   *
   * @return true on default shown, otherwise false.
   */
  @PublicAPI
  default boolean showDefaultTabs()
  {
    // By default the default tabs are hidden.
    return false;
  }

  /**
   * Returns if the default tabs should be shown in the inscription dialog for this
   * BPMN call.
   * @param processElementIdentifier
   * @return the result of {@link #showDefaultTabs()} if responsible, otherwise null
   */
  default Boolean showDefaultTabs(String processElementIdentifier)
  {
    // The identifier overloads only delegate when responsible. Otherwise this one returns null
    // rather than false, so callers can tell "not responsible" from "hide".
    if (isResponsible(processElementIdentifier))
    {
      return showDefaultTabs();      
    }
    return null;
  }

  /**
   * @param <T> an element configurator type
   * @param configurator the configurator which launches the editor
   * @return the tabs to be added to the inscription dialog.
   */
  default <T extends ElementConfigurator<? extends NodeElement>> List<IInscriptionEditorTab> getTabs(T configurator)
  {
    // Default contributes no tabs.
    return Collections.emptyList();
  }

  /**
   * @param <T> an element configurator type
   * @param configurator the configurator which launches the editor
   * @param processElementIdentifier
   * @return the tabs to be added to the inscription dialog.
   */
   default <T extends ElementConfigurator<? extends NodeElement>> List<IInscriptionEditorTab> getTabs(
           T configurator,
           String processElementIdentifier)
  {
    if (isResponsible(processElementIdentifier))
    {
      return getTabs(configurator);
    }
    // Unlike the other identifier overloads, an empty list is returned here, never null.
    return Collections.emptyList();
  }

  /**
   * Returns the help "id" of the execution item. This "id" points to an external documentation file within the project.
   * 
   * @param processElementIdentifier
   * @return help id, or null if not responsible
   */
  default String getHelpID(String processElementIdentifier)
  {
    if (isResponsible(processElementIdentifier))
    {
      return getHelpID();      
    }
    return null;
  }

  /**
   * Returns the help "id" of the execution item. This "id" points to an external documentation file within the project.
   * 
   * @return help id
   */
  default String getHelpID()
  {
    // With this default, getHelpPath() passes null to DesignerHelp.processElementPath unless
    // overridden.
    return null;
  }
  
  /**
   * Returns the location relative within the designer that shows the help of the given child element
   * 
   * @return the help path built from {@link #getHelpID()}
   */
  @PublicAPI
  default String getHelpPath()
  {
    return DesignerHelp.processElementPath(getHelpID());
  }
  
  /**
   * Returns the location relative within the designer that shows the help of the given process element
   * @param processElementIdentifier
   * @return full path to the help set or null
   */
  default String getHelpPath(String processElementIdentifier)
  {
    // Returns null when not responsible.
    if (isResponsible(processElementIdentifier))
    {
      return getHelpPath();      
    }
    return null;
  }
}
