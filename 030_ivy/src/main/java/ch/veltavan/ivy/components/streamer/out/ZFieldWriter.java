/*
 * Writes the content commands for one field instance, each one starting with bigId. Text ports
 * come from visitAbstractZField, which both the visible-node and visible-arc visits call first.
 * Nodes then get their rectangle, symbol or decorator, feet, transparency and style. Arcs get
 * their style, end points, kinks and label position. Most commands are skipped when a value equals
 * its default or is absent. The node rectangle is the exception and is always written.
 * ModuleFileSaver supplies the qualified ids for keys inherited from other classes.
 */
package ch.veltavan.ivy.components.streamer.out;

import ch.veltavan.commandInOut.CommandWriter;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.components.streamer.ModuleFileKeywords;
import ch.veltavan.ivy.components.visual.ArcLabelPosition;
import ch.veltavan.ivy.components.visual.ArcVisualAttr;
import ch.veltavan.ivy.components.visual.NodeVisualAttr;
import ch.veltavan.ivy.components.visual.VisualAttr;
import ch.veltavan.ivy.components.visual.VisualFieldVisitor;
import ch.veltavan.ivy.process.model.diagram.edge.EdgeLabelPosition;
import ch.veltavan.ivy.process.model.diagram.symbol.Decorator;
import ch.veltavan.ivy.process.model.diagram.symbol.Symbol;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Size;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

import java.util.Iterator;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

class ZFieldWriter extends VisualFieldVisitor {
	private final ModuleFileSaver moduleFileSaver;
	private final CommandWriter cmdWriter;
	/**
	 * Id of the class that owns the field being written; it is the first token of every command.
	 */
	private final String bigId;

	ZFieldWriter(ModuleFileSaver moduleFileSaver, String bigId, CommandWriter commandWriter) {
		this.moduleFileSaver = moduleFileSaver;
		this.bigId = bigId;
		cmdWriter = commandWriter;
	}

	/**
	 * write the text ports of the field.
	 */
	@Override
	protected void visitAbstractZField(ZField field) {
		// The text-port keys come from the field's type, while the texts are read from the field
		// instance itself.
		String id = field.getFieldIdentifier();
		ZClass zClass = field.getZClass();
		for (ZField key : zClass.fields()) {
			if (key.isTextPort()) {
				writeTextPort(field, id, zClass, key);
			}
		}
	}

	/**
	 * Line breaks in XML-aspect values are normalized before the emptiness check, and only when
	 * the writer has an explicit separator. Empty or null texts produce no command.
	 */
	private void writeTextPort(ZField field, String id, ZClass zClass, ZField key) {
		String value = field.getText(key);
		if (Aspects.XML.equals(key.getName())
				&& cmdWriter.getLineSeparator() != null) {
			value = streamlineXmlValueLineBreak(value);
		}
		if (StringUtils.isEmpty(value)) {
			return;
		}
		String extendedFieldId = moduleFileSaver.extendedFieldId(zClass, key);
		cmdWriter.writeCommand(new String[] { bigId, id,
				extendedFieldId, value, ModuleFileKeywords.TXT });
	}

	/**
	 * If "\r\n" occurs anywhere, only "\r\n" sequences are replaced, so a lone "\n" in mixed text
	 * stays unchanged; otherwise every "\n" is replaced. For example, "a\r\nb" with separator "\n"
	 * becomes "a\nb".
	 */
	private String streamlineXmlValueLineBreak(String value) {
		// replace the value's line breaks with the writer's line separator
		String originalSeparator = "\n";
		if (StringUtils.contains(value, "\r\n")) {
			originalSeparator = "\r\n";
		}
		return StringUtils.replace(value, originalSeparator, cmdWriter.getLineSeparator());
	}

	@Override
	protected void visitVisibleNode(ZField field, NodeVisualAttr vAttr) {
		visitAbstractZField(field);
		String id = field.getFieldIdentifier();
		writePositions(id, vAttr);
		writeSymbol(id, vAttr);
		writeFeet(field, id, vAttr);
		writeTransparency(id, vAttr);

		// Nodes treat "" as the default style, whereas arcs treat "0" as default.
		writeColorStyle(id, vAttr, "");
	}

	/**
	 * A symbol takes precedence; the decorator is considered only when no symbol is written.
	 */
	private void writeSymbol(String id, NodeVisualAttr vAttr) {
		Symbol symbol = getSymbolToWrite(vAttr);
		if (symbol != null) {
			String symbolId = ModuleFileSaver.STANDARD_MODULE_PREFIX + symbol.name();
			cmdWriter.writeCommand(new String[] { bigId, id, symbolId, ModuleFileKeywords.FIELD_ICON });
			return;
		}

		Decorator decorator = getDecoratorToWrite(vAttr);
		if (decorator != null) {
			cmdWriter.writeCommand(new String[] { bigId, id,
				decorator.uri().toASCIIString(),
				ModuleFileKeywords.FIELD_DECORATOR_ICON });
		}
	}

	/**
	 * Returns the explicitly set symbol unless the successor chain already resolves to a symbol of
	 * the same name. For example, a node setting "X" whose successor explicitly sets "X" and has
	 * no successor of its own gets null, because the successor supplies "X". The check recurses
	 * along the successor chain.
	 */
	private static Symbol getSymbolToWrite(NodeVisualAttr vAttr) {
		Symbol symbol = vAttr.getExplicitSetSymbolOrNull();
		if (symbol == null) {
			return null;
		}
		NodeVisualAttr successor = vAttr.getSuccessor();
		if (successor == null) {
			return symbol;
		}
		Symbol successorSymbol = getSymbolToWrite(successor);
		if (successorSymbol == null) {
			return symbol;
		}
		if (Objects.equals(symbol.name(), successorSymbol.name())) {
			return null;
		}
		return symbol;
	}

