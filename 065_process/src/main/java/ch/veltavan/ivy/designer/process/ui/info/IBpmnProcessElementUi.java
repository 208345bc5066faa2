package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.bpm.exec.IBpmnProcessElement;
import ch.veltavan.ivy.designer.inscription.ui.masks.fw.IInscriptionEditorTab;
import ch.veltavan.ivy.designer.process.ui.editor.palette.IIvyProcessPalette;
import ch.veltavan.ivy.designer.process.ui.editor.palette.internal.PaletteGroup;
import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.ivy.extension.IvyExtensionPointManagerFactory;
import ch.veltavan.ivy.process.config.element.ElementConfigurator;
import ch.veltavan.ivy.process.model.NodeElement;

import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

/**
 * Designer UI for a {@link IBpmnProcessElement}.
 *
 */
@PublicAPI
public interface IBpmnProcessElementUi
{
  /**
   * Palette position that addPaletteEntry gives to every entry it adds; all such entries share
   * this one value.
   */
  static int DEFAULT_PALETTE_POSITION = 100000;

  @PublicAPI
  String getName();

  @PublicAPI
  default String getShortName(Locale locale)
  {
    // Falls back to the full name for the same locale when no short name is given.
    return getName(locale);
  }

  @PublicAPI
  default String getName(Locale locale)
  {
    // The locale is ignored unless this method is overridden.
    return getName();
  }

  /**************************************************
   * Returns the description for this process element.
   */
  @PublicAPI
  default String getDescription(Locale locale)
  {
    return null;
  }

  /**
   * @return the icon. may be <code>null</code> to refer to the default icon....
   */
  default URL getIcon()
  {
    return null;
  }

  /**
   * @return the specific editor tabs. As default returns an empty list.
   */
  default List<IInscriptionEditorTab> getEditorTabs(ElementConfigurator<? extends NodeElement> configurator)
  {
    return Collections.emptyList();
  }

  /**
   * @return whether the default tabs are shown. As default returns false.
   */
  @PublicAPI
  default boolean showDefaultTabs()
  {
    return false;
  }

  /**
   * Used to enhance IBPM with additional palette groups
   * @param palette the palette which can be extended
   */
  @PublicAPI
  default void addPaletteGroup(IIvyProcessPalette palette)
  {
    // nothing to do by default
  }

  @PublicAPI
  default void addPaletteEntry(IIvyProcessPalette palette, String name)
  {
    // The group is null when no registered element carries this name.
    palette.addEntry(getDefaultGroup(name), name, DEFAULT_PALETTE_POSITION);
  }

  default String getDefaultGroup(String name)
  {
    // An unknown name yields an empty lookup, so the result is null rather than an exception.
    return find(name)
            .map(IBpmnProcessElement::getKind)
            .map(this::toPaletteGroup)
            .orElse(null);
  }

  /**
   * Returns the URL path to the help page for this process element.
   */
  @PublicAPI
  default String getHelpPath()
  {
    return DesignerHelp.processElementPath(getHelpID());
  }

  /**
   * Returns additional identifier for view specific help page.
   */
  @SuppressWarnings("static-method")
  default String getHelpID()
  {
    return null;
  }

  private static Optional<IBpmnProcessElement> find(String name)
  {
    // Matches on the exact name, and two null names also match; if several elements share a name,
    // any one of them may be picked.
    return IvyExtensionPointManagerFactory.getIvyExtensionPointManager().getExtensionsSilent(IBpmnProcessElement.class)
            .stream()
            .filter(ext -> Objects.equals(name, ext.getName()))
            .findAny();
  }

  private String toPaletteGroup(IBpmnProcessElement.ElementKind kind)
  {
    // Start, intermediate and call-and-wait kinds go to the event/gateway group; every other kind,
    // including any new one, falls to the activity group.
    return switch (kind)
    {
      case START_EVENT, INTERMEDIATE_EVENT, CALL_AND_WAIT -> PaletteGroup.EVENT_GATEWAY.getIdentifier();
      default -> PaletteGroup.ACTIVITY.getIdentifier();
    };
  }
}
