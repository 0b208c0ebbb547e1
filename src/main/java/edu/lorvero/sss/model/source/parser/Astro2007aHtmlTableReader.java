package edu.lorvero.sss.model.source.parser;

import edu.lorvero.sss.astronomy.CelestialCoordinateSystem;
import edu.lorvero.sss.astronomy.Epoch;
import edu.lorvero.sss.astronomy.SimpleSkyPosition;
import edu.lorvero.sss.astronomy.StokesParameter;
import edu.lorvero.sss.html.HtmlAnchor;
import edu.lorvero.sss.html.HtmlTable;
import edu.lorvero.sss.html.HtmlTableCell;
import edu.lorvero.sss.html.HtmlTableRow;
import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.FluxDensity;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.FrequencyUnits;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.Longitude;
import edu.lorvero.sss.model.source.BrightnessDistribution;
import edu.lorvero.sss.model.source.CleanFileBrightness;
import edu.lorvero.sss.model.source.DescriptiveBrightness;
import edu.lorvero.sss.model.source.FileBasedBrightness;
import edu.lorvero.sss.model.source.FitsFileBrightness;
import edu.lorvero.sss.model.source.Source;
import edu.lorvero.sss.model.source.SourceBrightness;
import edu.lorvero.sss.model.source.SourceCatalog;
import edu.lorvero.sss.model.source.SourceCatalogEntry;
import edu.lorvero.sss.model.source.SourceImageLink;
import edu.lorvero.sss.model.source.Subsource;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.text.html.HTML;

/**
 * Astro2007aHtmlTableReader - This class reads the source information
 * from the 2007a_astro source catalog HTML table and updates
 * existing SourceCatalog entries.
 * 
 */
public class Astro2007aHtmlTableReader {

	/**
	 * Cell 2 holds the source name as an anchor; its text keys the row map and becomes each parsed
	 * Source's name.
	 */
	private static final int NAME_CELL_INDEX = 2;
	private static final String DEFAULT_PAGE_NAME = "http://vlbi.gsfc.nasa.gov/solutions/2007a_astro/2007a_astro_cat.html";

	private String htmlPageName;
	private Map<String, HtmlTableRow> parsedRows;
	private Map<String, Source> parsedSources;
	private Source sourceBeingParsed;

	/**
	 * Data starts at row index 2, counted after empty rows are removed.
	 */
	public Astro2007aHtmlTableReader() throws MalformedURLException, IOException {
		this(DEFAULT_PAGE_NAME, 2);
	}

	/**
	 * Only raw rows are stored here; getParsedSource turns them into Sources on demand. If two
	 * rows share a name, the later row replaces the earlier one.
	 */
	public Astro2007aHtmlTableReader(String pageName, int firstDataRow) throws MalformedURLException, IOException {
		this.htmlPageName = pageName;
		URL webPage = new URL(htmlPageName);
		HtmlTable table = new HtmlTable();
		table.readHtmlFrom(new InputStreamReader(webPage.openStream()), 0);
		// Empty rows go before firstDataRow is applied, so that index counts only non-empty rows.
		table.removeEmptyRows();
		parsedRows = new TreeMap<String, HtmlTableRow>(); // TreeMap is sorted by key
		List<HtmlTableRow> rows = table.getRows();
		int rowCount = rows.size();
		for (int r = firstDataRow; r < rowCount; r++) {
			HtmlTableRow row = rows.get(r);
			parsedRows.put(parseName(row.getCells().get(NAME_CELL_INDEX)), row);
		}
		parsedSources = new TreeMap<String, Source>();
	}

	/**
	 * @param source - A Source to check. If the parsed catalog contains
	 *            SourceImageLinks for a source that are not present in the given
	 *            Source, these links will be added.
	 * @return If any image links were added to the given Source, return true;
	 *         otherwise, return false.
	 */
	public boolean addImageLinksTo(Source source) {
		boolean added = false;
		// Matching is by exact name. A source with no row gets nothing and the method returns
		// false.
		Source ourSource = getParsedSource(source.getName());
		if (ourSource != null) {
			// Links are compared by the string form of their location, so distinct link objects
			// with the same location count as duplicates.
			ArrayList<String> existingLinks = new ArrayList<String>();
			for (SourceImageLink link : source.getImageLinks()) {
				existingLinks.add(link.getImageLocation().toString());
			}
			for (SourceImageLink newLink : ourSource.getImageLinks()) {
				if (!existingLinks.contains(newLink.getImageLocation().toString())) {
					// The parsed link object itself is added, so the given source shares it with
					// the cached parsed Source.
					source.getImageLinks().add(newLink);
					added = true;
				}
			}
		}
		return added;
	}

