/*
 * Derives a BLBP row layout from a product group's requantization bits, its station packing
 * algorithm and a clamped station count. The constructor calls configureFrom, which sets rqBits
 * and stationCount before calcStationsPerRow reads them. It then builds the chip configuration and
 * the row counts that the getters report.
 */
package edu.lorvero.sss.model.resource.evla;

import ca.selmetor.widar.jaxb.vci.StationPackType;

// specified in terms of:
//    # requantization bits
//    # stations
// yields:
//    # stations per BLBP row
//    # BLBP rows used
//    # CCs used per BLBP

class BlbpConfiguration {
	private int rqBits;
	private StationPackType stationPackingAlg;
	private int stationCount;
	private int stationsPerRow;
	private int rowsUsed;
	private int fullRows;
	private boolean partialRow;
	private CorrChipConfiguration cc;
	private int similarCcPerBlbp;

	BlbpConfiguration(
			WidarCorrelationProductGroup prodGrp, int numberOfStations) {
		configureFrom(prodGrp, numberOfStations);
	}
	
	void configureFrom(WidarCorrelationProductGroup prodGrp,
			int numberOfStations) {
		rqBits = prodGrp.getSubband().getRequantization();
		// Clamped to the range 1 through getMaxStationCount, which reads rqBits, so rqBits must be
		// set first; for example, 20 stations at non-4-bit become 16.
		if (numberOfStations < 1) stationCount = 1;
		else if (numberOfStations > getMaxStationCount())
			stationCount = getMaxStationCount();
		else stationCount = numberOfStations;
		stationPackingAlg = prodGrp.getStationPacking().getAlgorithm();
		
		stationsPerRow = calcStationsPerRow();
		cc = new CorrChipConfiguration(rqBits, stationsPerRow);
		// Rows holding a single station use four similar chips per BLBP; otherwise only one.
		similarCcPerBlbp = (stationsPerRow == 1) ? 4 : 1;
		if (stationsPerRow > 1) {
			// For example, 10 stations at 4 per row give 2 full rows plus a partial row, so 3 rows
			// are used.
			fullRows = stationCount / stationsPerRow;
			partialRow = (stationCount % stationsPerRow) > 0;
			rowsUsed = fullRows + (partialRow ? 1 : 0);
		} else {
			fullRows = stationCount;
			partialRow = false;
			rowsUsed = stationCount;
		}
	}

	private int calcStationsPerRow() {
		int stationsPerRow = 0;
		// Max packing depends only on bits; min packing raises stations per row only as the count
		// demands, for example 4-bit with 12 stations gives 2.
		if (stationPackingAlg.equals(StationPackType.MAX_PACK)) {
			stationsPerRow = (rqBits == 4) ? 4
					: 2;
		} else if (stationPackingAlg.equals(
				StationPackType.MIN_PACK)) {
			if (rqBits == 4)
				stationsPerRow = (stationCount <= 8) ? 1
					: (stationCount <= 16) ? 2
						: 4;
			else
				stationsPerRow = (stationCount <= 8) ? 1
					: 2;
		} else throw new RuntimeException(
				"Unknown stationPackingAlg: " + stationPackingAlg.name());
		return stationsPerRow;
	}

	int getMaxStationCount() {
		return (rqBits == 4) ? 32 : 16;
	}

	int getStationsPerRow() {
		return stationsPerRow;
	}

	int getFullRowCount() {
		return fullRows;
	}

	boolean hasPartialRow() {
		return partialRow;
	}

	int getEmptyRowCount() {
		// Assumes eight rows per BLBP; a negative result means more rows are used than that.
		return 8 - rowsUsed;
	}

	int getStationsInEmptyRowCount() {
		// Counts the stations in the partial row; for example, 10 stations at 4 per row gives 2.
		return (!partialRow) ? 0
				: stationCount - (fullRows * stationsPerRow);
	}
}
