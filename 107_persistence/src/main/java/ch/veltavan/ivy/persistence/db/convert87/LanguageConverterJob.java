/*
 * Migration for version 88 that copies each user's email language into the Language column of
 * IWA_User as a locale string. run passes the shared migration context to a Converter. The
 * Converter first loads every IWA_Language row into a list. Only after that does it issue one
 * UPDATE per language, all on the same connection.
 */
package ch.veltavan.ivy.persistence.db.convert87;

import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigration;
import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigrationContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
* Converts the EmailLanguageId of users to there user specific locales.<br/>
* <br/>
* Restriction: This will only work if all the existing languages contains a not null language code.
*/
public class LanguageConverterJob extends DatabaseMigration
{
  public LanguageConverterJob()
  {
    super("Converts language of users from ids to names");
  }
  
  @Override
  public void run(DatabaseMigrationContext ctx) throws Exception
  {
    new Converter(ctx)
      .execute();
  }
  
  private final class Converter
  {
    private final DatabaseMigrationContext ctx;

    private Converter(DatabaseMigrationContext ctx)
    {
      this.ctx = ctx;
    }
    
    private void execute() throws SQLException
    {
      // All language rows are read, and their result set closed, before any update runs. Users
      // whose EMailLanguageId matches no language row keep their current Language value.
      for (Language language : languages())
      {
        StringBuilder sql = new StringBuilder();
        sql
          .append("UPDATE IWA_User SET ")
          .append(ctx.quoteIdentifier("Language"))
          .append("= ? WHERE EMailLanguageId = ?");
        
        try (PreparedStatement statement = ctx.prepareStatement(sql.toString()))
        {
          statement.setString(1, language.locale);
          statement.setLong(2, language.id);
          // Logs whatever the JDBC driver's PreparedStatement toString returns.
          ctx.log().info(statement.toString());
          int updates = statement.executeUpdate();
          ctx.log().info("Updated "+updates+" users in IWA_User");
        }
      }
    }
    
    /**
     * @return the languages with their locale built from the language code and, if not blank, the country code
     */
    private List<Language> languages() throws SQLException
    {
      var languages = new ArrayList<Language>();
      var query = "SELECT * FROM IWA_Language";
      ctx.log().info(query);
      try (Statement statement = ctx.createStatement())
      {
        try (ResultSet result = statement.executeQuery(query);) 
        {
          while (result.next()) 
          {
            long id = result.getLong("LanguageId");
            String language = result.getString("LanguageCode");
            String country = result.getString("CountryCode");
            
            // Example: LanguageCode "de" with CountryCode "CH" gives "de_CH"; with a null, empty
            // or whitespace-only country it stays "de".
            String locale = language;
            if (StringUtils.isNotBlank(country))
            {
              locale += "_"+country;
            }
            languages.add(new Language(id, locale));
          }
        }
      }
      ctx.log().info("Found "+languages.size()+" languages in IWA_Language");
      return languages;
    }
  }
  
  /**
   * Immutable pair of a language row id and its computed locale, carrying values from languages()
   * to execute().
   */
  private static final class Language
  {
    private final long id;
    private final String locale;
    
    private Language(long id, String locale)
    {
      this.id = id;
      this.locale = locale;
    }
  }

  @Override
  public int version()
  {
    // Version this migration is registered for.
    return 88;
  }
}