	/**
	 * @param catalog - A SourceCatalog to check. If the parsed catalog contains
	 *            SourceImageLinks for any source on the given SourceCatalog that
	 *            are not present for that entry in the SourceCatalog, these links
	 *            will be added.
	 * @return If any image links were added to the given SourceCatalog, return
	 *         true; otherwise, return false.
	 */
	public boolean addImageLinksTo(SourceCatalog catalog) {
		boolean addedAny = false;
		for (SourceCatalogEntry entry : catalog.getItems()) {
			if (entry instanceof Source) {
				// Uses |= rather than || so every entry is visited even after an earlier one
				// reports an addition.
				addedAny |= addImageLinksTo((Source) entry);
			}
		}
		return addedAny;
	}

	/**
	 * @param source A Source to check. If the parsed catalog contains URLs for a
	 *            source that are not present in the given Source, these URLs will
	 *            be added.
	 * @return If any links were added to the given Source, return true; otherwise,
	 *         return false.
	 */
	public boolean addLinksTo(Source source) {
		boolean added = false;
		Source ourSource = getParsedSource(source.getName());
		if (ourSource != null) {
			List<URL> existingLinks = source.getLinks();
			for (URL newLink : ourSource.getLinks()) {
				if (!existingLinks.contains(newLink)) {
					source.getLinks().add(newLink);
					added = true;
				}
			}
		}
		return added;
	}

	/**
	 * @param catalog - A SourceCatalog to check. If the parsed catalog contains
	 *            URLs for any source in the given SourceCatalog that are not
	 *            present for that entry in the SourceCatalog, these links will be
	 *            added.
	 * @return If any links were added to the given SourceCatalog, return true;
	 *         otherwise, return false.
	 */
	public boolean addLinksTo(SourceCatalog catalog) {
		boolean addedAny = false;
		for (SourceCatalogEntry entry : catalog.getItems()) {
			if (entry instanceof Source) {
				addedAny |= addLinksTo((Source) entry);
			}
		}
		return addedAny;
	}

	/**
	 * @param source A Source to check. If the parsed catalog contains
	 *            FileBasedBrightnesses for a source that are not present in the
	 *            given Source, these FileBasedBrightnesses will be added.
	 * @return If any FileBasedBrightnesses were added to the given Source, return
	 *         true; otherwise, return false.
	 */
	public boolean addFileBrightnessesTo(Source source) {
		boolean added = false;
		Source ourSource = getParsedSource(source.getName());
		if (ourSource != null) {
			// Only file-based brightnesses of the central subsource are compared, keyed by the
			// string form of their file. Other brightness kinds are neither checked nor added.
			ArrayList<String> existingFiles = new ArrayList<String>();
			for (SourceBrightness sb : source.getCentralSubsource().getBrightnesses()) {
				if (sb instanceof FileBasedBrightness) {
					existingFiles.add(((FileBasedBrightness) sb).getBrightnessFile().toString());
				}
			}
			for (SourceBrightness sb : ourSource.getCentralSubsource().getBrightnesses()) {
				if (sb instanceof FileBasedBrightness) {
					FileBasedBrightness newFile = (FileBasedBrightness) sb;
					if (!existingFiles.contains(newFile.getBrightnessFile().toString())) {
						source.getCentralSubsource().getBrightnesses().add(newFile);
						added = true;
					}
				}
			}
		}
		return added;
	}

	/**
	 * @param catalog - A SourceCatalog to check. If the parsed catalog contains
	 *            FileBasedBrightnesses for any source in the given SourceCatalog
	 *            that are not present for that entry in the SourceCatalog, these
	 *            links will be added.
	 * @return If any FileBasedBrightnesses were added to the given SourceCatalog,
	 *         return true; otherwise, return false.
	 */
	public boolean addFileBrightnessesTo(SourceCatalog catalog) {
		boolean addedAny = false;
		for (SourceCatalogEntry entry : catalog.getItems()) {
			if (entry instanceof Source) {
				addedAny |= addFileBrightnessesTo((Source) entry);
			}
		}
		return addedAny;
	}

