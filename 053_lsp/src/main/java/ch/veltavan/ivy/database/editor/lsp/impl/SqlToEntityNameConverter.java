/*
 * Turns SQL table and column names into Java-style identifiers, with class names starting upper
 * case and attribute names starting lower case. A name containing an underscore, hyphen or space,
 * or written entirely in upper case, is split at those characters. Each part is lower-cased and
 * the parts are joined in camel case. Any other name keeps its letters and only has its first
 * character's case adjusted.
 */
package ch.veltavan.ivy.database.editor.lsp.impl;

import org.apache.commons.lang3.StringUtils;

class SqlToEntityNameConverter {

  static String toEntityAttributeName(String columnName) {
    return normalizeName(columnName, true);
  }

  static String toEntityClassName(String tableName) {
    return normalizeName(tableName, false);
  }

  /**
   * Traces: "ORDER_ITEM" as a class gives parts "order" and "item", which become "OrderItem".
   * "first name" as an attribute becomes "firstName". "CUSTOMER" becomes "customer" or "Customer".
   */
  private static String normalizeName(String rawName, boolean uncapitalized) {
    // handle usual SQL table/column names
    boolean hasSpecialChars = rawName.contains("_") || rawName.contains("-") || rawName.contains(" ");
    if (hasSpecialChars || StringUtils.isAllUpperCase(rawName)) {



      // convert all-uppercase (constant like) SQL names
      if (StringUtils.isAllUpperCase(rawName)) {
        rawName = rawName.toLowerCase();
      }
      else if (StringUtils.isAllUpperCase(rawName.substring(0, 1)) && uncapitalized) {
        rawName = StringUtils.uncapitalize(rawName);
      }

      // split at special chars
      var parts = rawName.split("[ _\\-]+");
      var stringBuilder = new StringBuilder();
      for (int i = 0; i < parts.length; i++) {
        if (parts[i].isEmpty()) {
          continue;
        }
        // Only the first non-empty part decides the leading case; every later part is capitalized.
        if (stringBuilder.length() == 0) {
          if (uncapitalized) {
            stringBuilder.append(parts[i].toLowerCase());
          }
          else {
            stringBuilder.append(StringUtils.capitalize(parts[i].toLowerCase()));
          }
        }
        else {
          stringBuilder.append(StringUtils.capitalize(parts[i].toLowerCase()));
        }
      }
      return stringBuilder.toString();
    }
    // return untouched for already Java conform names
    else {
      var firstChar = rawName.charAt(0);
      var isProperlyFormatted = uncapitalized ? Character.isLowerCase(firstChar) : Character.isUpperCase(firstChar);
      if (isProperlyFormatted) {
        return rawName;
      }
      else {
        // Examples: the class name "customer" becomes "Customer", and the attribute name "OrderId"
        // becomes "orderId".
        return uncapitalized ? StringUtils.uncapitalize(rawName) : StringUtils.capitalize(rawName);
      }
    }
  }
}
