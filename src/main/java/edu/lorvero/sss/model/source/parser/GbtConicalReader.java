package edu.lorvero.sss.model.source.parser;

/**
 * Placeholder for the CONIC format; readSourceData always reports failure.
 */
class GbtConicalReader extends GbtSourceReader {

	@Override
	GbtSourceFileFormat getFormat() {
		return GbtSourceFileFormat.CONIC;
	}

	@Override
	boolean readSourceData(String firstDataLine) {
		// Reading this format is not supported.
		return false;
	}

}