	/**
	 * Each name is parsed at most once, and later calls reuse the cached Source. A name with no
	 * row returns null and is not cached, so it is looked up again on every call.
	 */
	private Source getParsedSource(String sourceName) {
		Source source = parsedSources.get(sourceName);
		if (source == null) {
			source = parseRow(parsedRows.get(sourceName));
			if (source != null) {
				parsedSources.put(sourceName, source);
			}
		}
		return source;
	}

	/**
	 * Helpers read and write the sourceBeingParsed field, so only one row can be parsed at a time.
	 */
	private Source parseRow(HtmlTableRow row) {
		if (row == null) {
			return null;
		}
		// Cells used, numbered from 0:
		// 1 -- alias with a link to a spectrum plot
		// 2 -- source name with a link
		// 3 -- RA
		// 4 -- Dec
		// 5 -- RA uncertainty
		// 6 -- Dec uncertainty
		// 10 through 15 -- per-band flux densities, images and brightness files
		sourceBeingParsed = new Source();
		List<HtmlTableCell> cells = row.getCells();
		sourceBeingParsed.setName(parseName(cells.get(NAME_CELL_INDEX)));
		// Must follow creation of the new Source, because parseAlias writes to sourceBeingParsed.
		parseAlias(cells.get(1));
		Subsource ss = sourceBeingParsed.getCentralSubsource();
		SimpleSkyPosition ssp = new SimpleSkyPosition();
		ssp.setCoordinateSystem(CelestialCoordinateSystem.EQUATORIAL);
		ssp.setEpoch(Epoch.J2000);
		if (htmlPageName.equals(DEFAULT_PAGE_NAME)) {
			ssp.setOriginOfInformation("J. Doe, solution 2007a_astro (unpublished, available on the Web at "
					+ "http://vlbi.gsfc.nasa.gov/solutions/2007a_astro)");
		} else {
			ssp.setOriginOfInformation(htmlPageName);
		}
		// The position is attached before it is filled in. The parse calls below modify this same
		// object.
		ss.setPosition(ssp);
		parseLink(cells.get(NAME_CELL_INDEX), sourceBeingParsed);
		parseRA(cells.get(3), ssp);
		parseDec(cells.get(4), ssp);
		parseRAUncertainty(cells.get(5), ssp);
		// Must follow setName, because the fallback in parseDecUncertainty checks the source name.
		parseDecUncertainty(cells.get(6), ssp);
		parse10Thru15(cells, ss);
		sourceBeingParsed.setOriginOfInformation(htmlPageName);
		return sourceBeingParsed;
	}

	private void parseAlias(HtmlTableCell cell) {
		// The anchor text becomes an alias, and a non-empty href becomes a spectrum image link. A
		// malformed href drops only the image link, not the alias.
		HtmlAnchor anchor = HtmlAnchor.parse(cell.getUnparsedContents().toString());
		sourceBeingParsed.getAliases().add(anchor.getDisplayText().trim());
		String imageName = anchor.getAttributeValue(HTML.Attribute.HREF); // Link to a spectrum plot
		if (imageName.length() > 0) {
			SourceImageLink image = new SourceImageLink();
			image.setDisplayName("VLBI Spectrum");
			image.setComments("Flux vs. Frequency");
			image.setPolarization(StokesParameter.I);
			try {
				image.setImageLocation(new URL(imageName));
				sourceBeingParsed.getImageLinks().add(image);
			} catch (MalformedURLException mue) {
			}
		}
	}

	private String parseName(HtmlTableCell cell) {
		HtmlAnchor anchor = HtmlAnchor.parse(cell.getUnparsedContents().toString());
		return anchor.getDisplayText().trim();
	}

	private void parseLink(HtmlTableCell cell, Source src) {
		HtmlAnchor anchor = HtmlAnchor.parse(cell.getUnparsedContents().toString());
		// Any failure leaves the source without this link, and parsing continues.
		try {
			src.getLinks().add(new URL(anchor.getAttributeValue(HTML.Attribute.HREF)));
		} catch (Exception ex) { // Don't care if anything goes wrong
		}
	}

	private void parseRA(HtmlTableCell cell, SimpleSkyPosition ssp) {
		Longitude ra = Longitude.parse(cell.getUnparsedContents().toString());
		ssp.setLongitude(ra);
	}

	private void parseDec(HtmlTableCell cell, SimpleSkyPosition ssp) {
		Latitude dec = Latitude.parse(cell.getUnparsedContents().toString());
		ssp.setLatitude(dec);
	}

