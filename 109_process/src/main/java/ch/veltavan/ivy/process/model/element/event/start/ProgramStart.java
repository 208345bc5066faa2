/*
 * A start event backed by a Java bean whose request path uses its own link name. Its only
 * exception configuration comes from its required permissions.
 */
package ch.veltavan.ivy.process.model.element.event.start;

import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.event.start.value.RequestPath;
import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;
import ch.veltavan.ivy.process.model.value.ProcessName;

import java.util.List;

/**
 * {@link StartEvent} as script method
 */
public interface ProgramStart extends JavaBasedStartEvent, Tagable {

  @Override
  default RequestPath getRequestPath() {
    ProcessName processName = getRootProcess().getFullQualifiedName();
    // Process-relative path, built from the pid, the link name set on the element and the root
    // process name.
    return RequestPath.create()
            .forElement(getPid())
            .withLinkName(getLinkName())
            .withProcessName(processName)
            .toProcessRelativePath();
  }

  @Override
  default List<ExceptionConfig> getExceptionConfigs() {
    // A one-element immutable list, and List.of throws if the permissions' exception is null.
    return List.of(getRequiredPermissions().exception());
  }
}
