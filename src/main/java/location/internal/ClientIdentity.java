/*
 * Describes one client of the location service by uid, pid, package name, optional attribution tag
 * and tag, a permission level, an ordered string list kept in workChain, and an optional parent
 * identity, and writes itself to a Parcel. The constructor turns the incoming list into an
 * ImmutableItemList. equals compares every field, hashCode reads four of them, and toString prints
 * a compact uid/package form.
 */
package location.internal;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;

import java.util.Arrays;
import java.util.List;
import l4.a_2;

public final class ClientIdentity extends a_2 {
    public static final Parcelable.Creator<ClientIdentity> CREATOR = new ClientIdentityCreator();
    public final String attributionTag;
    public final ClientIdentity parent;
    public final int permissionLevel;
    public final String tag;
    public final int uid;
    public final int pid;
    public final String packageName;
    /**
     * Never null: the constructor always assigns an ImmutableItemList, and uses the shared
     * ArrayItemList.EMPTY when the input has no elements.
     */
    public final ImmutableItemList workChain;

    static {
        Process.myUid();
        Process.myPid();
    }

    /**
     * The list must not be null, because a null fails the instanceof test and list.toArray() then
     * throws NullPointerException. Elements of an ImmutableItemCollection are taken as they are,
     * while elements of any other list are checked one by one.
     */
    public ClientIdentity(int i, int i2, String str, String str2, String str3, int i3, List<String> list, ClientIdentity clientIdentity) {
        this.uid = i;
        this.pid = i2;
        this.packageName = str;
        this.attributionTag = str2;
        this.tag = str3;
        this.permissionLevel = i3;
        ItemListIterator emptyIterator = ImmutableItemList.EMPTY_ITERATOR;
        ImmutableItemList items;
        if (list instanceof ImmutableItemCollection) {
            ImmutableItemList listView = ((ImmutableItemCollection) list).asList();
            // A partial view is copied so it does not keep the larger backing array alive
            if (listView.isPartialView()) {
                Object[] array = listView.toArray();
                int length = array.length;
                items = length == 0 ? ArrayItemList.EMPTY : new ArrayItemList(array, length);
            } else {
                items = listView;
            }
        } else {
            Object[] array2 = list.toArray();
            int length2 = array2.length;
            // Rejects null elements before the list is built and reports where they are; for
            // example ["a", null] throws NullPointerException with the message "at index 1".
            for (int i4 = 0; i4 < length2; i4++) {
                Object obj = array2[i4];
                if (obj == null) {
                    throw new NullPointerException("at index " + i4);
                }
            }
          items = length2 == 0 ? ArrayItemList.EMPTY : new ArrayItemList(array2, length2);
        }
        this.workChain = items;
        this.parent = clientIdentity;
    }

    public final boolean equals(Object obj) {
        if (obj instanceof ClientIdentity) {
            ClientIdentity clientIdentity = (ClientIdentity) obj;
            // packageName is dereferenced directly, so it must be non-null here and in toString;
            // the other reference fields go through ObjectUtil.equal.
            if (this.uid == clientIdentity.uid && this.pid == clientIdentity.pid && this.permissionLevel == clientIdentity.permissionLevel && this.packageName.equals(clientIdentity.packageName) && ObjectUtil.equal(this.attributionTag, clientIdentity.attributionTag) && ObjectUtil.equal(this.tag, clientIdentity.tag) && ObjectUtil.equal(this.parent, clientIdentity.parent) && this.workChain.equals(clientIdentity.workChain)) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        // Hashes only uid, packageName, attributionTag and tag, which equals also compares, so
        // identities that differ only in pid, permission level, parent or workChain share a hash.
        return Arrays.hashCode(new Object[]{Integer.valueOf(this.uid), this.packageName, this.attributionTag, this.tag});
    }

    public final String toString() {
        String str = this.packageName;
        int length = str.length() + 18;
        String str2 = this.attributionTag;
        int length2 = str2 != null ? str2.length() + length : length;
        StringBuilder sb = new StringBuilder(length2);
        sb.append(this.uid);
        sb.append("/");
        sb.append(str);
        if (str2 != null) {
            sb.append("[");
            // A tag that starts with the package name is cut to its suffix: uid 10123, package
            // "com.example.app" and attribution tag "com.example.app.maps" print as
            // "10123/com.example.app[.maps]".
            if (str2.startsWith(str)) {
                sb.append(str2, str.length(), str2.length());
            } else {
                sb.append(str2);
            }
            sb.append("]");
        }
        String str3 = this.tag;
        if (str3 != null) {
            sb.append("/");
            // Only the hex hash of tag is printed, never the tag text; tag "x" hashes to 120 and
            // appears as "/78".
            sb.append(Integer.toHexString(str3.hashCode()));
        }
        return sb.toString();
    }

    public final void writeToParcel(Parcel parcel, int i) {
        // Values are written in a fixed order numbered 1 to 8, and the start value returned by M
        // goes back to N after the last one.
        int start = c.a_2.M(20293, parcel);
        c.a_2.G(parcel, 1, this.uid);
        c.a_2.G(parcel, 2, this.pid);
        c.a_2.J(parcel, 3, this.packageName);
        c.a_2.J(parcel, 4, this.attributionTag);
        c.a_2.G(parcel, 5, this.permissionLevel);
        c.a_2.J(parcel, 6, this.tag);
        c.a_2.I(parcel, 7, this.parent, i);
        c.a_2.L(parcel, 8, this.workChain);
        c.a_2.N(start, parcel);
    }
}
