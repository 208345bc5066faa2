/*
 * Migration task 126 fills the new columns of each IWA_UploadedFile row whose Size is still NULL,
 * so that foreign keys can later be added to that table. The nested Converter first deletes every
 * uploaded file if IWA_Application has no rows. Otherwise it reads pages of unconverted rows,
 * holds each as an OldData record, and writes them back in one batch per page. For each row, the
 * size text becomes a byte count and the date and time strings become timestamps. The application
 * id is replaced by one that exists, user names become security member ids, and the file path goes
 * through a converter built from the applications' file directories. Application, security system
 * and user lookups are cached in maps that live as long as one Converter.
 */
package ch.veltavan.ivy.engine.migration.tasks.v112.v00126.uploadedfile;

import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationTask;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class ImproveUploadedFileTable implements MigrationTask
{
    /**
     * Holds all state for one migration run: the lookup caches, the progress counters and the
     * application directory list. run creates a fresh instance each time, so nothing carries over
     * between runs.
     */
    public final class Converter {

        /**
         * Rows fetched and updated per round trip; one batch update is sent per page.
         */
        private static final int PAGE_SIZE = 1000;

        private final MigrationContext ctx;
        private final UserCache userCache;
        private final ApplicationCache appCache;

        
        /**
         * Raw column values of one row as read from the old layout, with appId already mapped to
         * an existing application. ctx is carried only so that date parse failures can be logged.
         */
        private record OldData (MigrationContext ctx, long id, String size,
                String creatorUserName, String creationDate, String creationTime,
                String modifierUserName, String modifiedDate, String modifiedTime,
                long appId, String filePath)
        {
            
            public long newSize()
            {
                return toSize(size);
            }
            
            public Timestamp newCreationDate()
            {
                return toSqlDate(creationDate, creationTime);
            }
            
            public Timestamp newModifiedDate()
            {
                return toSqlDate(modifiedDate, modifiedTime);
            }
            
            /**
             * Joins the separate date and time columns, e.g. "2020-01-31" and "13:45:00" into
             * "2020-01-31 13:45:00", and parses the result as local time.
             */
            private Timestamp toSqlDate(String date, String time)
            {
                try
                {
                    // A null date or time is concatenated as the text "null", which fails to parse
                    // and ends in the catch below.
                    Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date + " " + time);
                    return new Timestamp(d.getTime());
                }
                catch (ParseException ex)
                {
                    ctx.log().warn("Could not parse date time in IWA_UploadedFile table conversion "
                            + "(date: "+date+" time: "+time+") reset timestamp of file "+id);
                    // An unparsable value does not stop the migration; the column gets the epoch
                    // timestamp instead and a warning names the file id.
                    return new Timestamp(0);
                }
            }
        }
        
        public record FileDirectoryContext( List<App> apps) {}
        
        /**
         * Number of rows sent for update so far, used only in the progress log.
         */
        private long counter = 0;
        /**
         * Counts all rows of the table, including those whose Size is already set, so the logged
         * progress may end below this total.
         */
        private long totalCount = 0;
        
        // File directories of the applications, used to convert the file paths
        private final FileDirectoryContext fileDirectoryContext;
        
        /**
         * Unit suffixes are compared case-insensitively, so "KB" and "kb" match as well.
         */
        private static final String KB = "Kb";
        private static final String MB = "Mb";

        
        /**
         * The directory context is read once here and reused for every row of every page.
         */
        private Converter(MigrationContext ctx)
        {
            this.ctx = ctx;
            userCache = new UserCache();
            appCache = new ApplicationCache();
            fileDirectoryContext = fileDirectoryContext();
        }
        
        /**
         * Runs the whole conversion: an early exit when there are no applications, a row count for
         * the progress log, then page-by-page reads and updates until no row with a NULL Size
         * remains.
         */
        private void execute()
        {
            try (var stmt = ctx.db().prepareStatement("SELECT ApplicationId FROM IWA_Application"))
            {
                try (var result = stmt.executeQuery())
                {
                    ctx.log().info(stmt.toString());
    
    
                    // Without any application no row could get a valid ApplicationId, so the
                    // uploaded files are deleted instead of converted. This guard also means the
                    // fallback lookup in ApplicationCache finds a row.
                    if (!result.next())
                    {
                        ctx.log().info("There are no applications in IWA_Application. Trunacting IWA_UploadedFile.");
    
                        try (var delete = ctx.db().createStatement())
                        {
                            var query = "DELETE FROM IWA_UploadedFile";
                            ctx.log().info(query);
                            delete.execute(query);
                        }
                        return;
                    }
                }
            }
            catch (SQLException ex)
            {
                throw new RuntimeException(ex);
            }
    
    
    
            // The paging clause depends on the database, so it is worked out once before the loop.
            String limit = limit();
    
            try (Statement statement = ctx.db().createStatement())
            {
                try (var resultSet = statement.executeQuery("SELECT COUNT(*) FROM IWA_UploadedFile"))
                {
                    // COUNT(*) always returns exactly one row, so next() is not checked.
                    resultSet.next();
                    totalCount = resultSet.getLong(1);
                    ctx.log().info("Found " + totalCount + " records in IWA_UploadedFile");
                }
            }
            catch (SQLException ex)
            {
                throw new RuntimeException(ex);
            }
    
            boolean hasMore = true;
    
            // The query never uses an offset. It relies on update giving each fetched row a
            // non-null Size, so converted rows drop out of the next page; the loop ends when a
            // page comes back empty.
            while (hasMore)
            {
                List<OldData> oldDatas = new ArrayList<>();
    
                StringBuilder sql = new StringBuilder();
                sql.append("SELECT * FROM IWA_UploadedFile WHERE ");
                // Size is quoted through the database quoter, unlike the other column names in
                // this statement.
                ctx.db().quoter().quoteIdentifier("Size", sql);
                sql.append(" IS NULL ORDER BY FileId " + limit);
    
    
                try (Statement statement = ctx.db().createStatement())
                {
                    try (var resultSet = statement.executeQuery(sql.toString()))
                    {
                        while (resultSet.next())
                        {
                            var id = resultSet.getLong("FileId");
                            var size = resultSet.getString("FileSize");
                            var creatorUser = resultSet.getString("CreationUserId");
                            var creationDate = resultSet.getString("CreationDate");
                            var creationTime = resultSet.getString("CreationTime");
                            var modificationUser = resultSet.getString("ModificationUserId");
                            var modifiedDate = resultSet.getString("ModificationDate");
                            var modifiedTime = resultSet.getString("ModificationTime");
                            var appId = resultSet.getLong("ApplicationId");
                            var filePath =  resultSet.getString("FilePath");
                            
                            // Replaces an application id that no longer exists with a substitute,
                            // so the written ApplicationId always refers to a row in
                            // IWA_Application.
                            appId = appCache.getApplicationId(appId);
                            oldDatas.add(new OldData(ctx, id, size, creatorUser, creationDate, creationTime, modificationUser, modifiedDate, modifiedTime, appId, filePath));
                        }
                    }
                }
                catch (SQLException ex)
                {
                    throw new RuntimeException(ex);
                }


                if (oldDatas.isEmpty())
                {
                    hasMore = false;
                    continue;
                }

                update(oldDatas);
            }
        }

        /**
         * Builds the row limit clause for PAGE_SIZE 1000. On SQL Server and Oracle it is "OFFSET 0
         * ROWS FETCH NEXT 1000 ROWS ONLY"; on any other product it is "LIMIT 1000". The offset
         * stays 0 because already converted rows no longer match the query.
         */
        private String limit()
        {
            try
            {
                String limit = "LIMIT " + PAGE_SIZE;
                String productName = ctx.db().connection().getMetaData().getDatabaseProductName().toLowerCase();
                if (productName.contains("microsoft") || productName.contains("oracle"))
                {
                    limit = "OFFSET 0 ROWS FETCH NEXT " + PAGE_SIZE + " ROWS ONLY";
                }
                return limit;
            }
            catch (SQLException ex)
            {
                throw new RuntimeException(ex);
            }
        }

        /**
         * Writes one page in a single batch with one prepared statement. Size, the timestamps and
         * the path are derived from OldData as each parameter set is added. A size that cannot be
         * parsed throws and aborts the run.
         */
        private void update(List<OldData> oldDatas)
        {
            StringBuilder sql = new StringBuilder();
            sql.append("UPDATE IWA_UploadedFile SET ");
            ctx.db().quoter().quoteIdentifier("Size", sql);
            sql.append(" = ?, CreatedAt = ?, ModifiedAt = ?, CreatorId = ?, ModifierId = ?, ApplicationId = ?, FilePath = ? WHERE FileId = ?");

            try (PreparedStatement update = ctx.db().prepareStatement(sql.toString()))
            {
                for (OldData oldData : oldDatas)
                {
                    update.setLong(1, oldData.newSize());
                    update.setTimestamp(2, oldData.newCreationDate());
                    update.setTimestamp(3, oldData.newModifiedDate());
                    // User lookups can insert new security members while the batch is still being
                    // built, before executeBatch runs. A null result leaves CreatorId or
                    // ModifierId NULL.
                    update.setString(4, userCache.securityMemberId(oldData.appId, oldData.creatorUserName));
                    update.setString(5, userCache.securityMemberId(oldData.appId, oldData.modifierUserName));
                    update.setLong(6, oldData.appId);
                    
                    // A new converter is created per row, but all of them share the one directory
                    // context read in the constructor.
                    var newFilePath = new AbsoluteToRelativePathConverter(fileDirectoryContext).convert(oldData.filePath);
                    update.setString(7, newFilePath);
                    update.setLong(8, oldData.id);
                    update.addBatch();
                }

                // The counter is raised and logged before the batch runs, so the log line shows
                // the count being written.
                counter += oldDatas.size();
                ctx.log().info("Updating records in IWA_UploadedFile [" + counter +"/"+totalCount+ "] ...");
                update.executeBatch();
                
            }
            catch (SQLException ex)
            {
                throw new RuntimeException(ex);
            }
        }

        /**
         * Turns a display size into bytes. Commas become decimal points, the text before the first
         * space is the number and the text after it is the unit. "1,5 Mb" gives 1.5 × 1048576 =
         * 1572864, "12 Kb" gives 12288, and "2048" without a unit gives 2048.
         */
        public static long toSize(String s)
        {
            s = Strings.CS.replace(s, ",",".");
            var filesize = StringUtils.substringBefore(s, " ").trim();
            var filesizeunit = StringUtils.substringAfter(s, " ").trim();
            if (KB.equalsIgnoreCase(filesizeunit))
            {
                // Kb values are parsed with Long.valueOf, so they must be whole numbers; "1.5 Kb"
                // throws NumberFormatException.
                return Long.valueOf(filesize) * 1024 ;
            }
            else if (MB.equalsIgnoreCase(filesizeunit))
            {
                // Mb values may be fractional; the product is truncated toward zero by longValue.
                double size = Double.valueOf(filesize) * 1024 * 1024;
                return Double.valueOf(size).longValue();
            }
            // Any text after the space that is neither Kb nor Mb is ignored, and the number alone
            // is parsed as a whole count.
            return Long.parseLong(filesize);
        }
        
        /**
         * Maps application ids found in uploaded files to ids that exist in IWA_Application. Each
         * result, including a substitute, is cached, so the warning for a missing id is logged
         * only once.
         */
        private class ApplicationCache
        {
            private final Map<Long, Long> cache;
            
            public ApplicationCache()
            {
                cache = new HashMap<>();
            }
    
            /**
             * If an appId found in IWA_UploadedFile does not exist in IWA_Application,
             * any application is taken as replacement app for conversion.
             */
            public long getApplicationId(long appId)
            {
                var id = cache.get(appId);
                if (id != null)
                {
                    return id;
                }
                
                try (var stmt = ctx.db().prepareStatement("SELECT ApplicationId FROM IWA_Application WHERE ApplicationId = ?"))
                {
                    stmt.setLong(1, appId);
                    try (var result = stmt.executeQuery())
                    {
                        if (result.next())
                        {
                            long lng = result.getLong("ApplicationId");
                            cache.put(appId, lng);
                            return lng;
                        }
                    }
                    
                    ctx.log().warn("Could not determine app "+appId+" in UploadedFile conversion");

                    // The substitute is the first row the database returns; without an ORDER BY,
                    // which application that is depends on the database.
                    try (var stmtApp = ctx.db().prepareStatement("SELECT ApplicationId FROM IWA_Application"))
                    {
                        try (var resultApp = stmtApp.executeQuery())
                        {
                            if (resultApp.next())
                            {
                                long lng = resultApp.getLong("ApplicationId");
                                ctx.log().warn("We take app with appId "+lng+" for app with appId "+appId);
                                cache.put(appId, lng);
                                return lng;
                            }
                        }
                    }
                    
                    // Reached only if IWA_Application has no rows; execute returns before any
                    // conversion in that case.
                    throw new RuntimeException("Application table is empty");
                    
                }
                catch (SQLException ex)
                {
                    throw new RuntimeException(ex);
                }
            }
        }
        
        /**
         * Looks up the security system of an application, caching each id it finds.
         */
        private class SecuritySystemCache
        {
            private final Map<Long, Long> cache;
            
            public SecuritySystemCache()
            {
                cache = new HashMap<>();
            }
            
            public long getSecuritySystemId(long appId)
            {
                var id = cache.get(appId);
                if (id != null)
                {
                    return id;
                }
                
                try (var stmt = ctx.db().prepareStatement("SELECT SecuritySystemId FROM IWA_Application WHERE ApplicationId = ?"))
                {
                    stmt.setLong(1, appId);
                    try (var result = stmt.executeQuery())
                    {
                        if (result.next())
                        {
                            long lng = result.getLong("SecuritySystemId");
                            cache.put(appId, lng);
                            return lng;
                        }
                    }
                    
                    ctx.log().warn("Could not determine security system of app "+appId+" in UploadedFile conversion (assuming default security system)");
                    
                    // The fallback is not cached, so a missing application is queried and warned
                    // about again on every call.
                    return 1L; // default security system
                }
                catch (SQLException ex)
                {
                    throw new RuntimeException(ex);
                }
            }
            
        }
        
        /**
         * Resolves user names to security member ids within the security system of the row's
         * application, creating a member when none exists.
         */
        private class UserCache
        {
            private final Map<String, String> cache;

            private final SecuritySystemCache securitySystemCache;
            
            private UserCache()
            {
                cache = new HashMap<>();
                securitySystemCache = new SecuritySystemCache();
            }

            public String securityMemberId(long appId, String userName)
            {
                // Missing or blank names, and names starting with "unknown user (session" in any
                // case, have no member; null keeps the id column empty.
                if (userName == null)
                {
                    return null;
                }
                if (userName.isBlank())
                {
                    return null;
                }
                if (userName.toLowerCase().startsWith("unknown user (session"))
                {
                    return null;
                }
                
                // The key includes the application, e.g. "5:alice", because the same name can
                // resolve to different members in different security systems.
                String cacheKey = appId + ":" + userName;
                var id = cache.get(cacheKey);
                if (id != null)
                {
                    return id;
                }

                long securitySystemId = securitySystemCache.getSecuritySystemId(appId);
                
                try (var stmt = ctx.db().prepareStatement("SELECT SecurityMemberId FROM IWA_SecurityMember WHERE Name = ? AND SecuritySystemId = ?"))
                {
                    stmt.setString(1, userName);
                    stmt.setLong(2, securitySystemId);
                    try (var result = stmt.executeQuery())
                    {
                        if (result.next())
                        {
                            String string = result.getString("SecurityMemberId");
                            cache.put(cacheKey, string);
                            return string;
                        }
                        else
                        {
                            // The new id is cached as well, so a user who is missing appears in
                            // the log and is inserted only once per application.
                            String string = createSecurityMember(userName, securitySystemId);
                            cache.put(cacheKey, string);
                            return string;
                        }
                    }
                }
                catch (SQLException ex)
                {
                    throw new RuntimeException(ex);
                }
            }
            
            /**
             * Inserts a disabled user member for a name referenced by uploaded files and returns
             * its new id.
             */
            public String createSecurityMember(String userName, long securitySystemId)
            {
                // The id is "USER-" followed by an upper-case random UUID.
                String securityMemberId = "USER-" + UUID.randomUUID().toString().toUpperCase();

                StringBuilder sql = new StringBuilder();
                sql.append("INSERT INTO IWA_SecurityMember (SecurityMemberId, Name, MemberName, DisplayName, SecuritySystemId, Enabled, ");
                // Type is quoted through the database quoter, like Size in the queries above,
                // while the other column names are written plainly.
                ctx.db().quoter().quoteIdentifier("Type", sql);
                sql.append(") VALUES (?, ?, ?, ?, ?, ?, ?)");
                
                
                ctx.log().info("Create security member in IWA_SecurityMember because user does not exist: "+userName);

                try (PreparedStatement stmt = ctx.db().prepareStatement(sql.toString()))
                {
                    stmt.setString(1, securityMemberId);
                    stmt.setString(2, userName);
                    // MemberName is the user name with a leading "#", while Name and DisplayName
                    // both take the plain user name.
                    stmt.setString(3, "#" + userName);
                    stmt.setString(4, userName);
                    stmt.setLong(5, securitySystemId);
                    stmt.setLong(6, 0)/*false*/;
                    stmt.setLong(7, 1)/*Type: User */;
                    stmt.executeUpdate();
                }
                catch (SQLException ex)
                {
                    throw new RuntimeException(ex);
                }
                
                return securityMemberId;
            }
        }
        
        /**
         * Reads name and file directory of each application in ApplicationId order; every
         * application named "system", in any case, is left out.
         */
        public FileDirectoryContext fileDirectoryContext()
        {
            List<App> apps = new ArrayList<>();
            
            try (Statement stmt = ctx.db().createStatement())
            {
                String query ="SELECT ApplicationId, Name, FileDirectory FROM IWA_Application ORDER BY ApplicationId";
                ctx.log().info(query);
                
                try (ResultSet resultSet = stmt.executeQuery(query))
                {
                    while (resultSet.next())
                    {
                        String name = resultSet.getString("Name");
                        String fileDirectoryDb = resultSet.getString("FileDirectory");
                        
                        var app =new App(name, fileDirectoryDb);
                        if (!"system".equalsIgnoreCase(name))
                        {
                            // the system application is filtered
                            apps.add(app);
                        }
                    }
                }
            }
            catch (SQLException ex)
            {
                throw new RuntimeException(ex);
            }
            
            ctx.log().info("Found "+apps.size()+" applications in IWA_Application (system application filtered): "+apps);
            return new FileDirectoryContext(apps);
        }
    }
    
    /**
     * Name and stored file directory of one application, as handed to the path converter.
     */
    public record App (String name, String fileDirectoryDb)
    {
    }

    @Override
    public String name()
    { 
        return "Improve IWA_UploadedFiles table in system database";
    }


    @Override
    public String description()
    {
        return "Prepares data in <code>IWA_UploadedFiles</code> to create foreign keys in this table to ensure data integrity.";
    }
    
    @Override
    public void run(MigrationContext ctx)
    {
        // A new Converter per run, so caches and progress counters start empty each time.
        new Converter(ctx).execute();
    }

    @Override
    public int version()
    {
        return 126;
    }
}
