/*
 * Implements ImageDao on a RoomDatabase, with its adapters and shared statements built once in the
 * constructor. Each write runs in a transaction that is committed only after its statement
 * succeeds, and each read closes its cursor and releases its query in finally. ImageData is read
 * and written through its getters and setters. isuploaded is stored as 0 or 1, and qid is bound
 * and read as a string.
 */
package com.brilator.quiz.commons.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brilator.quiz.commons.model.ImageData;

import java.util.ArrayList;
import java.util.List;

public final class ImageDao_Impl implements ImageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ImageData> __insertionAdapterOfImageData;

  private final EntityDeletionOrUpdateAdapter<ImageData> __deletionAdapterOfImageData;

  private final SharedSQLiteStatement __preparedStmtOfUpdateIsUploaded;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllRow;

  public ImageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfImageData = new EntityInsertionAdapter<ImageData>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) writes an id of 0 as NULL rather than 0. OR ABORT turns a constraint
        // conflict into an exception, which rolls back the whole insertImage batch.
        return "INSERT OR ABORT INTO `quizimages`(`id`,`path`,`qid`,`isuploaded`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ImageData value) {
        // The bind order follows the column list: 1 id, 2 path, 3 qid, 4 isuploaded. A null path
        // or qid is bound as SQL NULL.
        stmt.bindLong(1, value.getId());
        if (value.getPath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPath());
        }
        if (value.getQid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getQid());
        }
        final int _tmp;
        // true is stored as 1 and false as 0; the readers map any nonzero value back to true.
        _tmp = value.getIsUploaded() ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
    this.__deletionAdapterOfImageData = new EntityDeletionOrUpdateAdapter<ImageData>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `quizimages` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ImageData value) {
        // Deletion matches on id alone, so only getId of the passed object matters.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfUpdateIsUploaded = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 takes the status and placeholder 2 takes the id, in the order
        // updateIsUploaded binds them below.
        final String _query = "UPDATE quizimages SET isuploaded=? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllRow = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM quizimages";
        return _query;
      }
    };
  }

  @Override
  public void insertImage(final ImageData... image) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfImageData.insert(image);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ImageData image) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfImageData.handle(image);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateIsUploaded(final boolean status, final int id) {
    // The statement is acquired before the transaction and released after endTransaction in
    // finally, so it is returned even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateIsUploaded.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final int _tmp;
      _tmp = status ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      // The changed-row count is dropped, so an id that matches no row passes silently.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateIsUploaded.release(_stmt);
    }
  }

  @Override
  public void deleteAllRow() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllRow.acquire();
    __db.beginTransaction();
    try {
      // Removes every image row at once. Like the other writes, it commits only if the delete
      // completes.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllRow.release(_stmt);
    }
  }

  @Override
  public List<ImageData> getAllImages() {
    final String _sql = "SELECT * FROM quizimages";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfQid = _cursor.getColumnIndexOrThrow("qid");
      final int _cursorIndexOfIsUploaded = _cursor.getColumnIndexOrThrow("isuploaded");
      // Sized from the row count, so an empty table yields an empty list rather than null.
      final List<ImageData> _result = new ArrayList<ImageData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        final String _tmpQid;
        _tmpQid = _cursor.getString(_cursorIndexOfQid);
        final boolean _tmpIsUploaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsUploaded);
        _tmpIsUploaded = _tmp != 0;
        // id is not a constructor argument, so it is assigned through setId after the object is
        // built.
        final ImageData _item = new ImageData(_tmpPath,_tmpQid,_tmpIsUploaded);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ImageData> getImagesByQuizID(final int quizid) {
    final String _sql = "SELECT * FROM quizimages WHERE qid =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A quiz id with no matching images gives an empty list.
    _statement.bindLong(_argIndex, quizid);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfQid = _cursor.getColumnIndexOrThrow("qid");
      final int _cursorIndexOfIsUploaded = _cursor.getColumnIndexOrThrow("isuploaded");
      final List<ImageData> _result = new ArrayList<ImageData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        final String _tmpQid;
        _tmpQid = _cursor.getString(_cursorIndexOfQid);
        final boolean _tmpIsUploaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsUploaded);
        _tmpIsUploaded = _tmp != 0;
        final ImageData _item = new ImageData(_tmpPath,_tmpQid,_tmpIsUploaded);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countImages() {
    final String _sql = "SELECT COUNT(*) from quizimages";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) yields a single row, so an empty table gives 0 here and the else branch only
      // guards against a missing row.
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