	private void parseRAUncertainty(HtmlTableCell cell, SimpleSkyPosition ssp) {
		String mas = cell.getUnparsedContents().toString();
		// The cell text is read as milliarcseconds. No exception is caught here, unlike the Dec
		// uncertainty.
		ssp.setLongitudeUncertainty(new Longitude(mas, ArcUnits.MILLI_ARC_SECOND));
	}

	private void parseDecUncertainty(HtmlTableCell cell, SimpleSkyPosition ssp) {
		// If the value fails to parse, the Dec uncertainty stays unset. The one exception is the
		// listed source on the default page, which gets 999.99 mas.
		try {
			String mas = cell.getUnparsedContents().toString();
			ssp.setLatitudeUncertainty(new Latitude(mas, ArcUnits.MILLI_ARC_SECOND));
		} catch (Exception ex) {
			// Non-numeric value slipped into a numeric-only column;
			// the default page has such faulty data for one source.
			if (htmlPageName.equals(DEFAULT_PAGE_NAME) && sourceBeingParsed.getName().equals("J0116-2052")) {
				ssp.setLatitudeUncertainty(new Latitude("999.99", ArcUnits.MILLI_ARC_SECOND));
			}
		}
	}

	/**
	 * Each parse step below expects both maps to hold keys "10" through "15", so every cell must
	 * list both an X and an S entry.
	 */
	private void parse10Thru15(List<HtmlTableCell> cells, Subsource ss) {
		// Each of these cells holds one "band:value" entry per band, separated by <br/>
		Map<String, String> xMap = new HashMap<String, String>();
		Map<String, String> sMap = new HashMap<String, String>();
		preParse10Thru15(cells, xMap, sMap);
		parseFlux("X", xMap, ss);
		parseFlux("S", sMap, ss);
		parseImage("X", xMap);
		parseImage("S", sMap);
		parseClean("X", xMap, ss);
		parseClean("S", sMap, ss);
		parseFits("X", xMap, ss);
		parseFits("S", sMap, ss);
	}

	private void preParse10Thru15(List<HtmlTableCell> cells, Map<String, String> xMap, Map<String, String> sMap) {
		for (int c = 10; c <= 15; c++) {
			HtmlTableCell cell = cells.get(c);
			String text = cell.getUnparsedContents().toString();
			// Tags and non-breaking spaces are stripped before splitting so that band ids and
			// "n/a" compare cleanly.
			text = text.replaceAll("<tt>", "").replaceAll("</tt>", "");
			text = text.replaceAll("\u00A0", ""); // Strip non-breaking spaces
			// Example: "X:1.23<br/>S:0.45" stores "1.23" in xMap and "0.45" in sMap, both under
			// the cell's column number. Each entry must contain a colon. Only the first colon
			// splits, so values such as anchors may contain more colons.
			String[] bands = text.split("<br/>");
			String key = Integer.toString(c);
			for (int b = 0; b < bands.length; b++) {
				int firstColonPos = bands[b].indexOf(':');
				String bandId = bands[b].substring(0, firstColonPos);
				String value = bands[b].substring(firstColonPos + 1);
				// Band ids other than X or S are ignored. A repeated band in one cell keeps its
				// last value.
				if (bandId.equalsIgnoreCase("X")) {
					xMap.put(key, value);
				} else if (bandId.equalsIgnoreCase("S")) {
					sMap.put(key, value);
				}
			}
		}
	}

	/**
	 * These ranges are cloned on use, so each brightness gets its own range object.
	 */
	private static final FrequencyRange X_BAND_RANGE = new FrequencyRange(
			new Frequency("8.0", FrequencyUnits.GIGAHERTZ), new Frequency("8.8", FrequencyUnits.GIGAHERTZ));
	private static final FrequencyRange S_BAND_RANGE = new FrequencyRange(
			new Frequency("2.15", FrequencyUnits.GIGAHERTZ), new Frequency("2.35", FrequencyUnits.GIGAHERTZ));

	/**
	 * Column 10 gives the total flux and column 11 the unresolved flux, which is stored as the
	 * peak. If both are "n/a", no brightness is added for the band.
	 */
	private void parseFlux(String bandId, Map<String, String> map, Subsource ss) {
		String textTotal = map.get("10").trim(); // Total flux
		String textUnres = map.get("11").trim(); // Unresolved flux
		boolean noTotal = textTotal.equalsIgnoreCase("n/a");
		boolean noUnres = textUnres.equalsIgnoreCase("n/a");
		if (noTotal && noUnres) {
			return;
		}
		// The brightness is added before its fields are set.
		DescriptiveBrightness sb = (DescriptiveBrightness) SourceBrightness.createBrightness(BrightnessDistribution.POINT);
		ss.getBrightnesses().add(sb);
		if (bandId.equals("X")) {
			sb.setValidFrequency(X_BAND_RANGE.clone());
		} else if (bandId.equals("S")) {
			sb.setValidFrequency(S_BAND_RANGE.clone());
		}
		sb.setPolarization(StokesParameter.I);
		if (!noTotal) {
			setFlux(sb, textTotal, bandId, 10);
		}
		if (!noUnres) {
			setFlux(sb, textUnres, bandId, 11);
		}
	}

