/*
 * Implements GoogleLocationManagerService by writing each call's arguments into a parcel and
 * sending it with a fixed transaction code. Calls without a return value use transactOneway and
 * read nothing back. getCurrentLocation, getLocationAvailability and getLastKnownLocation use
 * transactWithReply, read their result and then recycle the reply. Callbacks travel as binders
 * through ParcelHelper.writeBinder, and requests and locations travel as parcelables.
 */
package location.internal;

import android.location.Location;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import k4.j_2;
import z4.a_2;
import z4.e_2;

public final class GoogleLocationManagerServiceProxy extends BaseProxy implements GoogleLocationManagerService {
    @Override // location.internal.GoogleLocationManagerService
    public final void setMockModeWithCallback(boolean z, StatusCallbackAdapter callback) {
        Parcel data = obtainParcel();
        int i = ParcelHelper.marker;
        // The boolean is sent as an int, 1 for true and 0 for false, ahead of the callback binder.
        data.writeInt(z ? 1 : 0);
        ParcelHelper.writeBinder(data, callback);
        transactOneway(84, data);
    }

    @Override // location.internal.GoogleLocationManagerService
    public final void requestLocationUpdates(LocationRequestUpdate update) {
        Parcel data = obtainParcel();
        // The request data, pending intent and callback all travel inside this one parcelable.
        ParcelHelper.writeParcelable(data, update);
        transactOneway(59, data);
    }

    @Override // location.internal.GoogleLocationManagerService
    public final void setMockMode(boolean z) {
        Parcel data = obtainParcel();
        int i = ParcelHelper.marker;
        data.writeInt(z ? 1 : 0);
        transactOneway(12, data);
    }

    @Override // location.internal.GoogleLocationManagerService
    public final void requestLastLocation(e_2 request, PasswordFieldController callback) {
        Parcel data = obtainParcel();
        // The write order within a parcel fixes its layout for this code: the request comes first,
        // then the callback binder that the result comes back through.
        ParcelHelper.writeParcelable(data, request);
        ParcelHelper.writeBinder(data, callback);
        transactOneway(82, data);
    }

    @Override // location.internal.GoogleLocationManagerService
    public final void registerGeofence(LocationReceiver receiver, StatusCallbackAdapter callback) {
        Parcel data = obtainParcel();
        ParcelHelper.writeParcelable(data, receiver);
        ParcelHelper.writeBinder(data, callback);
        transactOneway(89, data);
    }

    @Override // location.internal.GoogleLocationManagerService
    public final void injectLocation(Location location) {
        Parcel data = obtainParcel();
        ParcelHelper.writeParcelable(data, location);
        transactOneway(13, data);
    }

    @Override // location.internal.GoogleLocationManagerService
    public final void removeLocationUpdatesPending(FusedCallbackAdapter callback) {
        Parcel data = obtainParcel();
        ParcelHelper.writeBinder(data, callback);
        transactOneway(67, data);
    }

    @Override // location.internal.GoogleLocationManagerService
    public final void injectLocationWithCallback(Location location, StatusCallbackAdapter callback) {
        Parcel data = obtainParcel();
        ParcelHelper.writeParcelable(data, location);
        ParcelHelper.writeBinder(data, callback);
        transactOneway(85, data);
    }

    @Override // location.internal.GoogleLocationManagerService
    public final j_2 getCurrentLocation(a_2 request, PasswordFieldController callback) {
        Parcel data = obtainParcel();
        ParcelHelper.writeParcelable(data, request);
        ParcelHelper.writeBinder(data, callback);
        Parcel reply = transactWithReply(87, data);
        IBinder readStrongBinder = reply.readStrongBinder();
        int i = k4.j_2.a_2.a;
        j_2 cancelToken = null;
        // With no binder there is no token, and the method returns null. A binder in this process
        // answers queryLocalInterface with its own object, which is returned directly, while a
        // remote one is wrapped in k4.k1_2.
        if (!(readStrongBinder == null)) {
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.common.internal.ICancelToken");
            if (queryLocalInterface instanceof j_2) {
                cancelToken = (j_2) queryLocalInterface;
            } else {
                cancelToken = new k4.k1_2(readStrongBinder);
            }
        }
        // The reply is recycled only after the binder has been read from it, because a recycled
        // parcel must not be read.
        reply.recycle();
        return cancelToken;
    }

    @Override // location.internal.GoogleLocationManagerService
    public final void requestLocationUpdatesWithRequest(LocationReceiver receiver, LocationRequest locationRequest, StatusCallbackAdapter callback) {
        Parcel data = obtainParcel();
        ParcelHelper.writeParcelable(data, receiver);
        ParcelHelper.writeParcelable(data, locationRequest);
        ParcelHelper.writeBinder(data, callback);
        transactOneway(88, data);
    }

    @Override // location.internal.GoogleLocationManagerService
    public final LocationAvailability getLocationAvailability(String str) {
        Parcel data = obtainParcel();
        data.writeString(str);
        Parcel reply = transactWithReply(34, data);
        LocationAvailability locationAvailability = (LocationAvailability) ParcelHelper.readParcelable(reply, LocationAvailability.CREATOR);
        reply.recycle();
        return locationAvailability;
    }

    @Override // location.internal.GoogleLocationManagerService
    public final Location getLastKnownLocation() {
        // Takes no arguments: an empty parcel is sent under code 7, and a Location is read from
        // the reply.
        Parcel reply = transactWithReply(7, obtainParcel());
        Location location = (Location) ParcelHelper.readParcelable(reply, Location.CREATOR);
        reply.recycle();
        return location;
    }

    public GoogleLocationManagerServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.location.internal.IGoogleLocationManagerService");
    }
}
