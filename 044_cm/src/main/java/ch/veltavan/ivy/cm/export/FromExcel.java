/*
 * Reads the sheet named "cms" of an xlsx file into a table of strings, one list per existing row,
 * each as wide as the header row. Problems are not thrown but returned in an ImportResult with a
 * failed report. A missing file, sheet or header row gives an empty table, and a read error gives
 * the rows read so far.
 */
package ch.veltavan.ivy.cm.export;

import ch.veltavan.util.io.resource.FileResource;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class FromExcel {

  /**
   * Must match the sheet name ToExcel writes.
   */
  static final String SHEET = "cms";

  private final FileResource file;

  public FromExcel(FileResource file) {
    this.file = file;
  }

  public ImportResult read() {
    if (!file.exists()) {
      return new ImportResult(List.of(), ImportReport.failed("File " + file.path() + " does not exists"));
    }

    List<List<String>> model = new ArrayList<>();
    try (InputStream input = file.read().inputStream();
            XSSFWorkbook workbook = new XSSFWorkbook(input)) {

      XSSFSheet sheet = workbook.getSheet(SHEET);
      if (sheet == null) {
        return new ImportResult(List.of(), ImportReport.failed("No sheet with name '"+SHEET+"' available"));
      }
      XSSFRow row = sheet.getRow(0);
      if (row == null) {
        return new ImportResult(List.of(), ImportReport.failed("No rows in sheet with name '"+SHEET+"'"));
      }
      // the header row defines how many columns are read from every row
      short minColIndex = 0;
      // getLastCellNum is one past the last cell, so header cells in A to C give 3 columns.
      // Shorter rows are padded with "", and cells beyond are dropped.
      short maxColIndex = sheet.getRow(0).getLastCellNum();
      int minRowIndex = sheet.getFirstRowNum();
      int maxRowIndex = sheet.getLastRowNum();
      var formatter = new DataFormatter();

      for (int rowIndex = minRowIndex; rowIndex <= maxRowIndex; rowIndex++) {
        row = sheet.getRow(rowIndex);
        if (row == null) {
          // a completely empty row has no row object and holds nothing to import
          continue;
        }
        var list = new ArrayList<String>();
        for (int colIndex = minColIndex; colIndex < maxColIndex ; colIndex++) {
          XSSFCell cell = row.getCell(colIndex, Row.MissingCellPolicy.RETURN_NULL_AND_BLANK);
          if (cell == null) {
            list.add("");
          } else if (cell.getCellType() == CellType.NUMERIC) {
            // Numbers are formatted as displayed in the sheet, not read as raw doubles.
            list.add(formatter.formatCellValue(cell));
          } else {
            list.add(cell.getStringCellValue());
          }
        }
        model.add(list);
      }
    }
    catch (Exception ex) {
      return new ImportResult(model, ImportReport.failed("Could not read file", ex));
    }

    return new ImportResult(model, ImportReport.sucess());
  }
}
