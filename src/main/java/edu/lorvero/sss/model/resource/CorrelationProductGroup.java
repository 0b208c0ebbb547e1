package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.astronomy.StokesParameter;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.util.Identifiable;

import java.util.Collection;
import java.util.SortedSet;

/**
 * A group of correlation products of a subband: the polarization products formed from each pair
 * of antennas, with the spectral channels and integration time they share.
 */
public interface CorrelationProductGroup extends Identifiable {
    /**
     * A string that identifies this group among all groups, e.g. as owner of correlator boards.
     */
    public  abstract String  getUUID();

    public  abstract TimeDuration  getTotalIntegrationTime();
    public  abstract void  setTotalIntegrationTime(TimeDuration totalIntegrationTime);
    public  abstract TimeDuration  getMinimumTotalIntegrationTime();

    /**
     * The products the group holds, in sorted order, as a new set.
     */
    public  abstract SortedSet<StokesParameter>  getPolarizationProducts();
    /**
     * The products this group may hold, which follow from the polarizations of its baseband.
     */
    public  abstract SortedSet<StokesParameter>  getAllowablePolarizationProducts();
    /**
     * Adds the product if it is allowable; returns true if it was added.
     */
    public  abstract boolean  addPolarizationProduct(StokesParameter product);
    /**
     * Calls addPolarizationProduct for each one, so null, duplicate and disallowed products are
     * skipped without error and the rest are still added.
     */
    public  abstract void  addPolarizationProducts(Collection<StokesParameter> products);
    public  abstract void  removeAllPolarizationProducts();

    /**
     * The number of spectral channels of each polarization product.
     */
    public  abstract int  getSpectralChannels();

    /**
     * In the base class the visitor visits only this group. A group holds nothing beneath it to
     * pass the visitor on to.
     */
    void    host (CorrelationProductGroupVisitor visitor);
}
