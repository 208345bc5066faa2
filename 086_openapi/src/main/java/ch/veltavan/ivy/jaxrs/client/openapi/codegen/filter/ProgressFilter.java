package ch.veltavan.ivy.jaxrs.client.openapi.codegen.filter;

import ch.veltavan.ivy.jaxrs.client.openapi.codegen.OpenApiSpec;

import io.swagger.v3.oas.models.OpenAPI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Provide a custom filter, so that the progress of the
 * generation task can be forwarded to the UI.
 * Is used to call the {@link IProgressMonitor} interface
 * from each file.
 * A file is generated; then the progress manager is forwarded.
 * The user can so stop the progress task with the UI e.g.
 * with the cancel-button.
 */
public class ProgressFilter implements FilteringGenerator.Filter
{
  private final SubMonitor monitor;

  public ProgressFilter(OpenAPI api, IProgressMonitor monitor)
  {
    // Total work is the model count, so the bar follows the model files.
    this.monitor = SubMonitor.convert(monitor, new OpenApiSpec(api).getModelCount());
  }

  @Override
  public String apply(String filename, String content)
  {
    // split checks for cancellation and throws OperationCanceledException once the user cancelled,
    // which stops generation; each generated file consumes one tick.
    monitor.split(1).setTaskName("Generate " + filename);
    return content;
  }

}
