package ch.veltavan.ivy.designer.webeditor.editors.ge.helper;

import ch.veltavan.ivy.designer.webeditor.editors.ge.models.AdjustOffset;

import org.apache.commons.lang3.StringUtils;

/**
 * Keeps plain spaces and the entity "&#160;" in balance so that contentEditable text never holds
 * two plain spaces side by side, which HTML would collapse into one.
 */
public final class WhitespaceHelper {
	public static final char SPACE = ' ';

	/**
	 * Six characters. Replacing one entity by a single space moves every later offset back by 5.
	 */
	private static final int ENCODED_WHITESPACE_LENGTH = "&#160;".length();

	private WhitespaceHelper() {
	}

	/**
	 * Replaces whitespace with non-whitespace characters and takes care that contentEditable whitespace
	 * protection rules are enforced.
	 * 
	 * @param chars characters inserted to source from afterStart to beforeEnd offset.
	 *              If empty, the characters in that range are removed.
	 */
	public static AdjustOffset replaceByNonWhitespaceCharacter(String source, int afterStart, int beforeEnd, String chars) {
		// An invalid range leaves the source unchanged and returns an adjustment of 0.
		if (StringHelper.validData(source, afterStart, beforeEnd)) {
			if(StringUtils.isEmpty(chars)) {
				return removeCharacters(source, afterStart, beforeEnd);
			}
			return new AdjustOffset(replaceCharacters(source, afterStart, beforeEnd, chars), 0);
		}
		return new AdjustOffset(source, 0);
	}

	/**
	 * Replaces non-whitespace with whitespace and ensures that according contentEditable whitespace protection rules are enforced.
	 * @param source the complete string associated to an html node.
	 * @param afterStart the starting point of replacing an opening selection character
	 * @param beforeEnd the ending point of replacing the closing selection one.
	 */
	public static String replaceByWhitespaceCharacter(String source, int afterStart, int beforeEnd) {
		String data = source;
		if (StringHelper.validData(data, afterStart, beforeEnd)) {
			int startSelection = afterStart;
			int endSelection = beforeEnd;

			// An entity right before the selection, following a non-blank char, becomes a plain
			// space and both offsets drop by 5. For example, "a&#160;xy" with selection 7..9
			// becomes "a xy" with selection 2..4.
			if (mustReplacePrevSixCharsBySpace(data, startSelection)) {
				data = replaceByNormalWhitespace(data, startSelection - ENCODED_WHITESPACE_LENGTH, startSelection);
				startSelection = startSelection - ENCODED_WHITESPACE_LENGTH + 1;
				endSelection = endSelection - ENCODED_WHITESPACE_LENGTH + 1;
			}

			// an encoded whitespace right after the selection becomes a normal space
			data = replaceNextEncodedWhitespaceBySpace(data, endSelection);

			// These are taken after both entity conversions, so the neighbours reflect the final
			// text.
			String beforeSelection = data.substring(0, startSelection);
			String afterSelection = data.substring(endSelection);

			boolean hasOneBefore = StringHelper.hasWhitespaceAtTheEnd(beforeSelection);
			boolean hasOneAfter = StringHelper.hasWhitespaceAtStart(afterSelection);

			// Next to an existing space the replacement must be encoded. Otherwise a plain space
			// is enough.
			if (hasOneBefore || hasOneAfter) {
				data = replaceByEncodedWhitespace(data, startSelection, endSelection);
			}
			else {
				data = replaceByNormalWhitespace(data, startSelection, endSelection);
			}
		}

		// defensive replacement: if more than three adjacent  whitespace encoded chars, remove the encoding.
		return StringHelper.cleanUpTripleEncodedWhitespace(data);
	}

	/**
	 * Edge spaces are encoded when the neighbour at the paste point is a space. Then every space
	 * directly after another space is encoded, so "a   b" becomes "a &#160; b".
	 */
	public static String prepareDataToPaste(String data, char prevChar, char nextChar) {
		String prepared = replaceFirstAndLastChars(data, String.valueOf(prevChar), String.valueOf(nextChar));

		if (StringHelper.validData(prepared, 0, 1)) {
			// The bound re-reads prepared.length() because each replacement adds 5 chars. The char
			// after an inserted entity is compared with ';', so runs of spaces end up alternating
			// plain and encoded.
			for (int i = 1; i < prepared.length(); i += 1) {
				String current = prepared.substring(i - 1, i);
				String next = prepared.substring(i, i + 1);
				if (isWhitespace(current) && isWhitespace(next)) {
					prepared = replaceByEncodedWhitespace(prepared, i, i + 1);
				}
			}
		}

		return prepared;
	}

