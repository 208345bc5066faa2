/*
 * Adapts a stored IgnoreableExceptionConfig to ValueObjectAccess by pairing a reader with a
 * writer. Protected starts and activities keep the config inside their required permissions, so
 * their constructors read it from there and write it back by rebuilding the permissions value.
 */
package ch.veltavan.ivy.process.config.activity.pi;

import ch.veltavan.ivy.process.config.value.ValueObjectAccess;
import ch.veltavan.ivy.process.model.element.event.start.ProtectedActivity;
import ch.veltavan.ivy.process.model.element.event.start.ProtectedStart;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * config access to the {@link IgnoreableExceptionConfig}
 */
public class IgnoreableExceptionAccess extends ValueObjectAccess<IgnoreableExceptionConfig> {

  /**
   * The writer calls exception(ex) on the current permissions and passes the returned value to
   * setRequiredPermissions.
   */
  public IgnoreableExceptionAccess(ProtectedStart start) {
    this(() -> start.getRequiredPermissions().exception(),
         ex -> start.setRequiredPermissions(start.getRequiredPermissions().exception(ex)));
  }

  /**
   * Same pattern as the start constructor, applied to an activity's required permissions.
   */
  public IgnoreableExceptionAccess(ProtectedActivity activity) {
    this(() -> activity.getRequiredPermissions().exception(),
         ex -> activity.setRequiredPermissions(activity.getRequiredPermissions().exception(ex)));
  }

  /**
   * For elements that expose the config through a direct getter and setter, such as mail and
   * program interface elements.
   */
  public IgnoreableExceptionAccess(Supplier<IgnoreableExceptionConfig> reader, Consumer<IgnoreableExceptionConfig> writer) {
    super(reader, writer);
  }
}
