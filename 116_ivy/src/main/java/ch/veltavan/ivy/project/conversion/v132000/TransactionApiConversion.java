/*
 * Declares the conversion at version 132000, named Transaction API, that renames javax.transaction
 * package references to jakarta.transaction through the shared Jakarta conversion base.
 */
package ch.veltavan.ivy.project.conversion.v132000;

import ch.veltavan.ivy.java.conversion.JavaRefactorings;
import ch.veltavan.ivy.project.conversion.jakarta.JakartaConversion;

public class TransactionApiConversion extends JakartaConversion {

  public static final JavaRefactorings JAVA_REFACTORINGS = JavaRefactorings.builder()
          .renamePackage("javax.transaction", "jakarta.transaction")
          .toJavaRefactorings();

  public TransactionApiConversion() {
    super(132000, "Transaction API", JAVA_REFACTORINGS);
  }

}
