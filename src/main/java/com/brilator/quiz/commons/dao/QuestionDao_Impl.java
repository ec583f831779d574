/*
 * Maps QuestionData objects to rows of the question table through prepared statements tied to one
 * RoomDatabase. The constructor builds an insert adapter, a delete adapter and two shared
 * statements. The write methods run these inside a transaction that commits only if nothing
 * throws. The read methods run a query and turn each row into a QuestionData through
 * __entityCursorConverter. Every statement and query is released in a finally block so it can be
 * reused.
 */
package com.brilator.quiz.commons.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brilator.quiz.commons.model.AnswerData;
import com.brilator.quiz.commons.model.QuestionData;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs QuestionDao calls against the question table, in the form Room generates (written by hand,
 * as the build has no annotation processor). Each write runs in its own transaction.
 */
public final class QuestionDao_Impl implements QuestionDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<QuestionData> __insertionAdapterOfQuestionData;

  private final EntityDeletionOrUpdateAdapter<QuestionData> __deletionAdapterOfQuestionData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllRow;

  private final SharedSQLiteStatement __preparedStmtOfUpdateQuestionById;

  public QuestionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds the seven values in the order of the column list, so changing one means changing both.
    this.__insertionAdapterOfQuestionData = new EntityInsertionAdapter<QuestionData>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes an insert with an existing id overwrite that row instead of failing.
        return "INSERT OR REPLACE INTO `question`(`id`,`question_no`,`title`,`audio_url`,`isCorrect`,`isAudioCached`,`content_to_show`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuestionData value) {
        stmt.bindLong(1, value.getqId());
        stmt.bindLong(2, value.getqNo());
        // Null strings need bindNull, because bindString does not take null.
        if (value.getQuestion() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getQuestion());
        }
        if (value.getAudioUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAudioUrl());
        }
        final int _tmp;
        // Booleans are stored as 1 or 0 and read back as true for any nonzero value.
        _tmp = value.isCorrect() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isAudioCached() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        if (value.getContentToShow() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getContentToShow());
        }
      }
    };
    this.__deletionAdapterOfQuestionData = new EntityDeletionOrUpdateAdapter<QuestionData>(__db) {
      @Override
      public String createQuery() {
        // Deletes go by id alone; the object's other fields are ignored.
        return "DELETE FROM `question` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuestionData value) {
        stmt.bindLong(1, value.getqId());
      }
    };
    // A SharedSQLiteStatement compiles its query once and hands the same statement out again when
    // it is free, so each acquire must be paired with a release.
    this.__preparedStmtOfDeleteAllRow = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM question";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateQuestionById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE question SET isCorrect =? WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAllQuestion(final QuestionData... question) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls back, so
    // either all the given questions are written or none are.
    __db.beginTransaction();
    try {
      __insertionAdapterOfQuestionData.insert(question);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteQuestion(final QuestionData question) {
    __db.beginTransaction();
    try {
      // handle runs the delete for the object's id; an id with no row changes nothing.
      __deletionAdapterOfQuestionData.handle(question);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllRow() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllRow.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, even on failure, so the next call can acquire the
      // statement again.
      __preparedStmtOfDeleteAllRow.release(_stmt);
    }
  }

  @Override
  public int updateQuestionById(final long id, final boolean isSelected) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateQuestionById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final int _tmp;
      _tmp = isSelected ? 1 : 0;
      // Arguments bind in placeholder order, isCorrect first and then id. For example, (7, true)
      // runs SET isCorrect = 1 WHERE id = 7.
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      // Returns the number of changed rows, which is 0 when no row has that id.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateQuestionById.release(_stmt);
    }
  }

  @Override
  public List<QuestionData> getAllQuestion() {
    final String _sql = "SELECT * FROM question";
    // The second argument is the number of placeholders and must match the query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // The list is sized to the row count, and an empty table gives an empty list.
      final List<QuestionData> _result = new ArrayList<QuestionData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public QuestionData getQuestionByQuestionNumber(final int no) {
    final String _sql = "SELECT * FROM question WHERE question_no =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, no);
    final Cursor _cursor = __db.query(_statement);
    try {
      final QuestionData _result;
      // Only the first matching row is used; no match gives null.
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countQuestion() {
    final String _sql = "SELECT COUNT(*) from question";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) yields one row; the 0 fallback covers a cursor that has none.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads the current row; the options are not part of the table, so the list starts empty.
   */
  private QuestionData __entityCursorConverter(Cursor _cursor) {
    // getColumnIndexOrThrow throws if a column is missing, so renaming a column in the table means
    // renaming it here too.
    final int _tmpQId = _cursor.getInt(_cursor.getColumnIndexOrThrow("id"));
    final int _tmpQNo = _cursor.getInt(_cursor.getColumnIndexOrThrow("question_no"));
    final String _tmpQuestion = _cursor.getString(_cursor.getColumnIndexOrThrow("title"));
    final String _tmpAudioUrl = _cursor.getString(_cursor.getColumnIndexOrThrow("audio_url"));
    final boolean _tmpIsCorrect = _cursor.getInt(_cursor.getColumnIndexOrThrow("isCorrect")) != 0;
    final boolean _tmpIsAudioCached = _cursor.getInt(_cursor.getColumnIndexOrThrow("isAudioCached")) != 0;
    final String _tmpContentToShow = _cursor.getString(_cursor.getColumnIndexOrThrow("content_to_show"));
    return new QuestionData(_tmpQId,_tmpQNo,_tmpQuestion,_tmpAudioUrl,new ArrayList<AnswerData>(),_tmpIsCorrect,_tmpIsAudioCached,_tmpContentToShow);
  }
}
