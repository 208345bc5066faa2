/*
 * Writes a small workbook with a sheet named cms into a temporary folder with Apache POI and reads
 * it back through FromExcel. It checks the rows of strings that come back and that the report
 * holds no failure.
 */
package ch.veltavan.ivy.cm.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import ch.veltavan.util.io.resource.nio.NioFileSystemProvider;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reads the cms sheet of an Excel file into rows of strings. */
class FromExcelTest
{
  @Test
  void emptyRowBetweenFilledRowsIsSkipped(@TempDir Path tmp) throws Exception
  {
    // The workbook and the stream close before reading, so the whole file is on disk.
    try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(tmp.resolve("cms.xlsx")))
    {
      XSSFSheet sheet = workbook.createSheet("cms");
      sheet.createRow(0).createCell(0).setCellValue("Uri");
      // Row 1 is never created, which leaves a gap between the header and the data row that must
      // not become an empty row.
      sheet.createRow(2).createCell(0).setCellValue("/Labels/Bye");
      workbook.write(out);
    }
    var result = new FromExcel(NioFileSystemProvider.create(tmp).root().file("cms.xlsx")).read();
    assertFalse(result.report().isFailed());
    assertEquals(List.of(List.of("Uri"), List.of("/Labels/Bye")), result.model());
  }

  @Test
  void numericCellIsReadAsText(@TempDir Path tmp) throws Exception
  {
    try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(tmp.resolve("cms.xlsx")))
    {
      XSSFSheet sheet = workbook.createSheet("cms");
      sheet.createRow(0).createCell(0).setCellValue("Uri");
      // The numeric cell 42 is expected as the text 42, not in a decimal form such as 42.0.
      sheet.createRow(1).createCell(0).setCellValue(42);
      workbook.write(out);
    }
    var result = new FromExcel(NioFileSystemProvider.create(tmp).root().file("cms.xlsx")).read();
    assertFalse(result.report().isFailed());
    assertEquals(List.of(List.of("Uri"), List.of("42")), result.model());
  }
}
