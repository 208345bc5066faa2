/*
 * Supports the type column of the custom field table. It offers the capitalized type names in a
 * combo cell editor, gives a tooltip text for each type, and maps a chosen name back to a
 * CustomField.Type.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.wf;

import ch.veltavan.ivy.process.model.element.value.task.CustomField;
import ch.veltavan.swt.editors.StringComboBoxCellEditor;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

class TypeColumnEditor
{
  /**
   * Built once from every Type in declaration order. This same list supplies the combo choices and
   * is the filter in applyType, so only names the combo offers are accepted.
   */
  private static final List<String> CAPITALIZED_TYPES =
          Arrays.stream(CustomField.Type.values()).map(CustomField.Type::capitalizedName).collect(Collectors.toList());

  static StringComboBoxCellEditor createEditor(CustomFieldTable parent)
  {
    // The parent table creates the combo, with the type names as its choices.
    return parent.createExandableComboCellEditor(CAPITALIZED_TYPES);
  }

  static String getTypeToolTipText(CustomField customField)
  {
    switch (customField.getType())
    {
      case STRING:
        return "A String custom field can store up to 2000 characters.\n"
          + "If you have larger data then consider splitting it up into multiple String fields or \n"
          + "use a Text field which can store up to 2 GByte.\n"
          + "Note that String fields have a much better search and filter performance than Text fields.\n"
          + "To get both advantages store the large information in a Text field \n"
          + "and the keywords you want to search or filter for in String fields.\n"
          + "Consider also to store documents using the document API.";
      case TEXT:
        return "A Text custom field can store up to 2 GByte of data.\n"
                + "Note that a Text field has a bad search and filter performance.\n"
                + "We suggest to use String fields instead of Text fields\n"
                + "if possible. Note that a String field can only store up to 2000 character.\n"
                + "If you have larger data then consider splitting it up into multiple String fields\n"
                + "or store the large information in a Text field and the keywords you want to search or filter for\n"
                + "in String fields.\n"
                + "Consider also to store documents using the document API.";
      case NUMBER:
        return "A Number custom field can store numbers with 30 digits before and 10 digits after the comma.";
      case TIMESTAMP:
        return "A timestamp custom field can store date and time information with a resolution of at least 1 second.";
     // This covers any type that has no text of its own.
     default:
        return "No tooltip available for type "+customField.getType();
    }
  }

  static CustomField applyType(CustomField element, Object humanReadableTypeValue)
  {
    // A value that is not one of the listed names is ignored and the element is returned
    // unchanged; this includes null and non-String values.
    if (!CAPITALIZED_TYPES.contains(humanReadableTypeValue))
    {
      return element;
    }
    // The name is mapped back by upper-casing it, so a display name such as "Number" becomes
    // NUMBER.
    CustomField.Type type = CustomField.Type.valueOf(((String)humanReadableTypeValue).toUpperCase());
    // The result of setType is returned, so callers should use the return value and not rely on
    // the argument.
    return element.setType(type);
  }

}
