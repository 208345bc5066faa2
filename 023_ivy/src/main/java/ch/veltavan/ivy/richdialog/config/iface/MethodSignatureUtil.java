/*
 * Turns arbitrary text into an identifier-shaped method name. Null or empty gives "_"; some
 * accented letters get ASCII spellings, every other non-word character becomes "_", a leading "_"
 * is added when the first character cannot start an identifier, and the result is cut to 50
 * characters. Example: "3 Ärger!" becomes "3 Aerger!", then "3_Aerger_", then "_3_Aerger_".
 */
package ch.veltavan.ivy.richdialog.config.iface;

import org.apache.commons.lang.StringUtils;

public class MethodSignatureUtil
{
  private MethodSignatureUtil()
  {
    // no instances
  }

  public static String convertToValidMethodName(
          String originalMethodName)
  {
    String convertedMethodName = originalMethodName;
    if (StringUtils.isEmpty(convertedMethodName))
    {
      return "_";
    }
    // These replacements must run before the \W step, which would otherwise turn each of these
    // letters into an underscore.
    convertedMethodName = convertedMethodName.replace("\u00e4", "ae");
    convertedMethodName = convertedMethodName.replace("\u00f6", "oe");
    convertedMethodName = convertedMethodName.replace("\u00fc", "ue");
    convertedMethodName = convertedMethodName.replace("\u00c4", "Ae");
    convertedMethodName = convertedMethodName.replace("\u00d6", "Oe");
    convertedMethodName = convertedMethodName.replace("\u00dc", "Ue");
    convertedMethodName = convertedMethodName.replace("\u00e8", "e");
    convertedMethodName = convertedMethodName.replace("\u00e9", "e");
    convertedMethodName = convertedMethodName.replace("\u00c8", "E");
    convertedMethodName = convertedMethodName.replace("\u00c9", "E");
    convertedMethodName = convertedMethodName.replace("\u00e0", "a");
    convertedMethodName = convertedMethodName.replace("\u00c0", "A");
    // Without the Unicode flag, \W matches everything except ASCII letters, digits and underscore,
    // so other non-ASCII letters also become "_".
    convertedMethodName = convertedMethodName.replaceAll("\\W", "_");

    if (!Character.isJavaIdentifierStart(convertedMethodName.charAt(0)))
    {
      convertedMethodName = "_" + convertedMethodName;
    }
    // Truncation comes after the prefix step, so a prefixed name keeps its leading "_" and loses
    // characters only at the end.
    if (convertedMethodName.length() > 50)
    {
      convertedMethodName = convertedMethodName.substring(0, 50);
    }
    return convertedMethodName;
  }

}
