package app.media.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dorverel.transfer.feature.mediadata.database.entity.audio.AudioInfo;

/**
 * Statements for audio_info. Entity rows are matched by id; the bulk updates below match by path,
 * media_id or parent_folder instead.
 */
public final class AudioDaoImpl implements AudioDao {
    public AudioDaoImpl(RoomDatabase database) {
        new EntityInsertionAdapter<AudioInfo>(database) {
            @Override
            public String createQuery() {
                // Eighteen placeholders. Bind indexes 1 to 18 follow this column order exactly, so
                // inserting a column means renumbering every later bind in both the insert and the
                // update. A row with an existing id is replaced whole.
                return "INSERT OR REPLACE INTO `audio_info` (`id`,`duration_time`,`parent_folder`,`date_modify`,`size`,`mime_type`,`is_external_sd`,`is_new`,`is_hidden`,`artist`,`artist_id`,`album`,`album_id`,`no_meida`,`path`,`title`,`media_id`,`ext`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final AudioInfo value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                stmt.bindLong(2, value.getDurationTime());
                if (value.getParentFolder() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getParentFolder());
                }
                stmt.bindLong(4, value.getDateModify());
                stmt.bindLong(5, value.getSize());
                if (value.getMimeType() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getMimeType());
                }
                // SQLite has no boolean type, so true binds 1 and false binds 0.
                final int _tmp = value.isExternalSD() ? 1 : 0;
                stmt.bindLong(7, _tmp);
                final int _tmp_1 = value.isNew() ? 1 : 0;
                stmt.bindLong(8, _tmp_1);
                // isHidden is bound as its numeric value directly, unlike the two flags above.
                stmt.bindLong(9, value.isHidden());
                if (value.getArtist() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getArtist());
                }
                stmt.bindLong(11, value.getArtistId());
                if (value.getAlbum() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getAlbum());
                }
                stmt.bindLong(13, value.getAlbumId());
                stmt.bindLong(14, value.getNoMeida());
                if (value.getPath() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getPath());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getTitle());
                }
                if (value.getMediaId() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getMediaId());
                }
                if (value.getExt() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getExt());
                }
            }
        };
        new EntityDeletionOrUpdateAdapter<AudioInfo>(database) {
            @Override
            public String createQuery() {
                // A null id binds NULL, which matches no row, so nothing is deleted.
                return "DELETE FROM `audio_info` WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final AudioInfo value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
            }
        };
        new EntityDeletionOrUpdateAdapter<AudioInfo>(database) {
            @Override
            public String createQuery() {
                // Same 18 columns as the insert, plus id again in slot 19 for the WHERE clause.
                // Both id slots read getId(), so the key is never changed. OR ABORT undoes this
                // statement on a constraint error.
                return "UPDATE OR ABORT `audio_info` SET `id` = ?,`duration_time` = ?,`parent_folder` = ?,`date_modify` = ?,`size` = ?,`mime_type` = ?,`is_external_sd` = ?,`is_new` = ?,`is_hidden` = ?,`artist` = ?,`artist_id` = ?,`album` = ?,`album_id` = ?,`no_meida` = ?,`path` = ?,`title` = ?,`media_id` = ?,`ext` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final AudioInfo value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                stmt.bindLong(2, value.getDurationTime());
                if (value.getParentFolder() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getParentFolder());
                }
                stmt.bindLong(4, value.getDateModify());
                stmt.bindLong(5, value.getSize());
                if (value.getMimeType() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getMimeType());
                }
                final int _tmp = value.isExternalSD() ? 1 : 0;
                stmt.bindLong(7, _tmp);
                final int _tmp_1 = value.isNew() ? 1 : 0;
                stmt.bindLong(8, _tmp_1);
                stmt.bindLong(9, value.isHidden());
                if (value.getArtist() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getArtist());
                }
                stmt.bindLong(11, value.getArtistId());
                if (value.getAlbum() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getAlbum());
                }
                stmt.bindLong(13, value.getAlbumId());
                stmt.bindLong(14, value.getNoMeida());
                if (value.getPath() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getPath());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getTitle());
                }
                if (value.getMediaId() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getMediaId());
                }
                if (value.getExt() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getExt());
                }
                if (value.getId() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getId());
                }
            }
        };
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Matches on path, so every row sharing the old path is rewritten together. A NULL
                // path matches nothing.
                final String _query = "UPDATE audio_info SET path = ?, title = ?, parent_folder = ?  WHERE path = ?";
                return _query;
            }
        };
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Sets media_id on every row with the given path.
                final String _query = "UPDATE audio_info SET media_id = ? WHERE path = ?";
                return _query;
            }
        };
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Same rewrite as the path-based update above, but selected by media_id.
                final String _query = "UPDATE audio_info SET path = ?, title = ?, parent_folder = ?  WHERE media_id = ?";
                return _query;
            }
        };
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Changes one column of a single row chosen by id.
                final String _query = "UPDATE audio_info SET ext = ? WHERE id = ?";
                return _query;
            }
        };
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE audio_info SET duration_time = ? WHERE id = ?";
                return _query;
            }
        };
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Applies a single no_meida value to every row whose parent_folder matches.
                final String _query = "UPDATE audio_info SET no_meida = ?  WHERE parent_folder = ?";
                return _query;
            }
        };
    }
}
