/*
 * Declares the conversion at version 132000, named Persistence API, that renames javax.persistence
 * package references to jakarta.persistence through the shared Jakarta conversion base.
 */
package ch.veltavan.ivy.project.conversion.v132000;

import ch.veltavan.ivy.java.conversion.JavaRefactorings;
import ch.veltavan.ivy.project.conversion.jakarta.JakartaConversion;

public class PersistenceApiConversion extends JakartaConversion {

  public static final JavaRefactorings JAVA_REFACTORINGS = JavaRefactorings.builder()
          .renamePackage("javax.persistence", "jakarta.persistence")
          .toJavaRefactorings();

  public PersistenceApiConversion() {
    super(132000, "Persistence API", JAVA_REFACTORINGS);
  }

}
