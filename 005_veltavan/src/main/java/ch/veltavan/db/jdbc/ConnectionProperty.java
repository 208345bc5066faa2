/*
 * Defines the fixed set of JDBC connection property keys, each with a display label and flags for
 * mandatory, confidential, driver-specific and numeric values. Each constant is built by chaining
 * Builder calls from create, and the private constructor copies the finished builder into final
 * fields, so the flags cannot change afterwards. Lookups go by key through getByName or by label
 * through getByLabel.
 */
package ch.veltavan.db.jdbc;

import java.util.List;

public enum ConnectionProperty {
  /**
   * Chained calls only switch flags on; any flag not called stays false, and an unset label stays
   * empty.
   */
  HOST(create("ch.veltavan.jdbc.Host").label("Host").mandatory()),
  PORT(create("ch.veltavan.jdbc.Port").label("Port").driverSpecific().number()),
  DB_NAME(create("ch.veltavan.jdbc.DbName").label("Database Name").mandatory()),
  DRIVER_NAME(create("ch.veltavan.jdbc.DriverName").label("Driver Class").mandatory().driverSpecific()),
  CONNECTION_URL(create("ch.veltavan.jdbc.ConnectionUrl").label("Connection URL").mandatory().driverSpecific()),
  USER_NAME(create("ch.veltavan.jdbc.UserName").label("User")),
  PASSWORD(create("ch.veltavan.jdbc.Password").label("Password").confidential()),
  FILE_NAME(create("ch.veltavan.jdbc.FileName").label("File").mandatory()),
  ORACLE_TNS(create("ch.veltavan.jdbc.OracleTNS").label("Oracle TNS").driverSpecific()),
  ORACLE_SERVICE_ID(create("ch.veltavan.jdbc.OracleServiceId").label("Oracle Service ID (SID)").driverSpecific()),
  ORACLE_SERVICE_NAME(create("ch.veltavan.jdbc.OracleServiceName").label("Oracle Service Name").driverSpecific()),
  ORACLE_LDAP(create("ch.veltavan.jdbc.OracleLdap").label("Oracle LDAP Name").driverSpecific()),
  ORACLE_LDAPS(create("ch.veltavan.jdbc.OracleLdaps").label("Oracle LDAPS Name").driverSpecific());

  private final String name;
  private final String label;
  private final boolean isMandatory;
  private final boolean isConfidential;
  private final boolean isDriverSpecificValue;
  private final boolean isNumber;

  /**
   * Copies all six builder values; a new builder flag needs a matching field and assignment here.
   */
  private ConnectionProperty(Builder builder) {
    name = builder.name;
    label = builder.label;
    isMandatory = builder.isMandatory;
    isConfidential = builder.isConfidential;
    isDriverSpecificValue = builder.isDriverSpecific;
    isNumber = builder.isNumber;
  }

  public String getName() {
    return name;
  }

  public String getLabel() {
    return label;
  }

  public boolean isMandatory() {
    return isMandatory;
  }

  public boolean isConfidential() {
    return isConfidential;
  }

  public boolean isNumber() {
    return isNumber;
  }

  public boolean isDriverSpecificValue() {
    return isDriverSpecificValue;
  }

  /**
   * Matching is exact and case sensitive; since every label is distinct, at most one constant
   * matches, and no match, including null, makes Optional.get throw NoSuchElementException.
   */
  public static ConnectionProperty getByLabel(String value) {
    return List.of(values()).stream().filter(prop -> prop.label.equals(value)).findFirst().get();
  }

  /**
   * Same rule by key: getByName("ch.veltavan.jdbc.Port") gives PORT, while an unknown key throws
   * NoSuchElementException.
   */
  public static ConnectionProperty getByName(String value) {
    return List.of(values()).stream().filter(prop -> prop.name.equals(value)).findFirst().get();
  }

  @Override
  public String toString() {
    // Returns the key such as "ch.veltavan.jdbc.Host", not the constant name, so look it up with
    // getByName, not valueOf.
    return name;
  }

  private static Builder create(String name) {
    return new Builder(name);
  }

  /**
   * Used only while the constants are created; each builder is dropped once the constructor has
   * copied its values.
   */
  private final static class Builder {
    private final String name;
    private String label = "";
    private boolean isMandatory;
    private boolean isConfidential;
    private boolean isDriverSpecific;
    private boolean isNumber;

    public Builder(String name) {
      this.name = name;
    }

    public Builder label(String label) {
      this.label = label;
      return this;
    }

    public Builder mandatory() {
      isMandatory = true;
      return this;
    }

    public Builder confidential() {
      isConfidential = true;
      return this;
    }

    public Builder driverSpecific() {
      isDriverSpecific = true;
      return this;
    }

    public Builder number() {
      isNumber = true;
      return this;
    }
  }

}
