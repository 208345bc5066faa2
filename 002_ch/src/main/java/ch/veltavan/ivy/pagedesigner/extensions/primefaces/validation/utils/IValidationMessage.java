/*
 * Holds MessageFormat patterns for validation messages as shared constants, where {n} marks a
 * placeholder and a doubled single quote prints one quote. A few constants are formatted once at
 * class initialization, so they hold finished text with no placeholders.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.utils;

import java.text.MessageFormat;

/**
 * Constants of validation messages.
 */
public interface IValidationMessage {
  String NOT_EMPTY = "This {0} is empty";
  String ATTRIBUTE_INVALID = "This {0} is invalid";
  String ELEMENT_INVALID = "This {0} is invalid";
  String ATTRIBUTE_REQUIRED = "Please set the mandatory ''{0}'' attribute";
  String ATTRIBUTE_MISSING = "Please set the ''{0}'' attribute";
  String ATTRIBUTE_MISSING_ALT = "Please set the ''{0}'' or ''{1}'' attribute";
  String ENDLESS_LOOP = "{0} contains an endless loop";
  String CHILD_REQUIRED = "Please add a {0}";
  String CHILDREN_REQUIRED = "Please add {0} children elements";
  String PARENT_REQUIRED = "Please move me into a {0}";
  String NO_SELECTITEM = "Add child selectItem or selectItems tags";
  String ONLY_SELECTITEMS = "Child selectItems tag(s) cannot be resolved at design-time";
  String NO_COLUMN_IN_DATA_TABLE = "No column is defined in data table";
  /**
   * Evaluates to Please set the 'value' attribute; the next two lines build their text the same
   * way.
   */
  String VALUE_IS_REQUIRED = MessageFormat.format(ATTRIBUTE_MISSING, "value");
  String ITEM_LABEL_IS_REQUIRED = MessageFormat.format(ATTRIBUTE_MISSING, "itemLabel");
  String SELECT_ITEM_IS_ORPHAN = MessageFormat.format(PARENT_REQUIRED, "select container");
  /**
   * {0} is the content object type and {1} the attribute; validateSupportedCOTypesInSelectItem
   * passes the file extension and itemLabel.
   */
  String UNSUPPORTED_CMS_TYPE = "Content Object type ''{0}'' is not supported in ''{1}''";
  String UNKNOWN_EL = "{0} ''{1}'' does not exist";
  String EMPTY_CMS = "Content Object's path should not be empty";
  String EMPTY_MEMBER = "Please assign a {0} to the ''{1}'' attribute";
  String ATTRIBUTE_BOUNDARY = "The value of ''{0}'' attribute must be {1}";
  String ATTRIBUTE_OR_CHILDREN_REQUIRED = "Please set ''{0}'' attribute or add ''{1}''";
  String TAG_USE_MISSING = "use ''{0}''";
}
