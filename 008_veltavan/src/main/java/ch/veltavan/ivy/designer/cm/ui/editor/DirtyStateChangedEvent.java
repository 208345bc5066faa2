/*
 * Immutable notice of a dirty-state change, carrying the affected locale and the kind of
 * modification.
 */
package ch.veltavan.ivy.designer.cm.ui.editor;

import ch.veltavan.io.ModificationKind;

import java.util.Locale;

public class DirtyStateChangedEvent
{
  private final Locale locale;
  private final ModificationKind kind;

  public DirtyStateChangedEvent(Locale locale, ModificationKind kind)
  {
    this.locale = locale;
    this.kind = kind;
  }
  
  public Locale locale()
  {
    return locale;
  }
  
  public ModificationKind kind()
  {
    return kind;
  }
}
