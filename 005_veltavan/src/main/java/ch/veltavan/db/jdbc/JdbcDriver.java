package ch.veltavan.db.jdbc;

import static ch.veltavan.db.jdbc.url.ConnectionConfiguratorFacade.createFile;
import static ch.veltavan.db.jdbc.url.ConnectionConfiguratorFacade.createMicrosoft;
import static ch.veltavan.db.jdbc.url.ConnectionConfiguratorFacade.createServer;
import static ch.veltavan.db.jdbc.url.ConnectionConfiguratorFacade.createUrl;

import ch.veltavan.db.jdbc.provider.JdbcDriverManager;
import ch.veltavan.db.jdbc.url.ConnectionConfiguratorFacade;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * A JDBC driver: its class, the subprotocol of its connection URLs
 * (<code>jdbc:subprotocol:...</code>), the database product it connects to and the configurator
 * that builds its connection URLs.
 */
public final class JdbcDriver {
  public static final JdbcDriver MYSQL_OLD = create()
      .name("mySQL (old driver)")
      .driverName("org.gjt.mm.mysql.Driver")
      .subProtocol("mysql")
      .databaseProduct(WellKnownDatabaseProduct.MYSQL)
      .connectionConfigurator(createServer(3306))
      .toDriver();
  public static final JdbcDriver MICROSOFT_SQL_SERVER = create()
      .name("Microsoft SQL Server (old driver)")
      .driverName("com.microsoft.jdbc.sqlserver.SQLServerDriver")
      .subProtocol("microsoft:sqlserver")
      .databaseProduct(WellKnownDatabaseProduct.MICROSOFT_SQL_SERVER)
      .connectionConfigurator(createMicrosoft())
      .toDriver();
  public static final JdbcDriver JTDS_SQL_SERVER = create()
      .name("jTDS SQL Server")
      .driverName("net.sourceforge.jtds.jdbc.Driver")
      .subProtocol("jtds:sqlserver")
      .databaseProduct(WellKnownDatabaseProduct.MICROSOFT_SQL_SERVER)
      .connectionConfigurator(createServer(1433))
      .toDriver();
  public static final JdbcDriver SPRINT_A = create()
      .name("i-net Sprinta")
      .driverName("com.inet.tds.TdsDriver")
      .subProtocol("inetdae7")
      .databaseProduct(WellKnownDatabaseProduct.MICROSOFT_SQL_SERVER)
      .connectionConfigurator(createUrl())
      .toDriver();
  public static final JdbcDriver DB2 = create()
      .name("DB2")
      .driverName("com.ibm.db2.jcc.DB2Driver")
      .subProtocol("db2")
      .databaseProduct(WellKnownDatabaseProduct.DB2)
      .connectionConfigurator(createServer(50000))
      .toDriver();
  public static final JdbcDriver AS400 = create()
      .name("DB2 for IBM i")
      .driverName("com.ibm.as400.access.AS400JDBCDriver")
      .subProtocol("as400")
      .databaseProduct(WellKnownDatabaseProduct.AS400)
      .connectionConfigurator(createUrl())
      .toDriver();
  public static final JdbcDriver INSTANT_DB = create()
      .name("InstantDB")
      .driverName("org.enhydra.instantdb.jdbc.idbDriver")
      .subProtocol("idb")
      .databaseProduct(WellKnownDatabaseProduct.INSTANT_DB)
      .connectionConfigurator(createFile())
      .toDriver();

  private static final List<JdbcDriver> KNOWN_DRIVERS = List.of(MICROSOFT_SQL_SERVER, JTDS_SQL_SERVER, SPRINT_A,
          MYSQL_OLD, DB2, AS400, INSTANT_DB);

  private final String name;
  private final String driverName;
  private final List<String> aliasDriverNames;
  private final String subProtocol;
  private final DatabaseProduct databaseProduct;
  private final ConnectionConfigurator connectionConfigurator;

  private JdbcDriver(Builder builder) {
    this.name = builder.name;
    this.driverName = builder.driverName;
    this.aliasDriverNames = List.copyOf(builder.aliasDriverNames);
    this.subProtocol = builder.subProtocol;
    this.databaseProduct = builder.databaseProduct;
    this.connectionConfigurator = ConnectionConfiguratorFacade.forDriver(builder.connectionConfigurator, driverName,
            subProtocol);
  }

  public static Builder create() {
    return new Builder();
  }

  /**
   * @return the drivers the installed driver providers offer, and the drivers known by name
   */
  public static List<JdbcDriver> all() {
    Set<JdbcDriver> drivers = new LinkedHashSet<>(JdbcDriverManager.instance().drivers());
    drivers.addAll(KNOWN_DRIVERS);
    return new ArrayList<>(drivers);
  }

  /**
   * @return the driver whose class and subprotocol match the configuration. If the configuration
   *         names no driver class, the subprotocol alone decides.
   */
  public static Optional<JdbcDriver> forConnectionConfiguration(DatabaseConnectionConfiguration configuration) {
    return forConnectionConfiguration(configuration, all());
  }

  /**
   * @param candidates the drivers to choose from
   */
  public static Optional<JdbcDriver> forConnectionConfiguration(DatabaseConnectionConfiguration configuration,
          Collection<JdbcDriver> candidates) {
    String configuredDriver = configuration.getDriverName();
    return bySubProtocol(configuration.getConnectionUrl(), candidates)
            .filter(driver -> configuredDriver == null || configuredDriver.isBlank()
                    || driver.supportsDriverName(configuredDriver))
            .findFirst();
  }

