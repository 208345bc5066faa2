/*
 * Declares the conversion at version 132000, named Activation API, that renames javax.activation
 * package references to jakarta.activation through the shared Jakarta conversion base.
 */
package ch.veltavan.ivy.project.conversion.v132000;

import ch.veltavan.ivy.java.conversion.JavaRefactorings;
import ch.veltavan.ivy.project.conversion.jakarta.JakartaConversion;

public class ActivationApiConversion extends JakartaConversion {

  public static final JavaRefactorings JAVA_REFACTORINGS = JavaRefactorings.builder()
          .renamePackage("javax.activation", "jakarta.activation")
          .toJavaRefactorings();

  public ActivationApiConversion() {
    super(132000, "Activation API", JAVA_REFACTORINGS);
  }

}
