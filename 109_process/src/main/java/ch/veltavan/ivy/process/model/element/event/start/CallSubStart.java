/*
 * A sub-process call start, with parameter and result mappings, that builds its request path and
 * predefined tags in default methods.
 */
package ch.veltavan.ivy.process.model.element.event.start;

import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.event.start.value.RequestPath;
import ch.veltavan.ivy.process.model.value.Tags;

public interface CallSubStart extends CallableStartEventMapping,
        CallableStartEventResultMapping,
        Tagable {

  @Override
  default RequestPath getRequestPath() {
    // Element-relative path from this element's pid, the fixed link name subCall and the root
    // process's qualified name.
    return RequestPath.create()
            .forElement(getPid())
            .withLinkName("subCall")
            .withProcessName(getRootProcess().getFullQualifiedName())
            .toElementRelativePath();
  }

  @Override
  default Tags getPredefinedTags() {
    return Tags.EMPTY.add(Tags.Standard.CONNECTOR).add(Tags.Standard.DEPRECATED).add(Tags.Standard.DEMO);
  }

}
