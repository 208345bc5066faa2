/*
 * Holds the shared string names the PrimeFaces converters match against host elements. These are
 * attribute names (ATTR_), tag local names without a namespace prefix (TAG_), facet names
 * (FACET_), plus a few prefixes and values. Interface fields are implicitly public, static and
 * final, so the explicit modifiers on some members change nothing. The converters pass these names
 * to helper lookups such as getChildElements and getChildrenFacetByName.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.constant;

import java.util.Arrays;
import java.util.List;

public interface IPrimefacesConstants
{
  /**
   * Several constants share a string: ATTR_LAYOUT and TAG_LAYOUT are both "layout", and
   * ATTR_HEADER and FACET_HEADER are both "header". Pick the constant by whether an attribute, an
   * element or a facet is being matched.
   */
  public String ATTR_COLUMNS = "columns";
  public String ATTR_EMPTY_CONTAINER = "empty-container";
  String ATTR_FULLPAGE = "fullPage";
  String ATTR_ICON = "icon";
  String ATTR_ID = "id";
  String ATTR_HEADER_TEXT = "headerText";
  String ATTR_HEADER = "header";
  String ATTR_FOOTER = "footer";
  String ATTR_LAYOUT = "layout";
  String ATTR_LEGEND = "legend";
  String ATTR_LIBRARY = "library";
  String ATTR_LISTENER = "listener";
  String ATTR_NAME = "name";
  String ATTR_POSITION = "position";
  String ATTR_URL = "url";
  String ATTR_VALIDATION_RESULT_TYPE = "validationResultType";
  String ATTR_VALUE = "value";
  String ATTR_SCROLLABLE = "scrollable";
  String ATTR_TITLE = "title";

  /**
   * Local tag names with no prefix. A qualified tag name is formed by prepending
   * PRIMEFACES_ELEMENT_PREFIX, so "p:" + TAG_DATA_TABLE gives "p:dataTable".
   */
  String TAG_ACCORDION_PANEL = "accordionPanel";
  String TAG_AJAX = "ajax";
  String TAG_AUTOCOMPLETE = "autoComplete";
  String TAG_BUTTON = "button";
  String TAG_CALENDAR = "calendar";
  String TAG_COLUMN = "column";
  String TAG_COMMAND_BUTTON = "commandButton";
  String TAG_COMMAND_LINK = "commandLink";
  String TAG_DATA_TABLE = "dataTable";
  String TAG_FIELDSET = "fieldset";
  String TAG_GRAPHIC_IMAGE = "graphicImage";
  String TAG_INPUT_TEXT = "inputText";
  String TAG_INPUT_TEXTAREA = "inputTextarea";
  String TAG_LAYOUT = "layout";
  String TAG_LAYOUT_UNIT = "layoutUnit";
  String TAG_LINK = "link";
  String TAG_OUTPUT_LABEL = "outputLabel";
  String TAG_OUTPUT_PANEL = "outputPanel";
  String TAG_PANEL_GRID = "panelGrid";
  String TAG_PANEL = "panel";
  String TAG_PASSWORD = "password";
  String TAG_PROGRESS_BAR = "progressBar";
  String TAG_REMOTE_COMMAND = "remoteCommand";
  String TAG_ROW = "row";
  String TAG_SELECT_BOOLEAN_CHECKBOX = "selectBooleanCheckbox";
  String TAG_SELECT_ONE_MENU = "selectOneMenu";
  String TAG_SELECT_ONE_RADIO = "selectOneRadio";
  String TAG_SELECT_MANY_CHECKBOX = "selectManyCheckbox";
  String TAG_SPACER = "spacer";
  String TAG_SPINNER = "spinner";
  String TAG_SPLIT_BUTTON = "splitButton";
  String TAG_TAB_VIEW = "tabView";
  String TAG_TAB = "tab";
  String TAG_WIZARD = "wizard";

  String VALUE_CENTER = "center";

  String PRIMEFACES_ID_PREFIX = "p_";

  String PRIMEFACES_ELEMENT_PREFIX = "p:";

  /**
   * The list is built with Arrays.asList, so it is fixed-size: add or remove throws
   * UnsupportedOperationException. The field is implicitly final, but set can still replace
   * entries.
   */
  public static List<String> PRIMEFACES_SELECT_CONTAINERS = Arrays.asList(TAG_SELECT_MANY_CHECKBOX,
          TAG_SELECT_ONE_RADIO, TAG_SELECT_ONE_MENU);

  /**
   * Facet names are passed to getChildrenFacetByName by the converters, for example "legend" for
   * fieldsets and "emptyMessage" for data tables.
   */
  public static final String FACET_HEADER = "header";
  public static final String FACET_FOOTER = "footer";
  public static final String FACET_EMPTY_MESSAGE = "emptyMessage";
  public static final String FACET_LEGEND = "legend";

  public static final String ATTR_COMPLETE_METHOD = "completeMethod";

}
