package edu.lorvero.sss.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSException;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Each instance wraps one parsed XML node and serves as the InvocationHandler behind an interface
 * proxy, mapping bean-style getters and setters onto named XPath-selected value lists.
 */
public class XmlWrapper implements InvocationHandler {

	private Node xml;
	private XPath xpath;
	private Map<String, Tuple> values;
	private boolean committed = false;
	public static final SimpleDateFormat ISO_8601 = 
		new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	public static final SimpleDateFormat ISO_8601_s = 
		new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * The values list holds the text of every node matched by the xpath expression, and dirty
	 * marks a list set since the last commit.
	 */
	protected static class Tuple { public List<String> values; public XPathExpression xpath; public boolean dirty; }
	
	/**
	 * Returns null for a parameter that was never registered through fillParameters, and otherwise
	 * the live list rather than a copy.
	 */
	public List<String> get(String parameter) {
		Tuple v = values.get(parameter);
		return (v == null) ? null : v.values;
	}
	/**
	 * Setting an unregistered parameter does nothing, so new parameters cannot be created here,
	 * only replaced.
	 */
	public void set(String parameter, List<String> list) {
		Tuple v = values.get(parameter);
		if (v != null) { 
			v.values = list; 
			v.dirty = true;
			committed = false;
		}
	}
	
	// Setters only mark a parameter as 'dirty'; commit() writes the
	// values of all 'dirty' parameters back into the underlying XML.
	public void commit() throws XPathExpressionException {
		// A committed flag of false means at least one set happened since the last commit.
		if (!committed) {
			// Iterate over all values 
			for (String k : values.keySet()) {
				Tuple v = values.get(k);
				// check if value is marked as 'dirty'
				if ((v != null) && v.dirty) {
					// iff so then add the new value and mark as 'clean'
					XPathExpression xpr = v.xpath;
					if (xpr != null) {
						// try to find the NODE where the new value should be inserted
						Node xprNode = (Node) xpr.evaluate(xml, XPathConstants.NODE);
						if (xprNode != null) {
							switch (xprNode.getNodeType()) {
							case Node.ATTRIBUTE_NODE:
							case Node.TEXT_NODE:
								// if we found it, insert the first value as the node value
								if ((v.values != null) && (v.values.size() > 0)) {
									xprNode.setNodeValue(v.values.get(0));
								}
								break;
								
							case Node.ELEMENT_NODE:
								// requires checking for child nodes
								if (xprNode.hasChildNodes()) {
									// first find all the child nodes and check that they are values
									NodeList children = xprNode.getChildNodes();
									// The values are paired in turn with the text nodes, passing over
									// other children and whitespace that is followed by more
									// content, until the values run out.
									int t = 0;
									for (int i = 0; i < children.getLength() && t < v.values.size(); i++) {
										Node child = children.item(i);
										if (child.getNodeType() == Node.TEXT_NODE
												&& (child.getNextSibling() == null || child.getNodeValue().trim().length() > 0)) {
											child.setNodeValue(v.values.get(t++));
										}
									}
								} else {
									if ((v.values != null) && (v.values.size() > 0)) {
										xprNode.setTextContent(v.values.get(0));
									}
								}
								break;
								
							default:
								// ignore
								break;
							}
						}
					}
					// The tuple is marked clean even when no node matched or its type was ignored,
					// so that value is not retried on the next commit.
					v.dirty = false;
				}
			}
		}
	}
	
	/**
	 * A parameter is registered only when the expression yields a node set; its initial values are
	 * the text content of each match, in document order.
	 */
	private void setPath(String parameter, String xpathExpr) throws XPathExpressionException {
		Tuple v = new Tuple();
		XPathExpression xpr = xpath.compile(xpathExpr);
		NodeList list = (NodeList) xpr.evaluate(xml, XPathConstants.NODESET);
		if (list != null) {
			int len = list.getLength();
			v.values = new ArrayList<String>();
			for (int i = 0; i < len; i++) {
				v.values.add(list.item(i).getTextContent());
			}
			v.xpath = xpr;
			v.dirty = false;
			values.put(parameter, v);
		}
	}

