/*
 * Adapts each IBpmnProcessElementUi extension from the extension point manager to the element-UI,
 * palette, process-element and inscription-editor interfaces implemented here. Every method
 * reloads the full extension list through loadAll and keeps no state. Lookups pick the extension
 * whose getName equals the given class name or identifier. When none matches they return null, or
 * an empty list for getTabs, while palette registration forwards to every loaded extension.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.masks.fw.IInscriptionEditorTab;
import ch.veltavan.ivy.designer.inscription.ui.thirdparty.BpmnInscriptionEditor;
import ch.veltavan.ivy.designer.process.ui.editor.palette.IIvyProcessPalette;
import ch.veltavan.ivy.designer.process.ui.editor.palette.IIvyProcessPaletteExtension;
import ch.veltavan.ivy.extension.IvyExtensionPointManagerFactory;
import ch.veltavan.ivy.process.config.element.ElementConfigurator;
import ch.veltavan.ivy.process.element.IBpmnIconFactory;
import ch.veltavan.ivy.process.element.IExtensibleProcessElementFactory;
import ch.veltavan.ivy.process.element.IExtensibleStandardProcessElementExtension;
import ch.veltavan.ivy.process.model.NodeElement;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Bridge between IFramework APIs and {@link IBpmnProcessElementUi}
 */
@SuppressWarnings("rawtypes")
public class BpmnProcessElementUiBridge implements 
IProcessElementUiInformationExtension,
IExtensibleStandardProcessElementExtension,
IIvyProcessPaletteExtension,
BpmnInscriptionEditor
{
  @Override
  public String getShortName(String processElementClassName, Locale locale)
  {
    return find(processElementClassName).map(ext -> ext.getShortName(locale)).orElse(null);
  }

  @Override
  public String getName(String processElementClassName, Locale locale)
  {
    return find(processElementClassName).map(ext -> ext.getName(locale)).orElse(null);
  }

  @Override
  public String getDescription(String processElementClassName, Locale locale)
  {
    return find(processElementClassName).map(ext -> ext.getDescription(locale)).orElse(null);
  }
  
  /**
   * Uses processElementClassName.equals, so unlike the Objects.equals lookups below, a null name
   * throws NullPointerException instead of matching an extension whose name is null.
   */
  private Optional<IBpmnProcessElementUi> find(String processElementClassName)
  {    
    return loadAll().stream()
            .filter(ext -> processElementClassName.equals(ext.getName()))
            .findAny();
  }

  /**
   * Queried again on every call; nothing is cached in this class, so each lookup sees whatever the
   * manager returns at that moment.
   */
  private static List<IBpmnProcessElementUi> loadAll()
  {
    return IvyExtensionPointManagerFactory.getIvyExtensionPointManager()
            .getExtensionsSilent(IBpmnProcessElementUi.class);
  }

  public String getName()
  {
    return BpmnProcessElementUiBridge.class.getName();
  }

  @Override
  public void declareProcessElements(IExtensibleProcessElementFactory factory)
  {
    // no process elements via bridge needed
  }

  public Icon createBpmnIcon(IBpmnIconFactory iconFactory, String iconName)
  {
    // Treats iconName as an extension name. If no extension matches or its getIcon yields null,
    // Optional.map leaves the result empty and null is returned; otherwise the URL becomes an
    // ImageIcon passed with false to the icon factory.
    return find(iconName).map(IBpmnProcessElementUi::getIcon)
      .map(url -> iconFactory.createActivityBpmnIcon(new ImageIcon(url), false))
      .orElse(null);
  }

  @Override
  public void addGroups(IIvyProcessPalette palette)
  {
    loadAll().forEach(ext -> ext.addPaletteGroup(palette));
  }

  @Override
  public void addEntries(IIvyProcessPalette palette)
  {
    // Each extension registers its entry under its own getName value, the same key the lookups in
    // this class match on.
    loadAll().forEach(ext -> ext.addPaletteEntry(palette, ext.getName()));
  }

  public boolean isResponsible(String processElementIdentifier)
  {
    return loadAll().stream().anyMatch(ext -> Objects.equals(processElementIdentifier, ext.getName()));
  }

  public <T extends ElementConfigurator<? extends NodeElement>> List<IInscriptionEditorTab> getTabs(T configurator,
          String processElementIdentifier)
  {
    var match = loadAll().stream()
        .filter(ext -> Objects.equals(ext.getName(), processElementIdentifier))
        .findFirst();
    if (match.isPresent())
    {
      return match.get().getEditorTabs(configurator);
    }
    return Collections.emptyList();
  }

  /**
   * Returns Boolean rather than boolean so that null can signal no matching extension, distinct
   * from an explicit false.
   */
  public Boolean showDefaultTabs(String processElementIdentifier)
  {
    return loadAll().stream()
        .filter(ext -> Objects.equals(ext.getName(), processElementIdentifier))
        .map(IBpmnProcessElementUi::showDefaultTabs)
        .findAny()
        .orElse(null);
  }

  public String getHelpID(String processElementIdentifier)
  {
    // The null filter lets a matching extension with a help ID win over one without, if several
    // share the identifier; the result is null only when none has one.
    return loadAll().stream()
        .filter(ext -> Objects.equals(ext.getName(), processElementIdentifier))
        .filter(ext -> ext.getHelpID() != null)
        .map(ext -> ext.getHelpID())
        .findAny()
        .orElse(null);
  }

  public String getHelpPath(String processElementIdentifier)
  {
    return loadAll().stream()
        .filter(ext -> Objects.equals(ext.getName(), processElementIdentifier))
        .filter(ext -> ext.getHelpPath() != null)
        .map(ext -> ext.getHelpPath())
        .findAny()
        .orElse(null);
  }
}
