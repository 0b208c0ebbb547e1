package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.astronomy.PolarizationType;
import edu.lorvero.sss.astronomy.StokesParameter;
import edu.lorvero.sss.util.Identifiable;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * An abstract base class from which correlation product groups descend.
 * <p>
 * The polarization products are kept as the keys of a channel map, whose values are the spectral
 * channels of each product. Subclasses work out the channels in recalculateChannels(), which runs
 * whenever the channels are asked for after needToRecalcChannels was set.
 * </p>
 */
@XmlType(propOrder={"xmlProducts"})
public abstract class CorrelationProductGroupAbs implements CorrelationProductGroup {

    // The leading whole number of a frequency averaging text such as "64 x 2MHz".
    private static final Pattern LEADING_COUNT = Pattern.compile("^\\s*(\\d+)");

    // Starts as Identifiable.UNIDENTIFIED. clearId puts it back there and drops rowVersion with
    // it.
    private Long                                id;
    private String                              uuid;
    private CorrelatorSubbandAbs                subband;
    // Sorted by product. A product added through addPolarizationProduct holds 0 channels until
    // recalculateChannels fills it in.
    private SortedMap<StokesParameter, Integer> channelMap;

    // for Hibernate -- not used directly in Java.
    private Long                                rowVersion        = null;

    /**
     * Set whenever the products or anything the channels depend on change.
     */
    protected boolean needToRecalcChannels;

    /**
     * When set, subclasses leave the channels as they are rather than recalculating them.
     */
    protected boolean fixedChannels;

    /**
     * Whether circular (true) or linear products are allowed when no baseband tells which.
     */
    protected boolean circularPolarizationDefault;


    /**
     * Creates a group with no products and no subband, and a new UUID.
     */
    protected CorrelationProductGroupAbs () {
        id                          = Identifiable.UNIDENTIFIED;
        uuid                        = UUID.randomUUID().toString();
        subband                     = null;
        channelMap                  = new TreeMap<StokesParameter, Integer>();
        // Channels are worked out on the first request, not at construction.
        needToRecalcChannels        = true;
        fixedChannels               = false;
        // With no baseband, circular products are the default.
        circularPolarizationDefault = true;
    }

    @Override
    public Long getId() { return id; }

    @Override
    public void clearId() {
        id = Identifiable.UNIDENTIFIED;
        rowVersion = null;
    }

    @Override
    public String getUUID() { return uuid; }

    /**
     * Gives this group a new UUID, which is returned.
     */
    protected String assumeNewId() {
        uuid = UUID.randomUUID().toString();
        return uuid;
    }

    @XmlAttribute(name="uuid")
    private String getXmlUuid() { return uuid; }

    // A missing uuid attribute in the XML arrives here as null.
    private void setXmlUuid(String newUuid) {
        // A missing attribute keeps the UUID made by the constructor.
        if (newUuid != null)
            uuid = newUuid;
    }


    protected void setContainer (CorrelatorSubbandAbs container) {
        subband = container;
        // What the group may hold depends on the subband's baseband.
        needToRecalcChannels = true;
    }

    protected CorrelatorSubbandAbs getContainer () { return subband; }


    @XmlTransient
    public void setCircularPolarizationDefault (boolean circular) {
        circularPolarizationDefault = circular;
    }


    /*
     ******************** POLARIZATION PRODUCTS ***************************
    */

    @Override
    public SortedSet<StokesParameter> getPolarizationProducts () {
        return new TreeSet<StokesParameter>(channelMap.keySet());
    }

    /**
     * The products formed from the polarizations of this group's baseband: RR, RL, LR and LL for
     * a pair of R and L, just RR for a singlet of R. Without a baseband the set is empty, which
     * subclasses may fill with defaults. The set is a copy.
     */
    @Override
    public SortedSet<StokesParameter> getAllowablePolarizationProducts () {
        SortedSet<StokesParameter> allowable = new TreeSet<StokesParameter>();
        // Without a subband there is no baseband, so nothing is allowable.
        CorrelatorBaseband         bb        = (subband == null) ? null : subband.getBaseband();

        if (bb != null) {
            List<PolarizationType> polarizations = bb.getPolarizations();
            if (! polarizations.isEmpty()) {
                // A singlet has only one polarization, so getStokesFor gets null as its second.
                PolarizationType second = (polarizations.size() < 2) ? null : polarizations.get(1);
                allowable.addAll(StokesParameter.getStokesFor(polarizations.get(0), second));
            }
        }

        return allowable;
    }

    @Override
    public boolean addPolarizationProduct (StokesParameter product) {
        boolean added = false;

        // A product already held, or one that is not allowable, is left out.
        if (product != null && ! channelMap.containsKey(product) &&
                getAllowablePolarizationProducts().contains(product)) {
            // 0 is a placeholder. Setting the flag below makes the next channel request replace
            // it.
            channelMap.put(product, 0);
            needToRecalcChannels = true;
            added = true;
        }

        return added;
    }

    @Override
    public void addPolarizationProducts (Collection<StokesParameter> products) {
        if (products != null) {
            for (StokesParameter product : products)
                addPolarizationProduct(product);
        }
    }

    @Override
    public void removeAllPolarizationProducts () {
        channelMap.clear();
        needToRecalcChannels = true;
    }

