/*
 * Carries the settings of one project persistence unit to Hibernate when an entity manager factory
 * is built from it. Many answers are fixed: no JTA data source, no mapping files or jar URLs, an
 * unspecified shared cache mode, AUTO validation and schema version 3.0. The name, data source,
 * class names, properties, class loader, root URL and exclude flag come from the constructor.
 */
package ch.veltavan.ivy.process.data.persistence.internal;

import jakarta.persistence.SharedCacheMode;
import jakarta.persistence.ValidationMode;
import jakarta.persistence.spi.ClassTransformer;
import jakarta.persistence.spi.PersistenceUnitInfo;
import jakarta.persistence.spi.PersistenceUnitTransactionType;

import java.net.URL;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import org.hibernate.jpa.HibernatePersistenceProvider;

/**
 * A persistence unit of a project as the persistence provider (Hibernate) gets it: resource local
 * transactions on a non-JTA data source, the entity classes of the project's class loader and the
 * properties of the unit's configuration.
 */
public class ProcessDataPersistenceUnitInfo implements PersistenceUnitInfo
{
  private final String name;
  private final DataSource dataSource;
  private final List<String> managedClassNames;
  private final Properties properties;
  private final ClassLoader classLoader;
  private final URL rootUrl;
  private final boolean excludeUnlistedClasses;

  /**
   * @param rootUrl the classes folder of the project, may be null
   */
  public ProcessDataPersistenceUnitInfo(String name, DataSource dataSource, List<String> managedClassNames,
          Properties properties, ClassLoader classLoader, URL rootUrl, boolean excludeUnlistedClasses)
  {
    this.name = name;
    this.dataSource = dataSource;
    // A null list becomes an empty list. List.copyOf keeps later changes to the caller's list out
    // of this object and throws NullPointerException on a null class name.
    this.managedClassNames = managedClassNames == null ? List.of() : List.copyOf(managedClassNames);
    // Stored as given, so changes that the caller makes to this Properties object after
    // construction are also seen through getProperties.
    this.properties = properties;
    this.classLoader = classLoader;
    this.rootUrl = rootUrl;
    this.excludeUnlistedClasses = excludeUnlistedClasses;
  }

  @Override
  public String getPersistenceUnitName()
  {
    return name;
  }

  @Override
  public String getPersistenceProviderClassName()
  {
    return HibernatePersistenceProvider.class.getName();
  }

  @Override
  public PersistenceUnitTransactionType getTransactionType()
  {
    return PersistenceUnitTransactionType.RESOURCE_LOCAL;
  }

  @Override
  public DataSource getJtaDataSource()
  {
    // Always null; with RESOURCE_LOCAL transactions the provider takes its connections from the
    // non-JTA data source.
    return null;
  }

  @Override
  public DataSource getNonJtaDataSource()
  {
    return dataSource;
  }

  @Override
  public List<String> getMappingFileNames()
  {
    return List.of();
  }

  @Override
  public List<URL> getJarFileUrls()
  {
    return List.of();
  }

  @Override
  public URL getPersistenceUnitRootUrl()
  {
    return rootUrl;
  }

  @Override
  public List<String> getManagedClassNames()
  {
    return managedClassNames;
  }

  @Override
  public boolean excludeUnlistedClasses()
  {
    // When this is false, the provider may also scan rootUrl for annotated entity classes beyond
    // the listed names.
    return excludeUnlistedClasses;
  }

  @Override
  public SharedCacheMode getSharedCacheMode()
  {
    return SharedCacheMode.UNSPECIFIED;
  }

  @Override
  public ValidationMode getValidationMode()
  {
    return ValidationMode.AUTO;
  }

  @Override
  public Properties getProperties()
  {
    return properties;
  }

  @Override
  public String getPersistenceXMLSchemaVersion()
  {
    return "3.0";
  }

  @Override
  public ClassLoader getClassLoader()
  {
    return classLoader;
  }

  @Override
  public void addTransformer(ClassTransformer transformer)
  {
    // no byte code enhancement of the project's entity classes
  }

  @Override
  public ClassLoader getNewTempClassLoader()
  {
    // Returns the project's loader itself, not a separate temporary one. Together with the ignored
    // transformers, this means the entity classes are used exactly as that loader loads them.
    return classLoader;
  }

  @Override
  public String toString()
  {
    return "PersistenceUnit " + name;
  }
}
