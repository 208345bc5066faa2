package ch.veltavan.ivy.designer.inscription.ui.thirdparty;

import ch.veltavan.ivy.extension.IvyExtensionPointManagerFactory;

import java.util.List;

/**
 * Utility class to search for the extensions of type {@link BpmnInscriptionEditor}
 *  
 */
public final class BpmnEditorExtensions
{
  @SuppressWarnings("javadoc")
  private BpmnEditorExtensions()
  {
  }

  /**
   * Locates the extension which is responsible to display the content of the given <code>modElementName</code>
   * @param modElementName process element identifier
   * @return first found extension/editor which is responsible
   */
  public static BpmnInscriptionEditor findEditor(String modElementName)
  {
    // Extensions are fetched on every call; nothing is cached.
    List<BpmnInscriptionEditor> extensionsSilent = IvyExtensionPointManagerFactory.getIvyExtensionPointManager()
            .getExtensionsSilent(BpmnInscriptionEditor.class);
    // The first responsible extension wins, in the order the manager returns them. Returns null
    // when none is responsible, so callers must check.
    return extensionsSilent.stream()
            .filter(e->e.isResponsible(modElementName))
            .findFirst()
            .orElse(null);
  }
}
