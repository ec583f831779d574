/*
 * Implements AnswerDao on a RoomDatabase, with one prepared adapter or shared statement per write,
 * built once in the constructor, and a fresh query for each read. Each write runs inside a
 * database transaction that is marked successful only after its statement finishes, so an
 * exception leaves endTransaction to roll the change back. Shared statements are acquired before
 * the transaction and released in finally after it ends. Each read closes its cursor and releases
 * its query in finally, and maps rows back to AnswerData by looking up column indexes by name and
 * turning the stored isSelected integer into a boolean.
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

import java.util.ArrayList;
import java.util.List;

public final class AnswerDao_Impl implements AnswerDao {
  /**
   * Database that every adapter and statement here is bound to; it also supplies the transactions
   * and the query cursors.
   */
  private final RoomDatabase __db;

  /**
   * Reused by every insertAllAnswer call; its SQL and binding order are defined in the constructor
   * below.
   */
  private final EntityInsertionAdapter<AnswerData> __insertionAdapterOfAnswerData;

  private final EntityDeletionOrUpdateAdapter<AnswerData> __deletionAdapterOfAnswerData;

  private final EntityDeletionOrUpdateAdapter<AnswerData> __updateAdapterOfAnswerData;

  /**
   * Prepared once and reused, so each use must pair acquire with release, as updateAnswerById does
   * in its finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateAnswerById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllRow;

  public AnswerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAnswerData = new EntityInsertionAdapter<AnswerData>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) writes an id of 0 as NULL, so an AnswerData whose id is still 0 does not
        // store a literal 0 key. OR ABORT makes a constraint conflict fail the statement with an
        // exception instead of replacing the existing row.
        return "INSERT OR ABORT INTO `answer`(`id`,`aId`,`question_no`,`choice`,`answer`,`isSelected`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AnswerData value) {
        // Bind positions must follow the column list in the SQL: 1 id, 2 aId, 3 qId into
        // question_no, 4 choice, 5 answer, 6 isSelected.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.aId);
        stmt.bindLong(3, value.qId);
        // choice and answer may be null; a null is bound with bindNull rather than passed to
        // bindString.
        if (value.choice == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.choice);
        }
        if (value.answer == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.answer);
        }
        final int _tmp;
        // isSelected is stored as an integer, true as 1 and false as 0; the readers below treat
        // any nonzero value as true.
        _tmp = value.isSelected ? 1 : 0;
        stmt.bindLong(6, _tmp);
      }
    };
    this.__deletionAdapterOfAnswerData = new EntityDeletionOrUpdateAdapter<AnswerData>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `answer` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AnswerData value) {
        // Only the id key is bound, so the other fields of the passed object have no effect on
        // which row is deleted.
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfAnswerData = new EntityDeletionOrUpdateAdapter<AnswerData>(__db) {
      @Override
      public String createQuery() {
        // Every column, including id, is rewritten from the object, and the row is found by that
        // same id, so placeholder 7 binds value.id a second time.
        return "UPDATE OR ABORT `answer` SET `id` = ?,`aId` = ?,`question_no` = ?,`choice` = ?,`answer` = ?,`isSelected` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AnswerData value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.aId);
        stmt.bindLong(3, value.qId);
        if (value.choice == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.choice);
        }
        if (value.answer == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.answer);
        }
        final int _tmp;
        _tmp = value.isSelected ? 1 : 0;
        stmt.bindLong(6, _tmp);
        stmt.bindLong(7, value.id);
      }
    };
    this.__preparedStmtOfUpdateAnswerById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE answer SET isSelected =? WHERE aId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllRow = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM answer";
        return _query;
      }
    };
  }

  @Override
  public void insertAllAnswer(final AnswerData... answer) {
    // Because the whole varargs array is inserted in one transaction, a failure on any element
    // means none of them are kept.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAnswerData.insert(answer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final AnswerData answer) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfAnswerData.handle(answer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateAnswer(final AnswerData answer) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows changed: 1 when a row with answer.id exists, 0 when none
      // does.
      _total += __updateAdapterOfAnswerData.handle(answer);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateAnswerById(final int id, final boolean isSelected) {
    // The statement is taken before the transaction begins and released only after endTransaction,
    // so another caller cannot receive it while it is still bound.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAnswerById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final int _tmp;
      _tmp = isSelected ? 1 : 0;
      // Placeholder 1 is isSelected and placeholder 2 is aId, following the SQL text rather than
      // the method's parameter order; updateAnswerById(7, true) binds 1 and then 7 and updates the
      // rows whose aId is 7.
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      // The result counts every row whose aId matched, and it is 0 when none matched.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAnswerById.release(_stmt);
    }
  }

  @Override
  public void deleteAllRow() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllRow.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows is discarded, since the method returns nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllRow.release(_stmt);
    }
  }

  @Override
  public List<AnswerData> getAllAnswer() {
    final String _sql = "SELECT * FROM answer";
    // The second argument is the number of bind arguments, which is 0 here because the SQL has no
    // placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws if the result lacks a column, so a schema mismatch fails here
      // before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfAId = _cursor.getColumnIndexOrThrow("aId");
      final int _cursorIndexOfQId = _cursor.getColumnIndexOrThrow("question_no");
      final int _cursorIndexOfChoice = _cursor.getColumnIndexOrThrow("choice");
      final int _cursorIndexOfAnswer = _cursor.getColumnIndexOrThrow("answer");
      final int _cursorIndexOfIsSelected = _cursor.getColumnIndexOrThrow("isSelected");
      // The list is sized from the row count, so an empty table yields an empty list, never null.
      final List<AnswerData> _result = new ArrayList<AnswerData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AnswerData _item;
        final int _tmpAId;
        _tmpAId = _cursor.getInt(_cursorIndexOfAId);
        final int _tmpQId;
        _tmpQId = _cursor.getInt(_cursorIndexOfQId);
        final String _tmpChoice;
        _tmpChoice = _cursor.getString(_cursorIndexOfChoice);
        final String _tmpAnswer;
        _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
        final boolean _tmpIsSelected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
        _tmpIsSelected = _tmp != 0;
        // The constructor takes the question number first and aId second. id is not a constructor
        // argument, so it is assigned after construction.
        _item = new AnswerData(_tmpQId,_tmpAId,_tmpChoice,_tmpAnswer,_tmpIsSelected);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query in finally keeps both from leaking when
      // a read throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AnswerData> getSelectedAnswerByStatus(final boolean status) {
    final String _sql = "SELECT * FROM answer WHERE isSelected =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    // true is bound as 1 and false as 0, matching the way isSelected is written on insert and
    // update.
    _tmp = status ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfAId = _cursor.getColumnIndexOrThrow("aId");
      final int _cursorIndexOfQId = _cursor.getColumnIndexOrThrow("question_no");
      final int _cursorIndexOfChoice = _cursor.getColumnIndexOrThrow("choice");
      final int _cursorIndexOfAnswer = _cursor.getColumnIndexOrThrow("answer");
      final int _cursorIndexOfIsSelected = _cursor.getColumnIndexOrThrow("isSelected");
      final List<AnswerData> _result = new ArrayList<AnswerData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AnswerData _item;
        final int _tmpAId;
        _tmpAId = _cursor.getInt(_cursorIndexOfAId);
        final int _tmpQId;
        _tmpQId = _cursor.getInt(_cursorIndexOfQId);
        final String _tmpChoice;
        _tmpChoice = _cursor.getString(_cursorIndexOfChoice);
        final String _tmpAnswer;
        _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
        final boolean _tmpIsSelected;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSelected);
        _tmpIsSelected = _tmp_1 != 0;
        _item = new AnswerData(_tmpQId,_tmpAId,_tmpChoice,_tmpAnswer,_tmpIsSelected);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AnswerData> getAnswerByQuestionNumber(final int questionNo) {
    final String _sql = "SELECT * FROM answer WHERE question_no =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A question number that has no answers gives an empty list.
    _statement.bindLong(_argIndex, questionNo);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfAId = _cursor.getColumnIndexOrThrow("aId");
      final int _cursorIndexOfQId = _cursor.getColumnIndexOrThrow("question_no");
      final int _cursorIndexOfChoice = _cursor.getColumnIndexOrThrow("choice");
      final int _cursorIndexOfAnswer = _cursor.getColumnIndexOrThrow("answer");
      final int _cursorIndexOfIsSelected = _cursor.getColumnIndexOrThrow("isSelected");
      final List<AnswerData> _result = new ArrayList<AnswerData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AnswerData _item;
        final int _tmpAId;
        _tmpAId = _cursor.getInt(_cursorIndexOfAId);
        final int _tmpQId;
        _tmpQId = _cursor.getInt(_cursorIndexOfQId);
        final String _tmpChoice;
        _tmpChoice = _cursor.getString(_cursorIndexOfChoice);
        final String _tmpAnswer;
        _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
        final boolean _tmpIsSelected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
        _tmpIsSelected = _tmp != 0;
        _item = new AnswerData(_tmpQId,_tmpAId,_tmpChoice,_tmpAnswer,_tmpIsSelected);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countAnswer() {
    final String _sql = "SELECT COUNT(*) from answer";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) returns a single row, so the else branch is only a guard; an empty table yields 0
      // through getInt.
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
}
