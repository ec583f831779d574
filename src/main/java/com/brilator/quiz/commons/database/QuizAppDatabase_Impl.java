/*
 * Supplies QuizAppDatabase's open helper, invalidation tracker and DAOs. createOpenHelper wraps a
 * RoomOpenHelper whose delegate builds every table from TABLES on a new file, checks on an
 * existing file that each name in TABLE_NAMES is present, and stores the identity string
 * 'quiz-schema-1' in room_master_table. Each DAO getter builds its DAO once per database object,
 * through double-checked locking over a volatile field. TABLES and TABLE_NAMES must stay in step,
 * since creation, dropping, validation, clearing and invalidation tracking each read one of them.
 */
package com.brilator.quiz.commons.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.brilator.quiz.commons.dao.AnswerDao;
import com.brilator.quiz.commons.dao.AnswerDao_Impl;
import com.brilator.quiz.commons.dao.ImageDao;
import com.brilator.quiz.commons.dao.ImageDao_Impl;
import com.brilator.quiz.commons.dao.QuestionDao;
import com.brilator.quiz.commons.dao.QuestionDao_Impl;

import java.util.HashMap;
import java.util.Set;

/**
 * The implementation of QuizAppDatabase in the form Room generates (written by hand, as the build
 * has no annotation processor): the schema of its four tables and the DAOs. The quiz table has
 * no DAO; QuizCrudOperation writes it.
 */
public final class QuizAppDatabase_Impl extends QuizAppDatabase {
  /**
   * Volatile, so a DAO assigned inside the synchronized block is seen fully built by threads that
   * read it on the unlocked fast path.
   */
  private volatile AnswerDao _answerDao;

  private volatile ImageDao _imageDao;

  private volatile QuestionDao _questionDao;

  /**
   * Each statement uses IF NOT EXISTS, so running createAllTables against a file that already
   * holds a table leaves that table and its rows untouched; the quiz table is created here
   * although no entity maps it.
   */
  private static final String[] TABLES = {
      "CREATE TABLE IF NOT EXISTS `answer` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `aId` INTEGER NOT NULL, `question_no` INTEGER NOT NULL, `choice` TEXT, `answer` TEXT, `isSelected` INTEGER NOT NULL)",
      "CREATE TABLE IF NOT EXISTS `quizimages` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `qid` TEXT, `isuploaded` INTEGER NOT NULL)",
      "CREATE TABLE IF NOT EXISTS `question` (`id` INTEGER NOT NULL, `question_no` INTEGER NOT NULL, `title` TEXT, `audio_url` TEXT, `isCorrect` INTEGER NOT NULL, `isAudioCached` INTEGER NOT NULL, `content_to_show` TEXT, PRIMARY KEY(`id`))",
      "CREATE TABLE IF NOT EXISTS `quiz` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `description` TEXT)"
  };

  /**
   * Order only matters for validation, where the first missing name in this order is the one
   * reported.
   */
  private static final String[] TABLE_NAMES = {"answer", "quizimages", "question", "quiz"};

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) carries schema version 1, matching the version on QuizAppDatabase's annotation;
    // the two strings after the delegate are the expected identity hash and the legacy hash.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        for (String _sql : TABLES) {
          _db.execSQL(_sql);
        }
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The identity written here must equal the strings passed to RoomOpenHelper below, or a
        // later open sees a file whose stored identity does not match this schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'quiz-schema-1')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        for (String _table : TABLE_NAMES) {
          // room_master_table is not in TABLE_NAMES, so it survives this loop.
          _db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks added on the database builder and stays null when none
        // were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker is initialised because both RoomDatabase's queries
        // and the tracker work on this handle.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // A database that already exists must hold every table of the schema.
        for (String _table : TABLE_NAMES) {
          // Only presence is checked: a table that is missing from the file reads back with no
          // columns.
          if (TableInfo.read(_db, _table).columns.isEmpty()) {
            return new RoomOpenHelper.ValidationResult(false, _table + " is missing");
          }
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "quiz-schema-1", "quiz-schema-1");
    // The helper is opened under the name given to Room.databaseBuilder, with the callback above,
    // through the factory from the configuration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views, so both maps stay empty and the tracker watches just the
    // four tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, TABLE_NAMES);
  }

  @Override
  public void clearAllTables() {
    // Room throws here on the main thread unless main-thread queries were allowed on the builder.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes share one transaction, so the tables are emptied together or, on failure,
      // not at all.
      super.beginTransaction();
      for (String _table : TABLE_NAMES) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves the deletions out of the log;
      // VACUUM then shrinks the file, which SQLite refuses inside a transaction, hence the check.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AnswerDao answerDao() {
    // Fast path without locking once the DAO exists; the check inside the lock makes two racing
    // threads build only one AnswerDao.
    if (_answerDao != null) {
      return _answerDao;
    } else {
      synchronized(this) {
        if(_answerDao == null) {
          _answerDao = new AnswerDao_Impl(this);
        }
        return _answerDao;
      }
    }
  }

  @Override
  public ImageDao imageDao() {
    // Same double-checked pattern as answerDao.
    if (_imageDao != null) {
      return _imageDao;
    } else {
      synchronized(this) {
        if(_imageDao == null) {
          _imageDao = new ImageDao_Impl(this);
        }
        return _imageDao;
      }
    }
  }

  @Override
  public QuestionDao questionDao() {
    // Same double-checked pattern as answerDao.
    if (_questionDao != null) {
      return _questionDao;
    } else {
      synchronized(this) {
        if(_questionDao == null) {
          _questionDao = new QuestionDao_Impl(this);
        }
        return _questionDao;
      }
    }
  }
}
