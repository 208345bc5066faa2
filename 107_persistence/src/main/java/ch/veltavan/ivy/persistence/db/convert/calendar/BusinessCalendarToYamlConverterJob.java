/*
 * Copies each business calendar stored in the system database into ivy.yaml keys, using the legacy
 * config writer from the migration context. run reads all applications and all calendars and joins
 * each calendar to its application by ApplicationId. It then drops calendars whose application is
 * named "system" and writes one key tree per remaining calendar. The writer is held in a field
 * that run sets first, so the convert methods rely on run having been called. Each calendar's
 * parent name is looked up in the same filtered list before its XML settings go to
 * ConfigurationToYamlConverter.
 */
package ch.veltavan.ivy.persistence.db.convert.calendar;

import ch.veltavan.ivy.persistence.db.convert.DbEntity;
import ch.veltavan.ivy.persistence.db.convert.IConfigWriter;
import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigration;
import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigrationContext;

import java.util.List;
import java.util.stream.Collectors;

import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * Converts business calendar configuration data from the system database to the ivy.yaml file.
 */
public class BusinessCalendarToYamlConverterJob extends DatabaseMigration {

  private static final String APPLICATIONS = "Applications";
  private static final String BUSINESS_CALENDARS = "BusinessCalendars";
  /**
   * Key under which a calendar's joined application name is read once run has joined with the
   * "Application" label.
   */
  private static final String APPLICATION_NAME = "Application.Name";
  private static final String PARENT = "Parent";
  private static final String XML_CONFIGURATION = "XmlConfiguration";
  private static final String NAME = "Name";
  private static final String PARENT_CALENDAR_ID = "ParentCalendarId";
  private static final String BUSINESS_CALENDAR_ID = "BusinessCalendarId";
  private static final String APPLICATION_ID = "ApplicationId";

  private IConfigWriter configWriter;

  public BusinessCalendarToYamlConverterJob() {
    super("Export business calendar from system database to ivy.yaml");
  }

  @Override
  public int version() {
    return 61;
  }

  @Override
  public void run(DatabaseMigrationContext ctx) throws Exception {
    configWriter = ctx.legacyConfigWriter();
    List<DbEntity> applications = DbEntity.readEntities(ctx, "SELECT * FROM IWA_Application",
            BusinessCalendarToYamlConverterJob::buildApplication);
    List<DbEntity> businessCalendars = DbEntity.readEntities(ctx, "SELECT * FROM IWA_BusinessCalendar",
            BusinessCalendarToYamlConverterJob::buildEntity);
    businessCalendars = DbEntity.join(businessCalendars, applications,
            APPLICATION_ID, APPLICATION_ID, "Application");
    businessCalendars = removeSystemApplication(businessCalendars);
    convert(businessCalendars);
  }

  private static List<DbEntity> removeSystemApplication(List<DbEntity> businessCalendars) {
    return businessCalendars.stream().filter(BusinessCalendarToYamlConverterJob::isSystemApplication)
            .collect(Collectors.toList());
  }

  /**
   * Returns true for calendars to keep, meaning those whose application name is not "system"; the
   * comparison ignores case, so "System" and "SYSTEM" are dropped as well.
   */
  private static boolean isSystemApplication(DbEntity entity) {
    return !"system".equalsIgnoreCase(entity.getString(APPLICATION_NAME));
  }

  private static DbEntity buildApplication(DbEntity.DbEntityBuilder entityBuilder) {
    entityBuilder.readLong(APPLICATION_ID);
    entityBuilder.readString(NAME);
    return entityBuilder.toEntity();
  }

  private static DbEntity buildEntity(DbEntity.DbEntityBuilder entityBuilder) {
    entityBuilder.readLong(BUSINESS_CALENDAR_ID);
    entityBuilder.readLong(APPLICATION_ID);
    entityBuilder.readLong(PARENT_CALENDAR_ID);
    entityBuilder.readString(NAME);
    entityBuilder.readString(XML_CONFIGURATION);
    return entityBuilder.toEntity();
  }

  private void convert(List<DbEntity> businessCalendars) throws TransformerException, SAXException {
    for (DbEntity businessCalendar : businessCalendars) {
      convert(businessCalendar, getParentCalendarName(businessCalendar, businessCalendars));
    }
  }

  /**
   * Returns null when the calendar has no parent id. It also returns null when no calendar in the
   * given list has that id, for example when the parent belonged to the system application and was
   * filtered out before this lookup.
   */
  private static String getParentCalendarName(DbEntity businessCalendar, List<DbEntity> businessCalendars) {
    if (businessCalendar.isNull(PARENT_CALENDAR_ID)) {
      return null;
    }
    long parentId = businessCalendar.getLong(PARENT_CALENDAR_ID);
    return businessCalendars.stream()
            .filter(parent -> parent.getLong(BUSINESS_CALENDAR_ID) == parentId)
            .map(parent -> parent.getString(NAME))
            .findAny()
            .orElse(null);
  }

  private void convert(DbEntity businessCalendar, String parentName) throws TransformerException, SAXException {
    String name = businessCalendar.getString(NAME);
    String applicationName = businessCalendar.getString(APPLICATION_NAME);
    // Example: application "HR" and calendar "Swiss" give the prefix
    // "Applications.HR.BusinessCalendars.Swiss", and the parent is written to
    // "Applications.HR.BusinessCalendars.Swiss.Parent".
    String prefix = new StringBuilder(APPLICATIONS).append(".")
            .append(applicationName).append(".")
            .append(BUSINESS_CALENDARS).append(".")
            .append(name).toString();

    convertParent(prefix, parentName);
    new ConfigurationToYamlConverter(businessCalendar.getString(XML_CONFIGURATION), prefix, configWriter).convert();
  }

  private void convertParent(String prefix, String parentName) {
    configWriter.writeIfNotSet(prefix + "." + PARENT, parentName);
  }
}
