/*
 * Lists the process fields a search can target. Each constant wraps a searchable field built from
 * a display name, help text and a wildcard flag, and getName, getDescription and useWildcards
 * delegate to it.
 */
package ch.veltavan.ivy.process.search;

import ch.veltavan.ivy.search.restricted.ISearchableField;
import ch.veltavan.ivy.search.restricted.SearchFactory;

import java.util.EnumSet;

public enum ProcessSearchField implements ISearchableField
{
  NAME("Name", "Enter a part of the name of a process or process element you are looking for.", true),
  DESCRIPTION("Description", "Enter a part of the description of a process or process element you are looking for.", true),
  /**
   * PID and the two internal fields below are the only ones created with wildcards disabled.
   */
  PID("Pid", "Enter the process identifier (PID) of a process or process element you are looking for.", false),
  INSCRIPTION("Inscription", "Enter a part of the inscription of a process or process element you are looking for.", true),
  NAMESPACE("Namespace", "Enter a part of the namespace of a process you are looking for.", true),
  TAGS("Tags", "Enter a part of the tag name of a process element you are looking for.", true),
  PROCESS_CALL("Process Start", "Internal - PID of called StartSub.", false),
  EXCEPTION_CALL("Exception", "Internal - PID of used ProcessException.", false);

  /**
   * EnumSet.range follows declaration order, so this holds the six constants NAME through TAGS and
   * leaves out PROCESS_CALL and EXCEPTION_CALL. A constant inserted between NAME and TAGS would
   * also become visible.
   */
  public final static EnumSet<ProcessSearchField> UI_VISIBLE_PROCESS_SEARCH_FIELDS = EnumSet.range(NAME, TAGS);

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
