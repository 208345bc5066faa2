package ch.veltavan.ivy.richdialog.client;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cookie manager that keeps its own cookies and also those of the cookie handler that was the
 * default before it (e.g. the one of the browser the client was started from). Cookies received
 * are stored in both; cookies sent are taken from both.
 */
public class NewCookieManager extends CookieManager {
  private final CookieHandler fPreviousHandler;

  /**
   * @param previousHandler the handler that was the default before, may be <code>null</code>
   */
  public NewCookieManager(CookieHandler previousHandler) {
    super();
    fPreviousHandler = previousHandler;
  }

  @Override
  public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
    Map<String, List<String>> own = super.get(uri, requestHeaders);
    if (fPreviousHandler == null) {
      return own;
    }
    Map<String, List<String>> previous = fPreviousHandler.get(uri, requestHeaders);
    Map<String, List<String>> merged = new HashMap<String, List<String>>(own);
    for (Map.Entry<String, List<String>> entry : previous.entrySet()) {
      List<String> values = merged.get(entry.getKey());
      if (values == null) {
        merged.put(entry.getKey(), entry.getValue());
      }
      else {
        List<String> all = new ArrayList<String>(values);
        for (String value : entry.getValue()) {
          if (!all.contains(value)) {
            all.add(value);
          }
        }
        merged.put(entry.getKey(), all);
      }
    }
    return merged;
  }

  @Override
  public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
    super.put(uri, responseHeaders);
    if (fPreviousHandler != null) {
      fPreviousHandler.put(uri, responseHeaders);
    }
  }
}
