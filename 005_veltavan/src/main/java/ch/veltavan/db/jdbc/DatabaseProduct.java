package ch.veltavan.db.jdbc;

import java.util.Objects;

/**
 * A database product, e.g. a system database or the database behind a JDBC driver. The products
 * the engine knows are the constants of {@link WellKnownDatabaseProduct}; others are made with
 * {@link #create(String, String)}.
 */
public interface DatabaseProduct {
  DatabaseProduct HSQLDB = WellKnownDatabaseProduct.HSQLDB;
  DatabaseProduct MYSQL = WellKnownDatabaseProduct.MYSQL;
  DatabaseProduct POSTGRE_SQL = WellKnownDatabaseProduct.POSTGRE_SQL;
  DatabaseProduct ORACLE = WellKnownDatabaseProduct.ORACLE;
  DatabaseProduct MICROSOFT_SQL_SERVER = WellKnownDatabaseProduct.MICROSOFT_SQL_SERVER;
  DatabaseProduct DB2 = WellKnownDatabaseProduct.DB2;
  DatabaseProduct AS400 = WellKnownDatabaseProduct.AS400;
  DatabaseProduct INFORMIX = WellKnownDatabaseProduct.INFORMIX;
  DatabaseProduct INSTANT_DB = WellKnownDatabaseProduct.INSTANT_DB;
  DatabaseProduct MICROSOFT_ACCESS = WellKnownDatabaseProduct.MICROSOFT_ACCESS;
  DatabaseProduct PERVASIVE = WellKnownDatabaseProduct.PERVASIVE;

  /**
   * @return identifier of the product, e.g. <code>mysql</code>
   */
  String getId();

  /**
   * @return name of the product to show, e.g. <code>MySQL</code>
   */
  String getName();

  /**
   * @return the well known product with the given id or name, else a new product with them
   */
  static DatabaseProduct create(String id, String name) {
    for (WellKnownDatabaseProduct product : WellKnownDatabaseProduct.values()) {
      if (product.getId().equalsIgnoreCase(id) || product.getName().equalsIgnoreCase(name)) {
        return product;
      }
    }
    return new Custom(id, name);
  }

  /**
   * @return the well known products
   */
  static DatabaseProduct[] values() {
    return WellKnownDatabaseProduct.values().clone();
  }

  /**
   * @return the products for which a JDBC driver is known, in the order of the well known
   *         products followed by others
   */
  static java.util.List<DatabaseProduct> getAvailableProducts() {
    java.util.Set<DatabaseProduct> products = new java.util.LinkedHashSet<>();
    java.util.List<JdbcDriver> drivers = JdbcDriver.all();
    for (WellKnownDatabaseProduct product : WellKnownDatabaseProduct.values()) {
      if (drivers.stream().anyMatch(driver -> product.equals(driver.getDatabaseProduct()))) {
        products.add(product);
      }
    }
    for (JdbcDriver driver : drivers) {
      if (driver.getDatabaseProduct() != null) {
        products.add(driver.getDatabaseProduct());
      }
    }
    return new java.util.ArrayList<>(products);
  }

  /**
   * A product that is no {@link WellKnownDatabaseProduct}.
   */
  final class Custom implements DatabaseProduct {
    private final String id;
    private final String name;

    private Custom(String id, String name) {
      this.id = id;
      this.name = name;
    }

    @Override
    public String getId() {
      return id;
    }

    @Override
    public String getName() {
      return name;
    }

    @Override
    public boolean equals(Object obj) {
      return obj instanceof Custom other && Objects.equals(id, other.id);
    }

    @Override
    public int hashCode() {
      return Objects.hashCode(id);
    }

    @Override
    public String toString() {
      return name;
    }
  }
}
