/*
 * Implements the Room database for one table that stores quiz answers locally. createOpenHelper
 * wires a RoomOpenHelper delegate that creates, drops, opens and validates that table at schema
 * version 3, and Room runs it when the database is opened. The invalidation tracker watches the
 * same table so observers learn of writes. clearAllTables empties the table, and quizSubmitDao
 * lazily builds one DAO bound to this database.
 */
package com.drarobex.quiz.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.drarobex.quiz.database.dao.QuizSubmitDao;
import com.drarobex.quiz.database.dao.QuizSubmitDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDataBase_Impl extends AppDataBase {
  /**
   * volatile so that a DAO published under the lock is seen fully built by threads that read it
   * without locking.
   */
  private volatile QuizSubmitDao _quizSubmitDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries version 3, and the hash strings passed after it are checked against the
    // hash stored in room_master_table to decide whether the on-disk schema matches this code.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // quiz_question_id is the primary key, so each question keeps one row and a second row for
        // the same question conflicts with the first.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `quiz_submit_data_table` (`quiz_question_id` INTEGER NOT NULL, `quiz_attempt_id` INTEGER NOT NULL, `answer` TEXT NOT NULL, `attempts` INTEGER NOT NULL, `quiz_attempt_time` INTEGER NOT NULL, PRIMARY KEY(`quiz_question_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity hash that later opens compare against.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2c7c0433509f738ead7383b7fe2043e4')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `quiz_submit_data_table`");
        // Runs when a destructive migration drops data, so the registered callbacks are told only
        // after the table is gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored first, and the tracker is then set up on it, both before user
        // callbacks see the database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes FTS sync triggers before migration steps run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected shape of the table: five non-null columns, with quiz_question_id at
        // primary key position 1 and the others at 0, and no foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsQuizSubmitDataTable = new HashMap<String, TableInfo.Column>(5);
        _columnsQuizSubmitDataTable.put("quiz_question_id", new TableInfo.Column("quiz_question_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuizSubmitDataTable.put("quiz_attempt_id", new TableInfo.Column("quiz_attempt_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuizSubmitDataTable.put("answer", new TableInfo.Column("answer", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuizSubmitDataTable.put("attempts", new TableInfo.Column("attempts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuizSubmitDataTable.put("quiz_attempt_time", new TableInfo.Column("quiz_attempt_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQuizSubmitDataTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQuizSubmitDataTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQuizSubmitDataTable = new TableInfo("quiz_submit_data_table", _columnsQuizSubmitDataTable, _foreignKeysQuizSubmitDataTable, _indicesQuizSubmitDataTable);
        final TableInfo _existingQuizSubmitDataTable = TableInfo.read(_db, "quiz_submit_data_table");
        // Any difference from what TableInfo.read finds on disk fails validation, and the message
        // prints both shapes for comparison.
        if (!_infoQuizSubmitDataTable.equals(_existingQuizSubmitDataTable)) {
          return new RoomOpenHelper.ValidationResult(false, "quiz_submit_data_table(com.drarobex.quiz.database.table.QuizDataSubmitTableEntity).\n"
                  + " Expected:\n" + _infoQuizSubmitDataTable + "\n"
                  + " Found:\n" + _existingQuizSubmitDataTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "2c7c0433509f738ead7383b7fe2043e4", "e2376bca52f2e5213c4ed3874531a634");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // With no shadow tables or views, the tracker watches only quiz_submit_data_table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "quiz_submit_data_table");
  }

  @Override
  public void clearAllTables() {
    // Deleting and vacuuming block, so a call on the main thread fails at this assertion.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `quiz_submit_data_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run in finally, after the transaction ends; VACUUM is skipped
      // while an outer transaction is still open, because SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public QuizSubmitDao quizSubmitDao() {
    // Double-checked locking: the unlocked read serves the common case, and the second check under
    // the lock stops two threads from building two DAOs.
    if (_quizSubmitDao != null) {
      return _quizSubmitDao;
    } else {
      synchronized(this) {
        if(_quizSubmitDao == null) {
          _quizSubmitDao = new QuizSubmitDao_Impl(this);
        }
        return _quizSubmitDao;
      }
    }
  }
}
