/*
 * Immutable snapshot of one index's name, table, columns, uniqueness, page count, cardinality,
 * disk size and fragmentation. Its get and is methods return the same components as the record's
 * own accessors.
 */
package ch.veltavan.ivy.persistence.db.info;

public record SystemDbIndex(String name, String tableName, String columns, boolean unique, long pages, long cardinality, long diskSize,
        float fragmentation) {

  public String getName() {
    return name;
  }

  public String getTableName() {
    return tableName;
  }

  public String getColumns() {
    return columns;
  }

  public boolean isUnique() {
    return unique;
  }

  public long getCardinality() {
    return cardinality;
  }

  public long getPages() {
    return pages;
  }

  public long getDiskSize() {
    return diskSize;
  }

  public float getFragmentation() {
    return fragmentation;
  }
}
