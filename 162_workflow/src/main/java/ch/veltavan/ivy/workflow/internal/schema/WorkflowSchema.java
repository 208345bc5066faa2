/*
 * Describes the shape of the workflow configuration as a Jackson-annotated type tree: a History
 * section with a ForSubstitutes setting that takes one of two visibility values and defaults to
 * VISIBLE.
 */
package ch.veltavan.ivy.workflow.internal.schema;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

public class WorkflowSchema
{
  public HistorySchema History;

  public static class HistorySchema
  {
    @JsonPropertyDescription("Can completed cases and tasks be seen by substitutes of the user who worked on them?")
    @JsonProperty(defaultValue = "VISIBLE")
    public Visibility ForSubstitutes;

    public static enum Visibility
    {
      VISIBLE, INVISIBLE;
    }
  }
}
