package ch.veltavan.ivy.process.schema.start;

import ch.veltavan.ivy.process.schema.hint.MultiLine;
import ch.veltavan.ivy.process.schema.script.Macro;

/**
 * Corresponds a start of a request
 */
public class RequestSchema
{
  /**
   * Signals if the process can be started over from http(s) or not.
   */
  public boolean isHttpRequestable;
  /**
   * Provides a description of the request.
   */
  @Macro
  public String name;
  /**
   * Provides a HTML description that will be displayed on the start form.
   */
  @MultiLine
  @Macro
  public String description;
  /**
   * Defines the category for grouping requests.
   */
  public String category;
  /**
   * Custom start fields can be used to pass additional information that is displayed on the start List.
   */
  public CustomStartFieldsSchema customFields;
  /**
   * Only start processes are listed in the start list, of which this checkbox is ticked.
   */
  public boolean isVisibleOnStartList;
  /**
   * Defines an identifier for a link, allowing it to be uniquely referenced
   * and accessed.
   */
  public String linkName;
}
