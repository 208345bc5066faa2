/*
 * Copies each user's language from a numeric reference to a locale string. languages() reads every
 * IWA_Language row once and turns LanguageCode and CountryCode into a locale. execute() then
 * issues one UPDATE per language, setting IWA_User's Language column for all users whose
 * EMailLanguageId equals that language's id. Users whose id matches no language row are left
 * unchanged. Any SQLException stops the job as a RuntimeException.
 */
package ch.veltavan.ivy.engine.migration.tasks.v093.v00087.language;

import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationTask;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class LanguageConverterJob implements MigrationTask
{
  @Override
  public String name()
  {
    return "Converts language of users from ids to names";
  }

  @Override
  public String description()
  {
    return "Set <code>IWA_User.Language</code> for every user based on <code>IWA_User.EMailLanguageId</code>. "
            + "<code>IWA_Language</code> will be looked up to evaluate the language.";
  }

  @Override
  public void run(MigrationContext ctx)
  {
    new Converter(ctx).execute();
  }

  @Override
  public int version()
  {
    return 88;
  }

  /**
   * Id and derived locale of one IWA_Language row, as built by languages().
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

  private final class Converter
  {
    private final MigrationContext ctx;

    private Converter(MigrationContext ctx)
    {
      this.ctx = ctx;
    }

    private void execute()
    {
      // All language rows are read, and their result set is closed, before any update runs.
      List<Language> languages = languages();
      for (Language language : languages)
      {
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE IWA_User SET ");
        // The column name goes through the database's quoter so it is written in that dialect's
        // identifier syntax, while the other names stay plain.
        ctx.db().quoter().quoteIdentifier("Language", sql);
        sql.append("= ? WHERE EMailLanguageId = ?");

        try (var stmt = ctx.db().prepareStatement(sql.toString()))
        {
          stmt.setString(1, language.locale);
          stmt.setLong(2, language.id);
          ctx.log().info(stmt.toString());
          var updated = stmt.executeUpdate();
          ctx.log().info("Updated "+updated+" users in IWA_User");
        }
        catch (SQLException ex)
        {
          throw new RuntimeException(ex);
        }
      }
    }

    private List<Language> languages()
    {
      ArrayList<Language> languages = new ArrayList<>();

      String sql = "SELECT * FROM IWA_Language";
      ctx.log().info(sql);
      try (Statement st = ctx.db().createStatement();
              ResultSet execute = st.executeQuery(sql))
      {
        while (execute.next())
        {
          long id = execute.getLong("LanguageId");
          String language = execute.getString("LanguageCode");
          String country = execute.getString("CountryCode");

          String locale = language;
          // A LanguageCode "de" with CountryCode "CH" gives "de_CH"; with a blank or null country
          // it stays "de".
          if (StringUtils.isNotBlank(country))
          {
            locale += "_" + country;
          }
          languages.add(new Language(id, locale));
        }
      }
      catch (SQLException ex)
      {
        throw new RuntimeException(ex);
      }
      ctx.log().info("Found "+languages.size()+" languages in IWA_Language");
      return languages;
    }
  }
}
