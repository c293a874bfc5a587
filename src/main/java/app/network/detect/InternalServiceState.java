/*
 * Holds an immutable snapshot of a service state: the raw state plus four nullable NR values taken
 * from a cell measurement. The phone state listener compares each new snapshot with the stored one
 * through equals to decide whether to report a change, so equals and hashCode cover the same five
 * fields.
 */
package app.network.detect;

public final class InternalServiceState {
    public final int state;
    public final Integer nrStatus;
    public final Integer nrBearer;
    public final Integer nrState;
    public final Integer nrFrequencyRange;

    /**
     * Argument order is state, nrStatus, nrBearer, nrState, nrFrequencyRange, and swapped Integer
     * arguments would still compile.
     */
    public InternalServiceState(int i, Integer num, Integer num2, Integer num3, Integer num4) {
        this.state = i;
        this.nrStatus = num;
        this.nrBearer = num2;
        this.nrState = num3;
        this.nrFrequencyRange = num4;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean ret = true;
        if (this == obj) {
            return true;
        } else if (obj != null) {
            Class utilClass = obj.getClass();

            if (InternalServiceState.class != utilClass) {
                ret = false;
            } else {
                InternalServiceState internalServiceState = 
                    (InternalServiceState) obj;

                boolean equalState = this.state == internalServiceState.state;

                if (!equalState) {
                    ret = false;
                } else {
                    Integer nrStatus = internalServiceState.nrStatus;
                    // Each Integer is compared null-safely: two nulls count as equal, and null
                    // against non-null does not. Fields are checked as status, state, frequency
                    // range, then bearer, and this order only changes which check fails first.
                    if ((this.nrStatus != null) ? this.nrStatus.equals(nrStatus) : nrStatus == null) {
                        Integer nrState = internalServiceState.nrState;
                        if (!((this.nrState != null) ? this.nrState.equals(nrState) : nrState == null)
                        ) {
                            ret = false;
                        } else {
                            Integer nrFrequencyRange = internalServiceState.nrFrequencyRange;
                            if (!((this.nrFrequencyRange != null) ? this.nrFrequencyRange.equals(nrFrequencyRange) : nrFrequencyRange == null)
                            ) {
                                ret = false;
                            } else {
                                Integer nrBearer = internalServiceState.nrBearer;
                                // Bearer is checked last. When it is non-null its equals result
                                // becomes the return value, and when both are null ret keeps its
                                // initial true.
                                if (this.nrBearer
                                        != null) {
                                    ret = this.nrBearer
                                        .equals(nrBearer);
                                } else if (nrBearer != null) {
                                    ret = false;
                                }

                            }
                        }
                    } else {
                        ret = false;
                    }
                }
            }
        } else {
            ret = false;
        }

        return ret;
    }

    @Override
    public final int hashCode() {
        // Uses a 31-multiplier chain where a null hashes as 0. Example: state 1 with all NR fields
        // null gives 31, then 961, then 29791, then 923521. Overflow simply wraps.
        int hashCodeState = this.state * 31;

        int hashCodeNrStatus = 
            (this.nrStatus != null) ? this.nrStatus.hashCode() : 0;

        int hashCodeNrBearer = 
            (this.nrBearer != null) ? this.nrBearer.hashCode() : 0;

        int hashCodeNrState = 
            (this.nrState != null) ? this.nrState.hashCode() : 0;
        
        int upToBearer = 
            (hashCodeState + hashCodeNrStatus) * 31 
            + hashCodeNrBearer;
        
        int upToState = (upToBearer * 31) + hashCodeNrState;
        
        int hashCodeNrFrequencyRange = 
            (this.nrFrequencyRange != null) ? this.nrFrequencyRange.hashCode() 
            : 0;

        return (upToState * 31) + hashCodeNrFrequencyRange;
    }

    @Override
    public final String toString() {
        return "InternalServiceState{state=" + this.state 
            + ", nrStatus=" + this.nrStatus 
            + ", nrBearer=" + this.nrBearer 
            + ", nrState=" + this.nrState 
            + ", nrFrequencyRange=" + this.nrFrequencyRange + '}';
    }

}
