/*
 * Holds a VLA correlator setup: a central frequency and sky-frequency flag for each IF pair (A/C
 * and B/D), bandwidth codes for IFs A to D, a correlator mode, spectral processing options and an
 * integration time snapped to a fixed table. From these it derives bandwidths, frequency ranges
 * and LO/IF setup strings. Both constructors call initOldStyleVars, so getters can read fields
 * without null checks. calcLoIfSetupParams reads the mode, the first active receiver and the
 * central sky frequencies, which getCentralSkyFrequency Doppler-shifts when flagged as non-sky, to
 * choose sslo values, a conversion path and an IF swap. tidyUp copies the used pair's settings
 * onto the unused pair.
 */
package edu.lorvero.sss.model.resource.vla;

import edu.lorvero.sss.astronomy.CoordinateConversionException;
import edu.lorvero.sss.astronomy.DopplerTracker;
import edu.lorvero.sss.electronics.DigitalSignal;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.FrequencyUnits;
import edu.lorvero.sss.model.resource.AntennaElectronics;
import edu.lorvero.sss.model.resource.CorrelatorConfiguration;
import edu.lorvero.sss.model.resource.CorrelatorName;
import edu.lorvero.sss.model.resource.ReceiverBand;
import edu.lorvero.sss.model.resource.ResourceSpecification;
import edu.lorvero.sss.util.StringUtil;
import edu.lorvero.sss.validation.Validator;

