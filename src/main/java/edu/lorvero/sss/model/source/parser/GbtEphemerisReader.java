package edu.lorvero.sss.model.source.parser;

/**
 * Placeholder for the EPHEMERIS format; readSourceData always reports failure.
 */
class GbtEphemerisReader extends GbtSourceReader {

	@Override
	GbtSourceFileFormat getFormat() {
		return GbtSourceFileFormat.EPHEMERIS;
	}

	@Override
	boolean readSourceData(String firstDataLine) {
		// Reading this format is not supported.
		return false;
	}

}
