/*
 * Exercises the GOST window end to end through Swing. Each test builds the window, either through
 * main or through open, and finds widgets by walking the component tree and matching label or menu
 * text. It drives those widgets on the event dispatch thread and then reads back the shown data
 * rate, the configuration class and the text of the why dialog. Every UI step goes through
 * invokeAndWait, so a read made after a step sees that step's effects. closeWindows disposes every
 * window after each test, so the frame and dialog searches in later tests find only their own
 * windows.
 */
package edu.lorvero.sss.tools.gost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import edu.lorvero.sss.measure.Frequency;

import org.junit.After;
import org.junit.Test;

/**
 * Drives the real GOST window; needs a display (Xvfb where there is none).
 */
public class GOSTTest {

    /**
     * Set only by open; tests that start through main leave it null and locate their frame with
     * shownFrame instead.
     */
    private GOST gost;

    /**
     * Runs after every test, so no frame or dialog from one test is still listed by
     * Frame.getFrames or Window.getWindows when the next test scans them.
     */
    @After
    public void closeWindows() throws Exception {
        edt(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
    }

    @Test
    public void startsAndSwitchesPanels() throws Exception {
        GOST.main(new String[0]);
        // shownFrame drains the event queue before searching, so any showing that main queued on
        // the event thread has already run.
        JFrame frame = shownFrame();
        edt(() -> item(frame.getJMenuBar(), "Resource Type", "Spectral Line").doClick());
        assertTrue(find(frame, SpectralLinePanel.class).get(0).isShowing());
        edt(() -> item(frame.getJMenuBar(), "Resource Type", "Subarrays").doClick());
        // The Subbands view shows two wideband panels at once; the count filters on isShowing
        // because hidden panels stay in the component tree.
        assertEquals(2, find(frame, WidebandPanel.class).stream().filter(Component::isShowing).count());
        assertFalse(find(frame, SpectralLinePanel.class).get(0).isShowing());
        // The first frame is disposed before main runs again; both frames carry the title GOST, so
        // shownFrame could otherwise return the old one.
        edt(frame::dispose);

        // With this argument the window has no Resource Type menu, so menu returns null, and it
        // builds no wideband panel at all.
        GOST.main(new String[] {GOST.SPECTRAL_LINE_ONLY_ARG});
        JFrame slFrame = shownFrame();
        assertNull(menu(slFrame.getJMenuBar(), "Resource Type"));
        assertTrue(find(slFrame, SpectralLinePanel.class).get(0).isShowing());
        assertTrue(find(slFrame, WidebandPanel.class).isEmpty());
    }

    @Test
    public void widebandInputsGiveDataRate() throws Exception {
        open(false);
        WidebandPanel wb = find(gost.pgmFrame, WidebandPanel.class).get(0);
        JTextField rate = (JTextField) field(wb, "Data Rate");
        String cBandRate = rate.getText();
        // Choosing receiver band index 3 also rewrites the baseband centers, which the next
        // assertion checks.
        edt(() -> ((JComboBox<?>) field(wb, "Receiver Band")).setSelectedIndex(3));
        assertEquals("9.5, 10.5", ((JTextField) field(wb, "Baseband Centers (GHz)")).getText());
        String xBandRate = rate.getText();
        edt(() -> ((JComboBox<?>) field(wb, "Polarization Products")).setSelectedIndex(2));
        String rrRate = rate.getText();
        enter((JTextField) field(wb, "Dump Time (s)"), "1");
        // Four distinct texts mean that each of the three edits gave a rate different from every
        // earlier one.
        assertEquals(4, Arrays.asList(cBandRate, xBandRate, rrRate, rate.getText()).stream().distinct().count());
    }

    @Test
    public void spectralLineSubbands() throws Exception {
        open(true);
        SpectralLinePanel sl = gost.getSpectralLinePanel();
        JTextField rate = (JTextField) field(sl, "Data Rate");
        String noRate = rate.getText();
        // Index 0 selects the AC baseband's model, the first table in tree order whose model has a
        // baseband.
        SubbandTableModel ac = model(sl, 0);
        edt(() -> ac.getSubbandButton(0).doClick());
        assertEquals(1, ac.getSubbandCount());
        assertNotEquals(noRate, rate.getText());

        // Model columns sit one place to the right of the SbInputCols ordinals, so 1 + ordinal
        // addresses each input.
        int channels = (Integer) ac.getValueAt(0, 1 + SbInputCols.CHANNELS.ordinal());
        setCell(table(sl, 0), 0, SbInputCols.PRODUCTS, "Dual");
        assertEquals("Dual", ac.getValueAt(0, 1 + SbInputCols.PRODUCTS.ordinal()));
        // Switching products to Dual doubles the subband's channel count.
        assertEquals(2 * channels, ac.getValueAt(0, 1 + SbInputCols.CHANNELS.ordinal()));

        // The template table's model has no baseband; a value set there is copied into subbands
        // added later, so the new row 1 gets 2 boards.
        setCell(templateTable(sl), 0, SbInputCols.BOARDS, 2);
        edt(() -> ac.getSubbandButton(1).doClick());
        assertEquals(2, ac.getValueAt(1, 1 + SbInputCols.BOARDS.ordinal()));

        // This one menu item fills both basebands, AC and BD, to 16 subbands each.
        edt(() -> item(gost.pgmFrame.getJMenuBar(), "Subbands", "Fill 16 Subbands").doClick());
        assertEquals(16, ac.getSubbandCount());
        assertEquals(16, model(sl, 1).getSubbandCount());
        String rate5s = rate.getText();
        enter((JTextField) field(sl, "Dump Time (s)"), "1");
        assertNotEquals(rate5s, rate.getText());

        // Clearing empties the AC model, and the rate text returns to the text it showed before
        // any subband was added.
        edt(() -> item(gost.pgmFrame.getJMenuBar(), "Subbands", "Clear Subbands").doClick());
        assertEquals(0, ac.getSubbandCount());
        assertEquals(noRate, rate.getText());
    }

    @Test
    public void viewBasebandsAndEmptyRows() throws Exception {
        open(true);
        SpectralLinePanel sl = gost.getSpectralLinePanel();
        JMenuBar bar = gost.pgmFrame.getJMenuBar();
        edt(() -> model(sl, 0).getSubbandButton(0).doClick());
        edt(() -> item(bar, "View", "Show AC").doClick());
        assertTrue(table(sl, 0).isShowing());
        assertFalse(table(sl, 1).isShowing());
        edt(() -> item(bar, "View", "Hide Empty Rows").doClick());
        // The subband and the empty row that adds the next one.
        assertEquals(2, table(sl, 0).getRowCount());
        // Adding subbands shows the rows enabled next, and the table grows to them.
        SubbandTableModel ac = model(sl, 0);
        JTable acTable = table(sl, 0);
        edt(() -> { ac.getSubbandButton(1).doClick(); ac.getSubbandButton(2).doClick(); });
        // The empty step lets any events queued by the clicks run before the row count and table
        // height are read.
        edt(() -> { });
        // Three subbands plus the one empty row give 4 rows, and the table height is exactly 4 row
        // heights.
        assertEquals(4, acTable.getRowCount());
        assertEquals(4 * acTable.getRowHeight(), acTable.getHeight());
        // View row 2 is still subband 2 here, because every row up to it is filled.
        setCell(acTable, 2, SbInputCols.BANDWIDTH, new Frequency("0.016"));
        // Clicking the buttons of filled rows 1 and 0 removes those subbands again.
        edt(() -> { ac.getSubbandButton(1).doClick(); ac.getSubbandButton(0).doClick(); });
        // Empty row 0 and the 16 MHz subband of row 2; its editor offers that subband's factors.
        assertEquals(2, acTable.getRowCount());
        // The model column is converted to a view column, because the view may show or order
        // columns differently.
        int recircColumn = acTable.convertColumnIndexToView(1 + SbInputCols.RECIRCULATION_FACTOR.ordinal());
        // View row 1 is the 16 MHz subband; its recirculation editor lists 4 factors.
        edt(() -> acTable.editCellAt(1, recircColumn));
        assertEquals(4, ((JComboBox<?>) acTable.getEditorComponent()).getItemCount());
        // The open editor is removed so it does not hold an edit across the view changes that
        // follow.
        edt(acTable::removeEditor);
        edt(() -> item(bar, "View", "Show Empty Rows").doClick());
        edt(() -> item(bar, "View", "Show AC and BD").doClick());
        // With empty rows shown again, the AC table lists all 32 rows.
        assertEquals(32, table(sl, 0).getRowCount());
        assertTrue(table(sl, 1).isShowing());
    }

    @Test
    public void classAndWhyFollowTheShownPanel() throws Exception {
        open(false);
        // At default inputs the class is Standard and the why button is disabled.
        assertTrue(gost.cfgTypeDisplay.getText().contains("<b>Standard</b>"));
        assertFalse(gost.whyButton.isEnabled());
        WidebandPanel wb = find(gost.pgmFrame, WidebandPanel.class).get(0);
        // A 0.1 s dump time raises the rate past the 100 MB/s limit, which moves the class to
        // Resident Shared Risk.
        enter((JTextField) field(wb, "Dump Time (s)"), "0.1");
        assertTrue(gost.cfgTypeDisplay.getText().contains("Resident Shared Risk"));
        assertTrue(whyText().contains("upper data rate limit is 100 MB/s"));

        // After the switch the class display follows the newly shown panel and no longer reflects
        // the wideband edit.
        edt(() -> gost.switchToPanel(1));
        assertTrue(gost.cfgTypeDisplay.getText().contains("<b>Standard</b>"));
        edt(() -> item(gost.pgmFrame.getJMenuBar(), "Subbands", "Fill All Subbands").doClick());
        assertTrue(gost.cfgTypeDisplay.getText().contains("<b>Shared Risk</b>"));
        assertTrue(whyText().contains("more than 16 subbands"));
    }

    @Test
    public void helpWithoutBrowserOpensNothing() throws Exception {
        // The test is skipped where the desktop can browse, since the help item would then open an
        // external browser.
        assumeFalse(Desktop.isDesktopSupported()
                && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
        open(false);
        int windows = Window.getWindows().length;
        edt(() -> item(gost.pgmFrame.getJMenuBar(), "Help", "GOST Help").doClick());
        assertEquals(windows, Window.getWindows().length);
    }

    @Test
    public void basebandCenterOutOfRangeGivesItsMessage() throws Exception {
        open(false);
        WidebandPanel wb = find(gost.pgmFrame, WidebandPanel.class).get(0);
        // Centers of 5.5 and 9 GHz lie outside the default band's range, so the class becomes
        // Invalid.
        enter((JTextField) field(wb, "Baseband Centers (GHz)"), "5.5, 9");
        assertTrue(gost.cfgTypeDisplay.getText().contains("Invalid"));
        assertTrue(whyText().contains("is higher than this band's maximum of"));
    }

    @Test
    public void subbandsPastTheBoardsAreRefused() throws Exception {
        open(true);
        SpectralLinePanel sl = gost.getSpectralLinePanel();
        // Sixteen subbands of four baseline board pairs take all 64.
        setCell(templateTable(sl), 0, SbInputCols.BOARDS, 4);
        // The request is for 32 subbands, but only 16 are added once the boards are used up.
        edt(() -> model(sl, 0).fill(32));
        assertEquals(16, model(sl, 0).getSubbandCount());
        edt(() -> model(sl, 1).getSubbandButton(0).doClick());
        // The BD click is refused, so BD keeps no subband and getSubband(0) returns null.
        assertEquals(0, model(sl, 1).getSubbandCount());
        assertNull(model(sl, 1).getSubband(0));
    }

    private void open(boolean spectralLineOnly) throws Exception {
        edt(() -> gost = new GOST(spectralLineOnly));
    }

    /**
     * invokeAndWait blocks until r has run on the event thread and rethrows anything r throws,
     * wrapped in InvocationTargetException, so a failed assertion inside r still fails the test.
     */
    private static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    private static JFrame shownFrame() throws Exception {
        edt(() -> { });
        for (Frame f : Frame.getFrames())
            if (f.isShowing() && f.getTitle().equals("GOST"))
                return (JFrame) f;
        throw new AssertionError("no GOST window");
    }

    private static void enter(JTextField input, String text) throws Exception {
        // postActionEvent fires the field's action listeners just as pressing Enter would, so the
        // typed text is applied.
        edt(() -> { input.setText(text); input.postActionEvent(); });
    }

    private static void setCell(JTable table, int row, SbInputCols col, Object value) throws Exception {
        // Going through the table applies its view-to-model column mapping before the model's
        // setValueAt.
        edt(() -> table.setValueAt(value, row, table.convertColumnIndexToView(1 + col.ordinal())));
    }

    /** The messages of the why button's dialog, which is then closed. */
    private String whyText() throws Exception {
        // invokeLater rather than edt, so this thread does not wait on the click. It then polls
        // every 50 ms, up to 100 times or about five seconds, for a showing dialog.
        SwingUtilities.invokeLater(gost.whyButton::doClick);
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    StringBuilder text = new StringBuilder();
                    // The texts of all editor panes in the dialog are joined. JEditorPane.getText
                    // returns the pane's markup, so the contains checks match the source text.
                    for (JEditorPane p : find(w, JEditorPane.class))
                        text.append(p.getText());
                    edt(w::dispose);
                    return text.toString();
                }
            }
        }
        throw new AssertionError("no why dialog");
    }

    /**
     * Depth-first search that excludes the root itself. Results come in tree order, which get(0)
     * and skip depend on.
     */
    private static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(find((Container) c, type));
        }
        return found;
    }

    private static Component field(Container root, String label) {
        // A label matches when its text ends with the given words and it names a field; the first
        // match in tree order wins.
        for (JLabel l : find(root, JLabel.class))
            if (l.getText().endsWith(label) && l.getLabelFor() != null)
                return l.getLabelFor();
        throw new AssertionError("no field " + label);
    }

    /** The table of baseband 0 (AC) or 1 (BD). */
    private static JTable table(SpectralLinePanel sl, int bb) {
        // The cast assumes every JTable in the panel uses a SubbandTableModel. Tables with a
        // baseband are taken in tree order, and bb of them are skipped.
        return find(sl, JTable.class).stream()
                .filter(t -> ((SubbandTableModel) t.getModel()).baseband != null)
                .skip(bb).findFirst().get();
    }

    private static SubbandTableModel model(SpectralLinePanel sl, int bb) {
        return (SubbandTableModel) table(sl, bb).getModel();
    }

    private static JTable templateTable(SpectralLinePanel sl) {
        return find(sl, JTable.class).stream()
                .filter(t -> ((SubbandTableModel) t.getModel()).baseband == null)
                .findFirst().get();
    }

    private static JMenu menu(JMenuBar bar, String text) {
        for (int i = 0; i < bar.getMenuCount(); i++)
            if (bar.getMenu(i) != null && bar.getMenu(i).getText().equals(text))
                return bar.getMenu(i);
        return null;
    }

    private static JMenuItem item(JMenuBar bar, String menu, String item) {
        // Only the direct components of the named menu are searched, not its submenus.
        for (Component c : menu(bar, menu).getMenuComponents())
            if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(item))
                return (JMenuItem) c;
        throw new AssertionError("no menu item " + item);
    }
}
