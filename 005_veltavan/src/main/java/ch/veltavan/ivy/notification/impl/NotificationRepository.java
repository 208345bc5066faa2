/*
 * Creates, finds and queries notification records, scoped to one security context or, in the
 * global form, to none. A repository from of() stores the context id, and that id is both the
 * parent id for new child records and the scope passed to query executors. create() serializes the
 * payload, builds the record and, in one transaction, stores it together with one receiver
 * relation per receiver. The global repository can query and find but throws on create.
 */
package ch.veltavan.ivy.notification.impl;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.notification.NewNotification;
import ch.veltavan.ivy.notification.Notification;
import ch.veltavan.ivy.notification.internal.data.NotificationData;
import ch.veltavan.ivy.notification.query.NotificationQuery;
import ch.veltavan.ivy.notification.query.impl.NotificationQueryExecutor;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.util.date.Now;

import java.util.UUID;

public class NotificationRepository implements IPersistentClientObjectProvider<NotificationData, Notification>
{
  /**
   * Null for the global repository; create() checks this to refuse writes.
   */
  private final Long securityContextId;
  /**
   * Turns persistent handles into Notification objects; shared by the children helper and
   * getClientObject.
   */
  private final IPersistentClientObjectProvider<NotificationData, Notification> notificationFactory;
  private final PersistentClientObjectChildren<NotificationData, Notification, Notification> notifications;

  private NotificationRepository(ISystemDatabasePersistencyService ps, ISecurityContext securityContext)
  {
    // A null context gives the global repository with a null id.
    this.securityContextId = securityContext == null ? null : Long.valueOf(securityContext.getId());
    this.notificationFactory = Notification.factory(ps);
    // The context id is the parent under which notifications are stored and looked up.
    this.notifications = new PersistentClientObjectChildren<>(notificationFactory,
            ps.getClassPersistencyService(NotificationData.class),
            securityContextId);
  }

  private NotificationRepository(ISystemDatabasePersistencyService ps)
  {
    this(ps, null);
  }

  public Notification create(NewNotification newNotification)
  {
    if (securityContextId == null)
    {
      throw new IllegalStateException("Cannot create new notifications on global repository");
    }

    // The payload is serialized to JSON with the project's class loader when a project is present.
    String payload = PayloadSerializer.toString(newNotification.payload(), newNotification.project());
    Long projectId = newNotification.project().map(Project::id).orElse(null);
    // A random UUID is the new id; the creation time comes from Now, and the last flag starts as
    // false.
    var data = new NotificationData(UUID.randomUUID().toString(),
            newNotification.kind(), payload, securityContextId, projectId, newNotification.template(),
            Now.asDate(), false);
    // The record and all its receiver relations are written in one transaction, so a failure while
    // adding a receiver leaves no half-created notification.
    return notifications.tx().executeAndGet(tx -> {
      Notification created = notifications.createChild(tx, data);
      for (ISecurityMember receiver : newNotification.receivers())
      {
        // Links the new notification's uuid to each receiver's security member id; two receivers
        // give two relations.
        notifications.cps().addRelated(tx, NotificationData.NOTIFICATIONRECEIVER, created.uuid(), receiver.getSecurityMemberId());
      }
      return created;
    });
  }

  public NotificationQueryExecutor queryExecutor()
  {
    // The executor gets this repository to turn results into Notification objects and the context
    // id as its scope, null for global.
    return new NotificationQueryExecutor(notifications.cps(), this, securityContextId);
  }

  public NotificationQuery query()
  {
    return NotificationQuery.create(queryExecutor());
  }

  public static NotificationRepository of(ISecurityContext securityContext)
  {
    return new NotificationRepository(ISystemDatabasePersistencyService.instance(), securityContext);
  }

  public static NotificationRepository global()
  {
    return new NotificationRepository(ISystemDatabasePersistencyService.instance());
  }

  public Notification findById(String id)
  {
    return notifications.find().byId(id);
  }

  @Override
  public Notification getClientObject(IPersistentObjectHandle<NotificationData> handle)
  {
    return notificationFactory.getClientObject(handle);
  }
}
