package edu.lorvero.sss.tools.gost;

import edu.lorvero.sss.astronomy.StokesParameter;
import edu.lorvero.sss.model.resource.CorrelationProductGroup;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * Modes for the polarization products of a correlation product group,
 * with circular and linear variants.
 */
public enum RsroPolarizationMode {

	/**
	 * Full polarization: RR, RL, LR, LL
	 */
	FULL(
		"Full",
		new StokesParameter[] {
				StokesParameter.RR,
				StokesParameter.RL,
				StokesParameter.LR,
				StokesParameter.LL
		},
		new StokesParameter[] {
				StokesParameter.YY,
				StokesParameter.YX,
				StokesParameter.XY,
				StokesParameter.XX
		}
	),

	/**
	 * Dual Polarization: RR, LL or XX, YY
	 */
	DUAL(
		"Dual",
		new StokesParameter[] {
				StokesParameter.RR,
				StokesParameter.LL
		},
		new StokesParameter[] {
				StokesParameter.YY,
				StokesParameter.XX
		}
	),

	/**
	 * Single polarization: RR or XX
	 */
	SINGLE_RRXX(
		"Single: RR/XX",
		new StokesParameter[] {
				StokesParameter.RR
		},
		new StokesParameter[] {
				StokesParameter.XX
		}
	),

	/**
	 * Single polarization: LL or YY
	 */
	SINGLE_LLYY(
		"Single: LL/YY",
		new StokesParameter[] {
				StokesParameter.LL
		},
		new StokesParameter[] {
				StokesParameter.YY
		}
	)
	;

	private final String description;

	private final StokesParameter[] circularParameters;

	private final StokesParameter[] linearParameters;

	/**
	 * Creates a new RsroPolarizationMode instance with a
	 * human-readable description.
	 */
	private RsroPolarizationMode(String description,
			StokesParameter[] circularParameters,
			StokesParameter[] linearParameters) {
		this.description = description;
		this.circularParameters = circularParameters;
		this.linearParameters = linearParameters;
	}

	// ---------------------------------------------------
	// accessors
	// ---------------------------------------------------

	/**
	 * Gets a human-readable description of this mode.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Adds the polarization products for this mode to
	 * the specified correlation product group.
	 */
	public void addToCorrelationProductGroup(CorrelationProductGroup cpg) {

		// The variant is chosen from what the group allows, not from the products it already
		// holds.
		StokesParameter[] parameters =
				isCircularPolarized(cpg)
				? circularParameters
				: linearParameters;

		// Products are added to the group; any existing ones are not removed here.
		cpg.addPolarizationProducts(Arrays.asList(parameters));
	}

	/**
	 * Returns <code>true</code> if the correlation product group
	 * supports the RR polarization product.
	 */
	private boolean isCircularPolarized(CorrelationProductGroup cpg) {
		return cpg.getAllowablePolarizationProducts().
				contains(StokesParameter.RR);
	}

	// ---------------------------------------------------
	// class accessors
	// ---------------------------------------------------

	/**
	 * Gets the mode used for the specified polarization products.
	 */
	public static RsroPolarizationMode getForParameters(
			Collection<StokesParameter> parameters) {

		// Any other size, such as 0 or 3, returns null, as do unmatched 1 or 2 element sets.
		switch (parameters.size()) {

		case 1:
			StokesParameter p = parameters.iterator().next();

			// Single modes pair RR with XX and LL with YY, unlike addToCorrelationProductGroup,
			// which adds XX for LL/YY and YY for RR/XX.
			if (p == StokesParameter.RR || p == StokesParameter.XX) {
				return SINGLE_RRXX;
			}

			if (p == StokesParameter.LL || p == StokesParameter.YY) {
				return SINGLE_LLYY;
			}

			break;

		case 2:
			Iterator<StokesParameter> i = parameters.iterator();

			p = i.next();
			StokesParameter q = i.next();

			if ((p == StokesParameter.XX && q == StokesParameter.YY)
					|| (p == StokesParameter.YY && q == StokesParameter.XX)
					|| (p == StokesParameter.RR && q == StokesParameter.LL)
					|| (p == StokesParameter.LL && q == StokesParameter.RR)) {
				return DUAL;
			}

			break;

		// Any four products count as full, without checking which they are.
		case 4:
			return FULL;
		}

		return null;
	}
}
