/*
 * Writes a table shaped like CmsExporter's output back into the content system in bulk mode. Row 0
 * holds locale codes, and each later row holds a URI followed by one value per locale column.
 */
package ch.veltavan.ivy.cm.export;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.cm.internal.ContentManagementSystemImpl;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringUtils;

public class CmsImporter {

  private final ContentManagementSystemImpl cms;

  public CmsImporter(ContentManagementSystem cms) {
    // Bulk mode needs the implementation class, so any other ContentManagementSystem fails here
    // with ClassCastException.
    this.cms = (ContentManagementSystemImpl) cms;
  }

  public void execute(List<List<String>> content) {
    if (content.size() <= 1) {
      return;
    }

    try {
      cms.startBulkMode();
      var header = content.get(0);

      for (int i=1; i < content.size(); i++) {
        var line = content.get(i);
        var uri = line.get(0);

        ContentObject co = cms.get(uri).orElse(null);
        if (co == null) {
          // An unknown URI gets a new string object under the root.
          co = cms.root().child().string(uri);
        }

        if (co.meta().contentObjectType() == ContentObjectType.STRING) {
          for (int k=1; k < line.size(); k++) {
            String string = line.get(k);
            // Blank cells are skipped, so existing values for that locale stay untouched. An empty
            // locale code maps to the null locale.
            if (StringUtils.isNotBlank(string)) {
              var localeCode = header.get(k);
              Locale locale = StringUtils.isEmpty(localeCode) ? null : LocaleUtils.toLocale(localeCode);
              var value = co.value().get(locale);
              value.write().string(string);
            }
          }
        }
      }
    } finally {
      // Bulk mode is ended even when a row throws.
      cms.endBulkMode();
    }
  }
}