	/**
	 * Each entry holds the parameter name at index 0 and its XPath expression at index 1.
	 */
	protected void fillParameters(String [][] stringArray) throws XPathExpressionException {
		for (String [] entry : stringArray) {
			String parameter = entry[0];
			String xpathExpr = entry[1];
			setPath(parameter, xpathExpr);
		}
	}

	// Parser factory that does not resolve external entities or DTDs
	private static DocumentBuilderFactory newFactory() throws ParserConfigurationException {
		// Entity and DTD loading are switched off before any document is parsed, so every
		// constructor that parses goes through this factory.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory;
	}

	public XmlWrapper(String uri) throws SAXException, IOException, ParserConfigurationException {
		xml = newFactory()
					.newDocumentBuilder().parse(uri);
		xpath = XPathFactory.newInstance().newXPath();
		values = new HashMap<String, Tuple>();
	}
	
	public XmlWrapper(String uri, String root) 
	throws SAXException, IOException, ParserConfigurationException, XPathExpressionException {
		this(uri);
		// After this the wrapper's root is the first node matched by root, and every parameter
		// path is evaluated relative to it; no match leaves xml null.
		xml = (Node) xpath.evaluate(root, xml, XPathConstants.NODE);
	}
	public XmlWrapper(String uri, String root, String [][] stringArray) 
	throws SAXException, IOException, ParserConfigurationException, XPathExpressionException {
		this(uri, root);
		fillParameters(stringArray);
	}
	
	/**
	 * Leaves xml, xpath and values null, so get, set and commit fail until a subclass assigns
	 * them.
	 */
	public XmlWrapper() {}

	public XmlWrapper(InputSource source) throws SAXException, IOException, ParserConfigurationException {
		xml = newFactory()
					.newDocumentBuilder().parse(source);
		xpath = XPathFactory.newInstance().newXPath();
		values = new HashMap<String, Tuple>();
	}
	
	public XmlWrapper(InputSource source, String root) 
	throws SAXException, IOException, ParserConfigurationException, XPathExpressionException {
		this(source);
		xml = (Node) xpath.evaluate(root, xml, XPathConstants.NODE);
	}
	public XmlWrapper(InputSource source, String root, String [][] stringArray) 
	throws SAXException, IOException, ParserConfigurationException, XPathExpressionException {
		this(source, root);
		fillParameters(stringArray);
	}

