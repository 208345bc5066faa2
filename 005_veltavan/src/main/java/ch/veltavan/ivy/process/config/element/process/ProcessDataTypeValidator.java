/*
 * Checks that the data class named by a process element exists in the project's Java index and is
 * assignable to CompositeObject. If either check fails, it adds an error under the key "data" to
 * the context's result.
 */
package ch.veltavan.ivy.process.config.element.process;

import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.java.config.index.JavaClassName;
import ch.veltavan.ivy.java.config.index.JavaIndex;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.scripting.objects.CompositeObject;

import java.util.Optional;

public class ProcessDataTypeValidator {

  private final DataTypeConfigurator configurator;
  private final ProcessValidationContext ctx;
  /**
   * Target type that every process data class must be assignable to; it is also printed in the
   * error text.
   */
  private static final JavaClassName COMPOSITE_OBJECT = JavaClassName.ofClass(CompositeObject.class);

  public ProcessDataTypeValidator(DataTypeConfigurator configurator, ProcessValidationContext ctx) {
    this.configurator = configurator;
    this.ctx = ctx;
  }

  public void validate() {
    String dataType = configurator.getElement().getDataType().getRawType();
    JavaIndex javaIndex = ctx.context().javaIndex();
    Optional<JavaClassInfo> dataClassInfo = javaIndex.findClass(JavaClassName.of(dataType));
    // At most one error is reported: a class that cannot be found is not checked for
    // assignability, and a found class that is assignable to CompositeObject adds nothing.
    if (dataClassInfo.isEmpty()) {
      var msg = ProjectValidatorResult.Message.error("data")
              .text("Process data class '" + dataType + "' does not exist");
      ctx.result().add(msg);
    } else {
      boolean isAssignable = dataClassInfo.get().isAssignableTo(COMPOSITE_OBJECT);
      if (!isAssignable) {
        var msg = ProjectValidatorResult.Message.error("data")
                .text("Process data class '" + dataType + "' must be of type '" + COMPOSITE_OBJECT + "'");
        ctx.result().add(msg);
      }
    }
  }
}
