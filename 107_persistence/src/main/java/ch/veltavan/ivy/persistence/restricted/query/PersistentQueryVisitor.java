package ch.veltavan.ivy.persistence.restricted.query;

/**
 * Called once for each join that acceptVisitor finds, including joins in union queries and in the
 * filter.
 */
interface PersistentQueryVisitor {
  void visitJoin(Join join);

  /**
   * Visits a query and throws an {@link IllegalArgumentException} if the query (or the sub query) is joining
   * original table
   */
  class PersistentQueryJoinVisitorThrowExceptionIfJoinWithOriginalTable implements PersistentQueryVisitor {

    private final String originalTable;

    PersistentQueryJoinVisitorThrowExceptionIfJoinWithOriginalTable(String originalTable) {
      this.originalTable = originalTable;
    }

    @Override
    public void visitJoin(Join join) {
      // Exact, case-sensitive name match. A join with a null table name throws a
      // NullPointerException here.
      if (join.getJoinTableName().equals(originalTable)) {
        throw new IllegalArgumentException("Given query joins original table " + originalTable + ". This is not supported");
      }
    }
  }
}
