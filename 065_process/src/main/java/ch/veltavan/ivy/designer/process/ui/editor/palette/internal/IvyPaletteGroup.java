/*
 * Groups palette entries under one label and position, keeping its entries sorted and answering
 * which of them a process kind may use.
 */
package ch.veltavan.ivy.designer.process.ui.editor.palette.internal;

import ch.veltavan.ivy.process.model.ProcessKind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("restriction")
class IvyPaletteGroup implements Comparable<IvyPaletteGroup>
{
  private List<IvyPaletteEntry> fEntries = new ArrayList<>();
  private String fLabel;
  private int position;

  IvyPaletteGroup(String label, int _position)
  {
    this.fLabel = label;
    this.position = _position;
  }

  List<IvyPaletteEntry> getEntries(ProcessKind processKind)
  {
    List<IvyPaletteEntry> processKindEntries = new ArrayList<>();
    for (IvyPaletteEntry entry : fEntries)
    {
      if (entry.isVisibleFor(processKind))
      {
        processKindEntries.add(entry);
      }
    }
    return processKindEntries;
  }

  List<IvyPaletteEntry> getAllEntries()
  {
    // Returns the live list held by the group, so changes made by the caller alter the group.
    return fEntries;
  }

  String getLabel()
  {
    return this.fLabel;
  }

  void addEntry(IvyPaletteEntry ivyPaletteEntry)
  {
    fEntries.add(ivyPaletteEntry);
    // Resorting on every add keeps the list ordered by entry position and label, so the filtered
    // lists built from it come out in order too.
    Collections.sort(fEntries);
  }

  boolean hasVisibleEntriesFor(ProcessKind processKind)
  {
    for (IvyPaletteEntry entry : fEntries)
    {
      if (entry.isVisibleFor(processKind))
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public int compareTo(IvyPaletteGroup o)
  {
    if (this.position > o.position)
    {
      return +1;
    }
    else if (this.position < o.position)
    {
      return -1;
    }
    else
    {
      // Groups sharing a position compare equal, so a stable sort leaves them in the order they
      // were handed over.
      return 0;
    }
  }
}
