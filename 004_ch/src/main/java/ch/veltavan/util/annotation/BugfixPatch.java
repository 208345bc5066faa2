package ch.veltavan.util.annotation;

public @interface BugfixPatch
{
  /** description of the patch */
  String description();
  
  /** library of the patch/feature */
  String library() default "";
  
  /** ivy issue number */
  String ivyIssue() default "";
}
