/*
 * Server side of a Binder interface for video tests. onTransact decodes each transaction code,
 * checks the interface descriptor with enforceInterface and dispatches to the VideoTestBinder this
 * stub is cast to. execute and updateConfig read a VideoTestData parcelable, map it with
 * VideoTestDataMapper.toConfig, pass the result to the listener if one is set, and echo the data
 * back. setVideoTestListener stores a listener built from the caller's binder, and cancel forwards
 * to the listener.
 */
package app.task.scheduling

import videomapper.VideoTestDataMapper
import videoservice.VideoTestBinder
import videotest.VideoTestData

/**
 * Subclasses have to be VideoTestBinder: every transaction other than INTERFACE_TRANSACTION casts
 * this to that type and throws ClassCastException otherwise.
 */
abstract class VideoTestStub : android.os.Binder(), android.os.IInterface {

    init {
        // Registering this as the local interface for DESCRIPTOR lets queryLocalInterface in the
        // same process return this object directly instead of a proxy.
        this.attachInterface(this, DESCRIPTOR)
    }

    final override fun asBinder(): android.os.IBinder = this


    @Throws(android.os.RemoteException::class)
    final override fun onTransact(code: Int,
                            data: android.os.Parcel,
                            reply: android.os.Parcel?,
                            flags: Int): Boolean {
        when (code) {

            // Answers descriptor queries; reply is taken as non-null here and in every other
            // handled code.
            android.os.IBinder.INTERFACE_TRANSACTION -> {
                reply!!.writeString(DESCRIPTOR)
                return true
            }

            TRANSACTION_setVideoTestListener -> {
                data.enforceInterface(DESCRIPTOR)
                val _arg0: OnVideoTestListener?
                val binder = data.readStrongBinder()
                // A null binder clears the listener; a local listener object is used as is, and a
                // remote binder is wrapped in a proxy so calls cross the process boundary.
                _arg0 = if (binder == null) {
                    null
                } else {
                    val iin = binder.queryLocalInterface(
                            "com.raltatia.sdk.data.task.OnVideoTestListener")
                    if (iin is OnVideoTestListener) {
                        iin
                    } else {
                        OnVideoTestListener.Stub.Proxy(binder)
                    }
                }

                (this as VideoTestBinder).onVideoTestListener = _arg0
                reply!!.writeNoException()
                return true
            }

            TRANSACTION_execute -> {
                data.enforceInterface(DESCRIPTOR)
                var _arg0: VideoTestData? = null
                // A parcelable argument is preceded by an int flag, non-zero meaning the object
                // follows; a zero flag leaves _arg0 null and the !! below throws
                // NullPointerException.
                if (0 != data.readInt()) {
                    _arg0 = VideoTestData.CREATOR.createFromParcel(data)
                }
                val videoTestData = _arg0!!
                val jsonToObject = VideoTestDataMapper.toConfig(videoTestData)

                // With no listener set, the data is still decoded and echoed back, but nothing is
                // executed.
                val videoTestListener = (this as VideoTestBinder).videoTestListener
                if (videoTestListener != null) {
                    videoTestListener.execute(jsonToObject)
                }
                reply!!.writeNoException()
                // Writes the presence flag 1, then the same data back, marked with
                // PARCELABLE_WRITE_RETURN_VALUE as a return value.
                reply.writeInt(1)
                videoTestData.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE)
                return true
            }

            // Takes no arguments beyond the descriptor; with no listener set it still replies
            // successfully.
            TRANSACTION_cancel -> {
                data.enforceInterface(DESCRIPTOR)
                val listener = (this as VideoTestBinder).videoTestListener
                if (listener != null) {
                    listener.cancel()
                }
                reply!!.writeNoException()
                return true
            }

            // Same decoding, null handling and echo as execute, but forwards to updateConfig.
            TRANSACTION_updateConfig -> {
                data.enforceInterface(DESCRIPTOR)
                var _arg0: VideoTestData? = null
                if (0 != data.readInt()) {
                    _arg0 = VideoTestData.CREATOR.createFromParcel(data)
                }
                val videoTestData = _arg0!!
                val jsonToObject = VideoTestDataMapper.toConfig(videoTestData)

                val videoTestListener = (this as VideoTestBinder).videoTestListener
                if (videoTestListener != null) {
                    videoTestListener.updateConfig(jsonToObject)
                }
                reply!!.writeNoException()
                reply.writeInt(1)
                videoTestData.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE)
                return true
            }
        }
        // Any other code goes to Binder's default handling, which reports it as not handled.
        return super.onTransact(code, data, reply, flags)
    }

    companion object {
        private const val DESCRIPTOR = "com.raltatia.sdk.data.task.VideoTestIBinder"
        /**
         * Transaction codes are numbered from FIRST_CALL_TRANSACTION in declaration order, and
         * client proxies have to send the same values.
         */
        internal const val TRANSACTION_setVideoTestListener = (android.os.IBinder.FIRST_CALL_TRANSACTION
                + 0)
        internal const val TRANSACTION_execute = android.os.IBinder.FIRST_CALL_TRANSACTION + 1
        internal const val TRANSACTION_cancel = android.os.IBinder.FIRST_CALL_TRANSACTION + 2
        internal const val TRANSACTION_updateConfig = android.os.IBinder.FIRST_CALL_TRANSACTION + 3
    }
}
