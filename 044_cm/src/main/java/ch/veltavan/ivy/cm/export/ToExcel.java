/*
 * Writes a string table as an xlsx file with one sheet named "cms", one row per list and one text
 * cell per entry, so FromExcel can read it back.
 */
package ch.veltavan.ivy.cm.export;

import ch.veltavan.util.io.resource.FileResource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ToExcel {

  private final FileResource file;

  public ToExcel(FileResource file) {
    this.file = file;
  }

  public void generate(List<List<String>> model) {
    try (XSSFWorkbook workbook = new XSSFWorkbook()) {
      XSSFSheet sheet = workbook.createSheet("cms");
      int rowNum = 0;
      for (var line : model) {
        var row = sheet.createRow(rowNum);
        int colNum = 0;
        for (var content : line) {
          XSSFCell cell = row.createCell(colNum);
          cell.setCellValue(content);
          colNum++;
        }
        rowNum++;
      }

      // The whole workbook is serialized in memory and written to the file in one call. IO errors
      // surface as RuntimeException.
      try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
        workbook.write(out);
        file.write().bytes(out.toByteArray());
      }
      catch (IOException ex) {
        throw new RuntimeException(ex);
      }
    }
    catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }
}
