/*
 * Pairs a start element definition with a signal code pattern and a business case flag in an
 * immutable record, built through a chained Builder from create() whose setters only store and
 * return the builder.
 */
package ch.veltavan.ivy.workflow.internal.pmv;

import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.workflow.StartElementDefinition;

public record NewStartSignalEventElement(
        StartElementDefinition startDefinition,
        SignalCode signalCodePattern,
        boolean attachToBusinessCase) {

    public static Builder create() {
        return new Builder();
    }

    public static class Builder {
        private StartElementDefinition startDefinition;
        private SignalCode signalCodePattern;
        private boolean attachToBusinessCase;

        public Builder startDefinition(StartElementDefinition startDefinition) {
            this.startDefinition = startDefinition;
            return this;
        }

        public Builder signalCodePattern(SignalCode signalCodePattern) {
            this.signalCodePattern = signalCodePattern;
            return this;
        }

        public Builder attachToBusinessCase(boolean attachToBusinessCase) {
            this.attachToBusinessCase = attachToBusinessCase;
            return this;
        }

        /**
         * No checks are made: an unset definition or pattern reaches the record as null, and
         * attachToBusinessCase is false unless set.
         */
        public NewStartSignalEventElement toElement() {
            return new NewStartSignalEventElement(startDefinition, signalCodePattern, attachToBusinessCase);
        }
    }
}