	private static String replaceByEncodedWhitespace(String data, int startSelection, int endSelection) {
		if (StringHelper.validData(data, startSelection, endSelection)) {
			return StringHelper.replaceChars(data, startSelection, endSelection, "&#160;");
		}
		return data;
	}

	private static String replaceByNormalWhitespace(String data, int startSelection, int endSelection) {
		if (StringHelper.validData(data, startSelection, endSelection)) {
			return StringHelper.replaceChars(data, startSelection, endSelection, " ");
		}
		return data;
	}

	private static AdjustOffset removeCharacters(String data, int startSelection, int endOffset) {
		if (StringHelper.validData(data, startSelection, endOffset)) {
			int startSelectionOffset = startSelection;
			int endSelectionOffset = endOffset;
			String newData = data;

			// This is the same shift as in replaceByWhitespaceCharacter: the entity before the
			// start becomes a space and both offsets drop by 5.
			if (mustReplacePrevSixCharsBySpace(newData, startSelectionOffset)) {
				newData = replaceByNormalWhitespace(newData, startSelectionOffset - ENCODED_WHITESPACE_LENGTH, startSelectionOffset);
				startSelectionOffset = startSelectionOffset - ENCODED_WHITESPACE_LENGTH + 1;
				endSelectionOffset = endSelectionOffset - ENCODED_WHITESPACE_LENGTH + 1;
			}

			// endOffset is on the right offset (and we should replace the next six chars)
			newData = replaceNextEncodedWhitespaceBySpace(newData, endSelectionOffset);

			return replaceSpacesWhenRemoving(newData, startSelectionOffset, endSelectionOffset);
		}
		return new AdjustOffset(data, 0);
	}

	private static String replaceCharacters(String data, int startSelection, int endSelection, String chars) {
		String newData = data;
		int startSelectionOffset = startSelection;
		int endSelectionOffset = endSelection;

		if (mustReplacePrevSixCharsBySpace(newData, startSelectionOffset)) {
			newData = StringHelper.replaceChars(
					data, startSelectionOffset - ENCODED_WHITESPACE_LENGTH, startSelectionOffset, " ");

			startSelectionOffset = startSelectionOffset - ENCODED_WHITESPACE_LENGTH + 1;
			endSelectionOffset = endSelectionOffset - ENCODED_WHITESPACE_LENGTH + 1;
		}

		// endOffset is on the right offset (and we should replace the next six chars)
		newData = replaceNextEncodedWhitespaceBySpace(newData, endSelectionOffset);

		return StringHelper.replaceChars(newData, startSelectionOffset, endSelectionOffset, chars);
	}

	/**
	 * Joins the text around the removed selection. The adjustment stays 0 unless one of the first
	 * two cases applies.
	 */
	private static AdjustOffset replaceSpacesWhenRemoving(String data, int startSelection, int endOffset) {
		String selection = data.substring(startSelection, endOffset);
		String beforeSelection = data.substring(0, startSelection);
		String afterSelection = data.substring(endOffset);

		// space|blank end
		if (isSelectionAfterSpacesAndAtTheEnd(beforeSelection, afterSelection)) {
			int startOffsetLeft = SelectionHelper.getLeftOffsetIsNotBetweenWhitespace(beforeSelection, startSelection);

			String newData = replaceByEncodedWhitespace(beforeSelection, startOffsetLeft, startSelection) + afterSelection;
			// The adjustment is startOffsetLeft - startSelection + 1, so an encoded run starting
			// at 1 with the selection at 3 gives -1.
			return new AdjustOffset(newData, startOffsetLeft - startSelection + 1);
		}
		if (StringUtils.isBlank(beforeSelection) && !StringHelper.hasWhitespaceAtStart(afterSelection)
				&& StringUtils.isBlank(selection)) {
			// A blank selection after blank text is simply dropped. The adjustment is 1 minus its
			// length, so -2 for three chars.
			return new AdjustOffset(beforeSelection + afterSelection, startSelection - endOffset + 1);
		}
		// empty|space or space|space
		if ((StringUtils.isBlank(beforeSelection) && StringHelper.hasWhitespaceAtStart(afterSelection))
				|| (StringHelper.hasWhitespaceAtTheEnd(beforeSelection) && StringHelper.hasWhitespaceAtStart(afterSelection))) {
			String newData = replaceNextSpacesByEncodedWhitespace(beforeSelection, afterSelection);
			return new AdjustOffset(newData, 0);
		}
		return new AdjustOffset(beforeSelection + afterSelection, 0);
	}

