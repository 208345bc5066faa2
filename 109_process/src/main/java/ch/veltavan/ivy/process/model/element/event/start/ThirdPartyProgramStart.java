/*
 * A Java-based start event supplied by a third-party jar. It resolves its Java class via this
 * interface and builds a process-relative request path from its link name. Its permissions
 * exception is its single exception configuration.
 */
package ch.veltavan.ivy.process.model.element.event.start;

import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.ThirdPartyElement;
import ch.veltavan.ivy.process.model.element.event.start.value.RequestPath;
import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;

import java.util.List;

/**
 * {@link ProgramStart} which is provided as 3rd party jar
 */
public interface ThirdPartyProgramStart extends ThirdPartyElement, JavaBasedStartEvent, Tagable {

  @Override
  default JavaClass getJavaClass() {
    // Delegates to the getJavaClass overload that takes a class, passing this interface.
    return getJavaClass(ThirdPartyProgramStart.class);
  }

  @Override
  default RequestPath getRequestPath() {
    // The same process-relative form as ProgramStart: pid, link name and the root process's
    // qualified name.
    return RequestPath.create()
            .forElement(getPid())
            .withLinkName(getLinkName())
            .withProcessName(getRootProcess().getFullQualifiedName())
            .toProcessRelativePath();
  }

  @Override
  default List<ExceptionConfig> getExceptionConfigs() {
    // A one-element immutable list, and List.of throws if the permissions' exception is null.
    return List.of(getRequiredPermissions().exception());
  }

}
