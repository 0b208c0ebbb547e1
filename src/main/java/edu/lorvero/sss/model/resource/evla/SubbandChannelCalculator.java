package edu.lorvero.sss.model.resource.evla;

import edu.lorvero.sss.model.resource.CorrelationProductGroup;

import java.util.List;

/**
 * Works out the spectral channels a WIDAR subband can offer, following the rules by which a
 * {@link WidarCorrelationProductGroup} spreads its channels: every bunch of baseline board pairs
 * gives {@link WidarCorrelationProductGroup#CHANNELS_PER_BLBP_BUNCH} channels, multiplied by the
 * recirculation factor and shared evenly among the polarization products.
 */
final class SubbandChannelCalculator {

    private static final SubbandChannelCalculator INSTANCE = new SubbandChannelCalculator();

    private SubbandChannelCalculator() {
    }

    static SubbandChannelCalculator getInstance() {
        return INSTANCE;
    }

    /**
     * The most channels each of the given number of products can have in the subband: all the
     * BLBPs the subband may use at the highest recirculation factor its bandwidth allows, within
     * the subband and per-product maxima. Zero while the subband has no baseline board pool.
     */
    int getMaxChannels(WidarSubband sb, int productCount) {
        // A product count of zero or less is treated as one, so the division below never divides
        // by zero.
        int products = Math.max(1, productCount);
        int blbps = sb.getBlbpCountMax();
        // Integer division drops a partial bunch. For example, 7 BLBPs with an increment of 2 give
        // 3 bunches.
        int bunches = blbps / getBlbpIncrement(sb);

        // With no correlation product groups there is no recirculation. Otherwise only the first
        // group's integration time sets the factor.
        int recirculation = 1;
        List<CorrelationProductGroup> groups = sb.getCorrelationProductGroups();
        if (!groups.isEmpty()) {
            recirculation = ((WidarCorrelationProductGroup) groups.get(0))
                    .getIntegrationTime().getMaximumRecirculationFactor();
        }

        // This is computed as a long so that the product cannot overflow int before the subband
        // maximum clamps it.
        long totalChannels = (long) bunches * WidarCorrelationProductGroup.CHANNELS_PER_BLBP_BUNCH * recirculation;
        totalChannels = Math.min(totalChannels, WidarCorrelationProductGroup.SUBBAND_CHANNEL_MAX);

        // Any remainder is dropped, so every product gets the same count. For example, 1000
        // channels over 3 products give 333 each.
        long channelsPerProduct = totalChannels / products;
        return (int) Math.min(channelsPerProduct, WidarCorrelationProductGroup.PRODUCT_CHANNEL_MAX_DEDICATED_BLB);
    }

    /**
     * The channels each of the given number of products gains from one more bunch of BLBPs without
     * recirculation. For example, one product gains 256 and four products gain 64 each.
     */
    int getChannelIncrement(int productCount) {
        return WidarCorrelationProductGroup.CHANNELS_PER_BLBP_BUNCH / Math.max(1, productCount);
    }

    /**
     * With no baseband or no WIDAR configuration, each BLBP counts as a bunch of its own.
     */
    private int getBlbpIncrement(WidarSubband sb) {
        WidarBaseband bb = sb.getBaseband();
        EvlaWidarConfiguration widar = (bb == null) ? null : bb.getEvlaWidarConfiguration();
        return (widar == null) ? 1 : widar.getBaselineBoardPool().getBlbpIncrement(sb);
    }
}
