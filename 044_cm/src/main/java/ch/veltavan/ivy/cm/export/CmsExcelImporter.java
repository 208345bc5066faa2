/*
 * Reads the Excel file into a table with FromExcel, applies it with CmsImporter, and returns the
 * read report. The table is applied even when that report is failed.
 */
package ch.veltavan.ivy.cm.export;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.util.io.resource.FileResource;

public class CmsExcelImporter {

  private final ContentManagementSystem cms;

  public CmsExcelImporter(ContentManagementSystem cms) {
    this.cms = cms;
  }

  public ImportReport from(FileResource file) {
    var result = new FromExcel(file).read();
    new CmsImporter(cms).execute(result.model());
    return result.report();
  }
}
