/*
 * Reads owner ids for a batch of cases with one plain SQL query against the case owner relation
 * table, and groups the ids per case id.
 */
package ch.veltavan.ivy.workflow.index.caze.impl;

import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.workflow.internal.data.CaseData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class CaseOwnerDataProvider {

  private static final String TABLE = CaseData.CASEOWNER.relationTableName();
  private static final String CASE_ID = CaseData.CASEOWNER.getRelationTableKey().getName();
  private static final String OWNER_ID = CaseData.CASEOWNER.getRelationTableForeignKey().getName();
  /**
   * Shared empty, immutable result for an empty input.
   */
  private static final Map<Long, List<String>> NO_OWNERS = Map.of();

  public Map<Long, List<String>> getCaseOwnersOf(List<CaseData> cases) {
    // The early return avoids building an "IN ()" clause with no ids, which is not valid SQL.
    if (cases.isEmpty()) {
      return NO_OWNERS;
    }
    return read(cases);
  }

  private Map<Long, List<String>> read(List<CaseData> cases) {
    // Case ids 4, 7 and 9 become the text "4,7,9" for the IN clause.
    var caseIds = cases.stream()
            .map(CaseData::getCaseId)
            .map(String::valueOf)
            .collect(Collectors.joining(","));
    var query = "SELECT " + CASE_ID
            + ", " + OWNER_ID
            + " FROM " + TABLE
            + " WHERE " + CASE_ID + " IN (" + caseIds + ")";
    // Cases without owner rows get no entry at all, so callers must handle a missing key.
    var assocData = new HashMap<Long, List<String>>();

    var connection = ISystemDatabasePersistencyService.instance().getDatabaseConnection();
    try (var stmt = connection.getConnection().createStatement();
            var result = stmt.executeQuery(query)) {
      while (result.next()) {
        var caseId = result.getLong(CASE_ID);
        var ownerId = result.getString(OWNER_ID);
        // Several rows for one case append to the same list, in result-set order.
        var memberIds = assocData.computeIfAbsent(caseId, k -> new ArrayList<String>());
        memberIds.add(ownerId);
      }
    } catch (SQLException ex) {
      // The checked SQL error is wrapped as unchecked, and the failing query text is kept in the
      // message.
      throw new RuntimeException("Could not execute sql query " + query, ex);
    } finally {
      // The pooled connection is handed back on success and on failure. The statement and result
      // set are already closed by try-with-resources.
      ISystemDatabasePersistencyService.instance().giveBackDatabaseConnection(connection);
    }
    return assocData;
  }

}
