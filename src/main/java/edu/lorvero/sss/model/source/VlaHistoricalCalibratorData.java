/*
 * Turns a semicolon-separated name=value record into two tables of strings, one row per position
 * epoch and one row per observing band, and renders each table as HTML. parse is the only way to
 * get an instance. It builds a key map from the text, then fills the name rows and band rows,
 * whose column order matches the two static header lists that the HTML methods print. Text without
 * the VLA origin marker yields an instance with no rows, so both tables then hold only a header
 * row.
 */
package edu.lorvero.sss.model.source;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VlaHistoricalCalibratorData {

	/**
	 * Header labels for name rows; the seven entries line up with the six looked-up values plus
	 * the epoch that makeNameLine inserts at index 1.
	 */
	private static final ArrayList<String> NAME_LINE_COLUMN_NAMES = new ArrayList<String>();
	/**
	 * Header labels for band rows; the eleven entries line up with the ten looked-up values plus
	 * the band code that makeBandLine inserts at index 1.
	 */
	private static final ArrayList<String> BAND_LINE_COLUMN_NAMES = new ArrayList<String>();

	static {
		NAME_LINE_COLUMN_NAMES.add("IAU NAME");
		NAME_LINE_COLUMN_NAMES.add("EQUINOX");
		NAME_LINE_COLUMN_NAMES.add("PC");
		NAME_LINE_COLUMN_NAMES.add("RA(hh,mm,ss)");
		NAME_LINE_COLUMN_NAMES.add("DEC(ddd,mm,ss)");
		NAME_LINE_COLUMN_NAMES.add("POS.REF");
		NAME_LINE_COLUMN_NAMES.add("ALT.NAME");
		
		BAND_LINE_COLUMN_NAMES.add("BAND WAVELENGTH");
		BAND_LINE_COLUMN_NAMES.add("BAND CODE");
		BAND_LINE_COLUMN_NAMES.add("A");
		BAND_LINE_COLUMN_NAMES.add("B");
		BAND_LINE_COLUMN_NAMES.add("C");
		BAND_LINE_COLUMN_NAMES.add("D");
		BAND_LINE_COLUMN_NAMES.add("FLUX(Jy)");
		BAND_LINE_COLUMN_NAMES.add("UVMIN(kL)");
		BAND_LINE_COLUMN_NAMES.add("UVMAX(kL)");
		BAND_LINE_COLUMN_NAMES.add("IMAGE1");
		BAND_LINE_COLUMN_NAMES.add("IMAGE2");		
	}

	public static List<String> getNameLineColumnNames() {
		// Returns a shallow copy, so callers may edit the list without changing the shared static
		// headers.
		return (List<String>) NAME_LINE_COLUMN_NAMES.clone();
	}

	public static List<String> getBandLineColumnNames() {
		return (List<String>) BAND_LINE_COLUMN_NAMES.clone();
	}


	/**
	 * Each inner list is one table row; parse fills them, adding the J2000 name row before the
	 * B1950 one.
	 */
	private List<List<String>> nameLines = new ArrayList<List<String>>();
	private List<List<String>> bandLines = new ArrayList<List<String>>();

	/**
	 * Private to force use of {@link #parse(String)}.
	 */
	private VlaHistoricalCalibratorData() {
		
	}

	/**
	 * Copies every row as well as the outer list, so changing a returned row leaves this object's
	 * data untouched.
	 */
	public List<List<String>> getNameLines() {
		ArrayList<List<String>> lines = new ArrayList<List<String>>();
		for (int i = 0; i < nameLines.size(); i++) {
			lines.add(new ArrayList<String>(nameLines.get(i))); // copy.
		}

		return lines;
	}

	public List<List<String>> getBandLines() {
		ArrayList<List<String>> lines = new ArrayList<List<String>>();
		for (int i = 0; i < bandLines.size(); i++) {
			lines.add(new ArrayList<String>(bandLines.get(i))); // copy.
		}

		return lines;
	}

	/**
	 * Writes a header row from the static labels, then one row per stored name line with each cell
	 * escaped. tableStyle is appended verbatim inside the opening tag, and null gives a bare table
	 * tag.
	 */
	public String toHtmlNameTable(String tableStyle) {
		String EOL = System.getProperty("line.separator");
		int colCount = NAME_LINE_COLUMN_NAMES.size();

		StringBuilder buff = new StringBuilder();

		// Table style.
		buff.append("<table");
		if (tableStyle == null) {
			buff.append(">");
		} else {
			buff.append(" ").append(tableStyle).append(">");
		}
		buff.append(EOL);

		// Table header.
		buff.append("  <tr>");
		for (int h = 0; h < colCount; h++) {
			buff.append("<th>")
				.append(NAME_LINE_COLUMN_NAMES.get(h))
				.append("</th>");
		}
		buff.append("</tr>").append(EOL);

		// Data.
		for (List<String> nameLine : nameLines) {
			buff.append("  <tr>");
			for (String data : nameLine) {
				buff.append("<td>").append(escapeHtml(data)).append("</td>");
			}
			buff.append("</tr>").append(EOL);
		}

		// Close table.
		buff.append("</table>").append(EOL);

		return buff.toString();
	}

	public String toHtmlBandTable(String tableStyle) {
		String EOL = System.getProperty("line.separator");
		int colCount = BAND_LINE_COLUMN_NAMES.size();

		StringBuilder buff = new StringBuilder();

		// Table style.
		buff.append("<table");
		if (tableStyle == null) {
			buff.append(">");
		} else {
			buff.append(" ").append(tableStyle).append(">");
		}
		buff.append(EOL);

		// Table header.
		buff.append("  <tr>");
		for (int h = 0; h < colCount; h++) {
			buff.append("<th>").append(BAND_LINE_COLUMN_NAMES.get(h)).append(
					"</th>");
		}
		buff.append("</tr>").append(EOL);

		// Data.
		final int imageCol = 9; // First column holding image links.
		int col;
		for (List<String> bandLine : bandLines) {
			buff.append("  <tr>");
			col = 0;
			for (String data : bandLine) {
				buff.append("<td>");
				/* Wrap image data in link. */
				if (col >= imageCol && !data.equals("-")) {
					buff.append("<a href=\"").append(escapeHtml(data)).append("\">");
					buff.append(escapeHtml(data.substring(data.lastIndexOf('/') + 1))); // file name.
					buff.append("</a>");
				}
				/* Other data are row data. */
				else {
					buff.append(escapeHtml(data));
				}
				
				buff.append("</td>");
				col++;
			}
			buff.append("</tr>").append(EOL);
		}
		
		// Close table.
		buff.append("</table>").append(EOL);

		return buff.toString();
	}

	/**
	 * Replaces the five characters that matter in HTML text and in double-quoted attributes with
	 * entities; null gives an empty string.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c); break;
			}
		}
		return sb.toString();
	}

	public static VlaHistoricalCalibratorData parse(String text) {

		VlaHistoricalCalibratorData data = new VlaHistoricalCalibratorData();

		// Non-matching text leaves both row lists empty rather than failing.
		if (isOldVlaRecord(text)) {
			Map<String, String> map = data.makeMap(text);

			// Name rows are added in this fixed order. Band rows are sorted afterwards, so their
			// order does not depend on map iteration.
			data.makeNameLine(map, "J2000");
			data.makeNameLine(map, "B1950");
			data.makeBandLines(map);
		}

		return data;
	}

	public static boolean isOldVlaRecord(String text) {
		// Plain substring test for the marker entry; a null text throws NullPointerException.
		return text.contains("origin=VLA.Calibrator.Catalog");
	}

	/**
	 * Adds a line of naming values to the given list of lines, using values from the
	 * <code>map</code> and prefixed by epoch portion of the keys.
	 * 
	 * @param map
	 *            Contains values to be used in the line.
	 * @param prefix
	 *            String: "J2000" or "B1950".
	 */
	private void makeNameLine(Map<String, String> map, String prefix) {
		ArrayList<String> line = new ArrayList<String>();
		String[] KEYS = new String[] { 
				".IAU.NAME",
				".POS.CODE", 
				".RA", 
				".DEC", 
				".POS.REF", 
				".ALT.NAME" };

		String value;
		for (String key : KEYS) {
			value = map.get(prefix + key);
			// A missing key becomes a single space, so the row still has one cell per header
			// column.
			line.add(value == null ? " " : value);
		}

		//
		// Insert the Epoch into the output line.
		//
		line.add(1, prefix);
		
		nameLines.add(line);

		return;
	}

	private void makeBandLines(Map<String, String> map) {
		String bandPrefix = "BAND.";
		String uniqueLineTerm = ".WAVELENGTH";
		
		/*
		 * We know we have a "band line" from the presence of a wavelength key/value
		 * pair.  From the prefix and the key/value pair, we extract the band code.
		 */
		ArrayList<String> bandCodes = new ArrayList<String>();
		// HashMap key order is unspecified, so codes are collected in arbitrary order and the sort
		// below fixes the row order.
		for (String key : map.keySet()) {
			if (key.startsWith(bandPrefix) && key.endsWith(uniqueLineTerm)) {
				// For example, 'BAND.X.WAVELENGTH' splits into BAND, X and WAVELENGTH, giving code
				// X.
				String[] s = key.split("\\.");
				bandCodes.add(s[1]);
			}
		}

		for (String bandCode : bandCodes) {
			makeBandLine(map, bandPrefix + bandCode);			
		}

		//
		// Sort the band lines by descending wavelength.
		//
		Collections.sort(this.bandLines, new Comparator<List<String>>() {
			@Override
			public int compare(List<String> s1, List<String> s2) {
				String w1 = s1.get(0).replace("cm", "");
				String w2 = s2.get(0).replace("cm", "");
				return Double.valueOf(w2).compareTo(Double.valueOf(w1));
			}
		});

		return;
	}

	private void makeBandLine(Map<String, String> map, String prefix) {
		ArrayList<String> line = new ArrayList<String>();
		String[] KEYS = new String[] {
				".WAVELENGTH",
				".QUALITY.A",
				".QUALITY.B",
				".QUALITY.C",
				".QUALITY.D",
				".FLUX",
				".UV.MIN",
				".UV.MAX",
				".PLOT.1",
				".PLOT.2",
		};

		String value;
		for (String key : KEYS) {
			value = map.get(prefix + key);
			// A missing key becomes '-', which toHtmlBandTable also reads as no plot link.
			line.add(value == null ? "-" : value);
		}

		//
		// Insert the Band Code into the output line.
		//
		line.add(1, prefix.substring(5, 6));
		
		bandLines.add(line);

		return;
	}

	private Map<String, String> makeMap(String text) {
		HashMap<String, String> map = new HashMap<String, String>();

		// Each ';'-separated entry is read as one key=value pair.
		String[] entries = text.split(";");

		if (entries.length < 1) {
			throw new IllegalArgumentException("Found no name/value pairs in parameter '" 
					+ text + "'.");
		}

		String[] keyValue;
		for (String entry : entries) {
			keyValue = entry.split("=");
			// Only the text between the first and second '=' is kept as the value. An entry
			// without '=' maps to an empty string, and a repeated key keeps its last value.
			map.put(keyValue[0], keyValue.length < 2 ? "" : keyValue[1]);
		}

		return map;
	}
}
