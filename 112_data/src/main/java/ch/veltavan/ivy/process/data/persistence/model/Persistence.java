package ch.veltavan.ivy.process.data.persistence.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The content of a JPA persistence.xml: its persistence units. The elements follow the order of
 * the persistence schema; all of them are kept when a file is read and written again.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"persistenceUnit"})
@XmlRootElement(name = "persistence")
public class Persistence {

  @XmlElement(name = "persistence-unit", required = true)
  protected List<Persistence.PersistenceUnit> persistenceUnit;

  @XmlAttribute(name = "version", required = true)
  protected String version;

  /**
   * @return the live list of the persistence units; changes to it change this model
   */
  public List<Persistence.PersistenceUnit> getPersistenceUnit() {
    if (persistenceUnit == null) {
      persistenceUnit = new ArrayList<>();
    }
    return persistenceUnit;
  }

  /**
   * @return the version of the persistence schema, e.g. "2.1"
   */
  public String getVersion() {
    return version;
  }

  public void setVersion(String value) {
    this.version = value;
  }

  /**
   * A persistence unit: a named set of managed classes with the data source and settings they are
   * persisted with.
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {"description", "provider", "jtaDataSource", "nonJtaDataSource", "mappingFile",
      "jarFile", "clazz", "excludeUnlistedClasses", "sharedCacheMode", "validationMode", "properties"})
  public static class PersistenceUnit {

    protected String description;
    protected String provider;
    @XmlElement(name = "jta-data-source")
    protected String jtaDataSource;
    @XmlElement(name = "non-jta-data-source")
    protected String nonJtaDataSource;
    @XmlElement(name = "mapping-file")
    protected List<String> mappingFile;
    @XmlElement(name = "jar-file")
    protected List<String> jarFile;
    @XmlElement(name = "class")
    protected List<String> clazz;
    @XmlElement(name = "exclude-unlisted-classes", defaultValue = "true")
    protected Boolean excludeUnlistedClasses;
    @XmlElement(name = "shared-cache-mode")
    protected String sharedCacheMode;
    @XmlElement(name = "validation-mode")
    protected String validationMode;
    protected Persistence.PersistenceUnit.Properties properties;
    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "transaction-type")
    protected String transactionType;

    public String getDescription() {
      return description;
    }

    public void setDescription(String value) {
      this.description = value;
    }

    /**
     * @return the class name of the persistence provider, may be null
     */
    public String getProvider() {
      return provider;
    }

    /**
     * @return the name of the data source (not managed by a JTA transaction manager), may be null
     */
    public String getNonJtaDataSource() {
      return nonJtaDataSource;
    }

    public void setNonJtaDataSource(String value) {
      this.nonJtaDataSource = value;
    }

    /**
     * @return the live list of the names of the managed classes
     */
    public List<String> getClazz() {
      if (clazz == null) {
        clazz = new ArrayList<>();
      }
      return clazz;
    }

    /**
     * @return whether classes not listed are left out, null if not set
     */
    public Boolean isExcludeUnlistedClasses() {
      return excludeUnlistedClasses;
    }

    public void setExcludeUnlistedClasses(Boolean value) {
      this.excludeUnlistedClasses = value;
    }

    /**
     * @return the vendor specific properties, may be null
     */
    public Persistence.PersistenceUnit.Properties getProperties() {
      return properties;
    }

    public void setProperties(Persistence.PersistenceUnit.Properties value) {
      this.properties = value;
    }

    public String getName() {
      return name;
    }

    public void setName(String value) {
      this.name = value;
    }

    /**
     * The vendor specific properties of a persistence unit.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"property"})
    public static class Properties {

      protected List<Persistence.PersistenceUnit.Properties.Property> property;

      /**
       * @return the live list of the properties
       */
      public List<Persistence.PersistenceUnit.Properties.Property> getProperty() {
        if (property == null) {
          property = new ArrayList<>();
        }
        return property;
      }

      /**
       * A name and value pair.
       */
      @XmlAccessorType(XmlAccessType.FIELD)
      @XmlType(name = "")
      public static class Property {

        @XmlAttribute(name = "name", required = true)
        protected String name;
        @XmlAttribute(name = "value", required = true)
        protected String value;

        public String getName() {
          return name;
        }

        public void setName(String value) {
          this.name = value;
        }

        public String getValue() {
          return value;
        }

        public void setValue(String value) {
          this.value = value;
        }
      }
    }
  }
}
