/*
 * Rewrites push arcs during connection conversion: when the target is a push arc and the source
 * belongs to one of seven element classes, it executes a text command setting the arc's expression
 * aspect to "out". Any other connection goes to the superclass's replacement. The set of source
 * classes is filled once in the constructor and only read afterwards.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.exception.ReadOnlyException;
import ch.veltavan.ivy.components.more.Aspects;

import java.util.HashSet;

public class FormatConversion_1_7 extends FormatConversion_1_8 {

	/**
	 * Source element classes whose outgoing push arcs get the expression "out".
	 */
	private HashSet<ZClass> modifiedClasses = new HashSet<ZClass>();
	private ClassFinderAssistant cfa = ClassFinderAssistant.getInstance();

	//-----------------------------------------------------------------------------

	public FormatConversion_1_7(AbstractFileInParser parser) {
		super(parser);
		modifiedClasses.add(cfa.programInterfaceZClass);
		modifiedClasses.add(cfa.wsElementZClass);
		modifiedClasses.add(cfa.emailZClass);
		modifiedClasses.add(cfa.processExceptionZClass);

		modifiedClasses.add(cfa.callSubZClass);
		modifiedClasses.add(cfa.startSubZClass);
		modifiedClasses.add(cfa.inbosZClass);
	}

	//-----------------------------------------------------------------------------

	/**
	 * Sets the expression of push arcs leaving one of the modified elements to "out".
	 * For push arcs no replacement command is returned.
	 */
	@Override
	SpecsCommand connectCommandReplacement(ZClass bigClass, ZField fieldA, ZField subA, ZField fieldB, ZField subB) {
		// Every push arc target leads to a null result, even when the source class is not in the
		// set, so the superclass never sees push arcs.
		if ((cfa != null) && cfa.isPushArcZClass(fieldB.getZClass())) {
			ZClass aClass = fieldA.getZClass();
			if (modifiedClasses.contains(aClass)) {
				ZFTextCommand cmd;
				ZField textField = fieldB.getZClass().fieldWithAspect(Aspects.EXPR);
				String old = fieldB.getText(textField);
				if (!old.equals("out")) { //do nothing if the aspect already was modified, e.g. if there are two out-arcs
					cmd = new ZFTextCommand(fieldB, textField, "out", getZFacade());
					try {
						cmd.execute();
					}
					catch (ReadOnlyException ex) {
						// With assertions disabled, a read-only arc keeps its old expression and
						// conversion continues.
						assert false : "Cannot convert out-arc of pi " + ex.getMessage();
					}
				}
			}
			return null;
		}
		return super.connectCommandReplacement(bigClass, fieldA, subA, fieldB, subB);
	}

}
