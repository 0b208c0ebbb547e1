/*
 * Formats subband table values as centred text through the setValue hook that
 * DefaultTableCellRenderer calls for each cell, sorting values by type: Frequency, BigDecimal, or
 * anything else by toString.
 */
package edu.lorvero.sss.tools.gost;

import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyUnits;

import java.math.BigDecimal;
import java.math.MathContext;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Default renderer of the subband tables: centred values, frequencies in MHz or, below 1 MHz, in
 * kHz to five significant digits, and numbers without trailing zeros.
 */
class SimpleSbRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = -1L;

    private static final Frequency ONE_MHZ = new Frequency("1", FrequencyUnits.MEGAHERTZ);

    private static final MathContext FREQUENCY_DIGITS = new MathContext(5);

    SimpleSbRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    protected void setValue(Object value) {
        String text;
        if (value instanceof Frequency) {
            Frequency f = (Frequency) value;
            // The unit is chosen before rounding: 0.5 MHz is below ONE_MHZ and shows as "500 kHz",
            // while exactly 1 MHz stays in MHz.
            FrequencyUnits units = (f.compareTo(ONE_MHZ) < 0) 
                    ? FrequencyUnits.KILOHERTZ : FrequencyUnits.MEGAHERTZ;
            // Rounding keeps five significant digits, so 1234.567 kHz becomes 1234.6 kHz.
            text = plain(f.toUnits(units).round(FREQUENCY_DIGITS)) + " " + units.getSymbol();
        } else if (value instanceof BigDecimal) {
            text = plain((BigDecimal) value);
        } else {
            text = (value == null) ? "" : value.toString();
        }
        setText(text);
    }

    /**
     * toPlainString undoes the exponent that stripTrailingZeros can leave: 1000 strips to 1E+3 but
     * prints as "1000".
     */
    private static String plain(BigDecimal value) {
        return value.stripTrailingZeros().toPlainString();
    }
}
