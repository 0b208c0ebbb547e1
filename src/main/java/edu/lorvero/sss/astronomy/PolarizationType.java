package edu.lorvero.sss.astronomy;

/**
 * The polarization a receiver feed delivers: right or left circular, or one of two orthogonal
 * linear polarizations X and Y. The names join into Stokes products, so R and L give RR, RL, LR
 * and LL.
 */
public enum PolarizationType {
    R,
    L,
    X,
    Y,
    /**
     * Neither circular nor linear; it is its own opposite.
     */
    UNSPECIFIED;

    /**
     * @return true for the circular polarizations R and L.
     */
    public boolean isCircular() {
        // X, Y and UNSPECIFIED all give false.
        return (this == R) || (this == L);
    }

    /**
     * Returns the polarization orthogonal to this one: R and L are each other's opposite, as are
     * X and Y. UNSPECIFIED is its own opposite.
     *
     * @return the opposite polarization.
     */
    public PolarizationType getOpposite() {
        switch (this) {
            case R:
                return L;
            case L:
                return R;
            case X:
                return Y;
            case Y:
                return X;
            // Covers UNSPECIFIED, and any constant added later, which would map to UNSPECIFIED
            // instead of failing.
            default:
                return UNSPECIFIED;
        }
    }
}
