/*
 * Bundles the project validation context, the result builder that validators add messages to, and
 * the IvyScript engine, and derives from them the narrower context that element configurators
 * need.
 */
package ch.veltavan.ivy.process.validate;

import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;

public record ProcessValidationContext
  (
    ProjectValidatorContext context,
    ProjectValidatorResult.ResultBuilder result,
    IIvyScriptEngine ivyScriptEngine) {

  /**
   * Creates a element configurator context for element configurators
   *
   * @return the context
   */
  public ElementConfiguratorContext toElementConfiguratorContext() {
    // Only the project and the Java index are taken from the project context.
    return new ElementConfiguratorContext(context.project(), context.javaIndex(), ivyScriptEngine);
  }

}
