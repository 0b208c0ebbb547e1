/*
 * Wraps an EvlaWidarConfiguration to answer BLBP usage questions, delegating the antenna limit to
 * it.
 */
package edu.lorvero.sss.model.resource.evla;

class BlbpConsumptionCalculator {
	private EvlaWidarConfiguration client;
	private BlbpConfiguration helper;
	
	BlbpConsumptionCalculator(EvlaWidarConfiguration client) {
		this.client = client;
	}
	
	int calcBlbpsRequiredFor(WidarCorrelationProductGroup prodGrp) {
		int blbpsRquired = 0;
		return blbpsRquired;
	}
	
	int getMaxAntennaCount() {
		return client.getMaxAntennaCount();
	}
}
