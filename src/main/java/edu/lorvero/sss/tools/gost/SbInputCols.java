package edu.lorvero.sss.tools.gost;

import edu.lorvero.sss.astronomy.StokesParameter;
import edu.lorvero.sss.measure.DataRateUnits;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.LinearVelocityUnits;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.model.resource.CorrelationProductGroup;
import edu.lorvero.sss.model.resource.evla.WidarCorrelationProductGroup;
import edu.lorvero.sss.model.resource.evla.WidarSubband;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Set;

/**
 * The columns of a subband table after its button column: what each shows of a subband, and how
 * the editable ones change it.
 */
enum SbInputCols
{
	/**
	 * Constant arguments: header text, cell class, whether editable, preferred width in pixels and
	 * tooltip.
	 */
	BANDWIDTH("Bandwidth", Frequency.class, true, 68, "Subband bandwidth.")
	{
		@Override
		Object getValue(WidarSubband sb)
		{
			return sb.getBandwidth();
		}

		@Override
		boolean setValue(Object value, WidarSubband sb)
		{
			if (!(value instanceof Frequency))
				return false;
			// A new bandwidth may change the recirculation factor, which must not change the
			// integration time.
			TimeDuration totalIntegrationTime = getProductGroup(sb).getTotalIntegrationTime().clone();
			sb.setBandwidth((Frequency)value);
			getProductGroup(sb).setTotalIntegrationTime(totalIntegrationTime);
			return true;
		}
	},

	PRODUCTS("Products", String.class, true, 60,
			"Polarization products: Full (RR, RL, LR, LL), Dual (RR, LL), LL or RR.")
	{
		@Override
		Object getValue(WidarSubband sb)
		{
			Set<StokesParameter> pp = getProductGroup(sb).getPolarizationProducts();
			// Four products show Full, two show Dual and one shows its own name. Any other count,
			// including none, shows an empty cell.
			switch (pp.size())
			{
				case 4:
					return "Full";
				case 2:
					return "Dual";
				case 1:
					return pp.iterator().next().toString();
				default:
					return "";
			}
		}

		@Override
		boolean setValue(Object value, WidarSubband sb)
		{
			RsroPolarizationMode mode;
			// Only the four strings the getter can show are taken. Anything else, null included,
			// is refused and the group is left unchanged.
			if ("Full".equals(value))
				mode = RsroPolarizationMode.FULL;
			else if ("Dual".equals(value))
				mode = RsroPolarizationMode.DUAL;
			else if ("LL".equals(value))
				mode = RsroPolarizationMode.SINGLE_LLYY;
			else if ("RR".equals(value))
				mode = RsroPolarizationMode.SINGLE_RRXX;
			else
				return false;

			CorrelationProductGroup prodGrp = getProductGroup(sb);
			// The old products are cleared first so the group holds exactly the new mode's
			// products.
			prodGrp.removeAllPolarizationProducts();
			mode.addToCorrelationProductGroup(prodGrp);
			return true;
		}
	},

	BOARDS("BLBPs", Integer.class, true, 44,
			"Baseline board pairs of the subband; more of them give more channels.")
	{
		@Override
		Object getValue(WidarSubband sb)
		{
			return getProductGroup(sb).getBlbpCount();
		}

		@Override
		boolean setValue(Object value, WidarSubband sb)
		{
			// Counts below 1 and values that are not integers are refused before the group is
			// touched.
			if (!(value instanceof Integer) || (Integer)value < 1)
				return false;
			WidarCorrelationProductGroup prodGrp = getProductGroup(sb);
			// Setting the BLBP count can change the total integration time, so it is put back.
			TimeDuration totalIntegrationTime = prodGrp.getTotalIntegrationTime().clone();
			prodGrp.setBlbpCount((Integer)value);
			prodGrp.setTotalIntegrationTime(totalIntegrationTime);
			return true;
		}
	},

	RECIRCULATION_FACTOR("Recirc", Integer.class, true, 46,
			"Recirculation factor; narrower subbands may recirculate for more channels.")
	{
		@Override
		Object getValue(WidarSubband sb)
		{
			return getProductGroup(sb).getIntegrationTime().getRecirculationFactor();
		}

		@Override
		boolean setValue(Object value, WidarSubband sb)
		{
			if (!(value instanceof Integer))
				return false;
			WidarCorrelationProductGroup prodGrp = getProductGroup(sb);
			// Setting the recirculation factor can change the total integration time, so it is put
			// back.
			TimeDuration totalIntegrationTime = prodGrp.getTotalIntegrationTime().clone();
			prodGrp.getIntegrationTime().setRecirculationFactor((Integer)value);
			prodGrp.setTotalIntegrationTime(totalIntegrationTime);
			return true;
		}
	},

