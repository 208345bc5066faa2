/*
 * Builds a table of localized string values: a header row of "Uri" plus each locale found, then
 * one row per string object. Objects come from a depth-first walk of the tree under the root. Each
 * row cell is found by matching value locales against the header.
 */
package ch.veltavan.ivy.cm.export;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class CmsExporter {

  private final ContentManagementSystem cms;

  public CmsExporter(ContentManagementSystem cms) {
    this.cms = cms;
  }

  public List<List<String>> execute() {
    // Keeps string objects with at least one value, ordered by URI ignoring case.
    var contentObjects = all(cms.root()).stream()
            .filter(co -> co.meta().contentObjectType() == ContentObjectType.STRING)
            .filter(co -> !co.values().isEmpty())
            .sorted(Comparator.comparing(ContentObject::uri, String.CASE_INSENSITIVE_ORDER))
            .collect(Collectors.toList());

    var table = new ArrayList<List<String>>();

    var languages = new ArrayList<String>();
    for (var co : contentObjects) {
      for (var cov : co.values()) {
        var locale = cov.locale();
        // Locales are keyed by toString, so the root locale yields an empty column header.
        var localeString = locale.toString();
        if(!languages.contains(localeString)) {
          languages.add(localeString);
        }
      }
    }

    var sortedLanguages = languages.stream()
            .sorted(String.CASE_INSENSITIVE_ORDER)
            .collect(Collectors.toList());

    var header = new ArrayList<String>();
    header.add("Uri");
    header.addAll(sortedLanguages);
    table.add(header);

    for (var co : contentObjects) {
      var row = new ArrayList<String>();
      row.add(co.uri());
      // With header Uri,de,en and only an en value, the row is [uri, "", text].
      for (int i=1; i < header.size(); i++) {
        var language = header.get(i);
        var content = "";
        for (var value : co.values()) {
          var locale = value.locale();
          if (language.equals(locale.toString())) {
            content = value.read().string();
            break;
          }
        }
        row.add(content);
      }
      table.add(row);
    }

    return table;
  }

  private List<ContentObject> all(ContentObject co) {
    var cos = new ArrayList<ContentObject>();
    all(co, cos);
    return cos;
  }

  /**
   * Only the descendants are added, never the starting object itself.
   */
  private void all(ContentObject co, List<ContentObject> cos) {
    for (var child : co.children()) {
      cos.add(child);
      all(child, cos);
    }
  }
}
