/*
 * Exports the content system to an Excel file: CmsExporter builds a string table, and ToExcel
 * writes that table.
 */
package ch.veltavan.ivy.cm.export;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.util.io.resource.FileResource;

public class CmsExcelExporter {

  private final ContentManagementSystem cms;

  public CmsExcelExporter(ContentManagementSystem cms) {
    this.cms = cms;
  }

  public void to(FileResource file) {
    var model = new CmsExporter(cms).execute();
    new ToExcel(file).generate(model);
  }
}
