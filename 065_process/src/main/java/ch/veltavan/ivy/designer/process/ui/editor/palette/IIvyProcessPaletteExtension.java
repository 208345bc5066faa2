package ch.veltavan.ivy.designer.process.ui.editor.palette;

import ch.veltavan.api.PublicAPI;

/**
 * <p>
 * Designer Extension Point: Adds groups and entries to the palette of the Process editor.
 * </p>
 */
@PublicAPI
@Deprecated(forRemoval = true, since = "9.2")
public interface IIvyProcessPaletteExtension
{
  /**
   * Adds the groups of this extension to the palette.
   */
  @PublicAPI
  void addGroups(IIvyProcessPalette palette);

  /**
   * Adds the entries of this extension to the palette. Called after all
   * extensions have added their groups.
   */
  @PublicAPI
  void addEntries(IIvyProcessPalette palette);
}
