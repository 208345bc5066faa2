/*
 * Turns a persistence unit configuration into JPA bootstrap input and starts Hibernate from it.
 * getPersistenceUnitInfo resolves the unit's non-JTA data source name through IDataSourceManager
 * and collects the unit's properties plus two fixed integration entries. It then finds the
 * project's compiled classes and packs all of this into a ProcessDataPersistenceUnitInfo.
 * createEntityManagerFactory passes such an info to Hibernate's Bootstrap under the unit's class
 * loader.
 */
package ch.veltavan.ivy.process.data.persistence;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.data.persistence.internal.ProcessDataPersistenceUnitInfo;
import ch.veltavan.ivy.process.data.persistence.model.Persistence;
import ch.veltavan.ivy.process.data.persistence.usertype.IvyTypeContributor;
import ch.veltavan.ivy.process.data.persistence.validation.JakartaValidatorFactory;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.util.context.ThreadContextClassLoaderContext;

import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.PersistenceException;
import jakarta.persistence.spi.PersistenceUnitInfo;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFolder;
import org.hibernate.jpa.boot.spi.Bootstrap;

/**
 * Utility methods for process data persistence provider
 */
public class ProcessDataPersistenceUtil
{
  private ProcessDataPersistenceUtil()
  {
    // no instances
  }

  public static String getDataSourceName(Persistence.PersistenceUnit unitConfig)
  {
    // A missing non-JTA data source gives the empty string instead of null, so lookups and
    // messages always get a string.
    return StringUtils.defaultString(unitConfig.getNonJtaDataSource());
  }

  public static EntityManagerFactory createEntityManagerFactory(PersistenceUnitInfo unitInfo) {
    // The build runs with the unit's class loader as thread context class loader, so class lookups
    // made through the context loader during bootstrap can see the project's classes.
    return new ThreadContextClassLoaderContext(unitInfo.getClassLoader())
            .callUncheckedInContext(() -> createEntityManagerFactoryInContext(unitInfo));
  }

  @SuppressWarnings("restriction")
  private static EntityManagerFactory createEntityManagerFactoryInContext(PersistenceUnitInfo unitInfo) {
    // The empty map adds no integration overrides, so every setting comes from the unit info.
    return Bootstrap.getEntityManagerFactoryBuilder(unitInfo, Map.of()).build();
  }

  public static PersistenceUnitInfo getPersistenceUnitInfo(Persistence.PersistenceUnit unitConfig,
          IProcessModelVersion pmv, IDataSourceManager dataSourceManager)
  {
    String dataSourceName = getDataSourceName(unitConfig);
    DataSource dataSource = getDataSource(dataSourceName, pmv.getApplication(), dataSourceManager);
    // A name the manager does not know comes back as null and is reported with both the unit name
    // and the data source name. Lookup errors arrive instead as a PersistenceException from
    // getDataSource.
    if (dataSource == null) {
      throw new PersistenceUnitException("Data source '" + dataSourceName + "' does not exist.")
        .forUnitName(unitConfig.getName())
        .forDataSourceName(dataSourceName);
    }

    return getPersistenceUnitInfo(unitConfig, pmv.project(), dataSource);
  }

  public static PersistenceUnitInfo getPersistenceUnitInfo(Persistence.PersistenceUnit unitConfig,
          Project project, DataSource dataSource) {
    IJavaConfiguration javaConfiguration = IJavaConfiguration.of(project);
    ClassLoader classLoader = javaConfiguration.getClassLoader();

    List<String> managedClassNames = unitConfig.getClazz();

    Properties allProperties = new Properties();
    // The configured properties are copied first and the validator factory and type contributor
    // after them, so these two keys override any user property with the same name.
    if (unitConfig.getProperties() != null) {
      for (Persistence.PersistenceUnit.Properties.Property property : unitConfig.getProperties().getProperty()) {
        allProperties.put(property.getName(), property.getValue());
      }
    }
    allProperties.put("jakarta.persistence.validation.factory", JakartaValidatorFactory.instance());
    allProperties.put("hibernate.type_contributors", IvyTypeContributor.instance());

    URL rootClassUrl = getProjectClassesUrl(javaConfiguration);

    // The flag may be null, and Boolean.TRUE.equals treats null as false.
    boolean excludeUnlistedClasses = Boolean.TRUE.equals(unitConfig.isExcludeUnlistedClasses());

    return new ProcessDataPersistenceUnitInfo(unitConfig.getName(), dataSource, managedClassNames,
            allProperties, classLoader, rootClassUrl, excludeUnlistedClasses);
  }

  private static URL getProjectClassesUrl(IJavaConfiguration javaConfiguration) {
    try {
      List<IFolder> outputFolders = javaConfiguration.getOutputFolders();
      // Only the first output folder is used. With no folder, or a folder missing on disk, the
      // unit gets a null root URL.
      if (outputFolders.size() <= 0) {
        return null;
      }

      IFolder classesFolder = outputFolders.get(0);
      if (!classesFolder.exists()) {
        return null;
      }

      return getProjectClassesUrl(classesFolder);
    } catch (Exception ex) {
      IProcessModelVersion pmv = javaConfiguration.getProcessModelVersion();
      throw new PersistenceException("Could not get classes folder of project '" + pmv + "'", ex);
    }
  }

  private static URL getProjectClassesUrl(IFolder classesFolder) throws MalformedURLException {
    URI uri = classesFolder.getLocationURI();
    // A project packed as an iar archive is rewritten as a jar URL that points inside the archive,
    // e.g. iar:/apps/demo.iar/classes becomes jar:file:/apps/demo.iar!/classes.
    if ("iar".equals(uri.getScheme())) {
      String jarUri = uri.toString()
              .replaceFirst("iar:", "jar:file:")
              .replaceFirst(".iar/", ".iar!/");
      return URI.create(jarUri).toURL();
    }
    return classesFolder.getLocationURI().toURL();
  }

  private static DataSource getDataSource(String dataSourceName, IApplication app,
          IDataSourceManager dataSourceManager)
  {
    try {
      return dataSourceManager.getDataSource(app, dataSourceName);
    } catch (PersistencyException ex) {
      throw new PersistenceException("Could not load data source '" + dataSourceName + "'", ex);
    }
  }
}
