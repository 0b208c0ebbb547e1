/*
 * Checks the health of every node listed in a CBE description and saves the result. The
 * description comes from a CbeStatusProviderFile. For each node the code resolves the host name,
 * pings it, and then asks supervisord on the node, over XML-RPC, for its process list. A node is
 * GOOD only if every step succeeds and a process named yuppi_controller is in the RUNNING state;
 * otherwise it is BAD. After every node has a status, the whole description is written back
 * through the same provider.
 */
package edu.lorvero.evla.widar.cbeStatus.monitor;

import edu.lorvero.evla.widar.cbeStatus.Cbe;
import edu.lorvero.evla.widar.cbeStatus.CbeNode;
import edu.lorvero.evla.widar.cbeStatus.CbeStatus;
import edu.lorvero.evla.widar.cbeStatus.provider.CbeStatusProviderFile;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class Monitor {

    private static final Logger LOG
            = Logger.getLogger(Monitor.class);
 
    private Monitor() {
    }

    /**
     * The given name is where fetch first reads from and where the updated description is written.
     */
    public static void updateCbeStatus(String fileName) {
        CbeStatusProviderFile cspf = new CbeStatusProviderFile(fileName);      
        doCbeUpdate(cspf);
    }
    
    /**
     * The file name comes from PackageProperties, through the provider's no-argument constructor.
     */
    public static void updateCbeStatus() {
        CbeStatusProviderFile cspf = new CbeStatusProviderFile();
        doCbeUpdate(cspf);
    }
    
    /**
     * Each node starts as GOOD, and any failed check lowers it to BAD, so only a node that passes
     * every check stays GOOD.
     */
    private static void doCbeUpdate(CbeStatusProviderFile cspf) {
        Cbe cbe = cspf.fetch();
        if (cbe != null) {
            for(CbeNode node : cbe.getNodes()) {
                String name = node.getName();
                CbeStatus stat = CbeStatus.GOOD;
                // The host name is the node name plus a fixed domain suffix, so a node named
                // "node07" is probed as "node07.cluster.example".
                String ipAddress = name + ".cluster.example";
                try {
                    InetAddress inet = InetAddress.getByName(ipAddress);
                    try {
                        // The timeout is 1000 ms; a host that does not answer becomes BAD and is
                        // not queried over XML-RPC.
                        boolean reachable = inet.isReachable(1000);
                        if (!reachable) {
                            stat = CbeStatus.BAD;
                        } else {
                            // ask supervisord on the node whether yuppi_controller is running
                            String supervisordAddr = "http://" + ipAddress + ":9200/RPC2";
                            XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
                            config.setServerURL(new URL(supervisordAddr));
                            config.setContentLengthOptional(true);
                            // The reply wait is also limited to 1000 ms, so a slow supervisord
                            // costs at most about one extra second per node.
                            config.setReplyTimeout(1000);
                            XmlRpcClient client = new XmlRpcClient();
                            client.setConfig(config);
                            Object [] params = new Object[0];
                            try {
                                // The call takes no arguments; its result is treated as an array
                                // with one map per process, read for its "name" and "statename"
                                // entries.
                                Object result = client.execute("supervisor.getAllProcessInfo",params);
                                Object[] obs = (Object[]) result;

                                boolean foundYuppiController = false;
                                for(Object obj : obs) {
                                    Map<String, String> map = (Map<String, String> )obj;
                                    if(map != null) {
                                        String processName = map.get("name");
                                        String processState = map.get("statename");
                                        // The loop stops at the first yuppi_controller entry; any
                                        // state other than RUNNING, such as "STOPPED", marks the
                                        // node BAD.
                                        if("yuppi_controller".equals(processName.trim())) {
                                            foundYuppiController = true;
                                            if(!"RUNNING".equals(processState.trim())) {
                                                stat = CbeStatus.BAD;
                                            }
                                            break;
                                        }
                                    }
                                } 
                                // A process list without yuppi_controller also counts as a
                                // failure.
                                if(!foundYuppiController) {
                                    stat = CbeStatus.BAD;
                                }
                            }  catch(XmlRpcException xre) {
                                stat = CbeStatus.BAD;
                                LOG.warn("XmlRPcException xre: " + xre.getMessage());
                            }
                        }
                    } catch(IOException ioe) {
                        // This also catches a MalformedURLException from building the supervisord
                        // URL, because that type is an IOException.
                        stat = CbeStatus.BAD;
                        LOG.warn("Got exception pinging: " + ipAddress + " error=" + ioe.getMessage());
                    }
                } catch(UnknownHostException uhe) {
                    LOG.warn("UnknownHostException pinging: " + ipAddress + " error=" + uhe.getMessage());
                    stat = CbeStatus.BAD;
                }
                // Every node gets a status here, whichever branch decided it.
                node.setStatus(stat);
            }
            // The description is always saved to the provider's configured file name, even when
            // fetch actually read it from the backup or from the bundled resource.
            cspf.writeToFile(cbe);
        } else {
            // When fetch returns null, no node is probed and nothing is written.
            LOG.warn("Could not update the CBE status CBE was null");
        }
    }
    
    /**
     * Command-line entry point; it always uses the default status file from the package
     * properties.
     */
    public static void main(String [] args) {
        Monitor.updateCbeStatus();
    }
    
}
