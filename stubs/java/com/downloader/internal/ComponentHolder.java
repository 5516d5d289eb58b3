// Stand-in for the PRDownloader library: holds the in-memory store of download records.
package com.downloader.internal;

import com.downloader.database.DownloadModel;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ComponentHolder {
    private static final ComponentHolder INSTANCE = new ComponentHolder();
    private final DbHelper dbHelper = new DbHelper();

    public static ComponentHolder getInstance() {
        return INSTANCE;
    }

    public DbHelper getDbHelper() {
        return dbHelper;
    }

    /** Download records by id. */
    public static final class DbHelper {
        /**
         * Records are kept only in memory here, unlike the library, which stores them in SQLite
         * when enabled.
         */
        private final Map<Integer, DownloadModel> models = new ConcurrentHashMap<Integer, DownloadModel>();

        public DownloadModel find(int id) {
            return models.get(id);
        }

        public void insert(int id, DownloadModel model) {
            models.put(id, model);
        }

        public void remove(int id) {
            models.remove(id);
        }
    }
}
