/*
 * Looks up a single task and returns it as an Optional. It can select by name, by responsible user
 * or role given as a name or an object, or through system(). The name() overload without arguments
 * returns a StringSelector that produces the same Optional result. Every activator method is
 * deprecated for removal and takes the same argument as its responsible counterpart.
 */
package ch.veltavan.ivy.bpm.engine.client;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.bpm.engine.client.element.StringSelector;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.workflow.ITask;

import java.util.Optional;

@PublicAPI
public interface TaskSelector {

  @PublicAPI
  Optional<ITask> name(String taskName);

  @PublicAPI
  StringSelector<Optional<ITask>> name();

  /**
   * Deprecated for removal; responsibleUser takes the same user name.
   */
  @PublicAPI
  @Deprecated(since = "13.1.0", forRemoval = true)
  Optional<ITask> activatorUser(String userName);

  @PublicAPI
  Optional<ITask> responsibleUser(String userName);

  @PublicAPI
  @Deprecated(since = "13.1.0", forRemoval = true)
  Optional<ITask> activatorRole(String roleName);

  @PublicAPI
  Optional<ITask> responsibleRole(String roleName);

  @PublicAPI
  @Deprecated(since = "13.1.0", forRemoval = true)
  Optional<ITask> activator(IUser user);

  @PublicAPI
  Optional<ITask> responsible(IUser user);

  @PublicAPI
  @Deprecated(since = "13.1.0", forRemoval = true)
  Optional<ITask> activator(IRole role);

  @PublicAPI
  Optional<ITask> responsible(IRole role);

  @PublicAPI
  Optional<ITask> system();
}
