/*
 * Configures process annotation elements, adding nothing beyond passing the annotation and context
 * to the inherited proxy configurator.
 */
package ch.veltavan.ivy.process.config.artifact;

import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.model.ProcessAnnotation;

public class AnnotationConfigurator extends AbstractProxyElementConfigurator<ProcessAnnotation>
{
  public AnnotationConfigurator(ProcessAnnotation annotation, ElementConfiguratorContext ctx)
  {
    super(annotation, ctx);
  }
}
