/*
 * A value object for an annotation that can be applied to data classes: its value is the fully
 * qualified annotation name, paired with a description. The private constructor limits instances
 * to the constants declared here.
 */
package ch.veltavan.ivy.scripting.dataclass;

import ch.veltavan.ivy.model.SimpleValueObject;

import org.apache.commons.lang3.StringUtils;

public class Annotation extends SimpleValueObject<String>
{
  public static final Annotation BUSINESS_CASE_DATA = new Annotation("ch.veltavan.ivy.business.data.store.context.BusinessCaseData",
          "Use this annotation if instances of this class should be loaded and stored associated with the current business case in the business data repository");
  
  private String description;
  
  private Annotation(String fullQualifiedName, String description)
  {
    super(fullQualifiedName);
    this.description = description;
  }

  public String getFullQualifiedName()
  {
    return getValue();
  }

  public String getName()
  {
    // This is the simple name after the last dot; a name without any dot yields an empty string.
    return StringUtils.substringAfterLast(getFullQualifiedName(), ".");
  }

  public String getDescription()
  {
    return description;
  }
}