  /**
   * @return the driver whose subprotocol matches the URL
   */
  public static Optional<JdbcDriver> forConnectionUrl(String connectionUrl) {
    return bySubProtocol(connectionUrl, all()).findFirst();
  }

  /**
   * @return the drivers of the database product
   */
  public static List<JdbcDriver> forDatabaseProduct(DatabaseProduct product) {
    return all().stream()
            .filter(driver -> Objects.equals(driver.getDatabaseProduct(), product))
            .toList();
  }

  /**
   * @return the driver that {@link #forConnectionConfiguration(DatabaseConnectionConfiguration)}
   *         finds, or null if none matches
   */
  public static JdbcDriver getJdbcDriverForConnectionConfiguration(DatabaseConnectionConfiguration configuration) {
    return forConnectionConfiguration(configuration).orElse(null);
  }

  /**
   * @return the drivers of the database product, see {@link #forDatabaseProduct(DatabaseProduct)}
   */
  public static JdbcDriver[] getJdbcDrivers(DatabaseProduct product) {
    return forDatabaseProduct(product).toArray(JdbcDriver[]::new);
  }

  /**
   * Longer subprotocols first, so <code>oracle:thin</code> wins over a plain <code>oracle</code>.
   */
  private static java.util.stream.Stream<JdbcDriver> bySubProtocol(String connectionUrl, Collection<JdbcDriver> candidates) {
    if (connectionUrl == null) {
      return java.util.stream.Stream.empty();
    }
    return candidates.stream()
            .filter(driver -> connectionUrl.startsWith("jdbc:" + driver.getSubProtocol() + ":"))
            .sorted(Comparator.comparingInt((JdbcDriver driver) -> driver.getSubProtocol().length()).reversed());
  }

  public String getName() {
    return name;
  }

  /**
   * @return class name of the driver
   */
  public String getDriverName() {
    return driverName;
  }

  /**
   * @return the class name of the driver followed by other class names the same driver is known
   *         by, e.g. the one of an older release
   */
  public List<String> getDriverNames() {
    List<String> names = new ArrayList<>();
    names.add(driverName);
    names.addAll(aliasDriverNames);
    return names;
  }

  /**
   * @return true if the given class name is the one of this driver or one of its aliases
   */
  public boolean supportsDriverName(String className) {
    return driverName.equals(className) || aliasDriverNames.contains(className);
  }

  public String getSubProtocol() {
    return subProtocol;
  }

  public DatabaseProduct getDatabaseProduct() {
    return databaseProduct;
  }

  public ConnectionConfigurator getConnectionConfigurator() {
    return connectionConfigurator;
  }

  /**
   * Loads the driver class, so the driver registers itself at the driver manager.
   * @throws ClassNotFoundException if no class of the driver is on the class path
   */
  public void load() throws ClassNotFoundException {
    try {
      JdbcDriverManager.instance().load(driverName);
      return;
    }
    catch (ClassNotFoundException | RuntimeException ex) {
      ClassNotFoundException notFound = ex instanceof ClassNotFoundException cnf ? cnf
              : new ClassNotFoundException(driverName, ex);
      for (String className : getDriverNames()) {
        try {
          Class.forName(className);
          return;
        }
        catch (ClassNotFoundException classNotFound) {
          notFound.addSuppressed(classNotFound);
        }
      }
      throw notFound;
    }
  }

  /**
   * @return true if the driver class can be loaded
   */
  public boolean isInstalled() {
    try {
      load();
      return true;
    }
    catch (ClassNotFoundException ex) {
      return false;
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    return obj instanceof JdbcDriver other && Objects.equals(driverName, other.driverName)
            && Objects.equals(subProtocol, other.subProtocol) && Objects.equals(name, other.name);
  }

  @Override
  public int hashCode() {
    return Objects.hash(driverName, subProtocol);
  }

  @Override
  public String toString() {
    return name + " [" + driverName + ", jdbc:" + subProtocol + "]";
  }

  public static final class Builder {
    private String name;
    private String driverName;
    private final List<String> aliasDriverNames = new ArrayList<>();
    private String subProtocol;
    private DatabaseProduct databaseProduct;
    private ConnectionConfigurator connectionConfigurator = createUrl();

    private Builder() {
    }

    public Builder name(String driverDisplayName) {
      this.name = driverDisplayName;
      return this;
    }

    public Builder driverName(String className) {
      this.driverName = className;
      return this;
    }

    public Builder aliasDriverName(String className) {
      this.aliasDriverNames.add(className);
      return this;
    }

    public Builder subProtocol(String protocol) {
      this.subProtocol = protocol;
      return this;
    }

    public Builder databaseProduct(DatabaseProduct product) {
      this.databaseProduct = product;
      return this;
    }

    public Builder connectionConfigurator(ConnectionConfigurator configurator) {
      this.connectionConfigurator = configurator;
      return this;
    }

    public JdbcDriver toDriver() {
      Objects.requireNonNull(driverName, "driverName");
      Objects.requireNonNull(subProtocol, "subProtocol");
      if (name == null) {
        name = subProtocol;
      }
      if (databaseProduct == null) {
        databaseProduct = DatabaseProduct.create(subProtocol, subProtocol);
      }
      return new JdbcDriver(this);
    }
  }
}
