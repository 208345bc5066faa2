/*
 * Serializes one component module as a sequence of text commands. The output opens with a comment
 * and a module header. It then covers the prototype-holder class and every class of this module
 * that is reachable through field types from the module's process class. Classes are written in
 * phases: all class headers first, then all field declarations, then field contents through
 * ZFieldWriter, then connections and view frames. As a result, every class header comes before the
 * fields and connections that name it. Once the commands are flushed, the module is marked
 * unchanged.
 */
package ch.veltavan.ivy.components.streamer.out;

import ch.veltavan.commandInOut.CommandWriter;
import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.StandardModule;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZConnection;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZPath;
import ch.veltavan.ivy.components.streamer.Defaults;
import ch.veltavan.ivy.components.streamer.ModuleFileKeywords;
import ch.veltavan.ivy.components.visual.InternalView;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;

import java.io.OutputStream;
import java.util.LinkedHashSet;
import java.util.Set;

public class ModuleFileSaver {
	private final ZFacade zFacade;
	private final ComponentModule module;

	public ModuleFileSaver(ZFacade zFacade, ComponentModule module) {
		this.zFacade = zFacade;
		this.module = module;
	}

	ZFacade zFacade() {
		return zFacade;
	}

	final String extendedClassId(ZClass cl) {
		ComponentModule cm = cl.getModule();
		if (cm == StandardModule.getInstance()) {
			return "@" + cl.getClassId();
		} else {
			assert cm == module : cl + " is not a zClass of the component module to save (" + cm
					+ ")";
			return cl.getClassId();
		}
	}

	final String extendedFieldId(ZClass zClass, ZField field) {
		ZClass ownerClass = field.getOwner();
		String id = field.getFieldIdentifier();
		if (ownerClass != zClass) {
			assert zClass.inheritsFrom(ownerClass);
			id = extendedClassId(ownerClass) + '|' + id;
		}
		return id;
	}

	/**
	 * A null line separator leaves the CommandWriter's own default in place.
	 */
	public void writeModule(OutputStream outputStream, String lineSeparator) {
		CommandWriter writer = new CommandWriter(outputStream);
		if (lineSeparator != null) {
			writer.setLineSeparator(lineSeparator);
		}
		writeModule(writer);
	}

	/**
	 * Joins the "@" standard-module marker with the '|' separator; ZFieldWriter puts it in front
	 * of symbol names.
	 */
	public static final String STANDARD_MODULE_PREFIX = "@|";

	void writeModule(CommandWriter commandWriter) {
		commandWriter.writeComment("Ivy");
		commandWriter.writeCommand(
			new String[] { module.getIdentifier(),
							"9.4.9",
							ModuleFileKeywords.MODULE });
		// The prototype holder's header is written first and its post section last, so its
		// commands enclose those of all other classes.
		ZClass prototypeHolder = zFacade().prototypeHolder(module);
		String protoId = prototypeHolder.getClassId();
		// This writer is bound to the holder's id, so prototype field contents are addressed to
		// the prototype holder rather than to the class they describe.
		ZFieldWriter zfw = new ZFieldWriter(this, protoId, commandWriter);
		writeClassPre(prototypeHolder, commandWriter);
		Set<ZClass> usedClasses = extractUsedClasses();
		// The holder may also be reached from the process class; removing it here keeps it from
		// being written twice.
		usedClasses.remove(prototypeHolder);
		for (ZClass zCl : usedClasses) {
			writeClassPre(zCl, commandWriter);
		}
		for (ZClass zCl : usedClasses) {
			writeClassFieldDeclarations(zCl, commandWriter);
			// A class's prototype is declared only when the holder owns that field directly. The
			// declaration names the holder, with the class's extended id as the field type.
			if (prototypeHolder.hasOwnField(zCl.getPrototype())) {
				commandWriter.writeCommand(
					new String[] { protoId,
									extendedClassId(zCl),
									zCl.getPrototype().getFieldIdentifier(),
									zCl.getPrototype().getName(),
									ModuleFileKeywords.NEW_FIELD });
			}
		}
		for (ZClass zCl : usedClasses) {
			writeClassFields(zCl, commandWriter);
			if (prototypeHolder.hasOwnField(zCl.getPrototype())) {
				zfw.visitZField(zCl.getPrototype());
			}
		}
		for (ZClass zCl : usedClasses) {
			writeClassPost(zCl, commandWriter);
		}
		writeClassPost(prototypeHolder, commandWriter);
		commandWriter.flush();
		// The flag is cleared only after a successful flush; if writing throws, the module stays
		// marked as changed.
		module.setChanged(false);
	}