	/**
	 * Column 10 sets the total flux density and column 11 the peak. Any other column is ignored.
	 */
	private void setFlux(DescriptiveBrightness sb, String fluxText, String bandId, int col) {
		if (col == 10) {
			sb.setTotalFluxDensity(new FluxDensity(fluxText));
		} else if (col == 11) {
			sb.setPeakFluxDensity(new FluxDensity(fluxText));
		}
	}

	/**
	 * Each cell in columns 12 and 13 that is not "n/a" becomes one image link for the band.
	 */
	private void parseImage(String bandId, Map<String, String> map) {
		String textClean = map.get("12").trim(); // CLEANed image
		String textRad =  map.get("13").trim(); // Correlated flux density vs. baseline length
		boolean noClean = textClean.equalsIgnoreCase("n/a");
		boolean noRad = textRad.equalsIgnoreCase("n/a");
		if (noClean && noRad) {
			return;
		}
		if (!noClean) {
			setImage(textClean, bandId, 12);
		}
		if (!noRad) {
			setImage(textRad, bandId, 13);
		}
	}

	/**
	 * Indexed by column minus COMMENT_COL_OFFSET: column 12 maps to 0 and column 13 to 1.
	 */
	private static final String[] IMAGE_COMMENTS = { "Naturally weighted CLEAN image",
			"Correlated flux density vs. projected baseline length" };
	private static final int COMMENT_COL_OFFSET = 12;

	private void setImage(String anchorText, String bandId, int col) {
		// Any band other than X gets the S value.
		String gHz = bandId.equals("X") ? "8.4" : "2.2";
		HtmlAnchor anchor = HtmlAnchor.parse(anchorText);
		SourceImageLink image = new SourceImageLink();
		image.setDisplayName(anchor.getDisplayText());
		// Any failure, including a malformed href, silently drops the whole image link.
		try {
			image.setImageLocation(new URL(anchor.getAttributeValue(HTML.Attribute.HREF)));
			image.setFrequency(new Frequency(gHz));
			image.setPolarization(StokesParameter.I);
			image.setComments(IMAGE_COMMENTS[col - COMMENT_COL_OFFSET]);
			sourceBeingParsed.getImageLinks().add(image);
		} catch (Exception ex) {
		}
	}

	/**
	 * The brightness is added only after its file URL parses. No frequency range is set on it.
	 */
	private void parseClean(String bandId, Map<String, String> map, Subsource ss) {
		String anchorText = map.get("14").trim(); // Points to a file with CLEAN components
		if (anchorText.equalsIgnoreCase("n/a")) {
			return;
		}
		HtmlAnchor anchor = HtmlAnchor.parse(anchorText);
		CleanFileBrightness cfb = (CleanFileBrightness) SourceBrightness
				.createBrightness(BrightnessDistribution.CLEAN_COMPONENTS_FILE);
		try {
			cfb.setBrightnessFile(new URL(anchor.getAttributeValue(HTML.Attribute.HREF)));
			ss.getBrightnesses().add(cfb);
		} catch (Exception ex) {
		}
	}

	/**
	 * The brightness is added only after its file URL parses. No frequency range is set on it.
	 */
	private void parseFits(String bandId, Map<String, String> map, Subsource ss) {
		String anchorText = map.get("15").trim(); // Points to FITS image
		if (anchorText.equalsIgnoreCase("n/a")) {
			return;
		}
		HtmlAnchor anchor = HtmlAnchor.parse(anchorText);
		FitsFileBrightness ffb = (FitsFileBrightness) SourceBrightness
				.createBrightness(BrightnessDistribution.FITS_FILE);
		try {
			ffb.setBrightnessFile(new URL(anchor.getAttributeValue(HTML.Attribute.HREF)));
			ss.getBrightnesses().add(ffb);
		} catch (Exception ex) {
		}
	}

}
