/*
 * A SAX handler that turns parser events into character ranges within the JSF file. Each element
 * is reported with its attributes to the file. The locator's line and column give the position
 * where the current event ends, and the file converts that into an offset. startPos always holds
 * the end of the previous event, so an element's range runs from there to the end of its start
 * tag. Prefix declarations are passed on with the position current when they are reported.
 */
package ch.veltavan.ivy.dialog.configuration.jsf.conversion;

import ch.veltavan.ivy.project.conversion.file.FileContent;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

class TagHandler implements ContentHandler {
	private final JsfFile file;
	private Locator locator;
	/**
	 * The end offset of the last event handled, and so the start of the next element's range.
	 */
	private int startPos;

	TagHandler(JsfFile file) {
		this.file = file;
	}

	@Override
	public void setDocumentLocator(Locator locator) {
		this.locator = locator;
	}

	@Override
	public void startDocument() throws SAXException {
		computeNextStartPos();
	}

	@Override
	public void endDocument() throws SAXException {
		computeNextStartPos();
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		int endPos = computeEndPos();
		file.prefixMapping(prefix, uri, endPos);
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		int endPos = computeEndPos();
		file.elementFound(uri, localName, qName, atts, new FileContent.Range(startPos, endPos));
		// This reuses endPos instead of asking the locator again, since the position has not
		// moved.
		setNextStartPos(endPos);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// All non-element events only advance startPos. This keeps the next element's range from
		// taking in text, end tags or instructions that came before it.
		computeNextStartPos();
	}

	@Override
	public void characters(char[] chars, int start, int length) throws SAXException {
		computeNextStartPos();
	}

	@Override
	public void ignorableWhitespace(char[] chars, int start, int length) throws SAXException {
		computeNextStartPos();
	}

	@Override
	public void processingInstruction(String target, String data) throws SAXException {
		computeNextStartPos();
	}

	@Override
	public void skippedEntity(String name) throws SAXException {
		computeNextStartPos();
	}

	private int computeEndPos() {
		// This needs setDocumentLocator to have run before the first event.
		return file.getPositionOf(locator.getLineNumber(), locator.getColumnNumber());
	}

	private void computeNextStartPos() {
		setNextStartPos(computeEndPos());
	}

	private void setNextStartPos(int endPos) {
		startPos = endPos;
	}
}
