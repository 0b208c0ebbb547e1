/*
 * Checks that a subsource's sky position actually holds position data, with a rule for each
 * position type. makeValidationList supplies a single PositionValidation for the requested
 * purpose. That validation's test records a message phrase when it fails, and displayMessage joins
 * the phrase with the subsource name and advice that depends on the purpose.
 */
package edu.lorvero.sss.model.source;

import edu.lorvero.sss.astronomy.EphemerisTable;
import edu.lorvero.sss.astronomy.NearSourcePosition;
import edu.lorvero.sss.astronomy.PolynomialPositionTable;
import edu.lorvero.sss.astronomy.SkyPosition;
import edu.lorvero.sss.astronomy.SolarSystemBodyPosition;
import edu.lorvero.sss.validation.AbstractValidator;
import edu.lorvero.sss.validation.FailureSeverity;
import edu.lorvero.sss.validation.Validation;
import edu.lorvero.sss.validation.ValidationPurpose;

import java.util.ArrayList;
import java.util.List;

public class SubsourceValidator extends AbstractValidator<Subsource> {

	public SubsourceValidator() {
		super(SubsourceValidator.class.getName(), Subsource.class);
	}

	@Override
	protected List<Validation<Subsource>> makeValidationList(ValidationPurpose purpose) {
		List<Validation<Subsource>> validations = new ArrayList<Validation<Subsource>>();
		validations.add(new PositionValidation(this, purpose));

		return validations;
	}

	class PositionValidation extends Validation<Subsource> {

		private String missingPositionPhrase;

		protected PositionValidation(AbstractValidator<Subsource> validationContainer,
				ValidationPurpose reasonForValidation) {
			super(validationContainer, reasonForValidation);

			// A missing position is an error only when certifying the subsource as ready to use.
			// For any other purpose it is reported as a warning.
			severity = (reasonForValidation == ValidationPurpose.CERTIFY_READY_TO_USE) ? FailureSeverity.ERROR
					: FailureSeverity.WARNING;
		}

		@Override
		protected boolean passesTest() {
			boolean passes;

			SkyPosition position = SubsourceValidator.this.target.getPosition();
			// SIMPLE, DISTANT_SOURCE and POLYNOMIAL always pass. Table-like types pass only with
			// at least one entry, and a solar system body needs a non-empty name.
			switch (position.getType()) {
				case SIMPLE:
					passes = true;
					if (!passes) {
						missingPositionPhrase = "' has no position information.";
					}
					break;
				case DISTANT_SOURCE:
					passes = true;
					if (!passes) {
						missingPositionPhrase = "' has no position information.";
					}
					break;
				case NEAR_SOURCE:
					passes = ((NearSourcePosition) position).size() > 0;
					if (!passes) {
						missingPositionPhrase = "' has no position information.";
					}
					break;
				// SOLAR_POINTING shares the EPHEMERIS_TABLE check, so its position object is cast
				// to EphemerisTable.
				case SOLAR_POINTING:
				case EPHEMERIS_TABLE:
					passes = ((EphemerisTable) position).size() > 0;
					if (!passes) {
						missingPositionPhrase = "' has empty ephemeris table.";
					}
					break;
				case SOLAR_SYSTEM_BODY:
					String name = ((SolarSystemBodyPosition) position).getBodyName();
					passes = (name != null) && !name.isEmpty();
					if (!passes) {
						missingPositionPhrase = "' has no solar system body name.";
					}
					break;
				case POLYNOMIAL:
					// Not sure how to test this one.
					passes = true;
					if (!passes) {
						missingPositionPhrase = "' has no position information.";
					}
					break;
				case POLYNOMIAL_TABLE:
					passes = ((PolynomialPositionTable) position).size() > 0;
					if (!passes) {
						missingPositionPhrase = "' has no position information.";
					}
					break;
				default:
					// Any other type fails.
					passes = false;
			}

			return passes;
		}

		@Override
		protected String displayMessage() {
			// The phrase begins with a closing quote, so a subsource named A with an empty
			// ephemeris table reads "Subsource 'A' has empty ephemeris table." followed by the
			// advice. The phrase is set by passesTest, so that test has to run before this message
			// is built.
			StringBuilder buff = new StringBuilder("Subsource '");
			buff.append(SubsourceValidator.this.target.getName()).append(missingPositionPhrase);
			if (purpose == ValidationPurpose.CERTIFY_READY_TO_USE) {
				buff.append("  You may not use this source until after you have ");
				buff.append("furnished position information.");
			} else {
				buff.append("  While you may leave the subsource in this state for ");
				buff.append("now, you will need to add position information before ");
				buff.append("being permitted to use this source elsewhere.");
			}
			return buff.toString();
		}
	}
}
