/*
 * Enumerates the fields a process model search can target. Each constant builds its delegate
 * through SearchFactory from a label, a help text and a wildcard flag, and the three interface
 * methods forward to that delegate. The UI-visible set is taken by declaration order, so the
 * position of each constant decides whether the search UI shows it.
 */
package ch.veltavan.ivy.process;

import ch.veltavan.ivy.search.restricted.ISearchableField;
import ch.veltavan.ivy.search.restricted.SearchFactory;

import java.util.EnumSet;

/**
 * Defines searchable fields for process models.
 */
public enum ProcessSearchField implements ISearchableField
{
  /**
   * The third argument is the wildcard flag; of these seven, only PID and the two internal fields
   * pass false.
   */
  NAME("Name", "Enter a part of the name of a process or process element you are looking for.", true),
  DESCRIPTION("Description", "Enter a part of the description of a process or process element you are looking for.", true),
  PID("Pid", "Enter the process identifier (PID) of a process or process element you are looking for.", false),
  INSCRIPTION("Inscription", "Enter a part of the inscription of a process or process element you are looking for.", true),
  NAMESPACE("Namespace", "Enter a part of the namespace of a process you are looking for.", true),
  /**
   * EnumSet.range spans NAME through NAMESPACE in declaration order, so these two constants stay
   * hidden from the UI only while they are declared after NAMESPACE.
   */
  PROCESS_CALL("Process Start", "Internal - PID of called StartSub.", false), 
  EXCEPTION_CALL("Exception", "Internal - PID of used ProcessException.", false);

  /** Fields to be displayed in the process model search UI */
  public static final EnumSet<ProcessSearchField> UI_VISIBLE_PROCESS_SEARCH_FIELDS = EnumSet.range(NAME, NAMESPACE);
  
  /**
   * Delegate for the three interface methods, created once per constant when the enum is
   * initialized.
   */
  ISearchableField field;
  
  private ProcessSearchField(String name, String description, boolean wildcards)
  {
    this.field = SearchFactory.createSearchableField(name, description, wildcards);
  }

  @Override
  public String getName()
  {
    return field.getName();
  }

  @Override
  public boolean useWildcards()
  {
    return field.useWildcards();
  }

  @Override
  public String getDescription()
  {
    return field.getDescription();
  }
}
