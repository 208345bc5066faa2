package ch.veltavan.ivy.persistence.restricted;

import ch.veltavan.bus.EventBus;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;

import jakarta.inject.Inject;

/**
 * Publish events via the {@link EventBus} after the transaction has been
 * committed. This allows the event listener to operate with a commited state
 * of the database, only.
 */
public class PostCommitEventPublisher {

  @Inject
  private EventBus eventBus;

  @Inject
  private ISystemDatabasePersistencyService persistency;

  public static PostCommitEventPublisher getInstance() {
    return DiCore.getGlobalInjector().getInstance(PostCommitEventPublisher.class);
  }

  public void publish(Object event) {
    // The event is not published at once; it rides on a transaction as a command and is sent only
    // from postCommit, after the commit.
    persistency.tx().execute(tx -> tx.executeCommand(new PublishPostCommitCommand(event)));
  }

  /**
   * Non-static so that postCommit can reach the publisher's injected event bus.
   */
  private class PublishPostCommitCommand extends PersistentTransactionCommand {

    private final Object event;

    public PublishPostCommitCommand(Object event) {
      this.event = event;
    }

    @Override
    public void postCommit() {
      eventBus.publish(event);
    }
  }
}
