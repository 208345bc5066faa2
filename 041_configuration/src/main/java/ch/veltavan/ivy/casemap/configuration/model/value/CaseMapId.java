package ch.veltavan.ivy.casemap.configuration.model.value;

import org.apache.commons.lang3.StringUtils;

/**
 * Short id within a case map model.
 */
public record CaseMapId(String id) {
  public CaseMapId(String id)
  { 
    this.id = StringUtils.trimToEmpty(id); 
  }

  /**
   * Converts the string into a valid java identifier
   * @param id the raw id
   * @return new object with valid java identifier
   */
  public static CaseMapId createValid(String id)
  {
    id = convertToValidJavaIdentifier(id);
    return new CaseMapId(id);
  }

  public String getRaw()
  {
    return id;
  }

  /**
   * Example: " 1st Step" becomes "_1st_step". A "_" is prepared because "1" cannot start an
   * identifier, and the space is replaced by "_".
   */
  private static String convertToValidJavaIdentifier(String id)
  {
    id = StringUtils.trimToEmpty(id);
    if (id.isEmpty())
    {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    if (!Character.isJavaIdentifierStart(id.charAt(0)))
    {
      sb.append("_");
    }
    for (var c : id.toCharArray())
    {
      if (Character.isJavaIdentifierPart(c))
      {
        sb.append(c);
      }
      else
      {
        sb.append("_"); // replace with _
      }
    }
    // Lowercasing makes ids differing only in case, e.g. "A" and "a", identical.
    return sb.toString().toLowerCase();
  }

}
