/*
 * Resolves an astronomical source name by sending it to the service at SERVICE_URL and parsing the
 * XML reply into a Sesame object kept in the data field. A lookup succeeds only if the first
 * target has a resolver with a jradeg element. lookup fills data, which getData returns and
 * getErrors scans, so both reflect the most recent lookup. A failed position check still leaves
 * data set. Each instance creates one HttpClient and reuses it for every lookup.
 */
package edu.lorvero.sss.util;

import edu.lorvero.sss.astronomy.sesame.Resolver;
import edu.lorvero.sss.astronomy.sesame.Sesame;
import edu.lorvero.sss.astronomy.sesame.Target;

import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utility for looking up (resolving) source names.  A wrapper around
 * http://cdsweb.u-strasbg.fr/cgi-bin/nph-sesame/-oxp/NSVA
 */
public class SourceNameResolver {
    private static final Logger log = LoggerFactory.getLogger(SourceNameResolver.class);

    private HttpClient client = null;
    private Sesame data = null;

    private static final String SERVICE_URL = "http://cdsweb.u-strasbg.fr/cgi-bin/nph-sesame/-oxp/NSVA";

    public SourceNameResolver() {
        client = new HttpClient();
        // web service can be slow, give it 15 seconds
        client.getHttpConnectionManager().getParams().setSoTimeout(15000);
    }

    /**
     * Resolves at construction, so a name with no position makes the constructor throw.
     */
    public SourceNameResolver(String target) throws SourceNotFoundException {
        this();
        lookup(target);
    }

    /**
     * Gathers every ERROR string of each target, plus INFO lines beginning with "!***" or "***",
     * in target order; an empty list means neither kind was present.
     */
    public List<String> getErrors() {
        List<String> errs = new ArrayList<String>();
        List<Target> targets = data.getTarget();
        if (targets != null) {
            for (Target t : targets) {
                List<String> err = t.getERROR();
                if (err != null) {
                    errs.addAll(err);
                }
                List<String> info = t.getINFO();
                if (info != null) {
                    for (String i : info) {
                        if ((i.startsWith("!***")) || (i.startsWith("***"))) {
                            errs.add(i);
                        }
                    }
                }
            }
        }
        return errs;
    }

    public Sesame getData() {
        return data;
    }

    public Sesame lookup(String target) throws SourceNotFoundException {
        try {
            // URLEncoder turns the name into the whole query string, so "M 31" is sent as "?M+31".
            HttpMethod request = new GetMethod(SERVICE_URL + "?" + URLEncoder.encode(target, "UTF-8"));
            client.executeMethod(request);

            JaxbUtility xmlUtil = new JaxbUtility();
            xmlUtil.setFailIfDefaultSchemaNotFound(false);
            xmlUtil.setLookForDefaultSchema(false);
            data = xmlUtil.readObjectAsXmlFrom(request.getResponseBodyAsStream(), Sesame.class, null);
            List<String> errs = getErrors();
            // Reported errors are only logged; whether the lookup succeeded is decided after the
            // try block by the position check.
            if ((errs != null) && (!errs.isEmpty())) {
                StringBuilder errors = new StringBuilder("Errors found while attempting to resolve '");
                errors.append(target);
                errors.append("' @ ");
                errors.append(SERVICE_URL);
                errors.append(":\n\t");
                for (String err : errs) {
                    errors.append(err);
                    errors.append("\n\t");
                }
                log.warn(errors.toString());
            }
        } catch (RemoteException re) {
            log.warn("Web service is down @ " + SERVICE_URL, re);
            throw new SourceNotFoundException(re);
        } catch (Exception e) {
            throw new SourceNotFoundException(e);
        }
        // we have data but we need a "Resolver" with the word "jradeg" in it.
        if (data != null) {
            List<Target> targets = data.getTarget();
            if ((targets != null) && (!targets.isEmpty())) {
                // Only the first target is inspected; later targets are ignored.
                List<Resolver> resolvers = targets.get(0).getResolver();
                if (resolvers != null) {
                    for (Resolver r : resolvers) {
                        if (hasPosition(r)) {
                            // successfully found position, return
                            return data;
                        }
                    }
                }
            }
        }
        // Reached when there is no data, no target, no resolver list, or no resolver with a
        // position.
        throw new SourceNotFoundException("Could not find source: " + target);
    }

    /**
     * Matches on the element's local name ignoring case, so "JRADEG" counts as well.
     */
    private boolean hasPosition(Resolver r) {
        if (r != null) {
            List<JAXBElement<?>> info = r.getINFOOrERROROrOtype();
            if (info != null) {
                for (JAXBElement<?> e : info) {
                    String name = e.getName().getLocalPart();
                    if ("jradeg".equalsIgnoreCase(name)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
