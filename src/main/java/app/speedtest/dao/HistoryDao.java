/*
 * Declares the reads and writes on stored speed test results: insert, update, rename and delete by
 * id, and summary queries such as the count, the first time, and the latest, fastest and slowest
 * records.
 */
package app.speedtest.dao;

import java.util.ArrayList;

import model.SpeedTestResult;

/**
 * The queries on speed_test; SpeedTestDaoImpl runs them.
 */
public interface HistoryDao {
    long insert(SpeedTestResult record);

    int update(SpeedTestResult record);

    void setName(String name, long id);

    int updateName(String name, long id);

    SpeedTestResult getById(long id);

    void delete(long id);

    /** Results newer than time, newest first. */
    ArrayList<SpeedTestResult> getSince(long time);

    long getCount();

    long getFirstTime();

    long countMobileTests();

    long countLocationClusters();

    SpeedTestResult getLatest();

    SpeedTestResult getFastestRecord();

    SpeedTestResult getSlowestRecord();
}
