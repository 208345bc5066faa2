/*
 * Adds a security system named default with a fresh security descriptor, unless one named default
 * already exists. execute checks the existing IWA_SecuritySystem names and derives the next
 * descriptor id from the highest one stored. It then inserts the descriptor row, followed by the
 * security system row that carries that id. Both inserts use positional VALUES without a column
 * list, so the values must match each table's column order. Any SQLException ends the task as a
 * RuntimeException.
 */
package ch.veltavan.ivy.engine.migration.tasks.v094.v00102.defaultsecurity;

import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationTask;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class CreateDefaultSecuritySystem implements MigrationTask
{
  @Override
  public String name()
  {
    return "Create default security system";
  }

  @Override
  public String description()
  {
    return "Creates a new security system called <code>default</code>.";
  }

  @Override
  public void run(MigrationContext ctx)
  {
    new Converter(ctx).execute();
  }

  @Override
  public int version()
  {
    return 102;
  }

  private static final class Converter
  {
    private final MigrationContext ctx;

    private Converter(MigrationContext ctx)
    {
      this.ctx = ctx;
    }

    private void execute()
    {
      // Running the task again after a success finds the row and inserts nothing.
      if (exists())
      {
        ctx.log().info("Skip: 'default' security system already exists");
        return;
      }

      long securityDescriptorId = newIdSecurityDescriptor();
      ctx.log().info("Security Descriptor ID for new default security system "+ securityDescriptorId);
      
      try (PreparedStatement stm = ctx.db().prepareStatement("INSERT INTO IWA_SecurityDescriptor VALUES (?, ?)"))
      {
        stm.setLong(1, securityDescriptorId);
        stm.setLong(2, 1);
        ctx.log().info(stm.toString());
        int inserted = stm.executeUpdate();
        ctx.log().info("Inserted " + inserted + " security descriptor in IWA_SecurityDescriptor");
      }
      catch (SQLException ex)
      {
        throw new RuntimeException(ex);
      }
      
      try (PreparedStatement stm = ctx.db().prepareStatement("INSERT INTO IWA_SecuritySystem VALUES (?, ?, ?)"))
      {
        // The security system id is fixed at 1 rather than derived like the descriptor id.
        stm.setLong(1, 1L); //security system ID
        stm.setString(2, "default");
        stm.setLong(3, securityDescriptorId);
        ctx.log().info(stm.toString());
        int inserted = stm.executeUpdate();
        ctx.log().info("Inserted " + inserted + " security system in IWA_SecuritySystem");
      }
      catch (SQLException ex)
      {
        throw new RuntimeException(ex);
      }
    }

    /**
     * Reads every row and compares Name in Java with an exact, case-sensitive match, returning on
     * the first hit.
     */
    private boolean exists()
    {
      String sql = "SELECT * FROM IWA_SecuritySystem";
      ctx.log().info(sql);
      try (Statement st = ctx.db().createStatement();
              var result = st.executeQuery(sql))
      {
        while (result.next())
        {
          var name = result.getString("Name");
          if ("default".equals(name))
          {
            return true;
          }
        }
      }
      catch (SQLException ex)
      {
        throw new RuntimeException(ex);
      }
      return false;
    }
    
    /**
     * Returns the highest stored SecurityDescriptorId plus one. With ids 2, 5 and 7 the descending
     * query yields 7 first, so the result is 8; an empty table yields 2.
     */
    private long newIdSecurityDescriptor()
    {
      String sqlSecDesc = "SELECT SecurityDescriptorId FROM IWA_SecurityDescriptor ORDER BY SecurityDescriptorId DESC";
      try (Statement st = ctx.db().connection().createStatement();)
      {
        long securityDescriptorId;
        try (var result = st.executeQuery(sqlSecDesc))
        {
          // Only the first row of the descending query is read, and that row holds the maximum.
          if (result.next())
          {  
            securityDescriptorId = result.getLong("SecurityDescriptorId");
            securityDescriptorId++;
          }
          else
          {
            securityDescriptorId = 2L; //no security descriptor yet: start with 2
          }
        }
        
        return securityDescriptorId;
      }
      catch (SQLException ex)
      {
        throw new RuntimeException(ex);
      }  
    }
  }
}
