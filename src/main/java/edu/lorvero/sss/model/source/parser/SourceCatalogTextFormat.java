package edu.lorvero.sss.model.source.parser;

import edu.lorvero.sss.util.EnumerationUtility;

/**
 * This enumeration lists the various file formats that are supported
 * for reading in or writing out source catalogs.
 */
public enum SourceCatalogTextFormat {
    /**
     * The first flag is import support and the second is export support. Each format that returns
     * a null writer is built with export off.
     */
    XML(true, true) {
        // Each call builds a new reader or writer instance, so callers do not share parser state.
        @Override public SourceCatalogReader makeNewReader() { return new XmlSourceCatalogReader(); }
        @Override public SourceCatalogWriter makeNewWriter() { return new XmlSourceCatalogWriter(); }
    },
    VLA(true, false) {
        @Override public SourceCatalogReader makeNewReader() { return new VlaCalibDbHtmlReader(); }
        @Override public SourceCatalogWriter makeNewWriter() { return null; }
    },
    VLBA(true, false) {
        @Override public SourceCatalogReader makeNewReader() { return new VlbaSourceCatalogReader(); }
        @Override public SourceCatalogWriter makeNewWriter() { return null; }
    },
    GBT(true, false) {
        @Override public SourceCatalogReader makeNewReader() { return new GbtSourceCatalogReader(); }
        @Override public SourceCatalogWriter makeNewWriter() { return null; }
    },
    PST(true, true) {
        @Override public SourceCatalogReader makeNewReader() { return new PstSourceCatalogReader(); }
        @Override public SourceCatalogWriter makeNewWriter() { return new PstSourceCatalogWriter(); }
    };

    /**
     * Allow import of catalogs in this format
     */
    private boolean supportImport;

    /**
     * Allows export of catalogs in this format
     */
    private boolean supportExport;

    /**
     * Initializes the various enumeration members.
     *
     * @param supportIn Allow import of catalogs in this format
     * 
     * @param supportOut Allow export of a catalog to this format.
     */
    private SourceCatalogTextFormat(boolean supportIn, boolean supportOut) {
        this.supportImport = supportIn;
        this.supportExport = supportOut;
    }

    /**
     * Can be used to disable import, at least temporarily.
     */
    public void setImportSupported(boolean isSupported) {
        // Enum constants exist once per class loader, so this changes the flag for every user of
        // this format, not for a single caller.
        this.supportImport = isSupported;
    }

    /**
     * Can be used to disable export, at least temporarily.
     */
    public void setExportSupported(boolean isSupported) {
        this.supportExport = isSupported;
    }

    public boolean isImportSupported() {
    	return this.supportImport;
    }

    /**
     * Creates a new reader for this catalog format.
     *
     * @return A reader for this catalog enum type.
     */
    public abstract SourceCatalogReader makeNewReader();

    public boolean isExportSupported() {
        return this.supportExport;
    }

    /**
     * Allows us to search for a writer with "if (newWriter!=null)".
     *
     * @return A writer for this catalog enum type, or null if writing
     * isn't supported.
     */
    public abstract SourceCatalogWriter makeNewWriter();

    /**
     * Displays the enumeration constant in upper case format.
     *
     * @return The enumeration constant (upper case) descriptor.
     */
    @Override public String toString() {
        // Only the display text is upper case; valueOf still requires the exact constant name.
        return EnumerationUtility.getSharedInstance().enumToUpperString(this);
    }
}