	@Override
	public String toString() {
		String result = null;
		try {
			DOMImplementation impl;
			switch (xml.getNodeType()) {
			case Node.DOCUMENT_NODE:
			case Node.DOCUMENT_FRAGMENT_NODE:
				// A DOCUMENT_FRAGMENT_NODE is not a Document, so the cast throws
				// ClassCastException, which is caught below and yields null.
				impl = ((Document) xml).getImplementation();
				break;
			default:
				impl = xml.getOwnerDocument().getImplementation();
				break;
			}
			if (impl.hasFeature("LS", "3.0")) {
			    DOMImplementationLS implls = (DOMImplementationLS) impl.getFeature ( "LS", "3.0" );
			    LSSerializer domWriter = implls.createLSSerializer();
			    domWriter.getDomConfig().setParameter("xml-declaration", false);
			    // Pending sets are written into the DOM first so the serialized text reflects
			    // them.
			    commit();
			    result = domWriter.writeToString(xml);
			}
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (LSException e) {
			e.printStackTrace();
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		// Returns null when the LS 3.0 feature is missing or any caught exception occurs.
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Object result = null;  
		String meth = method.getName();
		Class[] types = method.getParameterTypes();
		// check for methods with 'get' prefix
		if (meth.startsWith("get")) {
			// The property name keeps its original case, so getFoo looks up "Foo"; parameter names
			// must be registered the same way.
			String prop = meth.substring(3);
			result = get(prop);
		} 
		// check for methods with 'is' prefix
		else if (meth.startsWith("is")) {
			String prop = meth.substring(2);
			// Answered here, as the type check below fails every primitive return type.
			return getBool(prop);
		} 
		// check for methods with 'set' prefix and other conditions
		else if (meth.startsWith("set") &&
				(types.length == 1) && 
				(method.getReturnType() == void.class)) {
			String prop = meth.substring(3);
			// Setters receiving null or a non-List argument are silently ignored and fire no
			// event.
			if ((args[0] != null) && (args[0] instanceof List)) {
				List value = (List) args[0];
				Object oldValue = get(prop);
				set(prop, value);
				// Fires with the list held before the set, which is the same instance the caller
				// may still be modifying.
				notifier.firePropertyChange(prop, oldValue, value);
			}
		}
		// make toString() act as a proxied method call
		else if ("toString".equals(meth)) {
			result = toString();
		}
		// if result is not null check it is of expected type
		if (result != null) {
			// if not, raise an exception
			if (!method.getReturnType().isInstance(result)) {
				throw new ClassCastException(
						result.getClass().getName() + 
						" is not a " + 
						method.getReturnType().getName());
			}
		} 
		return result;
	}
	
	// Methods to manage PropertyChangeListeners

	private PropertyChangeSupport notifier = new PropertyChangeSupport(this);
	
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		notifier.addPropertyChangeListener(listener);
	}
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		notifier.addPropertyChangeListener(propertyName, listener);
	}

	/** 
	 * Get a Date value for the associated key. 
	 * @param key
	 * @return a Date representation of the stored value 
	 */
	protected Date getDate(String key) {
		Date result = null;
		try {
			List<String> val = this.get(key);
			if ((val != null) && (val.size() > 0)) {
				try {
					result = ISO_8601.parse(val.get(0));
				} catch (ParseException e) {
					result = null;
				}
				if (result == null) {
					result = ISO_8601_s.parse(val.get(0));
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Set a Date value for the associated key. 
	 * @param key
	 * @param value
	 */
	protected void setDate(String key, Date value) {
		ArrayList<String> list = new ArrayList<String>();
		list.add(ISO_8601.format(value));
		this.set(key, list);
	}

	/** 
	 * Get a Boolean value for the associated key. 
	 * @param key
	 * @return a Boolean representation of the stored value
	 */
	protected boolean getBool(String key) {
		List<String> val = this.get(key);
		if ((val != null) && (val.size() > 0)) {
			Boolean b = new Boolean(val.get(0));
			return b.booleanValue();
		}
		return false;
	}
	
	/**
	 * Set a Boolean value for the associated key. 
	 * @param key
	 * @param value
	 */
	protected void setBool(String key, boolean value) {
		ArrayList<String> list = new ArrayList<String>();
		list.add((value == true) ? Boolean.TRUE.toString() : Boolean.FALSE.toString());
		this.set(key, list);
	}

	/**
	 * Returns null instead of throwing when parsing, XPath compilation or proxy creation fails;
	 * the failure is only printed.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getInstanceOf(Class<T> interFace, String uri, String root, String[][] stringArray) {
		T result = null;
		try {
			XmlWrapper poser = new XmlWrapper(uri, root, stringArray);
			result = (T) Proxy.newProxyInstance(XmlWrapper.class.getClassLoader(), 
										new Class[] { interFace }, 
										poser); 
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T getInstanceOf(Class<T> interFace, InputSource is, String root, String[][] stringArray) {
		T result = null;
		try {
			XmlWrapper poser = new XmlWrapper(is, root, stringArray);
			result = (T) Proxy.newProxyInstance(XmlWrapper.class.getClassLoader(), 
										new Class[] { interFace }, 
										poser); 
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return result;
	}
}
