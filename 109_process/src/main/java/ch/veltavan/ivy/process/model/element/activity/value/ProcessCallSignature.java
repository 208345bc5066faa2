package ch.veltavan.ivy.process.model.element.activity.value;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.value.ProcessName;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A reference to a process and its specified call signature
 *
 */
public class ProcessCallSignature {

	/**
	 * Empty process and empty signature; this pair satisfies the constructor rule.
	 */
	public static final ProcessCallSignature EMPTY = new ProcessCallSignature(ProcessName.EMPTY, CallSignatureRef.EMPTY);

	/**
	 * Placed between the process name and the signature in toString and toSimpleString.
	 */
	public static final String SEPARATOR = ":";
	private final ProcessName targetProcess;
	private final CallSignatureRef targetSignature;
  
	/**
	 * @param targetProcess the process file name (eg. "IvyCallSubprocessByName.p.json", "Call Subprocess by
	 *        Name.p.json")
	 * @param targetSignature the call signature that should be take from target process
	 */
	public ProcessCallSignature(ProcessName targetProcess, CallSignatureRef targetSignature) {
		API.checkNotNull(targetProcess, "targetProcess");
		API.checkNotNull(targetSignature, "targetSignature");
		// A signature needs a process. An empty process with an empty signature is allowed and
		// gives an empty reference.
		if (targetProcess.isEmpty() && !targetSignature.isEmpty()) {
			throw new IllegalArgumentException("The targetProcess can not be empty if the target signature has a value");
		}
		this.targetProcess = targetProcess;
		this.targetSignature = targetSignature;
	}

	/**
	 * @param targetProcess the process file name
	 * @param targetSignature the start signature whose name and input types are referenced
	 */
	public ProcessCallSignature(ProcessName targetProcess, CallSignature targetSignature) {
		this(targetProcess, new CallSignatureRef(targetSignature.getName()).setInputVars(targetSignature.getInputParameters()));
	}

	/**
	 * The process alone decides emptiness, since the constructor forbids a signature without a
	 * process.
	 */
	public boolean isEmpty(){
	  return targetProcess.isEmpty();
	}
	
	/**
	 * The process file name (eg. "IvyCallSubprocessByName.p.json", "Call Subprocess by Name.p.json")
	 *
	 * @return the ProcessName used
	 */
	public ProcessName getProcessName() {
		return targetProcess;
	}

	/***
	 * The call signature that should be take from target process.
	 *
	 * @return the CallSignature
	 */
	public CallSignatureRef getSignature() {
		return targetSignature;
	}

	@Override
	public String toString() {
		// An empty signature prints as "<Empty Call Signature Ref>" after the separator.
		return this.targetProcess + SEPARATOR + this.targetSignature;
	}

	public String toSimpleString() {
		return this.targetProcess + SEPARATOR + this.targetSignature.toSimpleNameSignature();
	}

	@Override
	public boolean equals(Object other) {
		if (other==null) return false;
		if (getClass() != other.getClass()) {
			return false;
		}

		ProcessCallSignature otherProcessCallSignature = (ProcessCallSignature) other;
		// Both the process name and the signature must match.
		return new EqualsBuilder()
				.append(getProcessName(), otherProcessCallSignature.getProcessName())
				.append(getSignature(), otherProcessCallSignature.getSignature())
				.isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(this.targetProcess).append(this.targetSignature).toHashCode();
	}
}
