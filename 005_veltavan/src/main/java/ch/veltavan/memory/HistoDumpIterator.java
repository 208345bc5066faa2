/*
 * Walks the text of a class histogram and yields only the lines that describe a class, skipping
 * blank lines, the column header, separator rows and the total row. The cursor index is the only
 * state: hasNext looks ahead without moving it, next advances it, and reset rewinds it so the same
 * dump can be searched again.
 */
package ch.veltavan.memory;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Iterates over histogram dump lines containing class info. Skips lines which don't represent class info (e.g.
 * headers, summary...).
 *
 */
public class HistoDumpIterator implements Iterator<HistoDumpLine> {

  private final List<String> content;
  private int index = -1;

  HistoDumpIterator(String histoDump) {
    this.content = histoDump.lines().toList();
  }

  @Override
  public final boolean hasNext() {
    var nextIndex = nextLineIndex();
    if (nextIndex >= 0) {
      return true;
    }
    return false;
  }

  @Override
  public final HistoDumpLine next() {
    var nextIndex = nextLineIndex();
    if (nextIndex >= 0) {
      index = nextIndex;
      return new HistoDumpLine(content.get(index));
    }
    return null;
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }

  public void reset() {
    index = -1;
  }

  private int nextLineIndex() {
    var currentIndex = index;
    currentIndex++;
    for (; currentIndex < content.size(); ++currentIndex) {
      if (isHistDumpLine(content.get(currentIndex))) {
        return currentIndex;
      }
    }
    return -1;
  }

  private static boolean isHistDumpLine(String line) {
    if (StringUtils.isBlank(line)) {
      return false;
    }
    if (line.startsWith(" num")) {
      return false;
    }
    if (line.startsWith("-")) {
      return false;
    }
    if (line.startsWith("Total")) {
      return false;
    }
    return true;
  }

}