	private static boolean isSelectionAfterSpacesAndAtTheEnd(String beforeSelection, String afterSelection) {
		if (StringUtils.isNotEmpty(beforeSelection) && StringHelper.hasWhitespaceAtTheEnd(beforeSelection)
				&& StringUtils.isBlank(afterSelection)) {
			return true;
		}
		return false;
	}

	private static String replaceNextSpacesByEncodedWhitespace(String beforeSelection, String afterSelection) {
		int endOffsetRight = SelectionHelper.getRightOffsetIsNotBetweenWhitespace(afterSelection, 0);
		return beforeSelection + replaceByEncodedWhitespace(afterSelection, 0, endOffsetRight);
	}

	/**
	 * Returns true only when the six chars before the offset are "&#160;" and the char before them
	 * is not blank. An entity that follows a space stays encoded.
	 */
	private static boolean mustReplacePrevSixCharsBySpace(String data, int selectionOffset) {
		if (!StringHelper.validData(data, selectionOffset - ENCODED_WHITESPACE_LENGTH, selectionOffset)) {
			return false;
		}

		String prevSixChars = StringHelper.getPreviousCharacters(data, selectionOffset, ENCODED_WHITESPACE_LENGTH);
		String charBeforePrevSixChars =
				StringHelper.getPreviousCharacters(data, selectionOffset - ENCODED_WHITESPACE_LENGTH, 1);

		boolean selectionAfterEncodedWhitespace = isEncodedWhitespace(prevSixChars);
		boolean hasNoSpaceBeforeSixChars = !StringUtils.isBlank(charBeforePrevSixChars);

		if (selectionAfterEncodedWhitespace && hasNoSpaceBeforeSixChars) {
			return true;
		}
		return false;
	}

	/**
	 * Mirrors mustReplacePrevSixCharsBySpace for the six chars starting at the offset. The range
	 * check needs offset + 6 to fit in the data.
	 */
	private static String replaceNextEncodedWhitespaceBySpace(String data, int selectionOffset) {
		if (StringHelper.validData(data, 0, selectionOffset + ENCODED_WHITESPACE_LENGTH)) {
			String nextSixChars = StringHelper.getNextCharacters(data, selectionOffset, ENCODED_WHITESPACE_LENGTH);
			String charAfterNextSixChars =
					StringHelper.getNextCharacters(data, selectionOffset + ENCODED_WHITESPACE_LENGTH, 1);

			boolean selectionBeforeEncodedWhitespace = isEncodedWhitespace(nextSixChars);
			boolean hasNoSpaceAfterNextSixChars = !StringUtils.isBlank(charAfterNextSixChars);

			if (selectionBeforeEncodedWhitespace && hasNoSpaceAfterNextSixChars) {
				return replaceByNormalWhitespace(data, selectionOffset, selectionOffset + ENCODED_WHITESPACE_LENGTH);
			}
		}
		return data;
	}

	/**
	 * A leading or trailing space is encoded only when the paste neighbour on that side is a
	 * space. A single-space paste is encoded if either neighbour is a space.
	 */
	private static String replaceFirstAndLastChars(String data, String prevChar, String postChar) {
		String newData = data;
		if (StringHelper.validData(newData, 0, 1)) {
			int dataLength = newData.length();
			if (dataLength == 1) {

				if ((isWhitespace(prevChar) || isWhitespace(postChar)) && isWhitespace(newData)) {
					newData = "&#160;";
				}
			}
			else {
				if (isWhitespace(prevChar) && isWhitespace(newData.substring(0, 1))) {
					newData = replaceByEncodedWhitespace(newData, 0, 1);
				}

				// Read again because encoding the first char made the text 5 chars longer.
				dataLength = newData.length();

				if (isWhitespace(postChar) && isWhitespace(newData.substring(dataLength - 1))) {
					newData = replaceByEncodedWhitespace(newData, dataLength - 1, dataLength);
				}
			}
		}
		return newData;
	}

	/**
	 * Only the plain space counts. Tabs, newlines and U+00A0 do not.
	 */
	private static boolean isWhitespace(String data) {
		return " ".equals(data);
	}

	private static boolean isEncodedWhitespace(String data) {
		return "&#160;".equals(data);
	}
}
