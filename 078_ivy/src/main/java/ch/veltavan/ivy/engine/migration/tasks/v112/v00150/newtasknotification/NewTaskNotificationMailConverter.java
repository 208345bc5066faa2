/*
 * Moves each user's new-task mail flag out of the EMailNotificationSettings bitmask in IWA_User
 * into rows of IWA_NotificationSubscription, as migration step 150. The Converter first counts
 * users with a nonzero mask, for progress logging only. It then keeps reading the first page of
 * such users, ordered by UserId. For each page it inserts one subscription row per user whose
 * decoded mask enables new-task mail, then resets every page user's mask to 0. That reset moves
 * the loop forward: the next query no longer sees those users, and the loop ends when a query
 * returns none.
 */
package ch.veltavan.ivy.engine.migration.tasks.v112.v00150.newtasknotification;

import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationTask;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import lombok.SneakyThrows;

/** converts EMailNotificationSettings to a single table */
public class NewTaskNotificationMailConverter implements MigrationTask {

  /**
   * Rows per page; execute reads it once when it builds the paging clause, so a change affects
   * only runs started afterwards.
   */
  public static int PAGE_SIZE = 1000;

  @Override
  public String name() {
    return "Convert new task notification from IWA_User to IWA_NotificationSubscription";
  }

  @Override
  public String description() {
    return """
        Converts the bitmask <code>IWA_User.EMailNotificationSettings</code> to the table <code>IWA_NotificationSubscription</code>.""";
  }

  @Override
  public void run(MigrationContext ctx) {
    new Converter(ctx).execute();
  }

  @Override
  public int version() {
    return 150;
  }

  private static final class Converter {
    private final MigrationContext ctx;
    /**
     * Next NotificationSubscriptionId; it starts at 1 for each run and rises by one per inserted
     * row across all pages.
     */
    private long counterForId = 1;
    /**
     * totalCount and counter only feed the progress log line.
     */
    private long totalCount = 0;
    private long counter = 0;

    private Converter(MigrationContext ctx) {
      this.ctx = ctx;
    }

    @SneakyThrows
    private void execute() {
      // The clause always takes the first rows, with no moving offset, because rows already
      // handled drop out of the WHERE filter once their mask is zero.
      var limit = limit();
      try (var st = ctx.db().createStatement()) {
        try (var rs = st.executeQuery("SELECT COUNT(*) FROM IWA_User WHERE EMailNotificationSettings != 0")) {
          rs.next();
          totalCount = rs.getLong(1);
          ctx.log().info("Found " + totalCount + " users in table IWA_User (WHERE EMailNotificationSettings != 0)");
        }

      } catch (SQLException ex) {
        throw new RuntimeException(ex);
      }
      boolean doIt = true;
      while (doIt) {
        @SuppressWarnings("resource")
        var converts = new ArrayList<Convert>();
        try (var st = ctx.db().createStatement()) {
          try (var rs = st.executeQuery("SELECT SecurityMemberId,EMailNotificationSettings FROM IWA_User "
              + "WHERE EMailNotificationSettings != 0 ORDER BY UserId " + limit)) {
            while (rs.next()) {
              Convert c = new Convert(rs.getString("SecurityMemberId"), rs.getInt("EMailNotificationSettings"));
              converts.add(c);
            }
          }
        } catch (SQLException ex) {
          throw new RuntimeException(ex);
        }
        // An empty page means no user is left with a nonzero mask, which ends the loop.
        if (converts.isEmpty()) {
          doIt = false;
          continue;
        }

        counter = counter + converts.size();

        ctx.log().info("Updating users in IWA_User and inserting subscriptions IWA_NotificationSubscription [" + counter
            + "/" + totalCount + "] ...");
        updateUUID(converts);
      }
    }

    private String limit() {
      try {
        String limit = "LIMIT " + PAGE_SIZE;
        String productName = ctx.db().connection().getMetaData().getDatabaseProductName().toLowerCase();
        // SQL Server and Oracle get the standard OFFSET/FETCH form instead of LIMIT; any other
        // product name keeps LIMIT.
        if (productName.contains("microsoft") || productName.contains("oracle")) {
          limit = "OFFSET 0 ROWS FETCH NEXT " + PAGE_SIZE + " ROWS ONLY";
        }
        return limit;
      } catch (SQLException ex) {
        throw new RuntimeException(ex);
      }
    }

    private void updateUUID(List<Convert> converts) {
      var insertSql = "INSERT INTO IWA_NotificationSubscription "
          + "(NotificationSubscriptionId, Channel, Kind, SubscriberId, Subscribed) "
          + "VALUES (?, 'mail', 'new-task', ?, 1)";
      try (var ps = ctx.db().prepareStatement(insertSql)) {
        // Only enabled users get a subscription row, but every user of the page is cleared below;
        // the insert runs first, so a failing insert throws before any mask is reset.
        for (var convert : converts.stream().filter(Convert::enabled).toList()) {
          ps.setLong(1, counterForId++);
          ps.setString(2, convert.securityMemberId);
          ps.addBatch();
        }
        ps.executeBatch();
      } catch (SQLException ex) {
        throw new RuntimeException(ex);
      }

      var updateSql = "UPDATE IWA_User SET EMailNotificationSettings = 0 WHERE SecurityMemberId = ?";
      try (var ps = ctx.db().prepareStatement(updateSql)) {
        for (var convert : converts) {
          ps.setString(1, convert.securityMemberId);
          ps.addBatch();
        }
        ps.executeBatch();
      } catch (SQLException ex) {
        throw new RuntimeException(ex);
      }
    }
  }

  public record Convert(String securityMemberId, int notificationSetting) {

    public boolean enabled() {
      // Example: mask 2 sets only bit 1 and yields true; mask 6 also sets bit 2, so the disabled
      // check wins and yields false.
      var notify = new EMailNotificationSettings(notificationSetting);
      if (notify.isNotificationDisabled()) {
        return false;
      }
      return notify.isSendOnNewWorkTasks();
    }

  }

  public static class EMailNotificationSettings {
    private final BitSet bitSetValue = new BitSet();

    private static final int ON_NEW_WORK_TASKS_BIT = 1;

    private static final int NOTIFICATION_DISABLED = 2;

    private static final int USE_APPLICATION_DEFAULT_BIT = 3;

    /**
     * Constructor to create the object for a given value from the database.
     *
     * @param in that represents the bit flags
     */
    public EMailNotificationSettings(int in) {
      bitSetValue.clear();
      // Copies each set bit of in to the same index: for in = 6 (binary 110) the loop visits 1, 2
      // and 4, sets indexes 1 and 2, and stops when bitValue reaches 8. A zero or negative in sets
      // nothing.
      for (int bitValue = 1, i = 0; bitValue <= in; bitValue <<= 1, ++i) {
        if ((bitValue & in) != 0) {
          bitSetValue.set(i);
        }
      }
    }

    /**
     * Define if email-notification-settings are inherited by parent or set on own.
     *
     * @return inherited flag
     */
    public boolean isUseApplicationDefault() {
      return bitSetValue.get(USE_APPLICATION_DEFAULT_BIT);
    }

    /**
     * Defined if user wants to have no email notifications for work.
     *
     * @return flag if no notifications
     */
    public boolean isNotificationDisabled() {
      return bitSetValue.get(NOTIFICATION_DISABLED);
    }

    /**
     * Gets flag if a email shall be send on task arrival for that user.
     * @return flag if mail will be send to the security member
     */
    public boolean isSendOnNewWorkTasks() {
      return bitSetValue.get(ON_NEW_WORK_TASKS_BIT);
    }

  }

}
