package network;

/**
 * The type and subtype of the active network; -1 for each when there is none.
 */
public final class NetworkTypeInfo {
    public final int type;
    public final int subtype;

    public NetworkTypeInfo(int type, int subtype) {
        this.type = type;
        this.subtype = subtype;
    }
}
