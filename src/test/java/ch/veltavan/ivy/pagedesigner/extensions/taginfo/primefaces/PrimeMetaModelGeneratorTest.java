/*
 * Parses a one-tag PrimeFaces facelet taglib with PrimeEnrichmentStrategy and converts it into the
 * page designer's attribute model and its palette model. MetaModelWriter stores each model into a
 * temporary folder, and the test checks the written XML text. The assertions look for exact
 * substrings, so attribute order and quoting in the output must match.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.primefaces;

import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.pagedesigner.extensions.taginfo.MetaModelWriter;
import ch.veltavan.ivy.pagedesigner.extensions.taginfo.TagLibParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrimeMetaModelGeneratorTest
{
  /**
   * Declares dataTable with two attributes: rendered of type Boolean and var of type String.
   */
  private static final String TAGLIB = """
          <facelet-taglib xmlns="http://java.sun.com/xml/ns/javaee" version="2.0">
            <namespace>http://primefaces.org/ui</namespace>
            <tag>
              <description><![CDATA[A table of rows.]]></description>
              <tag-name>dataTable</tag-name>
              <component><component-type>org.primefaces.component.DataTable</component-type></component>
              <attribute><name>rendered</name><required>false</required><type>java.lang.Boolean</type></attribute>
              <attribute><name>var</name><required>false</required><type>java.lang.String</type></attribute>
            </tag>
          </facelet-taglib>
          """;

  @TempDir
  Path out;

  @Test
  void writesTheMetaModelsOfATaglib() throws Exception
  {
    // the generator's steps for one taglib, here a small one
    TagLibParser parser = new TagLibParser(new PrimeEnrichmentStrategy())
            .parseDocument(new ByteArrayInputStream(TAGLIB.getBytes(StandardCharsets.UTF_8)));
    // Both files go into the per-test folder and are given to store by their path strings.
    new MetaModelWriter(parser.convertToPagedesignerModel()).store(out.resolve("attributes.xml").toString());
    new MetaModelWriter(parser.convertToPaletteInfoModel()).store(out.resolve("palette.xml").toString());

    String attributes = Files.readString(out.resolve("attributes.xml"));
    // The tag name becomes the entity id of type tag.
    assertTrue(attributes.contains("<entity id=\"dataTable\" type=\"tag\">"), attributes);
    // The Boolean type of rendered is expected as the JSF tools' BooleanType value.
    assertTrue(attributes.contains("<value xsi:type=\"mdt:StringValue\" value=\"org.eclipse.jst.jsf.core.attributevalues.BooleanType\"/>"), attributes);
    String palette = Files.readString(out.resolve("palette.xml"));
    // The description is expected without its CDATA markers, and the label is expected as
    // DataTable.
    assertTrue(palette.contains("<item id=\"dataTable\" display-label=\"DataTable\" description=\"A table of rows.\""), palette);
  }
}
