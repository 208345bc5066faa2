/*
 * Picks the input field kind for an entity attribute from its type name. Subclasses of Number give
 * NUMBER, and the listed date and time types from java.util, java.time and the scripting objects
 * package give DATE. Anything else, including a name that cannot be loaded, gives TEXT.
 */
package ch.veltavan.ivy.database.editor.lsp.impl;

import ch.veltavan.ivy.scripting.objects.DateTime;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.util.Date;

class TypeToInputFieldTypeConverter {

  enum InputFieldType {
    TEXT,
    NUMBER,
    DATE
  }

  /**
   * Examples: "Integer" loads from java.lang and gives NUMBER. "DateTime" fails in java.lang,
   * loads from the scripting objects package and gives DATE. "java.time.LocalDate" loads as given
   * and gives DATE. An unknown name gives null, which yields TEXT.
   */
  static InputFieldType toInputFieldType(String entityAttributeType) {
    Class<?> type = getType(entityAttributeType);
    if (type == null) {
      return InputFieldType.TEXT;
    }
    if (Number.class.isAssignableFrom(type)) {
      return InputFieldType.NUMBER;
    }

    if (Date.class.isAssignableFrom(type) ||
            Instant.class.isAssignableFrom(type) ||
            LocalDate.class.isAssignableFrom(type) ||
            LocalDateTime.class.isAssignableFrom(type) ||
            OffsetDateTime.class.isAssignableFrom(type) ||
            ZonedDateTime.class.isAssignableFrom(type) ||
            ch.veltavan.ivy.scripting.objects.Date.class.isAssignableFrom(type) ||
            DateTime.class.isAssignableFrom(type)) {
      return InputFieldType.DATE;
    }

    return InputFieldType.TEXT;
  }

  /**
   * Names without a dot are tried in java.lang, then in ch.veltavan.ivy.scripting.objects, e.g.
   * "Integer" or "DateTime". Returns null if neither loads.
   */
  private static Class<?> getType(String type) {
    try {
      if (type.indexOf('.') >= 0) {
        return Class.forName(type);
      }
      else {
        try {
          return Class.forName("java.lang." + type);
        }
        catch (ClassNotFoundException ex) {
          // A miss here is caught by the outer handler, which returns null.
          return Class.forName("ch.veltavan.ivy.scripting.objects." + type);
        }
      }
    }
    catch(ClassNotFoundException ex) {
      return null;
    }
  }

}
