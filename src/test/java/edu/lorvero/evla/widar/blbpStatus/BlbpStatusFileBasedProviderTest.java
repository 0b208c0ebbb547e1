/*
 * Tests the file-based and the all-good providers of baseline board pair quality. The file test
 * writes XML into a temporary folder and loads it, then checks the qualities read. It then offers
 * an invalid file and checks that the earlier source and its data are kept. Last, it checks that
 * file URLs are accepted and that one naming a missing file is refused.
 */
package edu.lorvero.evla.widar.blbpStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BlbpStatusFileBasedProviderTest {

    private static final String NS = "http://www.selmetor.ca/namespaces/widar";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the XML as UTF-8 into a new file in the temporary folder and returns its path, which
     * is what setDataSource takes.
     */
    private String write(String name, String xml) throws Exception {
        File file = tmp.newFile(name);
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    @Test
    public void readsPairQualitiesFromFileAndKeepsThemWhenNextFileIsInvalid() throws Exception {
        String good = write("blbp.xml", "<widar xmlns=\"" + NS + "\">"
            + "<quadrant number=\"1\"/>"
            + "<quadrant number=\"2\"><blbp number=\"3\" quality=\"bad\"/></quadrant>"
            + "<quadrant number=\"3\"/>"
            + "<quadrant number=\"4\"><blbp number=\"15\" quality=\"suspect\"/></quadrant>"
            + "</widar>");
        BlbpStatusProvider provider = new BlbpStatusFileBasedProvider();

        assertTrue(provider.setDataSource(good));
        assertTrue(provider.isBad(2, 3));
        assertEquals(BlbpQuality.SUSPECT, provider.getQuality(4, 15));
        // There are 64 pairs in all, as the all-good test shows; taking away the one bad and the
        // one suspect pair leaves 62.
        assertEquals(62, provider.countBlbps(BlbpQuality.GOOD));
        // Bad pairs are listed per quadrant under keys such as quad2, and quadrant 2 holds only
        // pair 3.
        assertEquals("3", provider.getBadBlbps().getProperty("quad2"));

        // The schema wants at least one quadrant.
        assertFalse(provider.setDataSource(write("empty.xml", "<widar xmlns=\"" + NS + "\"/>")));
        assertEquals(good, provider.getDataSource());
        assertTrue(provider.isBad(2, 3));

        // A file URL is read like the file; one naming a missing file is refused.
        assertTrue(provider.setDataSource(new File(good).toURI().toString()));
        assertFalse(provider.setDataSource(new File(tmp.getRoot(), "none.xml").toURI().toString()));
    }

    @Test
    public void allGoodProviderReportsEveryPairGood() {
        BlbpStatusProvider provider = new BlbpStatusAllGoodProvider();
        assertEquals(64, provider.countBlbps(BlbpQuality.GOOD));
        // A quadrant without bad pairs gives an empty string, not null.
        assertEquals("", provider.getBadBlbps().getProperty("quad1"));
    }
}