import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlList;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class VlaConfiguration
extends CorrelatorConfiguration {

  /**
   * Shared formatter, used for the MHz strings built by calcLoIfSetupParams and for the " | " text
   * form of the spectral processing set.
   */
  private static final StringUtil sUtil = StringUtil.getInstance();

  /**
   * Stored as given for the A/C pair. setCentralFrequency stores a clone and getCentralFrequency
   * returns a clone, so callers never hold this instance.
   */
  private Frequency         centralFrequencyAC;
  private Frequency         centralFrequencyBD;
  /**
   * When false, getCentralSkyFrequency passes the A/C center through a Doppler tracker instead of
   * returning it as is.
   */
  private boolean           centralFrequencyACIsSkyFrequency;
  private boolean           centralFrequencyBDIsSkyFrequency;
  /**
   * After setIntegrationTime this is always an element of INT_TIMES. The constructor's 3.3 request
   * ends up as 10/3 s.
   */
  private BigDecimal        integrationTimeInSeconds;
  /**
   * Decides which IF pairs calcLoIfSetupParams uses, and whether getBandwidth takes the continuum
   * or the spectral-line figure.
   */
  private CorrelatorMode    correlatorMode;
  /**
   * One code per IF. getBandwidth and getBandwidthNominal read only the code of the first IF in a
   * pair.
   */
  private BandwidthCode     bwCodeIfA;
  private BandwidthCode     bwCodeIfB;
  private BandwidthCode     bwCodeIfC;
  private BandwidthCode     bwCodeIfD;


  /**
   * The superclass receives the signal source, and initOldStyleVars then reads it through
   * getSignalSource to seed the A/C central frequency.
   */
  public VlaConfiguration(AntennaElectronics signalSrc) {
    super(signalSrc);
    initOldStyleVars();
  }

  private VlaConfiguration() {
    super();
    initOldStyleVars();
  }

  @Override
  public CorrelatorName getName() {
    return CorrelatorName.VLA;
  }

  @Override
  protected VlaBasebandPair makeBasebandFrom(DigitalSignal ds) {
    return null;
  } // makeBasebandFrom

  @Override
  protected VlaBasebandPair makeBasebandFrom(DigitalSignal ds1,
                                             DigitalSignal ds2) {
    // Both signals must be present. If either is null, no pair is made and no container is set.
    VlaBasebandPair newBbp = (((ds1 != null) && (ds2 != null)) ?
                              new VlaBasebandPair(ds1, ds2) :
                              null);

    if (newBbp != null) {
      // Links the new pair back to this configuration as its container.
      newBbp.setContainer(this);
    }
    return newBbp;
  } // makeBasebandFrom

  @Override
  public void actionPerformed(ActionEvent event) {}

  @Override
  public void configureFrom(ResourceSpecification scienceView) {
    throw new UnsupportedOperationException("not yet programmed");
  } // configureFrom

  @XmlList
  private Set<ProcessingType> spectralProcessing = new HashSet<ProcessingType>();


  /**
   * internal (private) method to set all 'old-style' fields to default values
   * so that getters can be used uniformly without a null check
   */

  private void initOldStyleVars() {
    // Seeds A/C from the centre of whichever active band the set's iterator yields first.
    AntennaElectronics src = getSignalSource();
    if (src != null) {
      Set<ReceiverBand> bands = src.getActiveReceivers();
      if (!bands.isEmpty()) {
        Frequency center = bands.iterator().next().getNominalRange().
                getCenterFrequency();
        this.centralFrequencyAC = center;
      }
    }
    // Reached when there is no signal source or no active receiver.
    if (this.centralFrequencyAC == null) {
      this.centralFrequencyAC = new Frequency();
    }
    // B/D starts equal to A/C but as a separate object, so later edits to one leave the other
    // alone.
    this.centralFrequencyBD = this.centralFrequencyAC.clone();
    // Both pairs start flagged as sky frequencies, so getCentralSkyFrequency applies no Doppler
    // shift until a setter says otherwise.
    this.centralFrequencyACIsSkyFrequency = true;
    this.centralFrequencyBDIsSkyFrequency = true;
    this.correlatorMode = CorrelatorMode.CONTINUUM;
    this.bwCodeIfA = BandwidthCode.ZERO;
    this.bwCodeIfB = BandwidthCode.ZERO;
    this.bwCodeIfC = BandwidthCode.ZERO;
    this.bwCodeIfD = BandwidthCode.ZERO;
    this.spectralProcessing = new HashSet<ProcessingType>();
    // Goes through the snapping logic. 3.3 lies between 10/3 and 5/3; it is 0.033 from 10/3 and
    // 1.63 from 5/3, so 10/3 is kept.
    setIntegrationTime(new BigDecimal("3.3"));
  } // initOldStyleVars


  ////////////////////////////////////////////////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////

  /*
   *  Getters and setters.
   */

  public void setAll(Frequency      centFreqAC,
                     Frequency      centFreqBD,
                     BandwidthCode  bwAC,
                     BandwidthCode  bwBD,
                     CorrelatorMode corrMode,
                     Set<ProcessingType> processingOptions,
                     BigDecimal     integrationSeconds) {

    // Each setter runs in turn and both frequencies are flagged as sky frequencies. A null
    // frequency, code or mode throws IllegalArgumentException partway, and fields set before it
    // keep their new values. A null processing set becomes an empty set.
    setCentralFrequency(IFPair.AC, centFreqAC);
    setCentralFrequency(IFPair.BD, centFreqBD);
    setBandwidthCodes(bwAC, bwBD);
    setCorrelatorMode(corrMode);
    setSpectralProcessing(processingOptions);
    setIntegrationTime(integrationSeconds);
  }

  public void setCentralFrequency(IFPair      ifPair,
                                  Frequency   central,
                                  boolean     isSkyFrequency) {
    // Both arguments are checked before anything is stored, so a rejected call changes nothing.
    if (central == null) {
      throw new IllegalArgumentException("Cannot set NULL central frequency.");
    }
    if (ifPair == null) {
      throw new IllegalArgumentException("Cannot use NULL ifPair to set " +
                                         "central frequency.");
    }
    // Only AC and BD are handled. Any other IFPair value ends in the RuntimeException below.
    if (ifPair.equals(IFPair.AC)) {
      this.centralFrequencyAC = central.clone();
      this.centralFrequencyACIsSkyFrequency = isSkyFrequency;
    }
    else if (ifPair.equals(IFPair.BD)) {
      this.centralFrequencyBD = central.clone();
      this.centralFrequencyBDIsSkyFrequency = isSkyFrequency;
    }
    else {
      throw new RuntimeException("PROGRAMMER ERROR: did not expect ifPair = " +
                                 ifPair);
    }
  } // setCentralFrequency


  /**
   * NOTE WELL: the parameter #central will be understood to represent
   * a *SKY* frequency.
   */

  public void setCentralFrequency(IFPair ifPair, Frequency central) {
    // Passes true, so getCentralSkyFrequency will never Doppler-shift this value.
    setCentralFrequency(ifPair, central, true);
  }

  public boolean isSkyFrequency(IFPair ifPair) {
    // Unlike getCentralFrequency there is no explicit null check here, so a null ifPair fails with
    // a NullPointerException from equals.
    if (ifPair.equals(IFPair.AC)) {
      return this.centralFrequencyACIsSkyFrequency;
    }
    else if (ifPair.equals(IFPair.BD)) {
      return this.centralFrequencyBDIsSkyFrequency;
    }
    else {
      throw new RuntimeException("PROGRAMMER ERROR: did not expect ifPair = " +
                                 ifPair);
    }
  }

  public Frequency getCentralFrequency(IFPair ifPair) {
    if (ifPair == null) {
      throw new IllegalArgumentException("Cannot use NULL ifPair to fetch " +
                                         "central frequency.");
    }
    if (ifPair.equals(IFPair.AC)) {
      // A clone is returned because calcLoIfSetupParams edits the returned frequencies in place
      // (set followed by add), and without the clone that would alter the stored centers.
      return this.centralFrequencyAC.clone();
    }
    else if (ifPair.equals(IFPair.BD)) {
      return this.centralFrequencyBD.clone();
    }
    else {
      throw new RuntimeException("PROGRAMMER ERROR: did not expect ifPair = " +
                                 ifPair);
    }
  } // getCentralFrequency

  /**
   * NOTE WELL: if the central frequency of the given IFPair is not a sky
   * frequency and a Doppler tracker is provided, the value returned is
   * shifted by that tracker for the given date (or now, if the date is null).
   *
   * Otherwise this method simply returns the central frequency set for the
   * given IFPair.
   */

  public Frequency getCentralSkyFrequency(IFPair ifPair,
                                          DopplerTracker dt,
                                          Date date)
    throws CoordinateConversionException {

    // This is already a clone, so the shift below never touches the stored center.
    Frequency centerFreq = getCentralFrequency(ifPair);
    if (dt != null && ! isSkyFrequency(ifPair)) {
      // A null date means the shift is computed for the current moment.
      if (date == null) {
        date = new Date();
      }
      centerFreq = dt.calculateShiftedFrequency(centerFreq, date);
    }
    return centerFreq;
  } // getCentralSkyFrequency

  public Frequency getBandwidth(IFPair ifPair) {
    // Only the first IF code of the pair is consulted, so the second IF's code does not affect the
    // result.
    BandwidthCode bwCode = getBandwidthCode(ifPair.getIfCodes().get(0));
    // A mode with no corresponding IF mode is treated as continuum. Otherwise the spectral-line
    // bandwidth depends on both the IF mode and the processing options.
    IFMode ifMode = this.correlatorMode.getCorrespondingIFMode();
    return ((ifMode == null) ?
            bwCode.getBandwidthForContinuum() :
            bwCode.getBandwidthForSpectralLine(ifMode,
                                               this.spectralProcessing));
  } // getBandwidth

  public Frequency getBandwidthNominal(IFPair ifPair) {
    // Ignores the correlator mode. calcLoIfSetupParams uses this nominal width, not getBandwidth.
    BandwidthCode bwCode = getBandwidthCode(ifPair.getIfCodes().get(0));
    return bwCode.getBandwidthNominal();
  } // getBandwidthNominal

  public FrequencyRange getFrequencyRange(IFPair ifPair) {
    // The range is centred on the stored (not Doppler-shifted) normalized center, with the
    // mode-dependent width from getBandwidth.
    Frequency c = getCentralFrequency(ifPair).normalize();
    Frequency w = getBandwidth(ifPair);
    return new FrequencyRange().setCenterAndWidth(c, w);
  } // getFrequencyRange


  /*
   * Given the input parameters and current state, calculate the LO and IF
   * setup parameters.  If all goes well, a 5-element String[] is returned,
   * with the items specified below, *in order*.
   */

  private static final List<String>     RCVR_IF_PAIR_ADD;
  /**
   * Valid integration times in seconds, in descending order: 10, 25/3, 20/3, 5, 10/3, 5/3, 2.5/3
   * and 1.25/3. setIntegrationTime depends on this order.
   */
  private static final List<BigDecimal> INT_TIMES;
  /**
   * The thirds do not terminate, so each division uses DECIMAL128 (34 significant digits); a plain
   * BigDecimal.divide would throw ArithmeticException.
   */
  private static final BigDecimal       DIVISOR;

  static {
    RCVR_IF_PAIR_ADD = new ArrayList<String>();
    RCVR_IF_PAIR_ADD.add(ReceiverBand.EVLA_X.name() + "." + IFPair.AC.name());
    RCVR_IF_PAIR_ADD.add(ReceiverBand.EVLA_X.name() + "." + IFPair.BD.name());
    RCVR_IF_PAIR_ADD.add(ReceiverBand.EVLA_K.name() + "." + IFPair.BD.name());
    RCVR_IF_PAIR_ADD.add(ReceiverBand.EVLA_Ka.name() + "." + IFPair.BD.name());
    RCVR_IF_PAIR_ADD.add(ReceiverBand.EVLA_Q.name() + "." + IFPair.BD.name());

    INT_TIMES = new ArrayList<BigDecimal>();
    DIVISOR = new BigDecimal("3.0");
    INT_TIMES.add(new BigDecimal("10.0"));
    INT_TIMES.add(new BigDecimal("25.0").divide(DIVISOR, MathContext.DECIMAL128));
    INT_TIMES.add(new BigDecimal("20.0").divide(DIVISOR, MathContext.DECIMAL128));
    INT_TIMES.add(new BigDecimal(   "5.0"));
    INT_TIMES.add(new BigDecimal("10.0").divide(DIVISOR, MathContext.DECIMAL128));
    INT_TIMES.add(new BigDecimal( "5.0").divide(DIVISOR, MathContext.DECIMAL128));
    INT_TIMES.add(new BigDecimal( "2.5").divide(DIVISOR, MathContext.DECIMAL128));
    INT_TIMES.add(new BigDecimal( "1.25").divide(DIVISOR, MathContext.DECIMAL128));
  }


  /**
   * Returns, in order: the band's frequency name, the A/C and B/D sslo values in MHz, the
   * conversion path number, and "swapped" or "not swapped". Frequencies come from
   * getCentralSkyFrequency, so non-sky centers are shifted by the given trackers at the given
   * date.
   */
  public String[] calcLoIfSetupParams(DopplerTracker acTracker,
                                      DopplerTracker bdTracker,
                                      Date when)
    throws CoordinateConversionException {

    // Mode PB excludes A/C and mode PA excludes B/D, even when the mode reports using that pair.
    boolean useAC = (this.correlatorMode.uses(IFPair.AC) &&
                     (! this.correlatorMode.equals(CorrelatorMode.PB)));
    boolean useBD = (this.correlatorMode.uses(IFPair.BD) &&
                     (! this.correlatorMode.equals(CorrelatorMode.PA)));
    if ((useAC == false) && (useBD == false)) {
      throw new RuntimeException("PROGRAMMER ERROR: Neither A/C nor B/D " +
                                 "being used.  Corr mode = " + correlatorMode);
    }
    // Reads the signalSource field directly and expects at least one active receiver.
    ReceiverBand band = this.signalSource.getActiveReceivers().first();

    Frequency     skyFreqCtrAC = null;
    Frequency     skyFreqCtrBD = null;
    Frequency     halfBwAC     = null;
    Frequency     halfBwBD     = null;
    Frequency     skyFreqLowAC;
    Frequency     skyFreqLowBD;
    Frequency     ssloAC       = null;
    Frequency     ssloBD       = null;
    // Every path through the switch below overwrites this -1.
    int           t303Path     = -1;
    boolean       swappedIFs   = false;

    /*
     * gather the facts
     */

    if (useAC) {
      skyFreqCtrAC = getCentralSkyFrequency(IFPair.AC, acTracker, when);
      // Uses half of the nominal width, so the spectral mode does not move the LO edges.
      halfBwAC     = ((getBandwidthNominal(IFPair.AC)).divideBy("2.0"));

      // When B/D is unused it mirrors A/C, so the later arithmetic has values on both sides.
      skyFreqCtrBD = (useBD) ? (getCentralSkyFrequency(IFPair.BD,
                                                       bdTracker,
                                                       when)) :
                               (skyFreqCtrAC.clone());
      halfBwBD     = (useBD) ? ((getBandwidthNominal(IFPair.BD)).
                                divideBy("2.0")) :
                               (halfBwAC.clone());
    }
    else if (useBD) {
      skyFreqCtrBD = (getCentralSkyFrequency(IFPair.BD, bdTracker, when));
      halfBwBD     = ((getBandwidthNominal(IFPair.BD)).divideBy("2.0"));

      skyFreqCtrAC = skyFreqCtrBD.clone();
      halfBwAC     = halfBwBD.clone();
    }

    // Each center is cloned before subtracting so it stays intact. For example, a 10 GHz center
    // with a 1 GHz nominal width gives a half width of 500 MHz and a low edge of 9.5 GHz.
    skyFreqLowAC = skyFreqCtrAC.clone().subtract(halfBwAC);
    skyFreqLowBD = skyFreqCtrBD.clone().subtract(halfBwBD);

    //
    // special handling for Ka when only B/D is used
    //

    if ((useBD) && (! useAC) && (band.equals(ReceiverBand.EVLA_Ka))) {
      // With only B/D in use on Ka, the A/C low edge is pinned at 35.0 GHz and its center sits one
      // half width (copied from B/D) above it.
      skyFreqLowAC = (new Frequency("35.0", FrequencyUnits.GIGAHERTZ));
      skyFreqCtrAC = skyFreqLowAC.clone().add(halfBwAC);
    }

    /*
     * Assign sslo frequencies to the A/C and B/D IFs according to the
     * receiver band.
     */

    selectBand:
    switch(band) {

      case EVLA_X:
        t303Path = 0;
        // X puts both sslo values at the upper edge (center plus half width) and uses path 0.
        ssloAC   = skyFreqCtrAC.add(halfBwAC);
        ssloBD   = skyFreqCtrBD.add(halfBwBD);
        break selectBand;

      case EVLA_Ku:
        t303Path = 2;
        // Ku puts both sslo values at the lower edge and uses path 2.
        ssloAC   = skyFreqCtrAC.subtract(halfBwAC);
        ssloBD   = skyFreqCtrBD.subtract(halfBwBD);
        break selectBand;

      // There is no break, so after any Ka adjustment control falls into the K/Q handling. That
      // handling still uses the low edges computed before the adjustment.
      case EVLA_Ka:

        /*
         * the A/C low edge is below the minimum A/C low frequency
         */

        if (skyFreqLowAC.compareTo(VlaConfigurationValidator.MIN_AC_LOW_FREQ) < 0) {

          /*
           * If the B/D low edge is below it as well, move the A/C center
           * so that its low edge sits at the minimum.
           */

          if (skyFreqLowBD.compareTo(VlaConfigurationValidator.MIN_AC_LOW_FREQ) < 0) {
            // Sets the center to the minimum and then adds one half width, which leaves the A/C
            // low edge exactly at the minimum.
            skyFreqCtrAC.set(VlaConfigurationValidator.MIN_AC_LOW_FREQ.getValue(),
                             VlaConfigurationValidator.MIN_AC_LOW_FREQ.getUnits());
            skyFreqCtrAC.add(halfBwAC);
          }

          else if (! useConversionPath(skyFreqLowAC, skyFreqLowBD, band)) {

            /*
             * Swap the IFs; the K and Q handling below then applies.
             */

            Frequency swap = skyFreqCtrAC;
            skyFreqCtrAC = skyFreqCtrBD;
            skyFreqCtrBD = swap;
            swap = halfBwAC;
            halfBwAC = halfBwBD;
            halfBwBD = swap;
            // useConversionPath has just returned false for these same low edges, so the
            // fall-through below also takes the default path 0 and the result reports "swapped"
            // with path 0.
            swappedIFs = true;
          }
        }

      case EVLA_K:
      case EVLA_Q:

        /*
         * If the conversion path is needed (see useConversionPath), put
         * the higher IF on A/C and use conversion path 1; otherwise use
         * conversion path 0.
         */

        if (useConversionPath(skyFreqLowAC, skyFreqLowBD, band)) {
          // Puts the higher center on A/C and swaps the half widths with it, so each width stays
          // with its own IF.
          if (skyFreqCtrBD.compareTo(skyFreqCtrAC) > 0) {

            Frequency swap = skyFreqCtrAC;
            skyFreqCtrAC = skyFreqCtrBD;
            skyFreqCtrBD = swap;
            swap = halfBwAC;
            halfBwAC = halfBwBD;
            halfBwBD = swap;
            swappedIFs = true;
          }
          // Path 1 puts A/C at its lower edge and B/D at its upper edge.
          t303Path = 1;
          ssloAC = skyFreqCtrAC.subtract(halfBwAC);
          ssloBD = skyFreqCtrBD.add(halfBwBD);
          break selectBand;
        }

      // Reached by any band not listed above, and by K, Q or Ka when no conversion path is needed:
      // both sslo values sit at the lower edge.
      default:
        t303Path = 0;
        ssloAC = skyFreqCtrAC.subtract(halfBwAC);
        ssloBD = skyFreqCtrBD.subtract(halfBwBD);
        break selectBand;
    }

    /*
     * regardless of what path was taken above, we have valid
     * values to use in calculating to frequency representations,
     * in MHz, for the first and second LOs, and we also know
     * whether the IFs are being swapped.
     */

    String[] result = new String[5];

    //
    // BAND
    //

    result[0] = band.getFrequencyName();

    //
    // SSLO_AC
    //

    result[1] = sUtil.formatNoScientificNotation(ssloAC.toUnits(FrequencyUnits.MEGAHERTZ),
                                                 1, 10);

    //
    // SSLO_BD
    //

    result[2] = sUtil.formatNoScientificNotation(ssloBD.toUnits(FrequencyUnits.MEGAHERTZ),
                                                 1, 10);

    //
    // CONVERSION_PATH
    //

    result[3] = Integer.toString(t303Path);

    //
    // IF_SWAP
    //

    result[4] = ((swappedIFs) ?
                 "swapped" :
                 "not swapped");

    // Elements 1 and 2 are MHz values written without scientific notation, so the caller gets
    // plain decimal text.
    return result;

  } // calcLoIfSetupParams

  /**
   * For Ka, a low edge below the A/C minimum forces the conversion path. Otherwise the path is
   * needed when the width between the two low edges plus a 50 MHz allowance reaches 3000 MHz. For
   * example, low edges of 20.0 and 22.95 GHz give 2950 + 50 = 3000, which is true, while 22.9 GHz
   * gives 2950, which is false.
   */
  private boolean useConversionPath(Frequency acLowSky,
                                    Frequency bdLowSky,
                                    ReceiverBand band) {

    /*
     * Special case: for Ka, if either of the low edges is below the
     * minimum A/C low frequency, use the conversion path.
     */

    if ((band.equals(ReceiverBand.EVLA_Ka)) &&
        ((acLowSky.compareTo(VlaConfigurationValidator.MIN_AC_LOW_FREQ) < 0) ||
         (bdLowSky.compareTo(VlaConfigurationValidator.MIN_AC_LOW_FREQ) < 0)))
      return true;

    /*
     * If the span between the low edges (plus a bandwidth allowance)
     * reaches or passes the 3000 MHz mark, returns true.
     */

    double                bandwidthProxy = 50.;
    double                maxSpan        = 3000.;
    FrequencyRange        lowEdgeSpan;

    lowEdgeSpan = new FrequencyRange(acLowSky, bdLowSky);
    double span = lowEdgeSpan.getWidth().toUnits(FrequencyUnits.MEGAHERTZ).
            doubleValue();
    span += bandwidthProxy;

    return (span >= maxSpan);
  }

  public List<BigDecimal> getValidIntegrationTimes() {
    // Returns a copy, so callers cannot alter the shared table that setIntegrationTime snaps to.
    return new ArrayList<BigDecimal>(INT_TIMES);
  }

  /**
   * Sets the integration time to the nearest valid value (ties go to the
   * larger one).  Values at or above the largest valid time get the largest,
   * values below the smallest get the smallest.
   */

  public void setIntegrationTime(BigDecimal seconds) {
    if (seconds == null) {
      throw new IllegalArgumentException("NULL is not a valid " +
                                         "integration time.");
    }

    BigDecimal smaller;
    BigDecimal larger;
    double     distToSmaller;
    double     distToLarger;
    int        count;

    // Cleared so the check at the end can tell whether the loop found a bracketing pair.
    this.integrationTimeInSeconds = null;
    smaller = INT_TIMES.get(0);

    // INT_TIMES is descending, so its first entry is the largest. Any request of 10 s or more gets
    // 10 s.
    if (seconds.compareTo(smaller) >= 0) {
      this.integrationTimeInSeconds = smaller;
      return;
    }

    count = INT_TIMES.size();

    // Walks adjacent pairs (larger, smaller) until the request is at least the smaller one. A
    // request of 4.0 stops at 5 and 10/3; it is 1.0 from 5 and about 0.667 from 10/3, so 10/3 is
    // chosen.
    for (int i=1; i < count; i++) {
      larger  = smaller;
      smaller = INT_TIMES.get(i);

      if (seconds.compareTo(smaller) >= 0) {
        distToLarger = larger.subtract(seconds).doubleValue();
        distToSmaller = seconds.subtract(smaller).doubleValue();

        // The <= comparison gives ties to the larger value. The distances are compared as doubles.
        this.integrationTimeInSeconds = ((distToLarger <= distToSmaller) ?
                                         larger :
                                         smaller);
        break;
      }
    }

    // Reached only when the request is below 1.25/3, so the loop never broke and smaller is left
    // at the last, smallest entry.
    if (this.integrationTimeInSeconds == null) {
      this.integrationTimeInSeconds = smaller;
    }

  } // setIntegrationTime

  public BigDecimal getIntegrationTime() {
    return this.integrationTimeInSeconds;
  }

  public void setCorrelatorMode(CorrelatorMode newMode) {
    if (newMode == null) {
      throw new IllegalArgumentException("Cannot set NULL correlator mode.");
    }
    this.correlatorMode = newMode;
  } // setCorrelatorMode

  public CorrelatorMode getCorrelatorMode() {
    return this.correlatorMode;
  } // getCorrelatorMode


  // ------------- BEGIN BandwidthCode methods -----------------------

  public void setBandwidthCode(IFCode ifCode, BandwidthCode bwCode) {
    if (bwCode == null) {
      throw new IllegalArgumentException("Cannot set NULL bandwidth code.");
    }
    if (ifCode == null) {
      throw new IllegalArgumentException("Cannot use NULL ifCode to set " +
                                         "bandwidth code.");
    }
    // Only IFs A to D are stored. Any other code reaches the RuntimeException below.
    if (IFCode.A.equals(ifCode)) {
      this.bwCodeIfA = bwCode;
    }
    else if (IFCode.B.equals(ifCode)) {
      this.bwCodeIfB = bwCode;
    }
    else if (IFCode.C.equals(ifCode)) {
      this.bwCodeIfC = bwCode;
    }
    else if (IFCode.D.equals(ifCode)) {
      this.bwCodeIfD = bwCode;
    }
    else {
      throw new RuntimeException("PROGRAMMER ERROR: did not expect " +
                                 "ifCode = " + ifCode);
    }
  } // setBandwidthCode

  /**
   * NOTE WELL: a null parameter is rejected with an
   * IllegalArgumentException.
   */

  public void setBandwidthCodes(BandwidthCode ifA,
                                BandwidthCode ifB,
                                BandwidthCode ifC,
                                BandwidthCode ifD) {

    // Each code is checked just before it is assigned, so a null for a later IF throws after the
    // earlier IFs have already been updated.
    this.bwCodeIfA = checkForNull(ifA, "A");
    this.bwCodeIfB = checkForNull(ifB, "B");
    this.bwCodeIfC = checkForNull(ifC, "C");
    this.bwCodeIfD = checkForNull(ifD, "D");
  } // setBandwidthCodes

  public void setBandwidthCodes(BandwidthCode ifsAC, BandwidthCode ifsBD) {
    // A and C take the A/C code, and B and D take the B/D code.
    setBandwidthCodes(ifsAC, ifsBD, ifsAC, ifsBD);
  }

  private BandwidthCode checkForNull(BandwidthCode bwc, String ifCode) {
    if (bwc == null) {
      throw new IllegalArgumentException("NULL is not a valid bandwidth " +
                                         "code for IF " + ifCode + ".");
    }
    return bwc;
  } // checkForNull


  public BandwidthCode getBandwidthCode(IFCode ifCode) {
    if (ifCode == null) {
      throw new IllegalArgumentException("Cannot use NULL ifCode to fetch " +
                                         "bandwidth code.");
    }
    // Returns the stored code itself, never null after construction, because every setter rejects
    // null.
    if (IFCode.A.equals(ifCode)) {
      return this.bwCodeIfA;
    }
    else if (IFCode.B.equals(ifCode)) {
      return this.bwCodeIfB;
    }
    else if (IFCode.C.equals(ifCode)) {
      return this.bwCodeIfC;
    }
    else if (IFCode.D.equals(ifCode)) {
      return this.bwCodeIfD;
    }
    else {
      throw new RuntimeException("PROGRAMMER ERROR: did not expect " +
                                 "ifCode = " + ifCode);
    }
  } // getBandwidthCode

  // ------------- END BandwidthCode methods -----------------------


  public Set<ProcessingType> getSpectralProcessing() {
    // Returns the live set, so changes made by the caller change this configuration and its equals
    // and hashCode.
    return this.spectralProcessing;
  }

  public void setSpectralProcessing(Set<ProcessingType> options) {
    // Keeps the caller's set itself rather than a copy. A null becomes a new empty set, which
    // keeps the non-null rule that equals and hashCode rely on.
    this.spectralProcessing = ((options == null) ?
                               (new HashSet<ProcessingType>()) :
                               options);
  }

  private String getPersistentSpecOpts() {
    // Collected in a HashSet, so the order of names in the text is not fixed.
    Collection<String> strings = new HashSet<String>();
    for (ProcessingType pt : this.spectralProcessing) {
      strings.add(pt.name());
    }
    return sUtil.fromCollection(strings, " | ");
  } // getPersistentSpecOpts

  private void setPersistentSpecOpts(String text) {
    // Clears the current set first, so a null text leaves it empty. Each piece between " | "
    // separators must be a ProcessingType name for valueOf.
    this.spectralProcessing.clear();
    if (text != null) {
      Collection<String> ptNames = sUtil.toCollection(text, " | ", null);
      for (String ptName : ptNames) {
        this.spectralProcessing.add(ProcessingType.valueOf(ptName));
      }
    }
  } // setPersistentSpecOpts


  @Override
  public Validator getValidator() {
    // A new validator is created on each call.
    return new VlaConfigurationValidator();
  }

  @Override
  public void notifyCreatedFromXml() {}

  /**
   * When the correlator mode uses a single IF pair, copies the central
   * frequency and bandwidth codes of the pair in use onto the unused pair.
   *
   * If A/C is the unused pair and the active receiver is Ka, the A/C
   * central frequency is set to 33.0 instead of being copied from B/D.
   */

  public void tidyUp() {
    // Modes that use both pairs, or none, are left untouched.
    if (this.correlatorMode.getIfPairCount() != 1) return;
    // A mode code naming A or C means A/C is in use, so its center and codes are copied onto B/D,
    // with B taking A's code and D taking C's.
    if (this.correlatorMode.getCode().contains("A") ||
        this.correlatorMode.getCode().contains("C")) {
      this.centralFrequencyBD = this.centralFrequencyAC.clone();
      this.bwCodeIfB = this.bwCodeIfA;
      this.bwCodeIfD = this.bwCodeIfC;
    }
    else {
      ReceiverBand band = null;
      AntennaElectronics src = getSignalSource();
      if (src != null) {
        Set<ReceiverBand> bands = src.getActiveReceivers();
        if (! bands.isEmpty()) {
          band = bands.iterator().next();
        }
      }
      // The band is taken the same way as in initOldStyleVars. Without a source or active
      // receiver, the B/D center is copied.
      if ((band != null) && (band.equals(ReceiverBand.EVLA_Ka))) {
        this.centralFrequencyAC = new Frequency("33.0");
      }
      else {
        this.centralFrequencyAC = this.centralFrequencyBD.clone();
      }
      // A takes B's code and C takes D's code.
      this.bwCodeIfA = this.bwCodeIfB;
      this.bwCodeIfC = this.bwCodeIfD;
    }
  } // tidyUp


  ////////////////////////////////////////////////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////

  @Override
  public VlaConfiguration cloneBackend() {
    VlaConfiguration clone = null;
    try {
      // After the superclass copy, the two frequencies and the processing set get their own
      // copies. The other fields keep whatever super.cloneBackend produced. Any exception is
      // rethrown unchecked.
      clone = (VlaConfiguration)(super.cloneBackend());
      clone.centralFrequencyAC = this.centralFrequencyAC.clone();
      clone.centralFrequencyBD = this.centralFrequencyBD.clone();
      clone.spectralProcessing = new HashSet<ProcessingType>(this.spectralProcessing);
    }
    catch (Exception ex) {
      throw new RuntimeException(ex);
    }
    return clone;
  } // cloneBackend

  @Override
  public Object clone() {
    // Delegates, so clone() also returns a VlaConfiguration with its own frequencies and
    // processing set.
    return cloneBackend();
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    // The cast below is reached only when super.equals accepted o.
    if (super.equals(o) == false) return false;

    VlaConfiguration other = (VlaConfiguration)o;
    // Compares the mode, the four codes, the processing set, the integration time and both
    // centers. The sky-frequency flags are not part of the comparison.
    return ((other.correlatorMode.equals(this.correlatorMode)) &&
            (other.bwCodeIfA.equals(this.bwCodeIfA)) &&
            (other.bwCodeIfB.equals(this.bwCodeIfB)) &&
            (other.bwCodeIfC.equals(this.bwCodeIfC)) &&
            (other.bwCodeIfD.equals(this.bwCodeIfD)) &&
            (other.spectralProcessing.equals(this.spectralProcessing)) &&
            (other.integrationTimeInSeconds.equals(this.integrationTimeInSeconds)) &&
            (other.centralFrequencyAC.equals(this.centralFrequencyAC)) &&
            (other.centralFrequencyBD.equals(this.centralFrequencyBD)));
  } // equals

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Folds in the same fields equals compares, each step multiplying by 37, so equal
    // configurations give equal hashes as long as the superclass parts agree.
    result = (37 * result) + this.correlatorMode.hashCode();
    result = (37 * result) + this.bwCodeIfA.hashCode();
    result = (37 * result) + this.bwCodeIfB.hashCode();
    result = (37 * result) + this.bwCodeIfC.hashCode();
    result = (37 * result) + this.bwCodeIfD.hashCode();
    result = (37 * result) + this.spectralProcessing.hashCode();
    result = (37 * result) + this.integrationTimeInSeconds.hashCode();
    result = (37 * result) + this.centralFrequencyAC.hashCode();
    result = (37 * result) + this.centralFrequencyBD.hashCode();
    return result;
  } // hashCode

}
