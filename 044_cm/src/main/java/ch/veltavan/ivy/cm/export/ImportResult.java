/*
 * Pairs the table read from Excel with the report on how the read went, as FromExcel returns them.
 */
package ch.veltavan.ivy.cm.export;

import java.util.List;

public class ImportResult {

  private final List<List<String>> model;
  private final ImportReport report;

  public ImportResult(List<List<String>> model, ImportReport report) {
    this.model = model;
    this.report = report;
  }

  public List<List<String>> model() {
    return model;
  }

  public ImportReport report() {
    return report;
  }
}
