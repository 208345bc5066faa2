/*
 * Wizard that creates or updates the database schema of a persistence unit. It builds one
 * GenerationConfig that both pages share: the option page stores the chosen type, the preview page
 * calls previewGeneration when shown, and performFinish calls executeGeneration in the container.
 * Both calls go through generate, which resolves the data source's database configuration, checks
 * that a connection opens, builds the PersistenceUnitInfo and lets run dispatch by type to
 * SchemaUpdater or SchemaExporter, in preview or executing mode. generate records an Exception in
 * the config and clears it on success, and performFinish decides from that whether the wizard
 * closes.
 */
package ch.veltavan.ivy.designer.persistence.ui.schema;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseUtil;
import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.database.IDatabaseConfiguration;
import ch.veltavan.ivy.database.IProjectDatabaseConfigurationManager;
import ch.veltavan.ivy.process.data.persistence.DatabaseConnectionDataSource;
import ch.veltavan.ivy.process.data.persistence.ProcessDataPersistenceUtil;
import ch.veltavan.ivy.process.data.persistence.model.Persistence.PersistenceUnit;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivyprocess.data.persistence.generator.schema.Result;
import ch.veltavan.ivyprocess.data.persistence.generator.schema.SchemaExporter;
import ch.veltavan.ivyprocess.data.persistence.generator.schema.SchemaUpdater;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;
import ch.veltavan.swt.wizard.IvyWizard;

import jakarta.persistence.PersistenceException;
import jakarta.persistence.spi.PersistenceUnitInfo;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

public class GenerateSchemaWizard extends IvyWizard
{
  private final GenerationConfig generationConfig;

  public GenerateSchemaWizard(PersistenceUnit unitConfig, Project project)
  {
    super(1);
    generationConfig = new GenerationConfig(unitConfig, project);
    setNeedsProgressMonitor(true);
    setHelpAvailable(false);
    setWindowTitle("Generate database schema");
  }

  @Override
  public void addPages()
  {
    addPage(new GenerateSchemaOptionWizardPage("Generate database schema for the persistence unit '" + generationConfig.getUnitConfig().getName() + "'",
        "Specify the environment of the data source and the generation type", generationConfig));
    addPage(new GenerateSchemaPreviewWizardPage("Preview of the database schema changes",
        "Press 'Finish' to execute the changes on the database '" + generationConfig.getDataSourceName() + "'", generationConfig));
  }

  @Override
  public boolean performFinish()
  {
    try
    {
      // Failures inside the forked runnable are caught and shown in an error dialog, so the
      // container sees none of them from executeGeneration.
      getContainer().run(true, true, monitor ->
      {
        try
        {
          executeGeneration(generationConfig, monitor);
        }
        catch (Throwable ex)
        {
          // Falls back to the class simple name when the throwable has no message.
          String message = ex.getMessage() != null ? ex.getMessage() : ex.getClass().getSimpleName();
          SwtCommonDialogs.openErrorDialog(getShell(), "Error while executing the schema update on the database", message, ex);
        }
      });
    }
    catch (InvocationTargetException | InterruptedException ex)
    {
      // Ignored
    }
    
    // The wizard closes only if the last generate run cleared the recorded exception, so a failed
    // execution keeps it open.
    if (generationConfig.getException() == null)
    {
      return true;
    }
    return false;
  }

  @Override
  public void init(IWorkbench workbench, IStructuredSelection selection)
  {
  }

  @SuppressWarnings("all")
  public static void executeGeneration(GenerationConfig generationConfig, IProgressMonitor monitor) throws Throwable
  {
    generate(generationConfig, false, monitor);
  }

  @SuppressWarnings("all")
  public static String previewGeneration(GenerationConfig generationConfig, IProgressMonitor monitor) throws Throwable
  {
    return generate(generationConfig, true, monitor);
  }

