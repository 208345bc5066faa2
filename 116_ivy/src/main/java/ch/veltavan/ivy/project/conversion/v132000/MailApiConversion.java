/*
 * Declares the conversion at version 132000, named Mail API, that renames javax.mail package
 * references to jakarta.mail through the shared Jakarta conversion base.
 */
package ch.veltavan.ivy.project.conversion.v132000;

import ch.veltavan.ivy.java.conversion.JavaRefactorings;
import ch.veltavan.ivy.project.conversion.jakarta.JakartaConversion;

public class MailApiConversion extends JakartaConversion {

  public static final JavaRefactorings JAVA_REFACTORINGS = JavaRefactorings.builder()
          .renamePackage("javax.mail", "jakarta.mail")
          .toJavaRefactorings();

  public MailApiConversion() {
    super(132000, "Mail API", JAVA_REFACTORINGS);
  }

}