	CHANNELS("Channels", Integer.class, false, 64, "Spectral channels per polarization product.")
	{
		@Override
		Object getValue(WidarSubband sb)
		{
			return getChannelsPerProduct(sb);
		}
	},

	CH_WIDTH("Chan Width", Frequency.class, false, 78, "Width of one spectral channel.")
	{
		@Override
		Object getValue(WidarSubband sb)
		{
			// Bandwidth over channels per product; for example, 128 MHz over 256 channels gives
			// 0.5 MHz.
			return sb.getBandwidth().divideBy(
					BigDecimal.valueOf(getChannelsPerProduct(sb)));
		}
	},

	CH_WIDTH_VELO("Chan km/s", BigDecimal.class, false, 72,
			"Velocity width of one spectral channel at the subband's sky frequency.")
	{
		@Override
		Object getValue(WidarSubband sb)
		{
			BigDecimal kms = sb.getVelocityWidth().toUnits(LinearVelocityUnits.KILOMETERS_PER_SECOND);
			// Rounded to four significant digits; for example, 12.3456 km/s over 3 channels gives
			// 4.115.
			return kms.divide(BigDecimal.valueOf(getChannelsPerProduct(sb)),
					VELOCITY_DIGITS);
		}
	},

	BW_VELO("Span km/s", BigDecimal.class, false, 72,
			"Velocity span of the subband at its sky frequency.")
	{
		@Override
		Object getValue(WidarSubband sb)
		{
			return sb.getVelocityWidth().toUnits(LinearVelocityUnits.KILOMETERS_PER_SECOND)
					.round(VELOCITY_DIGITS);
		}
	},

	DATA_RATE("MB/s", BigDecimal.class, false, 48,
			"Data rate of the subband in MB/s with all antennas.")
	{
		@Override
		Object getValue(WidarSubband sb)
		{
			// Rated for all MAX_ANT_COUNT antennas and shown to three decimals, rounding half up:
			// 1.23456 MB/s shows as 1.235.
			return sb.getDataRate(SubbandTableModel.MAX_ANT_COUNT)
					.toUnits(DataRateUnits.MEGABYTES_PER_SECOND)
					.setScale(RATE_DECIMALS, RoundingMode.HALF_UP);
		}
	};

	/** Significant digits shown of velocities. */
	private static final MathContext VELOCITY_DIGITS = new MathContext(4);

	/** Decimals shown of data rates in MB/s. */
	private static final int RATE_DECIMALS = 3;

	final String columnName;
	final Class<?> columnClass;
	final boolean editable;
	final int prefWidth;
	final String columnToolTip;

	SbInputCols(String name, Class<?> cls, boolean editable, int prefWidth, String toolTip)
	{
		columnName = name;
		columnClass = cls;
		this.editable = editable;
		this.prefWidth = prefWidth;
		columnToolTip = toolTip;
	}

	/**
	 * The value this column shows of a subband.
	 */
	abstract Object getValue(WidarSubband sb);

	/**
	 * Changes a subband to a value of this column.
	 * 
	 * @return true if the subband took the value; columns that cannot be edited take none.
	 */
	boolean setValue(Object value, WidarSubband sb)
	{
		// Columns that cannot be edited keep this default and refuse every value.
		return false;
	}

	/** A subband's first, and in GOST only, correlation product group. */
	private static WidarCorrelationProductGroup getProductGroup(WidarSubband sb)
	{
		// The subband must have at least one group; an empty list throws
		// IndexOutOfBoundsException.
		return (WidarCorrelationProductGroup) sb.getCorrelationProductGroups().get(0);
	}

	/**
	 * The subband's channels split evenly over its polarization products.
	 */
	private static int getChannelsPerProduct(WidarSubband sb)
	{
		WidarCorrelationProductGroup group = getProductGroup(sb);
		// Integer division drops any remainder, and Math.max keeps a group with no products from
		// dividing by zero. For example, 1024 channels over 4 products gives 256.
		return group.getSpectralChannels() / Math.max(1, group.getPolarizationProducts().size());
	}
}
