package app.media.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dorverel.transfer.feature.mediadata.database.entity.audio.AudioHistoryInfo;

/**
 * Play history rows are matched by audioId.
 */
public final class AudioHistoryDaoImpl implements AudioHistoryDao {
    public AudioHistoryDaoImpl(RoomDatabase database) {
        new EntityInsertionAdapter<AudioHistoryInfo>(database) {
            @Override
            public String createQuery() {
                // Playing the same audioId again replaces its row, so only the latest play_time is
                // kept. Bind order is audioId, then play_time.
                return "INSERT OR REPLACE INTO `audio_history_info` (`audioId`,`play_time`) VALUES (?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final AudioHistoryInfo value) {
                if (value.getAudioId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getAudioId());
                }
                stmt.bindLong(2, value.getPlayTime());
            }
        };
        new EntityDeletionOrUpdateAdapter<AudioHistoryInfo>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `audio_history_info` WHERE `audioId` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final AudioHistoryInfo value) {
                // A null audioId binds NULL, which matches no row, so nothing is removed.
                if (value.getAudioId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getAudioId());
                }
            }
        };
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Clears the whole history at once. On an empty table it changes nothing.
                final String _query = "DELETE FROM audio_history_info";
                return _query;
            }
        };
    }
}
