package ch.veltavan.ivy.scripting.dataclass.model;

/**
 * An annotation of an Ivy script dataclass.
 */
public record DataClassAnnotation(String fullAnnotation) {

  /**
   * The BusinessCaseData annotation
   */
  public static final DataClassAnnotation BUSINESS_CASE_DATA = new DataClassAnnotation("@ch.veltavan.ivy.business.data.store.context.BusinessCaseData");

  /**
   * Prints the raw annotation text, as used when IvyScriptClassInfo lists its annotations.
   */
  @Override
  public String toString() {
    return fullAnnotation;
  }

}
