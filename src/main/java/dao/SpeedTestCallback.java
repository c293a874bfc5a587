package dao;

import androidx.room.RoomDatabase;

/**
 * Registered on the speed_frontend builder. It keeps Room's default create and open handling.
 */
public final class SpeedTestCallback extends RoomDatabase.Callback {
}
