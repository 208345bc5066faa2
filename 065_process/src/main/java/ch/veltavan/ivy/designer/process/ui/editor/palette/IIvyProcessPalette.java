package ch.veltavan.ivy.designer.process.ui.editor.palette;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.process.model.ProcessKind;

/**
 * Palette through which additional items can be added.
 *
 */
@PublicAPI
public interface IIvyProcessPalette
{
  /**
   * Adds a group with the specified unique identifier to the Process
   * palette.
   *
   * @param groupIdentifier
   *          identifier for the group, must not be <code>null</code>
   * @param label
   *          the user presented label for the group, must not be <code>null</code>
   * @param position
   *          the position of the group: the smaller, the more on top of the Process
   *          palette it will be displayed.
   */
  @PublicAPI
  void addGroup(String groupIdentifier, String label, int position);

  /**
   * Adds an entry.
   * 
   * @see #addEntry(String, String, int)
   * 
   * @deprecated use {@link #addEntry(String, String, int)}
   */
  @PublicAPI
  @Deprecated(since = "9.2.0")
  void addProcessElementEntry(String groupIdentifier, String processElementClassName, int position,
          ProcessKind... processKinds);

  /**
   * Adds an entry to an existing group.
   *
   * @param groupIdentifier
   *          group ID must already exist using {@link #addGroup(String, String, int)}
   * @param processElementClassName
   *          class name of the process element type
   * @param position
   *          the position of the entry: the smaller, the more on top of the
   *          group it will be displayed.
   */
  @PublicAPI
  void addEntry(String groupIdentifier, String processElementClassName, int position);
}
