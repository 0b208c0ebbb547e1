/*
 * Registry the JAXB runtime uses to create the vci binding classes. Each createX method returns a
 * new, empty instance built through the no-argument constructor, and the factory holds no state
 * except one shared QName. Factory methods for nested classes join the outer and inner class
 * names, which keeps them apart from top-level classes with the same simple name. The single
 * @XmlElementDecl method declares a global description element whose content is a plain string,
 * which no bound class represents, so it is built as a JAXBElement instead of a class instance.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _Description_QNAME = new QName("http://www.selmetor.ca/namespaces/widar", "description");


    /**
     * Public no-argument constructor so the JAXB runtime can create the registry reflectively; it
     * sets nothing up.
     */
    public ObjectFactory() {
    }


    /**
     * Like every plain factory method here, this returns a fresh object whose fields are null or
     * zero; nothing is cached or shared between calls.
     */
    public CmDeleteSubarray createCmDeleteSubarray() {
        return new CmDeleteSubarray();
    }


    public BaseBandHw createBaseBandHw() {
        return new BaseBandHw();
    }


    public WideBandCorrelator createWideBandCorrelator() {
        return new WideBandCorrelator();
    }


    public PhaseBinModel createPhaseBinModel() {
        return new PhaseBinModel();
    }


    public ActivationTrigger createActivationTrigger() {
        return new ActivationTrigger();
    }


    public MsgCommentType createMsgCommentType() {
        return new MsgCommentType();
    }


    public BlbProdIntegration createBlbProdIntegration() {
        return new BlbProdIntegration();
    }


    public RadarMode createRadarMode() {
        return new RadarMode();
    }


    public VciRequest createVciRequest() {
        return new VciRequest();
    }


    public VciReport createVciReport() {
        return new VciReport();
    }


    public CbeProcessing createCbeProcessing() {
        return new CbeProcessing();
    }


    public BlbPair createBlbPair() {
        return new BlbPair();
    }


    public Gating createGating() {
        return new Gating();
    }


    public VciAccept createVciAccept() {
        return new VciAccept();
    }


    public VciAck createVciAck() {
        return new VciAck();
    }


    public NoiseDiode createNoiseDiode() {
        return new NoiseDiode();
    }


    public Bb createBb() {
        return new Bb();
    }


    /**
     * Builds the nested PhaseBinModel.ModelCff, the element type of PhaseBinModel's modelCff list.
     * The top-level ModelCff from createModelCff is a different class and cannot be added to that
     * list.
     */
    public PhaseBinModel.ModelCff createPhaseBinModelModelCff() {
        return new PhaseBinModel.ModelCff();
    }


    public ActQueue createActQueue() {
        return new ActQueue();
    }


    public ActivationReport createActivationReport() {
        return new ActivationReport();
    }


    public CmFlushCmibQueues createCmFlushCmibQueues() {
        return new CmFlushCmibQueues();
    }


    public CfgQueue createCfgQueue() {
        return new CfgQueue();
    }


    public Cc createCc() {
        return new Cc();
    }


    public CmAlerts createCmAlerts() {
        return new CmAlerts();
    }


    public Trowable createTrowable() {
        return new Trowable();
    }


    public BbSlopeTable createBbSlopeTable() {
        return new BbSlopeTable();
    }


    public Component createComponent() {
        return new Component();
    }


    public ListOfStations createListOfStations() {
        return new ListOfStations();
    }


    public GateModel createGateModel() {
        return new GateModel();
    }


    public VciStbDelayModel createVciStbDelayModel() {
        return new VciStbDelayModel();
    }


    public StationPacking createStationPacking() {
        return new StationPacking();
    }


    public VciLog createVciLog() {
        return new VciLog();
    }


    /**
     * Nested SwBaseband of SwitchedPowerTable, named outer-then-inner.
     */
    public SwitchedPowerTable.SwBaseband createSwitchedPowerTableSwBaseband() {
        return new SwitchedPowerTable.SwBaseband();
    }


    public CmMonitorControl createCmMonitorControl() {
        return new CmMonitorControl();
    }


    public Station createStation() {
        return new Station();
    }


    public QueryCfgStatus createQueryCfgStatus() {
        return new QueryCfgStatus();
    }


    public VciReject createVciReject() {
        return new VciReject();
    }


    public PhaseBinning createPhaseBinning() {
        return new PhaseBinning();
    }


    public IfdDefault createIfdDefault() {
        return new IfdDefault();
    }


    /**
     * Innermost of three nesting levels: the outer level comes from createVciStbDelayModel and the
     * middle one from createVciStbDelayModelBbDelayModel. It is a separate type from the top-level
     * SbDelayModel made by createSbDelayModel.
     */
    public VciStbDelayModel.BbDelayModel.SbDelayModel createVciStbDelayModelBbDelayModelSbDelayModel() {
        return new VciStbDelayModel.BbDelayModel.SbDelayModel();
    }


    public VciNack createVciNack() {
        return new VciNack();
    }


    /**
     * Nested BbSlope of BbSlopeTable, named by the same outer-then-inner rule.
     */
    public BbSlopeTable.BbSlope createBbSlopeTableBbSlope() {
        return new BbSlopeTable.BbSlope();
    }


    public Originator createOriginator() {
        return new Originator();
    }


    public SubBand createSubBand() {
        return new SubBand();
    }


    public Host createHost() {
        return new Host();
    }


    public VciResponse createVciResponse() {
        return new VciResponse();
    }


    public CbeOutputQueue createCbeOutputQueue() {
        return new CbeOutputQueue();
    }


    public CmLogging createCmLogging() {
        return new CmLogging();
    }


    public RefMessage createRefMessage() {
        return new RefMessage();
    }


    public VciReporting createVciReporting() {
        return new VciReporting();
    }


    /**
     * Nested in CbeProcessing, as is AverageFrequency from createCbeProcessingAverageFrequency.
     */
    public CbeProcessing.Window createCbeProcessingWindow() {
        return new CbeProcessing.Window();
    }


    public Property createProperty() {
        return new Property();
    }


    public PolProducts createPolProducts() {
        return new PolProducts();
    }


    public BbParams createBbParams() {
        return new BbParams();
    }


    public BaseBand createBaseBand() {
        return new BaseBand();
    }


    public SummedArray createSummedArray() {
        return new SummedArray();
    }


    public AutoCorrSubset createAutoCorrSubset() {
        return new AutoCorrSubset();
    }


    public ModifySummedArray createModifySummedArray() {
        return new ModifySummedArray();
    }


    public SwitchedPowerTable createSwitchedPowerTable() {
        return new SwitchedPowerTable();
    }


    public StationInputOutput createStationInputOutput() {
        return new StationInputOutput();
    }


    public ProductPacking createProductPacking() {
        return new ProductPacking();
    }


    public SubArray createSubArray() {
        return new SubArray();
    }


    public SbParams createSbParams() {
        return new SbParams();
    }


    public ModuleLocation createModuleLocation() {
        return new ModuleLocation();
    }


    public BbDelayModel createBbDelayModel() {
        return new BbDelayModel();
    }


    public SbDelayModel createSbDelayModel() {
        return new SbDelayModel();
    }


    public Antenna createAntenna() {
        return new Antenna();
    }


    public ToneExtraction createToneExtraction() {
        return new ToneExtraction();
    }


    /**
     * Middle level of the VciStbDelayModel nesting, separate from the top-level BbDelayModel built
     * by createBbDelayModel.
     */
    public VciStbDelayModel.BbDelayModel createVciStbDelayModelBbDelayModel() {
        return new VciStbDelayModel.BbDelayModel();
    }


    public Pp createPp() {
        return new Pp();
    }


    /**
     * Two levels inside SwitchedPowerTable, below the SwBaseband from
     * createSwitchedPowerTableSwBaseband.
     */
    public SwitchedPowerTable.SwBaseband.SwPower createSwitchedPowerTableSwBasebandSwPower() {
        return new SwitchedPowerTable.SwBaseband.SwPower();
    }


    public WidarHost createWidarHost() {
        return new WidarHost();
    }


    /**
     * Builds the top-level ModelCff, not PhaseBinModel.ModelCff; the two share a simple name but
     * are separate types.
     */
    public ModelCff createModelCff() {
        return new ModelCff();
    }


    public Wpp createWpp() {
        return new Wpp();
    }


    public Baseline createBaseline() {
        return new Baseline();
    }


    public CtrlQueue createCtrlQueue() {
        return new CtrlQueue();
    }


    public AffectedComponent createAffectedComponent() {
        return new AffectedComponent();
    }


    public CbeProcessing.AverageFrequency createCbeProcessingAverageFrequency() {
        return new CbeProcessing.AverageFrequency();
    }


    public Vdif createVdif() {
        return new Vdif();
    }


    public StationHw createStationHw() {
        return new StationHw();
    }


    public ModelCoeff createModelCoeff() {
        return new ModelCoeff();
    }


    /**
     * Wraps the string in a JAXBElement tagged with the description QName and declared type
     * String. The null scope argument makes JAXBElement treat it as a global element. Marshalling
     * the result writes a description element whose text is the given string.
     */
    @XmlElementDecl(namespace = "http://www.selmetor.ca/namespaces/widar", name = "description")
    public JAXBElement<String> createDescription(String value) {
        return new JAXBElement<String>(_Description_QNAME, String.class, null, value);
    }

}
