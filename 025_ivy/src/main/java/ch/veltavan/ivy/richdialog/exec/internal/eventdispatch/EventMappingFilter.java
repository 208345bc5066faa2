package ch.veltavan.ivy.richdialog.exec.internal.eventdispatch;

import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMapping;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMappingAction;

import java.util.regex.Pattern;

/**
 * The EventMappingFilter class offers two filter parameters: "widgetPathFilter"
 * and "actionDisplayFilter".
 * <p>
 * The "widgetPathFilter" should be used to filter (include) event mappings
 * heading from any widget with a matching widget path. It is implemented as
 * regular expression applied to the widget path (see
 * {@link WidgetPath#toString}). <br>
 * Example for a useful filter: "Dialog.*".
 * </p>
 * <p>
 * The "actionDisplayFilter" should be used to filter (include) event
 * mappings whose action has a matching display string.<br>
 * Example for a useful filter: ".*setLabel.*".
 * </p>
 * <p>
 * A mapping is included in the result set if any of the filters is matching.
 * </p>
 */
public class EventMappingFilter
{
  /**
   * True only via the no-argument constructor; then every mapping is accepted and the patterns
   * stay null.
   */
  private boolean fDoFilterAll = false;
  private Pattern fWidgetPathFilter;
  private Pattern fActionDisplayFilter;

  /**
   * For default filter mode which means no filtering at all
   */
  public EventMappingFilter()
  {
    fDoFilterAll = true;
  }

  /**
   * For the normal filter mode
   * 
   * @param wpFilter
   *          regular expression String matched against the widget path
   *          (could be null if not intended to be filtered by widget path).
   * @param acFilter
   *          regular expression String matched against the display string
   *          of the action (could be null if not intended to be filtered by
   *          action).
   * @see WidgetPath
   */
  public EventMappingFilter(String wpFilter, String acFilter)
  {
    fDoFilterAll = false;
    // An invalid expression throws PatternSyntaxException here. A null argument disables that
    // criterion; with both null, accepts rejects everything.
    fWidgetPathFilter = (wpFilter == null) ? null : Pattern.compile(wpFilter);
    fActionDisplayFilter = (acFilter == null) ? null : Pattern.compile(acFilter);
  }

  /**
   * true in case the mapping must be included in the result set, false if
   * this mapping must be excluded
   * 
   * @param mapping
   *          to be evaluated feasiblity
   * @return boolean true to accept this mapping, false to exclude it
   */
  public boolean accepts(IEventMapping mapping)
  {
    // special mode to include everything
    if (fDoFilterAll)
    {
      return true;
    }
    
    // include mappings with matching widget path
    String widgetPath = mapping.getEvent().getWidgetPath().toString();
    // matches() requires the whole path to match, so "Dialog" alone would not match a longer path;
    // hence the trailing ".*" in the examples.
    if (fWidgetPathFilter != null && fWidgetPathFilter.matcher(widgetPath).matches())
    {
      return true;
    }

    // include mappings with matching action display string
    IEventMappingAction action = mapping.getAction();
    
    // The criteria are combined with OR: a mapping whose widget path already matched is accepted
    // without checking the action.
    if (fActionDisplayFilter != null && fActionDisplayFilter.matcher(action.getDisplayString()).matches())
    {
      return true;
    }

    return false;
  }
}
