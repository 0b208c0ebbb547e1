/*
 * Creates the objects JAXB needs for the Sesame XML classes, including the JAXBElement wrappers
 * for the child elements of a Resolver. A JAXBContext built on this package reads the
 * @XmlElementDecl methods here. It uses them to match each element name listed in Resolver's
 * @XmlElementRefs to a value type. Code that builds a Resolver by hand calls the createResolver*
 * methods and adds each result to Resolver's mixed list. To add a Resolver child, you need a QName
 * constant, a scoped declaration here and a matching @XmlElementRef in Resolver.
 */
package edu.lorvero.sss.astronomy.sesame;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.namespace.QName;

/**
 * JAXB registry that creates the Sesame response types and the
 * elements that may appear inside a {@link Resolver}.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Shared names for the Resolver children, all in the empty namespace, so the elements carry no
     * namespace prefix. Every wrapper of one kind reuses the same QName, and readers of Resolver's
     * list tell elements apart by comparing against these names.
     */
    private final static QName _ResolverVel_QNAME = new QName("", "Vel");
    private final static QName _ResolverMType_QNAME = new QName("", "MType");
    private final static QName _ResolverOname_QNAME = new QName("", "oname");
    private final static QName _ResolverAlias_QNAME = new QName("", "alias");
    private final static QName _ResolverJradeg_QNAME = new QName("", "jradeg");
    private final static QName _ResolverRefPos_QNAME = new QName("", "refPos");
    private final static QName _ResolverNrefs_QNAME = new QName("", "nrefs");
    private final static QName _ResolverErrDEmas_QNAME = new QName("", "errDEmas");
    private final static QName _ResolverSpType_QNAME = new QName("", "spType");
    private final static QName _ResolverErrRAmas_QNAME = new QName("", "errRAmas");
    private final static QName _ResolverMag_QNAME = new QName("", "mag");
    private final static QName _ResolverERROR_QNAME = new QName("", "ERROR");
    private final static QName _ResolverJpos_QNAME = new QName("", "jpos");
    private final static QName _ResolverPm_QNAME = new QName("", "pm");
    private final static QName _ResolverJdedeg_QNAME = new QName("", "jdedeg");
    private final static QName _ResolverOtype_QNAME = new QName("", "otype");
    private final static QName _ResolverINFO_QNAME = new QName("", "INFO");
    private final static QName _ResolverSpNum_QNAME = new QName("", "spNum");
    private final static QName _ResolverZ_QNAME = new QName("", "z");

    public ObjectFactory() {
    }

    /**
     * These return new, empty instances; the lists inside them are only created when their getters
     * are first called.
     */
    public Resolver createResolver() {
        return new Resolver();
    }

    public Target createTarget() {
        return new Target();
    }

    public Sesame createSesame() {
        return new Sesame();
    }

    /**
     * PmVector is the value type of the pm element declared further down.
     */
    public PmVector createPmVector() {
        return new PmVector();
    }

    public Target.Name createTargetName() {
        return new Target.Name();
    }

    public Veqr createVeqr() {
        return new Veqr();
    }

    /**
     * The scope Resolver.class makes this element name count only inside a Resolver element. Each
     * wrapper bundles three things: the element name, the declared value type (here Veqr) and that
     * scope. Vel, mag and z all wrap a Veqr and differ only in their QName.
     */
    @XmlElementDecl(namespace = "", name = "Vel", scope = Resolver.class)
    public JAXBElement<Veqr> createResolverVel(Veqr value) {
        return new JAXBElement<Veqr>(_ResolverVel_QNAME, Veqr.class, Resolver.class, value);
    }

    /**
     * The CollapsedStringAdapter is applied when the XML is read. It trims the text and turns each
     * run of whitespace into one space, so "  G2   V " becomes "G2 V". When writing, the string is
     * passed through unchanged. Only MType, spType, otype and spNum have this adapter.
     */
    @XmlElementDecl(namespace = "", name = "MType", scope = Resolver.class)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    public JAXBElement<String> createResolverMType(String value) {
        return new JAXBElement<String>(_ResolverMType_QNAME, String.class, Resolver.class, value);
    }

    /**
     * No adapter here, so oname text keeps its whitespace exactly as read; the same holds for
     * alias, refPos, ERROR, INFO and jpos.
     */
    @XmlElementDecl(namespace = "", name = "oname", scope = Resolver.class)
    public JAXBElement<String> createResolverOname(String value) {
        return new JAXBElement<String>(_ResolverOname_QNAME, String.class, Resolver.class, value);
    }

    @XmlElementDecl(namespace = "", name = "alias", scope = Resolver.class)
    public JAXBElement<String> createResolverAlias(String value) {
        return new JAXBElement<String>(_ResolverAlias_QNAME, String.class, Resolver.class, value);
    }

    /**
     * Decimal values use BigDecimal, so the text is kept at its written precision. For example,
     * createResolverJradeg(new BigDecimal("10.68")) added to a Resolver's list is written as
     * <jradeg>10.68</jradeg> inside that Resolver.
     */
    @XmlElementDecl(namespace = "", name = "jradeg", scope = Resolver.class)
    public JAXBElement<BigDecimal> createResolverJradeg(BigDecimal value) {
        return new JAXBElement<BigDecimal>(_ResolverJradeg_QNAME, BigDecimal.class, Resolver.class, value);
    }

    @XmlElementDecl(namespace = "", name = "refPos", scope = Resolver.class)
    public JAXBElement<String> createResolverRefPos(String value) {
        return new JAXBElement<String>(_ResolverRefPos_QNAME, String.class, Resolver.class, value);
    }

    /**
     * nrefs is read as a BigInteger, so a count of any size fits without overflow.
     */
    @XmlElementDecl(namespace = "", name = "nrefs", scope = Resolver.class)
    public JAXBElement<BigInteger> createResolverNrefs(BigInteger value) {
        return new JAXBElement<BigInteger>(_ResolverNrefs_QNAME, BigInteger.class, Resolver.class, value);
    }

    @XmlElementDecl(namespace = "", name = "errDEmas", scope = Resolver.class)
    public JAXBElement<BigDecimal> createResolverErrDEmas(BigDecimal value) {
        return new JAXBElement<BigDecimal>(_ResolverErrDEmas_QNAME, BigDecimal.class, Resolver.class, value);
    }

    @XmlElementDecl(namespace = "", name = "spType", scope = Resolver.class)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    public JAXBElement<String> createResolverSpType(String value) {
        return new JAXBElement<String>(_ResolverSpType_QNAME, String.class, Resolver.class, value);
    }

    @XmlElementDecl(namespace = "", name = "errRAmas", scope = Resolver.class)
    public JAXBElement<BigDecimal> createResolverErrRAmas(BigDecimal value) {
        return new JAXBElement<BigDecimal>(_ResolverErrRAmas_QNAME, BigDecimal.class, Resolver.class, value);
    }

    @XmlElementDecl(namespace = "", name = "mag", scope = Resolver.class)
    public JAXBElement<Veqr> createResolverMag(Veqr value) {
        return new JAXBElement<Veqr>(_ResolverMag_QNAME, Veqr.class, Resolver.class, value);
    }

    /**
     * ERROR and INFO are plain text children of a Resolver. They are separate from the ERROR and
     * INFO string lists that Target holds directly.
     */
    @XmlElementDecl(namespace = "", name = "ERROR", scope = Resolver.class)
    public JAXBElement<String> createResolverERROR(String value) {
        return new JAXBElement<String>(_ResolverERROR_QNAME, String.class, Resolver.class, value);
    }

    @XmlElementDecl(namespace = "", name = "jpos", scope = Resolver.class)
    public JAXBElement<String> createResolverJpos(String value) {
        return new JAXBElement<String>(_ResolverJpos_QNAME, String.class, Resolver.class, value);
    }

    /**
     * pm is the only Resolver child whose value is a PmVector.
     */
    @XmlElementDecl(namespace = "", name = "pm", scope = Resolver.class)
    public JAXBElement<PmVector> createResolverPm(PmVector value) {
        return new JAXBElement<PmVector>(_ResolverPm_QNAME, PmVector.class, Resolver.class, value);
    }

    @XmlElementDecl(namespace = "", name = "jdedeg", scope = Resolver.class)
    public JAXBElement<BigDecimal> createResolverJdedeg(BigDecimal value) {
        return new JAXBElement<BigDecimal>(_ResolverJdedeg_QNAME, BigDecimal.class, Resolver.class, value);
    }

    @XmlElementDecl(namespace = "", name = "otype", scope = Resolver.class)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    public JAXBElement<String> createResolverOtype(String value) {
        return new JAXBElement<String>(_ResolverOtype_QNAME, String.class, Resolver.class, value);
    }

    @XmlElementDecl(namespace = "", name = "INFO", scope = Resolver.class)
    public JAXBElement<String> createResolverINFO(String value) {
        return new JAXBElement<String>(_ResolverINFO_QNAME, String.class, Resolver.class, value);
    }

    @XmlElementDecl(namespace = "", name = "spNum", scope = Resolver.class)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    public JAXBElement<String> createResolverSpNum(String value) {
        return new JAXBElement<String>(_ResolverSpNum_QNAME, String.class, Resolver.class, value);
    }

    /**
     * z is the last of the three Veqr-valued children, next to Vel and mag.
     */
    @XmlElementDecl(namespace = "", name = "z", scope = Resolver.class)
    public JAXBElement<Veqr> createResolverZ(Veqr value) {
        return new JAXBElement<Veqr>(_ResolverZ_QNAME, Veqr.class, Resolver.class, value);
    }

}
