package model;

import speedtest.SpeedTestSnapshot;

/**
 * One row of the speed_test table. The history, app-performance and test-details screens all use
 * this class.
 */
public class SpeedTestResult {
    public long id;
    /** The label the user gave the test; the migration fills it with the SSID or 'Mobile'. */
    public String name;
    public long time;
    public double latitude;
    public double longitude;
    public int connectionType;
    /** Column network_name_sim. */
    public String networkName;
    /** Column network_name. */
    public String networkNameCommon;
    public long latency;
    public long downloadSpeed;
    public long uploadSpeed;
    public String publicIp;
    public String internalIp;
    public String ssid;
    public String appPerformanceData;
    public int networkType;
    /** Column download_size. */
    public long dlBytesEstimate;
    /** Column upload_size. */
    public long ulBytesEstimate;

    public SpeedTestResult() {
    }

    /**
     * The result of a test still running, taken from its snapshot.
     */
    public SpeedTestResult(SpeedTestSnapshot snapshot) {
        name = snapshot.getLabel();
        time = snapshot.getTimestamp();
        latitude = snapshot.getLatitude();
        longitude = snapshot.getLongitude();
        // The presenter keeps the latency job's figure in the snapshot's signalStrength.
        latency = snapshot.getSignalStrength();
        networkName = snapshot.getNetworkName();
        downloadSpeed = snapshot.getDownloadSpeed();
        uploadSpeed = snapshot.getUploadSpeed();
        publicIp = snapshot.getPublicIp();
        internalIp = snapshot.getWifiIp();
        networkType = snapshot.getNetworkType();
        dlBytesEstimate = snapshot.getDownloadBytes();
        ulBytesEstimate = snapshot.getUploadBytes();
    }

    /** Bytes the test moved, download and upload together. */
    public long getBytesUsed() {
        return dlBytesEstimate + ulBytesEstimate;
    }
}