	private void writeClassFields(ZClass cl, CommandWriter commandWriter) {
		ZFieldWriter zfw = new ZFieldWriter(this, cl.getClassId(), commandWriter);
		for (ZField zField : cl.ownFields()) {
			zfw.visitZField(zField);
		}
	}

	/**
	 * Declares each own field with the extended class id of its type, so fields typed by standard
	 * classes carry the "@" prefix.
	 */
	private void writeClassFieldDeclarations(ZClass cl, CommandWriter commandWriter) {
		String bigId = cl.getClassId();
		for (ZField zField : cl.ownFields()) {
			commandWriter.writeCommand(
				new String[] { bigId,
								extendedClassId(zField.getZClass()),
								zField.getFieldIdentifier(),
								zField.getName(),
								ModuleFileKeywords.NEW_FIELD });
		}
	}

	/**
	 * The class key comes from the Java class of the ZClass object, not from the ZClass itself.
	 */
	private void writeClassPre(ZClass cl, CommandWriter commandWriter) {
		String id = cl.getClassId();
		String key = Defaults.keyAtJavaClass(cl.getClass());
		assert key != null : cl.getClass() + " has no key";
		commandWriter.writeCommand(
			new String[] { cl.getClassId(),
							cl.getName(),
							key,
							ModuleFileKeywords.NEW_CLASS });
		String infoClassName = cl.getInfoClassName();
		if (infoClassName != null) {
			commandWriter.writeCommand(
				new String[] { cl.getClassId(),
								infoClassName,
								ModuleFileKeywords.CLASS_INFO });
		}
		for (ZClass sup : cl.superclasses()) {
			String idOfSuperClass = extendedClassId(sup);
			commandWriter.writeCommand(
				new String[] { id,
								idOfSuperClass,
								ModuleFileKeywords.INHERIT });
		}

		// Friends from this same module are skipped; only friends in other modules produce FRIENDS
		// commands.
		for (ZClass zCl: cl.ownFriends()) {
			if (!module.equals(zCl.getModule())) {
				String idOfFriend = extendedClassId(zCl);
				commandWriter.writeCommand(
					new String[] { id,
									idOfFriend,
									ModuleFileKeywords.FRIENDS });
			}
		}

		if (cl.isProcessZClass()) {
			commandWriter.writeCommand(
				new String[] { id,
								ModuleFileKeywords.PROCESS });
		}
	}

	private void writeClassPost(ZClass cl, CommandWriter commandWriter) {
		writeConnections(cl, cl.getClassId(), commandWriter);
		InternalView iv = cl.getInternalView();
		// A default frame produces no IV_RECT command, so the reader must fall back to the default
		// frame when the command is absent.
		if (!iv.hasDefaultFrame()) {
			Bounds r = iv.getBounds();
			commandWriter.writeCommand(
				new String[] { cl.getClassId(),
								Integer.toString(r.getLeftX()),
								Integer.toString(r.getTopY()),
								Integer.toString(r.getWidth()),
								Integer.toString(r.getHeight()),
								Integer.toString(iv.getFrameBreadth()),
								ModuleFileKeywords.IV_RECT });
		}
	}

	/**
	 * Takes only the first path of each connection and derives the other end from it through
	 * oppositePath. Each subfield id is resolved against the type of the field it hangs on, not
	 * against cl.
	 */
	private void writeConnections(ZClass cl, String bigId, CommandWriter commandWriter) {
		for (ZConnection con : cl.ownConnections()) {
			ZPath path = con.paths().get(0);
			ZPath oPath = con.oppositePath(path);

			commandWriter.writeCommand(
				new String[] { bigId,
								extendedFieldId(cl, path.getField()),
								extendedFieldId(path.getField().getZClass(), path.getSubField()),
								extendedFieldId(cl, oPath.getField()),
								extendedFieldId(oPath.getField().getZClass(), oPath.getSubField()),
								ModuleFileKeywords.CONNECT });
		}
	}

	/**
	 * The LinkedHashSet keeps discovery order, which fixes the order in which classes are written.
	 * The set stays empty when the module has no process class.
	 */
	private Set<ZClass> extractUsedClasses() {
		ZClass processZClass = module.getProcessZClass();
		Set<ZClass> usedClasses = new LinkedHashSet<ZClass>();
		if (processZClass != null) {
			addClasses(processZClass, usedClasses);
		}
		return usedClasses;
	}

	/**
	 * A depth-first walk over zClass.fields() that follows only field types belonging to this
	 * module; types from other modules are neither added nor descended into.
	 */
	private void addClasses(ZClass zClass, Set<ZClass> usedClasses) {
		usedClasses.add(zClass);
		for (ZField field : zClass.fields()) {
			ZClass elementClass = field.getZClass();
			if (elementClass.getModule() == module) {
				addClasses(elementClass, usedClasses);
			}
		}
	}
}
