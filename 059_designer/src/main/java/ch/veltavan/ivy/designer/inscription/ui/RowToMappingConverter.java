/*
 * Converts between mapping values and the name/value rows of a table, in both directions.
 */
package ch.veltavan.ivy.designer.inscription.ui;

import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.swt.table.Row;

import java.util.List;
import java.util.stream.Collectors;

public class RowToMappingConverter {

  public static List<Row> toRows(List<Mapping> mappings) {
    List<Row> rows = mappings.stream()
            .map(mapping -> new Row(mapping.getLeftSide(), mapping.getRightSide()))
            .collect(Collectors.toList());
    // A table with no mappings still gets one empty row; toMappings drops empty rows, so an empty
    // list stays empty after a round trip.
    if (rows.isEmpty()) {
      rows.add(new Row());
    }
    return rows;
  }

  public static List<Mapping> toMappings(List<Row> rows) {
    return rows.stream()
            .filter(row -> !row.isEmpty())
            .map(row -> new Mapping(row.name, row.value))
            .collect(Collectors.toList());
  }

}
