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

  final static String SHEET = "cms";
  private final FileResource file;

  public FromExcel(FileResource file) {
    this.file = file;
  }

  /**
   * Never throws. Every failure comes back as a failed ImportReport inside the ImportResult.
   */
  public ImportResult read()
  {
    if (!file.exists()) {
      return new ImportResult(List.of(), ImportReport.failed("File "+file.path()+" does not exists"));
    }
    var model = new ArrayList<List<String>>();
    try (InputStream in = file.read().inputStream();
        XSSFWorkbook workbook = new XSSFWorkbook(in)) {
      XSSFSheet sheet = workbook.getSheet(SHEET);
      if (sheet == null) {
        return new ImportResult(List.of(), ImportReport.failed("No sheet with name '"+SHEET+"' available"));
      }
      if (sheet.getRow(0) == null) {
        return new ImportResult(List.of(), ImportReport.failed("No rows in sheet with name '"+SHEET+"'"));
      }
      // the header row defines the number of columns to read
      var lastColumn = sheet.getRow(0).getLastCellNum();
      // Rows are read from the sheet's first row number, so a header at row 0 comes back as the
      // first entry of the model.
      var firstRow = sheet.getFirstRowNum();
      var lastRow = sheet.getLastRowNum();
      var formatter = new DataFormatter();
      for (int rowNum = firstRow; rowNum <= lastRow; rowNum++)
      {
        XSSFRow r = sheet.getRow(rowNum);
        if (r == null)
        {
          // A completely empty row has no row object and holds nothing to import.
          continue;
        }
        var line = new ArrayList<String>();
        // getLastCellNum is one past the last cell index, so a header with cells 0..2 gives 3 and
        // the loop reads columns 0, 1 and 2.
        for (var cn = 0; cn < lastColumn; cn++)
        {
          // A missing cell comes back as null. A blank cell still comes back as a cell object.
          XSSFCell c = r.getCell(cn, Row.MissingCellPolicy.RETURN_NULL_AND_BLANK);
          if (c == null)
          {
            // Default value for a cell not having a value (Cell will be null here)
            line.add("");
          } else if (c.getCellType() == CellType.NUMERIC)
          {
            line.add(formatter.formatCellValue(c));
          } else
          {
            // A cell holding neither text nor a number makes POI throw here, which ends reading
            // through the catch below.
            line.add(c.getStringCellValue());
          }
        }
        model.add(line);
      }
    }
    catch (Exception ex){
      // The model keeps the rows completed before the failure, so callers get partial data
      // together with the failed report.
      return new ImportResult(model, ImportReport.failed("Could not read file", ex));
    }
    return new ImportResult(model, ImportReport.sucess());
  }

}