	/**
	 * Reached from writeSymbol only when getSymbolToWrite returned null. In practice, a decorator
	 * is written when the symbol name matches the successor's but the decorator is not the
	 * standard one.
	 */
	private static Decorator getDecoratorToWrite(NodeVisualAttr vAttr) {
		Symbol symbol = vAttr.getExplicitSetSymbolOrNull();
		if (symbol == null) {
			return null;
		}

		NodeVisualAttr successor = vAttr.getSuccessor();
		if (successor == null) {
			return null;
		}

		Symbol successorSymbol = getSymbolToWrite(successor);
		if (successorSymbol == null) {
			return null;
		}

		if (Objects.equals(symbol.name(), successorSymbol.name()) && symbol.hasStandardDecorator()) {
			return null;
		}

		return symbol.decorator();
	}

	private void writeFeet(ZField field, String id, NodeVisualAttr vAttr) {
		ZClass zClass = field.getZClass();
		for (Iterator<ZField> keys = vAttr.footKeys(); keys.hasNext();) {
			ZField key = keys.next();
			// Feet keyed by fields that are not part of the node's type are dropped, as are null
			// feet.
			if (zClass.hasField(key)) {
				PositionDelta foot = vAttr.getFoot(key);
				if (foot != null) {
					cmdWriter.writeCommand(new String[] { bigId, id,
									moduleFileSaver.extendedFieldId(zClass, key),
									Integer.toString(foot.dx),
									Integer.toString(foot.dy),
									ModuleFileKeywords.FIELD_FOOT });
				}
			}
		}
	}

	private void writePositions(String id, NodeVisualAttr vAttr) {
		Position position = vAttr.getTopLeftPosition();
		PositionDelta lp = vAttr.getRelativeLabelPosition();
		Size dim = vAttr.getSize();
		// Always written for a visible node: top-left position, size, then the label offset
		// relative to the node.
		cmdWriter.writeCommand(new String[] { bigId, id,
						Integer.toString(position.x),
						Integer.toString(position.y),
						Integer.toString(dim.width),
						Integer.toString(dim.height),
						Integer.toString(lp.dx),
						Integer.toString(lp.dy),
						ModuleFileKeywords.NODE_RECTANGLE });
	}

	private void writeTransparency(String id, NodeVisualAttr vAttr) {
		int transp = vAttr.getRawTransparency();
		// A raw transparency of 0 is treated as the default and writes nothing.
		if (transp != 0) {
			cmdWriter.writeCommand(new String[] { bigId, id,
									Integer.toString(transp),
									ModuleFileKeywords.TRANSPARENCY });
		}
	}

	@Override
	protected void visitVisibleArc(ZField field, ArcVisualAttr vAttr) {
		visitAbstractZField(field);
		String id = field.getFieldIdentifier();
		writeColorStyle(id, vAttr, "0");
		writeArcEnds(id, vAttr);
		writeArcKinks(id, vAttr);
		writeArcLabelPosition(id, vAttr);
	}

	/**
	 * The command keyword depends on the attribute type: ARC_STYLE for arcs, NODE_STYLE for
	 * anything else.
	 */
	private void writeColorStyle(String id, VisualAttr vAttr, String defaultStyle) {
		String style = vAttr.getStyle();
		if (!StringUtils.equals(style, defaultStyle)) {
			cmdWriter.writeCommand(
					new String[] { bigId, id, String.valueOf(style),
						vAttr instanceof ArcVisualAttr ?
							ModuleFileKeywords.ARC_STYLE :
							ModuleFileKeywords.NODE_STYLE });
		}
	}

	private void writeArcEnds(String id, ArcVisualAttr vAttr) {
		Position tailPosition = vAttr.getTailPosition();
		Position headPosition = vAttr.getHeadPosition();
		// End points are written only when both are known.
		if (tailPosition != null && headPosition != null) {
			cmdWriter.writeCommand(
					new String[] { bigId, id, String.valueOf(tailPosition.x),
							String.valueOf(tailPosition.y), String.valueOf(headPosition.x),
							String.valueOf(headPosition.y), ModuleFileKeywords.ARC_ENDS });
		}
	}

	private void writeArcKinks(String id, ArcVisualAttr vAttr) {
		Waypoints waypoints = vAttr.getWaypoints();
		if (waypoints == null) {
			return;
		}
		// Kinks are numbered from 1 in bend order; null waypoints write none.
		final int firstKinkPosition = 1;
		int pos = firstKinkPosition;
		for (Position kinkPosition : waypoints.getBendPositions()) {
			cmdWriter.writeCommand(new String[] { bigId, id,
								String.valueOf(pos),
								String.valueOf(kinkPosition.x),
								String.valueOf(kinkPosition.y),
								ModuleFileKeywords.ADD_KINK });
			++pos;
		}
	}

	private void writeArcLabelPosition(String id, ArcVisualAttr vAttr) {
		EdgeLabelPosition elp = vAttr.getArcLabelPosition();
		// The edge label position is converted to ArcLabelPosition so it can be compared with the
		// default; the default position writes nothing.
		ArcLabelPosition alp = new ArcLabelPosition(elp.segment(), elp.ratio(), elp.offset());
		if (alp.equals(ArcLabelPosition.DEFAULT_ARC_LABEL_POSITION)) {
			return;
		}
		PositionDelta offset = alp.getOffset();
		cmdWriter.writeCommand(new String[] { bigId, id,
				Integer.toString(alp.getSegment()),
				Double.toString(alp.getRatio()),
				Integer.toString(offset.dx),
				Integer.toString(offset.dy),
				ModuleFileKeywords.ARC_LABEL_POSITION });
	}
}
