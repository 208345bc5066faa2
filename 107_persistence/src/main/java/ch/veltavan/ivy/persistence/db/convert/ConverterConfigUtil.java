/*
 * Reads application and environment names from the IWA_Application and IWA_Environment tables for
 * the converter jobs. Each method opens its own statement and result set in try-with-resources,
 * logs its SQL and the number of rows kept, and wraps any SQLException in a JobException. apps and
 * envs(context) return id-to-name maps for the whole system. envs(context, appName) first resolves
 * one application name to its id and then lists only that application's environment names.
 */
package ch.veltavan.ivy.persistence.db.convert;

import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigrationContext;
import ch.veltavan.job.JobException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ConverterConfigUtil
{

  /**
   * Skips the row named system in any letter case, so System or SYSTEM is left out too; a repeated
   * ApplicationId would overwrite the earlier name in the map.
   */
  public static Map<Long,String> apps(DatabaseMigrationContext context) throws JobException
  {
    Map<Long,String> apps = new HashMap<>();
    String sql = "SELECT ApplicationId, Name FROM IWA_Application";
    context.log().info(sql);
    try 
    {
      try (Statement stmt = context.createStatement()) 
      {
        try (ResultSet result = stmt.executeQuery(sql)) 
        {
          while (result.next()) 
          {
            String name = result.getString("Name");
            if ("system".equalsIgnoreCase(name)) 
            {
              continue;
            }
            apps.put(result.getLong("ApplicationId"), name);
          }
        }
      }
    } 
    catch (SQLException ex) 
    {
      throw new JobException(ex);
    }
    context.log().info("Found " + apps.size() + " applications in IWA_Application (system application filtered)");
    return apps;
  }
  
  /**
   * Returns every environment regardless of its application, keyed by EnvironmentId, so equal
   * names of different applications stay apart under their own ids.
   */
  public static Map<Long,String> envs(DatabaseMigrationContext context) throws JobException
  {
     Map<Long,String> envs = new HashMap<>();
     String sql = "SELECT EnvironmentId, Name FROM IWA_Environment";
     context.log().info(sql);
     try 
     {
       try (Statement stmt = context.createStatement()) 
       {
         try (ResultSet result = stmt.executeQuery(sql)) 
         {
           while (result.next()) 
           {
             envs.put(result.getLong("EnvironmentId"), result.getString("Name"));
           }
         }
       }
     } 
     catch (SQLException ex) 
     {
       throw new JobException(ex);
     }
     context.log().info("Found " + envs.size() + " environments in IWA_Environment");
     return envs;
   }
  
  public static List<String> envs(DatabaseMigrationContext context, String appName) throws JobException
  {
    String sql = "SELECT ApplicationId, Name FROM IWA_Application";
    context.log().info(sql);
    
    // Long.MIN_VALUE marks that no name matched; the scan compares case-insensitively and keeps
    // the id of the last matching row if several match.
    long appId = Long.MIN_VALUE;
    try 
    {
      try (Statement stmt = context.createStatement()) 
      {
        try (ResultSet result = stmt.executeQuery(sql)) 
        {
          while (result.next()) 
          {
            boolean isApp = StringUtils.equalsIgnoreCase(result.getString("Name"), appName);
            if (isApp) 
            {
              appId = result.getLong("ApplicationId");
            }
          }
        }
      }
    } 
    catch (SQLException ex) 
    {
      throw new JobException(ex);
    }
    
    if (appId == Long.MIN_VALUE) 
    {
      context.log().info("No application in database with appName " + appName + " found. So we found no envs.");
      // An unknown name yields an immutable empty list, whereas a found application yields a new
      // modifiable ArrayList.
      return List.of();
    }
    
    List<String> envs = new ArrayList<>();
    // The id is a long read from the database, so it goes straight into the WHERE clause; e.g.
    // appId 3 gives WHERE ApplicationId = 3.
    sql = "SELECT Name FROM IWA_Environment WHERE ApplicationId = " + appId;
    context.log().info(sql);
    try 
    {
      try (Statement stmt = context.createStatement()) 
      {
        try (ResultSet result = stmt.executeQuery(sql)) 
        {
          while (result.next()) 
          {
            envs.add(result.getString("Name"));
          }
        }
      }
    } 
    catch (SQLException ex) 
    {
      throw new JobException(ex);
    }
    context.log().info("Found " + envs.size() + " environments in IWA_Environment for application: " + appName + " envs: " + envs);
    return envs;
  }
  
}
