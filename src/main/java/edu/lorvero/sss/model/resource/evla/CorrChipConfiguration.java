/*
 * Maps requantization bits and stations per row to a correlator chip's baseline count and products
 * per baseline.
 */
package edu.lorvero.sss.model.resource.evla;

class CorrChipConfiguration {
	private int baselineCount;
	private int productsPerBaseline;

	CorrChipConfiguration(int requantBits, int stationsPerRow) {
		if (requantBits == 4) {
			productsPerBaseline = 4;
			// Four baselines apply only at four stations per row.
			baselineCount = (stationsPerRow == 4) ? 4 : 1;
		} else {
			productsPerBaseline = (stationsPerRow == 2) ? 2 : 1;
			baselineCount = (stationsPerRow == 2) ? 2 : 1;
		}
	}
}
