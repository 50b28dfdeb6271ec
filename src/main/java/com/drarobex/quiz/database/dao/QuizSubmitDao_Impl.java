// Written by hand as Room's annotation processor would generate it (the build runs no kapt).
package com.drarobex.quiz.database.dao;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.drarobex.quiz.database.table.QuizDataSubmitTableEntity;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements each DAO method by running its SQL directly on the given RoomDatabase and mapping
 * columns to QuizDataSubmitTableEntity by name.
 */
public final class QuizSubmitDao_Impl implements QuizSubmitDao {
  private final RoomDatabase __db;

  /**
   * Its statement is INSERT OR REPLACE. quiz_question_id is the primary key, so a new answer to a
   * question replaces that question's row.
   */
  private final EntityInsertionAdapter<QuizDataSubmitTableEntity> __insertionAdapterOfQuizDataSubmitTableEntity;

  /**
   * One compiled DELETE statement, lent out and returned on each deleteSubmissions call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteSubmissions;

  public QuizSubmitDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQuizDataSubmitTableEntity = new EntityInsertionAdapter<QuizDataSubmitTableEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes 1 to 5 below.
        return "INSERT OR REPLACE INTO `quiz_submit_data_table` (`quiz_question_id`,`quiz_attempt_id`,`answer`,`attempts`,`quiz_attempt_time`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuizDataSubmitTableEntity value) {
        // Binds in the same order as the column list: question id, attempt id, answer, attempts,
        // time.
        stmt.bindLong(1, value.getQuizQuestionId());
        stmt.bindLong(2, value.getQuizAttemptId());
        stmt.bindString(3, value.getAnswer());
        stmt.bindLong(4, value.getAttempts());
        stmt.bindLong(5, value.getQuizAttemptTime());
      }
    };
    this.__preparedStmtOfDeleteSubmissions = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM quiz_submit_data_table WHERE quiz_attempt_id = ?";
      }
    };
  }

  @Override
  public void insert(final QuizDataSubmitTableEntity entity) {
    // Fails fast if the current thread is inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    // The row is committed only if insert returns normally. An exception skips
    // setTransactionSuccessful, so endTransaction rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfQuizDataSubmitTableEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteSubmissions(final int attemptId) {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared statement, and the finally block below gives it back.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSubmissions.acquire();
    _stmt.bindLong(1, attemptId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, even on failure, so later calls can reuse the
      // statement.
      __preparedStmtOfDeleteSubmissions.release(_stmt);
    }
  }

  @Override
  public List<QuizDataSubmitTableEntity> getSubmissions(final int attemptId) {
    final String _sql = "SELECT * FROM quiz_submit_data_table WHERE quiz_attempt_id = ? ORDER BY quiz_attempt_time";
    // Takes a pooled query with one argument slot for the attempt id and releases it in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, attemptId);
    __db.assertNotSuspendingTransaction();
    // Runs the query without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name. A missing column throws before any row is
      // read.
      final int _cursorIndexOfQuizQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "quiz_question_id");
      final int _cursorIndexOfQuizAttemptId = CursorUtil.getColumnIndexOrThrow(_cursor, "quiz_attempt_id");
      final int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
      final int _cursorIndexOfAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "attempts");
      final int _cursorIndexOfQuizAttemptTime = CursorUtil.getColumnIndexOrThrow(_cursor, "quiz_attempt_time");
      // Sized to the row count. No matching rows gives an empty list, never null.
      final List<QuizDataSubmitTableEntity> _result = new ArrayList<QuizDataSubmitTableEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // The argument order follows the entity constructor, and rows arrive sorted by
        // quiz_attempt_time.
        _result.add(new QuizDataSubmitTableEntity(
            _cursor.getInt(_cursorIndexOfQuizQuestionId),
            _cursor.getInt(_cursorIndexOfQuizAttemptId),
            _cursor.getString(_cursorIndexOfAnswer),
            _cursor.getInt(_cursorIndexOfAttempts),
            _cursor.getLong(_cursorIndexOfQuizAttemptTime)));
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
