/*
 * Immutable row holding a table's name, row count, disk size and fragmentation, with get methods
 * returning those components.
 */
package ch.veltavan.ivy.persistence.db.info;

public record SystemDbTable(
        String name,
        long rows,
        long diskSize,
        float fragmentation) {
  public String getName() {
    return name;
  }

  public long getRows() {
    return rows;
  }

  public long getDiskSize() {
    return diskSize;
  }

  public float getFragmentation() {
    return fragmentation;
  }
}
