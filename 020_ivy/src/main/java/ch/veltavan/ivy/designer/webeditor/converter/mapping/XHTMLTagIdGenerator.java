package ch.veltavan.ivy.designer.webeditor.converter.mapping;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Generates unique increasing tags for a document.
 */
@SuppressWarnings("restriction")
public final class XHTMLTagIdGenerator
{
  /**
   * The keys are weak so that closed documents can be collected. WeakReference does not override
   * equals, so a lookup has to scan the entries.
   */
  private static final Map<WeakReference<Document>, AtomicLong> CACHE = new ConcurrentHashMap<>();

  private XHTMLTagIdGenerator() {
    // private to prevent instantiation
  }

  /**
   * Returns a unique identifier for a node.
   *
   * @param node
   *          a document node.
   * @throws IllegalArgumentException
   *           when the node is null or the node's owner document is not an <code>IDOMDocument</code>.
   */
  public static String getUniqueIdForNode(Node node) {
    if (node == null) {
      throw new IllegalArgumentException("The node parameter must not be null.");
    }
    Document document = node.getOwnerDocument();
    if (!(document instanceof IDOMDocument)) {
      throw new IllegalArgumentException("The node parameter must belong to an IDOMDocument (SE document)");
    }

    AtomicLong counter = getOrCreateCounter(document);
    // Ids are "1", "2", and so on for each document. They are unique within one document but
    // repeat across documents.
    long newIdNumber = counter.incrementAndGet();
    return String.valueOf(newIdNumber);
  }

  private static AtomicLong getOrCreateCounter(Document document) {
    // Entries whose document has been collected are removed before the lookup.
    Iterator<Map.Entry<WeakReference<Document>, AtomicLong>> iterator = CACHE.entrySet().iterator();
    while (iterator.hasNext()) {
      if (iterator.next().getKey().get() == null) {
        iterator.remove();
      }
    }

    for (Map.Entry<WeakReference<Document>, AtomicLong> entry : CACHE.entrySet()) {
      Document doc = entry.getKey().get();
      // The match uses Document.equals, not the reference key.
      if (doc != null && doc.equals(document)) {
        return entry.getValue();
      }
    }
    // A new document starts a new counter, so its first id is 1.
    AtomicLong counter = new AtomicLong();
    CACHE.put(new WeakReference<>(document), counter);
    return counter;
  }
}
