package ch.veltavan.ivy.scripting.editor.completors;

import java.io.IOException;
import java.io.Reader;

/**
 * Prepares a script for the completion analysis: line and block comments are dropped, a string
 * literal in double quotes keeps its quotes but loses its content (<code>""</code>), and a literal
 * in single quotes becomes the three-character marker of its kind (see
 * {@link InscriptionAnalyzer#compactifyLiteral(String)}). So braces, semicolons, dots and quotes
 * inside literals and comments can no more confuse the block and expression analysis. A string
 * that is not closed (the cursor stands inside it) gives a single <code>"</code>, a single-quoted
 * literal that is not closed the marker {@link InscriptionAnalyzer#ILLEGAL}. All other text is kept
 * as it is.
 */
public class CompletorScanner {

	private final Reader reader;

	public CompletorScanner(Reader reader) {
		this.reader = reader;
	}

	public String scan() throws IOException {
		String text = read();
		StringBuilder out = new StringBuilder(text.length());
		int pos = 0;
		while (pos < text.length()) {
			char ch = text.charAt(pos);
			if (ch == '/' && text.startsWith("//", pos)) {
				int end = text.indexOf('\n', pos);
				pos = end < 0 ? text.length() : end;
			} else if (ch == '/' && text.startsWith("/*", pos)) {
				int end = text.indexOf("*/", pos + 2);
				pos = end < 0 ? text.length() : end + 2;
				// keeps the tokens before and after the comment apart
				out.append(' ');
			} else if (ch == '"' || ch == '\'') {
				int end = endOfLiteral(text, pos);
				if (end < 0) {
					out.append(ch == '"' ? "\"" : InscriptionAnalyzer.ILLEGAL);
					pos = text.length();
				} else {
					out.append(ch == '"' ? "\"\"" : InscriptionAnalyzer.compactifyLiteral(text.substring(pos, end)));
					pos = end;
				}
			} else {
				out.append(ch);
				pos++;
			}
		}
		return out.toString();
	}

	/**
	 * @return the index just past the closing quote of the literal that starts at start, or -1 if
	 *         it is not closed; a backslash escapes the next character
	 */
	private static int endOfLiteral(String text, int start) {
		char quote = text.charAt(start);
		int pos = start + 1;
		while (pos < text.length()) {
			char ch = text.charAt(pos);
			if (ch == quote) {
				return pos + 1;
			}
			pos += ch == '\\' ? 2 : 1;
		}
		return -1;
	}

	private String read() throws IOException {
		StringBuilder text = new StringBuilder();
		char[] buffer = new char[4096];
		int count;
		while ((count = reader.read(buffer)) >= 0) {
			text.append(buffer, 0, count);
		}
		return text.toString();
	}
}
