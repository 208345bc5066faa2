/*
 * Applies variable, config and session-user changes to an application and records an undo action
 * for each, so rollback can return the application to its earlier settings. Public setters check
 * their arguments and delegate to private helpers, which read the old value, write the new one and
 * push the matching undo onto a stack. rollback runs the undo actions newest first.
 */
package ch.veltavan.ivy.server.internal.test;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.config.Config;
import ch.veltavan.ivy.environment.AppFixture;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.vars.Variables;
import ch.veltavan.util.callable.Executable;

import java.util.LinkedList;
import java.util.List;

/**
 * The {@link AppFixtureImpl} is an implementation of the {@link AppFixture} that allows to manipulate ivy-system settings.
 * Changes executed using this fixture can be rollbacked so tests are implicitly cleanedup (manipulations are rollbacked). <br>
 *
 * <p>Inside the fixture instance you manipulate:
 * <ul>
 * <li>{@link Variables}
 * <li>{@link ch.veltavan.ivy.application.config.Config}
 * <li>the user of the current session
 * </ul>
 */
public class AppFixtureImpl implements AppFixture {

  private final IApplication application;
  /**
   * Used as a stack: the newest undo action sits at the front.
   */
  private final LinkedList<Executable> rollbackOperations = new LinkedList<>();

  AppFixtureImpl(IApplication application) {
    this.application = application;
  }

  @Override
  public void var(String name, String value) {
    API.checkParameterNotBlank(name, "name");
    API.checkParameterNotNull(value, "value");
    setVariable(name, value);
  }

  @Override
  public void config(String key, String value) {
    API.checkParameterNotBlank(key, "key");
    API.checkParameterNotNull(value, "value");
    setConfig(key, value);
  }

  @Override
  public void config(String key, List<String> value) {
    API.checkParameterNotBlank(key, "key");
    API.checkParameterNotNull(value, "value");
    setListConfig(key, value);
  }

  @Override
  public void loginUser(String userName) {
    API.checkParameterNotBlank(userName, "userName");
    var user = application.getSecurityContext().users().find(userName);
    // An unknown user name is rejected before the session is touched.
    if (user == null) {
      throw new IllegalArgumentException("The user with username '"+userName+"' could not be found.");
    }
    loginUser(user);
  }

  @Override
  public void loginUser(IUser user) {
    API.checkParameterNotNull(user, "user");

    // The cast requires the current session to be an ISessionInternal; any other session type
    // throws ClassCastException.
    var session = (ISessionInternal) ISession.current();
    session.changeSessionUser(user, "JUNIT");

    // Undo logs the session user out rather than restoring a previous user.
    addRollbackOperation(session::logoutSessionUser);
  }

  private void setVariable(String name, String value) {
    var context = Variables.of(application);
    final var previousValue = context.get(name);
    context.set(name, value);
    // The previous value is captured before the write so that undo restores exactly it.
    addRollbackOperation(() -> context.set(name, previousValue));
  }

  private void setConfig(String key, String value) {
    var config = Config.of(application);
    final var previousValue = config.get(key);
    config.set(key, value);
    addRollbackOperation(() -> {
      // A missing previous entry is reset instead of being written back.
      if (previousValue != null) {
        config.set(key, previousValue.value());
      } else {
        config.reset(key);
      }
    });
  }

  private void setListConfig(String key, List<String> value) {
    var config = Config.of(application);
    final var previousValue = config.getList(key);
    config.set(key, value);
    addRollbackOperation(() -> {
      if (previousValue != null) {
        config.set(key, previousValue);
      } else {
        config.reset(key);
      }
    });
  }

  private void addRollbackOperation(Executable rollbackOperation) {
    // Adding at the front reverses the order, e.g. var x = a then x = b gives the undo actions x =
    // a then x = original, so the original value is what stays.
    rollbackOperations.addFirst(rollbackOperation);
  }

  public void rollback() {
    // The first failing undo action stops the loop, and later actions do not run.
    rollbackOperations.forEach(this::rollback);
  }

  private void rollback(Executable executable) {
    try {
      executable.execute();
    } catch (RuntimeException ex) {
      // Runtime exceptions are rethrown as they are; checked ones are wrapped with a message.
      throw ex;
    } catch (Exception ex) {
      throw new RuntimeException("Could not rollback ivy manipulation operation", ex);
    }
  }

}
