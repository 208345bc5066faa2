/*
 * Checks the input side of a callable start and adds each problem as an error to the validation
 * context's result instead of throwing. validate checks the parameter mappings first, then the
 * start code, then the signature. Mapping and code checks go to a script inscription validator.
 * The signature checks cover the name's characters, the signature's length, its uniqueness within
 * the process, and each input parameter's name and type.
 */
package ch.veltavan.ivy.process.config.event.start;

import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.datawrapper.validation.IvyScriptInscriptionValidator;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.model.service.unique.UniqueSignatureService;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.stream.Collectors;

public class InputParamValidator {
	/**
	 * Root of the result paths; mapping, code and parameter errors are placed below it, e.g.
	 * input, params, then the parameter name.
	 */
	protected static final ProjectValidatorResult.Path LOCATION = ProjectValidatorResult.Path.of("input");
	public static final String DEFAULT_SIGNATURE_NAME = "_";

	protected final ProcessValidationContext ctx;
	protected final InputParamConfigurator configurator;

	public InputParamValidator(InputParamConfigurator configurator, ProcessValidationContext ctx) {
		this.configurator = configurator;
		this.ctx = ctx;
	}

	public void validate() {
		var mappings = configurator.getElement().getParameterMappings();
		validateMappings(mappings.getMappings());
		validateCode(mappings.getCode());
		validateSignature(configurator.signature.get());
	}

	private void validateMappings(Mappings mappings) {
		new IvyScriptInscriptionValidator(ctx, configurator.scriptModel) //
				.withJson(LOCATION.add("map")) //
				.withValidationText("Start ''{1}'': {0}") //
				.validateMappings(mappings);
	}

	private void validateCode(String code) {
		new IvyScriptInscriptionValidator(ctx, configurator.scriptModel) //
				.withJson(LOCATION.add("code")) //
				.withValidationText("Start code: {0}") //
				.validateCode(code);
	}

	public void validateSignature(CallSignature signature) {
		// An empty signature name skips the name, length and uniqueness checks, but the input
		// parameters are still checked.
		if (!signature.getName().isEmpty()) {
			validateSignatureName(signature);
			validateSignatureLength(signature);
			validateUniqueSignature(signature);
		}
		var inputParameters = signature.getInputParameters();
		for (var variable : inputParameters) {
			validateVariable(variable);
		}
	}

	private void validateSignatureName(CallSignature signature) {
		var signatureName = signature.getName();
		// When the name is not a Java identifier, the error reports the position found by the
		// element id name format.
		if (!CommonFormats.JAVA_IDENTIFIER.test(signatureName)) {
			int position = CommonFormats.ELEMENT_ID_NAME.findErrorPosition(signatureName);
			var msg = ProjectValidatorResult.Message.error("signature")
					.text("Invalid character in signaturename at position " + position);
			ctx.result().add(msg);
		}
	}

	private void validateSignatureLength(CallSignature signature) {
		// Measures the string form of the whole signature rather than just its name; a length of
		// exactly 2000 passes and 2001 is reported.
		int signatureLenth = signature.toSignatureString().length();
		if (signatureLenth > 2000) {
			var msg = ProjectValidatorResult.Message.error("signature")
					.text("Signature is too long. Maximum allowed signature length is 2000 characters, " +
							"but it is " + signatureLenth + ".");
			ctx.result().add(msg);
		}
	}

	private void validateUniqueSignature(CallSignature signature) {
		var service = new UniqueSignatureService(configurator.getElement());
		// The service is built from the element alone; the signature passed in is used to list the
		// clashing starts and in the text, e.g. Duplicate Pids: 'A1', 'B2'.
		if (service.isDuplicated()) {
			String errorMsg = "A signature '" + signature + "' already exists in this process. Duplicate Pids: ";
			String duplicatedPids = service.getDuplicates(signature).stream()
					.map(start -> "'" + start.getPid() + "'").collect(Collectors.joining(", "));
			var msg = ProjectValidatorResult.Message.error("signature").text(errorMsg.concat(duplicatedPids));
			ctx.result().add(msg);
		}
	}

	/**
	 * Overridable per-parameter hook; the name and type checks it calls are final.
	 */
	protected void validateVariable(VariableDesc variable) {
		validateName(variable.getName());
		validateType(variable.getName(), variable.getType());
	}

	protected final void validateName(String varName) {
		var message = VariableResolver.validateName(varName);
		if (message.isError()) {
			var msg = ProjectValidatorResult.Message.error(LOCATION.add("params", varName))
					.text("Start signature error: Name '" + varName + "' not valid : " + message);
			ctx.result().add(msg);
		}
	}

	protected final IIvyClass<?> validateType(String varName, QualifiedType type) {
		// A null type from the resolver means the type is unknown; the error is recorded and the
		// null is still returned to the caller.
		var ivyType = VariableResolver.validateType(type, configurator.getIvyScriptClassRepository());
		if (ivyType == null) {
			var msg = ProjectValidatorResult.Message.error(LOCATION.add("params", varName))
					.text("Start code error: Type " + type.getRawType() + " unknown");
			ctx.result().add(msg);
		}
		return ivyType;
	}

}