    /**
     * Drops the products that are no longer allowable, e.g. after the group moved to a baseband
     * of other polarizations.
     */
    protected void removeDisallowedProducts () {
        // Removing keys removes their channel counts too, so getSpectralChannels drops at once.
        channelMap.keySet().retainAll(getAllowablePolarizationProducts());
    }


    /*
     ******************** CHANNELS ***************************
    */

    /**
     * The live map of products to their channels, which subclasses fill in.
     */
    protected SortedMap<StokesParameter, Integer> getChannelMap () {
        // Writes through this map skip both the allowable check and needToRecalcChannels.
        return channelMap;
    }

    /**
     * Works out the channels of each product, and clears needToRecalcChannels.
     */
    protected abstract void recalculateChannels ();

    /**
     * The channels of all the polarization products together, as the data rate counts them.
     * Zero if there are no products.
     */
    @Override
    public int getSpectralChannels () {
        // Sums over the products. For example, four products of 64 channels give 256.
        if (needToRecalcChannels)
            recalculateChannels();

        int channels = 0;
        for (Integer productChannels : channelMap.values())
            channels += productChannels;

        return channels;
    }

    /**
     * The spectral points of each product without frequency averaging; where the products have
     * different counts, the largest.
     */
    protected int getStandardSpectralPoints () {
        // Brings the counts up to date before reading them.
        if (needToRecalcChannels)
            recalculateChannels();

        int points = 0;
        // Takes the largest, not the sum. Products of 64, 64 and 128 points give 128.
        for (Integer productChannels : channelMap.values())
            points = Math.max(points, productChannels);

        return points;
    }

    /**
     * The spectral points of each product after frequency averaging: the leading count of the
     * subband's frequency averaging text (64 for "64 x 2MHz"), or the standard points if the
     * subband has none.
     */
    public int getSpectralPoints () {
        // Always computed first, so any pending recalculation runs even when averaging then
        // overrides the result.
        int    points    = getStandardSpectralPoints();
        String averaging = (subband == null) ? null : subband.getFrequencyAveraging();

        if (averaging != null) {
            Matcher count = LEADING_COUNT.matcher(averaging);
            // The ^ anchor allows a match only at the start. Text with no leading number keeps the
            // standard points. A count too large for int makes parseInt throw
            // NumberFormatException.
            if (count.find())
                points = Integer.parseInt(count.group(1));
        }

        return points;
    }

    @XmlElement(name="product")
    private ProductChannels[] getXmlProducts () {
        // Entries come out in product order because the map is sorted.
        ProductChannels[] products = new ProductChannels[channelMap.size()];
        int               p        = 0;

        for (Map.Entry<StokesParameter, Integer> entry : channelMap.entrySet())
            products[p++] = new ProductChannels(entry.getKey(), entry.getValue());

        return products;
    }

    private void setXmlProducts (ProductChannels[] products) {
        // The existing map is refilled, not replaced.
        channelMap.clear();
        if (products != null) {
            for (ProductChannels product : products)
                channelMap.put(product.name, product.channels);
        }
        // The counts just read may be replaced on the next channel request, unless a subclass
        // keeps them fixed.
        needToRecalcChannels = true;
    }

    static class ProductChannels {
        @XmlAttribute
        StokesParameter name;
        @XmlAttribute
        int channels;

        /**
         * JAXB needs a no-argument constructor. The attributes then overwrite these defaults.
         */
        ProductChannels() {
            this(StokesParameter.getDefault(), 0);
        }

        ProductChannels(StokesParameter name, int channels) {
            this.name = name;
            this.channels = channels;
        }
    }


    @Override
    public void host (CorrelationProductGroupVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Copies the products, their channels and the settings of this group into the other one. The
     * UUID, id and subband of the other group are kept.
     */
    protected void copyInto (CorrelationProductGroupAbs other) {
        // Cleared first, so products the other group held and this one lacks do not survive.
        other.channelMap.clear();
        other.channelMap.putAll(channelMap);
        other.circularPolarizationDefault = circularPolarizationDefault;
        // Copied along with the counts, so the other group recalculates exactly when this one
        // would.
        other.needToRecalcChannels        = needToRecalcChannels;
    }

    /*
     ******************** EQUALITY TESTING CODE ***************************
    */

    public String toString () {
        StringBuilder   buff = new StringBuilder();
        String          PAIR_SEP = "; ", NV_SEP = " = ";

        buff.append("uuid")      .append(NV_SEP).append(getUUID())    .append(PAIR_SEP);
        buff.append("products")  .append(NV_SEP).append(channelMap)   .append(PAIR_SEP);

        return buff.toString();
    }

    @Override
    public boolean equals(Object o) {
        // enforces the reflexivity requirement
        if (o == this)
            return true;

        // qualifies for a FALSE result for the instanceof test
        if (null == o)
            return false;

        // enforces symmetry requirement for subclasses
        if (! o.getClass().equals(getClass()))
            return false;

        CorrelationProductGroupAbs other = (CorrelationProductGroupAbs)o;

        // Only the products are compared; the channels follow from settings that subclasses
        // compare, and id and UUID are ignored. hashCode uses the same field.
        return other.channelMap.keySet().equals(channelMap.keySet());
    }

    @Override
    public int hashCode() {
        int     result = 17;

        result = 37 * result + channelMap.keySet().hashCode();
        return result;
    }
}
