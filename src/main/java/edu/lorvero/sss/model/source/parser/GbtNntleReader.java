package edu.lorvero.sss.model.source.parser;

/**
 * Placeholder for the NNTL format; readSourceData always reports failure.
 */
class GbtNntleReader extends GbtSourceReader {

	@Override
	GbtSourceFileFormat getFormat() {
		return GbtSourceFileFormat.NNTL;
	}

	@Override
	boolean readSourceData(String firstDataLine) {
		// Reading this format is not supported.
		return false;
	}

}