  @SuppressWarnings("all")
  private static String generate(GenerationConfig generationConfig, boolean preview, IProgressMonitor monitor) throws Throwable
  {
  	monitor = EclipseUtil.ensureProgressMonitor(monitor);
    try
    {
      // The task has 10 units; 4 are reported once the unit info is built, and done() in the
      // finally block completes the rest.
      monitor.beginTask("Generating database schema ...", 10);
      PersistenceUnit unitConfig = generationConfig.getUnitConfig();
      Project project = generationConfig.project();
      String dataSourceName = generationConfig.getDataSourceName();
      IDatabaseConfiguration configuration = IProjectDatabaseConfigurationManager.of(project)
              .findExternalDatabaseConfiguration(dataSourceName, true);
      // A missing configuration and a configuration without connection settings raise the same
      // message.
      if (configuration == null)
      {
        throw new PersistenceException("Could not find any database config for '" + dataSourceName + "'");
      }

      DatabaseConnectionConfiguration dbConfig = configuration.getDatabaseConnectionConfiguration();
      if (dbConfig == null)
      {
        throw new PersistenceException("Could not find any database config for '" + dataSourceName + "'");
      }
      // The connection is opened and closed at once, only to fail early; an SQLException is
      // wrapped with the URL so the message names the target.
      try (Connection c = DatabaseUtil.openConnection(dbConfig))
      {
        // only checks that a connection can be opened
      }
      catch (SQLException ex)
      {
        throw new PersistenceException("Could not connect to the database '" + dataSourceName + "' (url: " + dbConfig.getConnectionUrl() + ")", ex);
      }
      
      DatabaseConnectionDataSource dataSource = new DatabaseConnectionDataSource(dbConfig);
      PersistenceUnitInfo unitInfo = ProcessDataPersistenceUtil.getPersistenceUnitInfo(
          unitConfig, project, dataSource);
      monitor.worked(4);
      Result result = run(generationConfig, preview, unitInfo);

      // The Result reports problems as a list rather than by throwing; only the first one is
      // raised, and the rest are dropped.
      if (!result.throwables().isEmpty())
      {
        // If this is not an Exception, it is wrapped so the catch below records it in the
        // config.
        Throwable first = result.throwables().get(0);
        throw first instanceof Exception ? (Exception) first : new PersistenceException(first.toString(), first);
      }
      // Clears an earlier failure so that a successful retry lets the preview validation and
      // performFinish pass.
      generationConfig.setException(null);
      return result.script();
    }
    catch (Exception ex)
    {
      // Recorded before rethrowing so that the preview page and performFinish can read it from the
      // shared config.
      generationConfig.setException(ex);
      throw ex;
    }
    finally
    {
      monitor.done();
    }
  }

  private static Result run(GenerationConfig generationConfig, boolean preview, PersistenceUnitInfo unitInfo)
  {
    GenerationType type = generationConfig.getGenerationType();
    var pmv = IProcessModelVersion.of(generationConfig.project());
    Result result;
    // A null type, which the option page stores for blank or unmatched text, makes this switch
    // throw NullPointerException, and generate records that like any other exception.
    switch (type)
    {
      case UPDATE:
        result = new SchemaUpdater(unitInfo, preview, pmv).update();
        break;
      case CREATE:
        result = new SchemaExporter(unitInfo, preview, pmv).export();
        break;
      default:
        // Reached only by a constant added to GenerationType without a case here.
        throw new UnsupportedOperationException(type + " not supported");
    }
    return result;
  }

  public static enum GenerationType
  {
    /**
     * The name is both the combo label on the option page and the key used to map that label back
     * to the constant.
     */
    UPDATE("update"),
    CREATE("create");
    
    private final String name;
    
    private GenerationType(String name)
    {
      this.name = name;
    }

    public String getName()
    {
      return name;
    }
  }

  /**
   * Mutable state shared by the wizard and both pages; the pages write the type, and generate
   * writes the exception.
   */
  public static class GenerationConfig
  {
    private String environment;
    private String dataSourceName;
    private GenerationType generationType;
    private final PersistenceUnit unitConfig;
    private final Project project;
    /**
     * The last Exception that generate recorded, or null after a successful run.
     */
    private Exception exception;

    private GenerationConfig(PersistenceUnit unitConfig, Project project)
    {
      this.unitConfig = unitConfig;
      this.project = project;
      // The data source name is taken from the unit configuration once, when the config is built;
      // setDataSourceName can replace it later.
      this.dataSourceName = ProcessDataPersistenceUtil.getDataSourceName(unitConfig);
    }

    public String getEnvironment()
    {
      return environment;
    }

    public void setEnvironment(String environment)
    {
      this.environment = environment;
    }

    public String getDataSourceName()
    {
      return dataSourceName;
    }

    public void setDataSourceName(String dataSourceName)
    {
      this.dataSourceName = dataSourceName;
    }

    public GenerationType getGenerationType()
    {
      return generationType;
    }

    public void setGenerationType(GenerationType generationType)
    {
      this.generationType = generationType;
    }

    public PersistenceUnit getUnitConfig()
    {
      return unitConfig;
    }

    public Project project()
    {
      return this.project;
    }
    
    public Exception getException()
    {
      return exception;
    }

    public void setException(Exception exception)
    {
      this.exception = exception;
    }
  }
}
