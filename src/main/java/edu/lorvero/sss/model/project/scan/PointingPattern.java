/*
 * Holds named pointing-offset patterns read from the PointingPatterns.xml resource beside this
 * class, and caches each loaded pattern in a static map for five minutes. getPattern returns the
 * cached copy or calls loadPattern, which creates an instance holding only the name and runs a SAX
 * parse with PatternLoader to fill it. makeOffsets then turns the pattern's parallel offset arrays
 * into PointingPosition objects. Setup is lazy: parse calls initialize until the data file has
 * passed schema validation, and while setup fails every parse does nothing, so load returns null.
 */
package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.astronomy.CelestialCoordinateSystem;
import edu.lorvero.sss.measure.Angle;
import edu.lorvero.sss.measure.TimeDuration;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class PointingPattern {
	/**
	 * 5 * 60 * 1000 = 300000 ms; a pattern stamped at time t is stale from t + 300000 on, because
	 * patternIsStale uses >=.
	 */
	private static final long SHELF_LIFE = 5 * 60 * 1000; // 5 minutes 
	
	// private data
	private String name;
	private CelestialCoordinateSystem coordinateSystem;
	private PointingPatternObservationType type;
	/**
	 * Parallel to latitudinalOffsets: index i holds the i-th offset after sorting by the XML
	 * position attribute, and size() requires both lengths to match.
	 */
	private double[] longitudinalOffsets;
	private double[] latitudinalOffsets;
	// the following is used for cache management
	private long timeStamp;
	
	// prevent instantiation by anyone but this class
	private PointingPattern() {
	}
	
	// instance methods
	int size() {
		// Both arrays are filled together in PatternLoader.endElement, so unequal lengths mean
		// they were set some other way.
		if(longitudinalOffsets.length != latitudinalOffsets.length) {
			throw new IllegalStateException(
					"PROGRAMMER ERROR in PointingPattern.  #longitudes = " +
					longitudinalOffsets.length + ", #latitudes = " + 
					latitudinalOffsets.length + ". They s/b equal."
					);
		}
		return longitudinalOffsets.length;
	}
	
	CelestialCoordinateSystem getCoordinateSystem() {
		return coordinateSystem;
	}
	
	double getLongitudinalOffset(int positionNumber) {
		return longitudinalOffsets[positionNumber];
	}
	
	double getLatitudinalOffset(int positionNumber) {
		return latitudinalOffsets[positionNumber];
	}
	
	/**
	 * Each position gets timeAtOffset.clone() rather than the shared instance, and a null duration
	 * becomes a new TimeDuration. Example: with multiplier 2.0 and a stored longitude of 0.5,
	 * BigDecimal.valueOf(1.0) builds the longitude Angle.
	 */
	List<PointingPosition> makeOffsets(TimeDuration timeAtOffset, double multiplier) {
		List<PointingPosition> result = new ArrayList<PointingPosition>();		
		if(timeAtOffset == null) {
				timeAtOffset = new TimeDuration();
		}
		for(int posNum = 0; posNum < size(); posNum++) {
			PointingPosition offset = new PointingPosition();
			offset.setTimeAtPosition(timeAtOffset.clone());
			BigDecimal offsetSize = BigDecimal.valueOf(multiplier * getLongitudinalOffset(posNum));
			offset.setLongitude(new Angle(offsetSize));
			offsetSize = BigDecimal.valueOf(multiplier * getLatitudinalOffset(posNum));
			offset.setLatitude(new Angle(offsetSize));
			result.add(offset);
		}
		return result;
	}
	
	/**
	 * Returns this instance once the parse meets a pattern element whose name attribute matches;
	 * otherwise loader.result stays null, and loadPattern then caches nothing.
	 */
	PointingPattern load() {
		// get ready to load
		PatternLoader loader = new PatternLoader(this);
		// do the load
		parse(loader);
		// get the result
		return loader.result;
	}
	
	public String toString() {
		StringBuilder buff = new StringBuilder();
		buff.append(name);
		buff.append(',').append(coordinateSystem);
		buff.append(',').append(type);
		buff.append(',').append(new Date(timeStamp));
		if(longitudinalOffsets != null) {
			for(int i = 0; i < longitudinalOffsets.length; i++) {
				buff.append(",[").append(longitudinalOffsets[i]).
					append(',').append(latitudinalOffsets[i]).append(']');
			}				
		}
		return buff.toString();
	}
	
	// support structs
	private class PatternLoader extends DefaultHandler {
		/**
		 * Codes for the leaf element whose text characters() is currently receiving; startElement
		 * sets them.
		 */
		private static final int COORDINATE_SYSTEM = 1;
		private static final int OBSERVATION_TYPE = 2;
		private static final int LONGITUDE = 4;
		private static final int LATITUDE = 5;
		
		private PointingPattern destination;
		PointingPattern result;
		/**
		 * True only between the start and end tags of the matching pattern, so the text and
		 * offsets of other patterns in the file are ignored.
		 */
		private boolean loading;
		private int element;
		private List<Offset> offsets;
		private Offset currentOffset;
		
		/**
		 * The compareTo subtraction orders offsets by position, so their order in the XML does not
		 * matter. Positions 3, 1, 2 land at array indices 2, 0, 1.
		 */
		private class Offset implements Comparable<Offset> {
			int index;
			double longitude;
			double latitude;
			
			public int compareTo(Offset other) {
				return this.index - other.index;
			}			
		}
		PatternLoader(PointingPattern destination) {
			this.destination = destination;
			this.offsets = new ArrayList<Offset>();
		}
		
		/**
		 * Clears state left by any earlier parse before a new document begins.
		 */
		public void startDocument() throws SAXException {
			loading = false;
			result = null;
			offsets.clear();
		}
		
		public void startElement(String uri, String localName, 
								 String qName, Attributes attributes) throws SAXException {
			if(localName.equals("pattern")) {
				if(attributes.getValue(uri, "name").equals(destination.name)) {
					loading = true;
					result = destination;
					// The cache timestamp is taken when the matching pattern starts, and
					// patternIsStale measures from that moment.
					result.timeStamp = System.currentTimeMillis();
				}
			}else if(localName.equals("offset")) {
				if(loading) {
					currentOffset = new Offset();
					currentOffset.index = 
						Integer.parseInt(attributes.getValue(uri, "position").trim());
					offsets.add(currentOffset);
				}
			}else if(localName.equals("coordinateSystem")) {
				element = COORDINATE_SYSTEM;
			}else if(localName.equals("observationType")) {
				element = OBSERVATION_TYPE;
			}else if(localName.equals("longitude")) {
				element = LONGITUDE;
			}else if(localName.equals("latitude")) {
				element = LATITUDE;
			}
		}
		
		public void characters(char[] ch, int start, int length) throws SAXException {
			if(loading) {
				String value = new String(ch, start, length);
				// SAX may deliver whitespace between elements as character chunks; blank chunks
				// are skipped so they cannot overwrite values.
				if(value == null || value.trim().length() == 0) { 
					return;
				}
				switch (element) {
				case COORDINATE_SYSTEM:
					// The coordinate system and observation type text is passed untrimmed, while
					// the numeric values below are trimmed before parsing.
					result.coordinateSystem = CelestialCoordinateSystem.fromString(value);
					break;
				case OBSERVATION_TYPE:
					result.type = PointingPatternObservationType.fromString(value);
					break;
				case LONGITUDE:
					currentOffset.longitude = Double.parseDouble(value.trim());
					break;
				case LATITUDE:
					currentOffset.latitude = Double.parseDouble(value.trim());					
					break;
				}
			}
		}
		
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if(localName.equals("pattern")) {
				// Clearing the flag first means an offsets end tag after this pattern's end is
				// never applied to it.
				loading = false;
			}
			if(loading) {
				if(localName.equals("offsets")) {
					// Collections.sort is stable, so offsets that share a position keep their
					// document order.
					Collections.sort(offsets);
					int offsetCount = offsets.size();
					result.longitudinalOffsets = new double[offsetCount];
					result.latitudinalOffsets = new double[offsetCount];
					for(int i = 0; i < offsetCount; i++) {
						Offset offset = offsets.get(i);
						result.longitudinalOffsets[i] = offset.longitude;
						result.latitudinalOffsets[i] = offset.latitude;
					}
				}
			}
		}
	}
	
	// static methods
	private static final Logger log = LoggerFactory.getLogger(PointingPattern.class);
	/**
	 * Keyed by pattern name. loadPattern only adds or replaces entries, so a stale entry stays
	 * here if its reload returns null.
	 */
	private static Map<String, PointingPattern> patterns = new HashMap<String, PointingPattern>();
	private static final String PATTERN_DATA_FILE_NAME = "PointingPatterns.xml";
	private static final String PATTERN_SCHEMA_NAME = "PointingPatterns.xsd";
	private static URL PATTERN_URL;
	private static Schema PATTERN_SCHEMA;
	
	/**
	 * Stays false until the data file validates against the schema; parse retries initialize on
	 * each call while it is false.
	 */
	private static boolean successfullyInitialized = false;
	private static void initialize() {
		PATTERN_URL = PointingPattern.class.getResource(PATTERN_DATA_FILE_NAME);
		SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
		try {
			// The factory is created for the W3C XML Schema language, and both resources are
			// looked up relative to this class's package.
			PATTERN_SCHEMA = factory.newSchema(PointingPattern.class.getResource(PATTERN_SCHEMA_NAME));
			Validator validator = PATTERN_SCHEMA.newValidator();
			// Validates the whole data file up front. Any exception, such as a missing resource,
			// leaves the class uninitialized and is logged as a warning.
			validator.validate(new StreamSource(PATTERN_URL.openStream()));
			successfullyInitialized = true;
		}catch(Exception ex) {
			successfullyInitialized = false;
			log.warn("Cannot initialize PointingPattern class.", ex);
		}
	}
	
	/**
	 * Merges the names already cached with the names PatternFinder collects from a fresh parse;
	 * the TreeSet sorts them and drops duplicates.
	 */
	static SortedSet<String> getPatternNames() {
		SortedSet<String> result = new TreeSet<String>();
		if(patterns.size() > 0) {
			result.addAll(patterns.keySet());
		}
		PatternFinder finder = new PatternFinder();
		parse(finder);
		result.addAll(finder.patternNames);
		return result;
	}
	
	static PointingPattern getPattern(String patternName) {
		PointingPattern pattern = patterns.get(patternName);
		// A missing or stale entry triggers a reparse of the XML. If that fails, null is returned
		// even when an older cached copy exists.
		if(pattern == null || patternIsStale(pattern)) {
			pattern = loadPattern(patternName);
		}
		return pattern;
	}

	private static boolean patternIsStale(PointingPattern pattern) {
		return (System.currentTimeMillis() - pattern.timeStamp) >= SHELF_LIFE;
	}
	
	private static PointingPattern loadPattern(String patternName) {
		PointingPattern pattern = new PointingPattern();
		pattern.name = patternName;
		// load returns either this same instance or null.
		pattern = pattern.load();
		if(pattern != null) {
			patterns.put(patternName, pattern);
		}
		return pattern;
	}
	
	private static void parse(DefaultHandler callbackTarget) {
		if(!successfullyInitialized) {
			initialize();
		}
		if(successfullyInitialized) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// The schema is also applied while parsing. Namespace awareness is needed for SAX to
			// fill in the localName that the handlers compare against.
			factory.setSchema(PATTERN_SCHEMA);
			factory.setNamespaceAware(true);
			try {
				SAXParser parser = factory.newSAXParser();
				// Parse failures are logged and swallowed, so callers learn of them only through
				// the handler's results, such as a null PatternLoader.result.
				parser.parse(PATTERN_URL.openStream(), callbackTarget);
			}catch(Exception ex) {
				log.warn("Problem parsing pointing patterns.", ex);
			}
		}
	}
	
}
