/*
 * Implements the preset data-access interface on a Room database with three tables: presets, bands
 * and associations. The constructor builds one insert, update or delete adapter per entity plus a
 * shared statement that shifts preset positions. The suspend methods hand these to
 * CoroutinesRoom.execute, which runs each batch write in one transaction away from the calling
 * thread. Preset reads load the matching bands with a second query through attachBands, inside one
 * transaction so both queries see the same data. Multi-step operations run the interface's default
 * bodies inside withTransaction, so their nested calls on this instance commit or roll back
 * together.
 */
package com.dalviren.bassbooster.presets;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

/**
 * Each instance is tied to one RoomDatabase. Every adapter and the shift statement are created
 * once in the constructor and reused by every call. Per-call state lives only in pooled queries,
 * which each method acquires and releases itself, and in cursors closed in finally blocks.
 */
@SuppressWarnings("unchecked")
public final class PresetDaoImpl implements PresetDao {
  /**
   * Every adapter below is built against this same instance. Transactions begun here therefore
   * cover the adapters' statements, and the invalidation tracker used by observeAllPresets watches
   * this database.
   */
  private final RoomDatabase __db;

  /**
   * Writes all twenty preset columns. The id passes through nullif, so an id of 0 is sent as NULL
   * and is not stored as 0.
   */
  private final EntityInsertionAdapter<Preset> __insertionAdapterOfPreset;

  /**
   * Writes the five band columns. The bands readers find a band by its presetId value, so that
   * value must equal the owning preset's stored id.
   */
  private final EntityInsertionAdapter<EqBand> __insertionAdapterOfEqBand;

  /**
   * Writes association rows with four nullable text fields. The lookup methods further down match
   * those fields either with IS or with =.
   */
  private final EntityInsertionAdapter<PresetAssociation> __insertionAdapterOfPresetAssociation;

  /**
   * Used by deleteAssociations. Rows are matched by associationId alone, so the other fields of
   * the passed objects have no effect on what is deleted.
   */
  private final EntityDeletionOrUpdateAdapter<PresetAssociation> __deletionAdapterOfPresetAssociation;

  /**
   * Update adapters rewrite every column of the row whose key equals the entity's key. SET and
   * WHERE both receive the same key value, so keys never change through them.
   */
  private final EntityDeletionOrUpdateAdapter<Preset> __updateAdapterOfPreset;

  private final EntityDeletionOrUpdateAdapter<EqBand> __updateAdapterOfEqBand;

  private final EntityDeletionOrUpdateAdapter<PresetAssociation> __updateAdapterOfPresetAssociation;

  /**
   * One compiled UPDATE that is reused across calls. shiftPositions pairs each acquire with a
   * release in finally, so the statement returns for the next call even when the update fails.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdatePosition;

  /**
   * Only builds adapter objects and stores the database. Room compiles each SQL string when its
   * statement is first acquired, so construction does no database work.
   */
  public PresetDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPreset = new EntityInsertionAdapter<Preset>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT makes a constraint violation fail the statement with an exception, which
        // leaves the caller's transaction unmarked and rolled back. nullif(?, 0) sends an id of 0
        // as NULL, while any nonzero id is inserted as given.
        return "INSERT OR ABORT INTO `presets` (`id`,`name`,`autoDetectName`,`eqEnabled`,`eqMaster`,`bbEnabled`,`bbStrength`,`vzEnabled`,`vzStrength`,`rvEnabled`,`rvStrength`,`volume`,`controlEQ`,`controlBB`,`controlRV`,`controlVZ`,`controlVolume`,`builtIn`,`position`,`legacyId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final Preset value) {
        // Parameters bind in the column order of the INSERT text, from 1 to 20. Moving a column in
        // the SQL without moving its bind call shifts every later value into the wrong column.
        stmt.bindLong(1, value.getId());
        // Nullable text is bound with bindNull instead of passing null to bindString. A null name
        // is then stored as SQL NULL and read back as null by getString.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getAutoDetectName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAutoDetectName());
        }
        final int _tmp;
        // Booleans are stored as 1 or 0. The readers convert with getInt != 0, so any nonzero
        // stored value comes back true.
        _tmp = value.getEqEnabled() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        // eqMaster and volume are bound as doubles, and the readers use getDouble for them. The
        // strengths, builtIn, position and legacyId are bound as integers and read with getInt.
        stmt.bindDouble(5, value.getEqMaster());
        final int _tmp_1;
        _tmp_1 = value.getBbEnabled() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        stmt.bindLong(7, value.getBbStrength());
        final int _tmp_2;
        _tmp_2 = value.getVzEnabled() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        stmt.bindLong(9, value.getVzStrength());
        final int _tmp_3;
        _tmp_3 = value.getRvEnabled() ? 1 : 0;
        stmt.bindLong(10, _tmp_3);
        stmt.bindLong(11, value.getRvStrength());
        stmt.bindDouble(12, value.getVolume());
        final int _tmp_4;
        _tmp_4 = value.getControlEQ() ? 1 : 0;
        stmt.bindLong(13, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.getControlBB() ? 1 : 0;
        stmt.bindLong(14, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.getControlRV() ? 1 : 0;
        stmt.bindLong(15, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.getControlVZ() ? 1 : 0;
        stmt.bindLong(16, _tmp_7);
        final int _tmp_8;
        _tmp_8 = value.getControlVolume() ? 1 : 0;
        stmt.bindLong(17, _tmp_8);
        stmt.bindLong(18, value.getBuiltIn());
        stmt.bindLong(19, value.getPosition());
        stmt.bindLong(20, value.getLegacyId());
      }
    };
    this.__insertionAdapterOfEqBand = new EntityInsertionAdapter<EqBand>(__db) {
      @Override
      public String createQuery() {
        // bandId follows the same nullif rule, so a band with bandId 0 is inserted with NULL.
        // presetId is bound as given; a band whose presetId matches no preset's id is never
        // returned by the preset readers.
        return "INSERT OR ABORT INTO `bands` (`bandId`,`presetId`,`enabled`,`cutoffFrequency`,`gain`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final EqBand value) {
        stmt.bindLong(1, value.getBandId());
        stmt.bindLong(2, value.getPresetId());
        final int _tmp;
        // A band's enabled flag is stored as 1 or 0. attachBands reads it back as nonzero-is-true.
        _tmp = value.getEnabled() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindDouble(4, value.getCutoffFrequency());
        stmt.bindDouble(5, value.getGain());
      }
    };
    this.__insertionAdapterOfPresetAssociation = new EntityInsertionAdapter<PresetAssociation>(__db) {
      @Override
      public String createQuery() {
        // associationId 0 is sent as NULL through nullif. presetId links the association to a
        // preset by its id.
        return "INSERT OR ABORT INTO `associations` (`associationId`,`presetId`,`title`,`artist`,`album`,`genre`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final PresetAssociation value) {
        stmt.bindLong(1, value.getAssociationId());
        stmt.bindLong(2, value.getPresetId());
        // A null title, artist, album or genre is stored as NULL. findAssociation matches such
        // NULLs through IS, while the = comparisons in the other finders never match them.
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getArtist() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getArtist());
        }
        if (value.getAlbum() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAlbum());
        }
        if (value.getGenre() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getGenre());
        }
      }
    };
    // Delete adapters for presets and bands are built but never stored.
    new EntityDeletionOrUpdateAdapter<Preset>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `presets` WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final Preset value) {
        stmt.bindLong(1, value.getId());
      }
    };
    new EntityDeletionOrUpdateAdapter<EqBand>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `bands` WHERE `bandId` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final EqBand value) {
        stmt.bindLong(1, value.getBandId());
      }
    };
    this.__deletionAdapterOfPresetAssociation = new EntityDeletionOrUpdateAdapter<PresetAssociation>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches associationId only. An object whose associationId has no row deletes
        // nothing and raises no error.
        return "DELETE FROM `associations` WHERE `associationId` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final PresetAssociation value) {
        stmt.bindLong(1, value.getAssociationId());
      }
    };
    this.__updateAdapterOfPreset = new EntityDeletionOrUpdateAdapter<Preset>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT fails on a constraint violation. A preset whose id has no row updates
        // nothing and raises no error, so this adapter never creates rows.
        return "UPDATE OR ABORT `presets` SET `id` = ?,`name` = ?,`autoDetectName` = ?,`eqEnabled` = ?,`eqMaster` = ?,`bbEnabled` = ?,`bbStrength` = ?,`vzEnabled` = ?,`vzStrength` = ?,`rvEnabled` = ?,`rvStrength` = ?,`volume` = ?,`controlEQ` = ?,`controlBB` = ?,`controlRV` = ?,`controlVZ` = ?,`controlVolume` = ?,`builtIn` = ?,`position` = ?,`legacyId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final Preset value) {
        // Binds twenty-one parameters: the twenty column values, then the id again for the WHERE
        // clause. SET id and WHERE id get the same value, so the row keeps its key.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getAutoDetectName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAutoDetectName());
        }
        final int _tmp;
        _tmp = value.getEqEnabled() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        stmt.bindDouble(5, value.getEqMaster());
        final int _tmp_1;
        _tmp_1 = value.getBbEnabled() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        stmt.bindLong(7, value.getBbStrength());
        final int _tmp_2;
        _tmp_2 = value.getVzEnabled() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        stmt.bindLong(9, value.getVzStrength());
        final int _tmp_3;
        _tmp_3 = value.getRvEnabled() ? 1 : 0;
        stmt.bindLong(10, _tmp_3);
        stmt.bindLong(11, value.getRvStrength());
        stmt.bindDouble(12, value.getVolume());
        final int _tmp_4;
        _tmp_4 = value.getControlEQ() ? 1 : 0;
        stmt.bindLong(13, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.getControlBB() ? 1 : 0;
        stmt.bindLong(14, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.getControlRV() ? 1 : 0;
        stmt.bindLong(15, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.getControlVZ() ? 1 : 0;
        stmt.bindLong(16, _tmp_7);
        final int _tmp_8;
        _tmp_8 = value.getControlVolume() ? 1 : 0;
        stmt.bindLong(17, _tmp_8);
        stmt.bindLong(18, value.getBuiltIn());
        stmt.bindLong(19, value.getPosition());
        stmt.bindLong(20, value.getLegacyId());
        // Parameter 21 selects the row and must stay the last binding, matching the trailing WHERE
        // `id` = ?.
        stmt.bindLong(21, value.getId());
      }
    };
    this.__updateAdapterOfEqBand = new EntityDeletionOrUpdateAdapter<EqBand>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by bandId. A band's presetId can therefore be changed here, which moves
        // it to another preset's band list on the next read.
        return "UPDATE OR ABORT `bands` SET `bandId` = ?,`presetId` = ?,`enabled` = ?,`cutoffFrequency` = ?,`gain` = ? WHERE `bandId` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final EqBand value) {
        stmt.bindLong(1, value.getBandId());
        stmt.bindLong(2, value.getPresetId());
        final int _tmp;
        _tmp = value.getEnabled() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindDouble(4, value.getCutoffFrequency());
        stmt.bindDouble(5, value.getGain());
        // The sixth parameter is the WHERE key and must equal the bandId bound first, so the band
        // keeps its key.
        stmt.bindLong(6, value.getBandId());
      }
    };
    this.__updateAdapterOfPresetAssociation = new EntityDeletionOrUpdateAdapter<PresetAssociation>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by associationId, and the other five columns are overwritten. A null
        // text field in the object clears that column to NULL.
        return "UPDATE OR ABORT `associations` SET `associationId` = ?,`presetId` = ?,`title` = ?,`artist` = ?,`album` = ?,`genre` = ? WHERE `associationId` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final PresetAssociation value) {
        stmt.bindLong(1, value.getAssociationId());
        stmt.bindLong(2, value.getPresetId());
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getArtist() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getArtist());
        }
        if (value.getAlbum() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAlbum());
        }
        if (value.getGenre() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getGenre());
        }
        // The seventh parameter selects the row; it repeats the associationId bound first.
        stmt.bindLong(7, value.getAssociationId());
      }
    };
    this.__preparedStmtOfUpdatePosition = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Adds the first parameter to position for every preset whose position lies in the
        // inclusive range from the second parameter to the third. Example: offset 1 over 2..4
        // turns positions 2, 3 and 4 into 3, 4 and 5. When the lower bound exceeds the upper, no
        // row matches. The statement does not stop two presets from ending up at one position.
        final String _query = "UPDATE presets SET position = position + ? WHERE position >= ? AND position <= ?";
        return _query;
      }
    };
  }

  /**
   * The trailing Continuation is how Kotlin calls this suspend function: the method returns the
   * result or a suspension marker. The result reaches the caller through the continuation. true
   * selects Room's transaction executor for the callable.
   */
  @Override
  public Object insertPresets(final Preset[] presets, final Continuation<? super List<Long>> arg1) {
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        // The transaction is begun before the batch and ended in finally. If one insert aborts,
        // setTransactionSuccessful is never reached and endTransaction rolls back. With five
        // presets and a failure on the third, none of the five remain.
        __db.beginTransaction();
        try {
          // Returns one row id per input preset, in argument order. An empty array gives an empty
          // list.
          List<Long> _result = __insertionAdapterOfPreset.insertAndReturnIdsList(presets);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, arg1);
  }

  /**
   * Inserts every association in one transaction and returns their row ids in argument order. An
   * aborted insert rolls back the whole batch.
   */
  @Override
  public Object insertAssociations(final PresetAssociation[] associations,
      final Continuation<? super List<Long>> arg1) {
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          List<Long> _result = __insertionAdapterOfPresetAssociation.insertAndReturnIdsList(associations);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, arg1);
  }

  /**
   * Inserts bands as one batch with ids in argument order. Each band's presetId should already
   * hold the real id of its preset, for example an id returned by insertPresets.
   */
  @Override
  public Object insertBands(final EqBand[] bands, final Continuation<? super List<Long>> arg1) {
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          List<Long> _result = __insertionAdapterOfEqBand.insertAndReturnIdsList(bands);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, arg1);
  }

  /**
   * Updates the bands in one transaction, so either all updates apply or, on an abort, none do.
   */
  @Override
  public Object updateBands(final EqBand[] bands, final Continuation<? super Unit> arg1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Applies the update to each band in turn. The count of changed rows is discarded, so
          // bands with unknown ids pass unnoticed.
          __updateAdapterOfEqBand.handleMultiple(bands);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, arg1);
  }

  /**
   * Finds an association by album. The argument is bound on the calling thread before execute, and
   * = means a null album never matches. When several rows share the album, the first row the
   * cursor yields is returned; the query sets no order.
   */
  @Override
  public Object getAssociationByAlbum(final String album,
      final Continuation<? super PresetAssociation> arg1) {
    final String _sql = "SELECT * FROM associations WHERE album=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (album == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, album);
    }
    // false: a single read needs no transaction, so Room may run it on its query executor instead
    // of the transaction one.
    return CoroutinesRoom.execute(__db, false, new Callable<PresetAssociation>() {
      @Override
      public PresetAssociation call() throws Exception {
        // The false flag asks for the cursor without an in-memory copy, since it is read only
        // once.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAssociationId = CursorUtil.getColumnIndexOrThrow(_cursor, "associationId");
          final int _cursorIndexOfPresetId = CursorUtil.getColumnIndexOrThrow(_cursor, "presetId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
          final int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
          final int _cursorIndexOfGenre = CursorUtil.getColumnIndexOrThrow(_cursor, "genre");
          final PresetAssociation _result;
          // moveToFirst returns false on an empty result, which turns a miss into a null result
          // rather than an exception.
          if(_cursor.moveToFirst()) {
            final long _tmpAssociationId;
            _tmpAssociationId = _cursor.getLong(_cursorIndexOfAssociationId);
            final long _tmpPresetId;
            _tmpPresetId = _cursor.getLong(_cursorIndexOfPresetId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpArtist;
            _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
            final String _tmpAlbum;
            _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
            final String _tmpGenre;
            _tmpGenre = _cursor.getString(_cursorIndexOfGenre);
            // The constructor takes associationId, presetId, title, artist, album and genre in
            // that order. This is not the column order of the SQL text, so the named locals are
            // matched by hand.
            _result = new PresetAssociation(_tmpAssociationId,_tmpPresetId,_tmpTitle,_tmpArtist,_tmpAlbum,_tmpGenre);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled query released even when mapping throws. Release
          // hands the query back to Room's pool, so it cannot be run again after this call.
          _cursor.close();
          _statement.release();
        }
      }
    }, arg1);
  }

  /**
   * Deletes the associations in one transaction, matching each by associationId. A failure during
   * the batch rolls back deletions already made in it.
   */
  @Override
  public Object deleteAssociations(final PresetAssociation[] associations,
      final Continuation<? super Unit> arg1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfPresetAssociation.handleMultiple(associations);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, arg1);
  }

  /**
   * Overwrites each association's row by associationId in one transaction, with abort rolling back
   * the whole batch.
   */
  @Override
  public Object updateAssociations(final PresetAssociation[] associations,
      final Continuation<? super Unit> arg1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfPresetAssociation.handleMultiple(associations);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, arg1);
  }

  /**
   * Writes all preset fields back by id in one transaction. Presets without a matching row are
   * skipped without error.
   */
  @Override
  public Object updatePresets(final Preset[] presets, final Continuation<? super Unit> arg1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfPreset.handleMultiple(presets);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, arg1);
  }

  /**
   * Runs the interface's default body for this operation inside withTransaction, with this
   * instance as the receiver. Any DAO methods that body calls on this instance share the one
   * transaction, and a throw rolls all of them back.
   */
  @Override
  public Object insertPresetsAndBandsAt(final int position, final PresetAndBands[] groups,
      final Continuation<? super List<Long>> arg1) {
    // withTransaction suspends until the block finishes. It commits only on normal completion and
    // rethrows a failure after rolling back.
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super List<Long>>, Object>() {
      @Override
      public Object invoke(Continuation<? super List<Long>> continuation) {
        return PresetDao.DefaultImpls.insertPresetsAndBandsAt(PresetDaoImpl.this, position, groups, continuation);
      }
    }, arg1);
  }

  /**
   * Wraps the interface's default updatePresetsAndBands in one transaction, so preset and band
   * changes made by it commit together.
   */
  @Override
  public Object updatePresetsAndBands(final PresetAndBands[] groups,
      final Continuation<? super Unit> arg1) {
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
      @Override
      public Object invoke(Continuation<? super Unit> continuation) {
        return PresetDao.DefaultImpls.updatePresetsAndBands(PresetDaoImpl.this, groups, continuation);
      }
    }, arg1);
  }

  /**
   * Returns every preset in position order, each paired with its bands. Presets and bands come
   * from two queries, so both run in one transaction to keep them from seeing different states of
   * the bands table.
   */
  @Override
  public Object getAllPresets(final Continuation<? super List<PresetAndBands>> arg0) {
    final String _sql = "SELECT * FROM presets ORDER BY position";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // true runs the callable on the transaction executor, matching the explicit
    // begin/endTransaction inside it.
    return CoroutinesRoom.execute(__db, true, new Callable<List<PresetAndBands>>() {
      @Override
      public List<PresetAndBands> call() throws Exception {
        __db.beginTransaction();
        try {
          // true lets Room copy the cursor into memory when it would not fit one cursor window.
          // This cursor is walked twice, once for keys and once for mapping.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // Columns are looked up by name once. getColumnIndexOrThrow fails the whole call if a
            // column is missing, unlike attachBands, which falls back to defaults.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfAutoDetectName = CursorUtil.getColumnIndexOrThrow(_cursor, "autoDetectName");
            final int _cursorIndexOfEqEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "eqEnabled");
            final int _cursorIndexOfEqMaster = CursorUtil.getColumnIndexOrThrow(_cursor, "eqMaster");
            final int _cursorIndexOfBbEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "bbEnabled");
            final int _cursorIndexOfBbStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "bbStrength");
            final int _cursorIndexOfVzEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "vzEnabled");
            final int _cursorIndexOfVzStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "vzStrength");
            final int _cursorIndexOfRvEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "rvEnabled");
            final int _cursorIndexOfRvStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "rvStrength");
            final int _cursorIndexOfVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "volume");
            final int _cursorIndexOfControlEQ = CursorUtil.getColumnIndexOrThrow(_cursor, "controlEQ");
            final int _cursorIndexOfControlBB = CursorUtil.getColumnIndexOrThrow(_cursor, "controlBB");
            final int _cursorIndexOfControlRV = CursorUtil.getColumnIndexOrThrow(_cursor, "controlRV");
            final int _cursorIndexOfControlVZ = CursorUtil.getColumnIndexOrThrow(_cursor, "controlVZ");
            final int _cursorIndexOfControlVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "controlVolume");
            final int _cursorIndexOfBuiltIn = CursorUtil.getColumnIndexOrThrow(_cursor, "builtIn");
            final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            final int _cursorIndexOfLegacyId = CursorUtil.getColumnIndexOrThrow(_cursor, "legacyId");
            // First pass: one empty band list per distinct preset id. Keys are preset ids, so rows
            // that repeat an id share a single list.
            final LongSparseArray<ArrayList<EqBand>> _collectionBands = new LongSparseArray<ArrayList<EqBand>>();
            while (_cursor.moveToNext()) {
              final long _tmpKey;
              _tmpKey = _cursor.getLong(_cursorIndexOfId);
              ArrayList<EqBand> _tmpBandsCollection = _collectionBands.get(_tmpKey);
              if (_tmpBandsCollection == null) {
                _tmpBandsCollection = new ArrayList<EqBand>();
                _collectionBands.put(_tmpKey, _tmpBandsCollection);
              }
            }
            // Rewinds to before the first row, so the second loop's moveToNext starts again at row
            // 0. Without it the second loop would find the cursor exhausted and return an empty
            // list.
            _cursor.moveToPosition(-1);
            // Fills the lists in place. The map still holds the same list objects, so the second
            // pass picks up lists that already contain their bands.
            attachBands(_collectionBands);
            // Sized to the row count: one PresetAndBands per preset row, in the cursor's position
            // order.
            final List<PresetAndBands> _result = new ArrayList<PresetAndBands>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final PresetAndBands _item_1;
              final Preset _item;
              final boolean _tmpIsNull;
              // A Preset is built unless every column of the row is NULL. A row with any non-null
              // column, such as a non-null id, yields a Preset.
              _tmpIsNull = _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfAutoDetectName) && _cursor.isNull(_cursorIndexOfEqEnabled) && _cursor.isNull(_cursorIndexOfEqMaster) && _cursor.isNull(_cursorIndexOfBbEnabled) && _cursor.isNull(_cursorIndexOfBbStrength) && _cursor.isNull(_cursorIndexOfVzEnabled) && _cursor.isNull(_cursorIndexOfVzStrength) && _cursor.isNull(_cursorIndexOfRvEnabled) && _cursor.isNull(_cursorIndexOfRvStrength) && _cursor.isNull(_cursorIndexOfVolume) && _cursor.isNull(_cursorIndexOfControlEQ) && _cursor.isNull(_cursorIndexOfControlBB) && _cursor.isNull(_cursorIndexOfControlRV) && _cursor.isNull(_cursorIndexOfControlVZ) && _cursor.isNull(_cursorIndexOfControlVolume) && _cursor.isNull(_cursorIndexOfBuiltIn) && _cursor.isNull(_cursorIndexOfPosition) && _cursor.isNull(_cursorIndexOfLegacyId);
              if (_tmpIsNull) {
                _item = null;
              } else {
                _item = new Preset();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmpAutoDetectName;
                _tmpAutoDetectName = _cursor.getString(_cursorIndexOfAutoDetectName);
                _item.setAutoDetectName(_tmpAutoDetectName);
                final boolean _tmpEqEnabled;
                // Boolean columns come back as getInt != 0, so any nonzero stored value reads as
                // true and only 0 reads as false.
                _tmpEqEnabled = _cursor.getInt(_cursorIndexOfEqEnabled) != 0;
                _item.setEqEnabled(_tmpEqEnabled);
                final double _tmpEqMaster;
                _tmpEqMaster = _cursor.getDouble(_cursorIndexOfEqMaster);
                _item.setEqMaster(_tmpEqMaster);
                final boolean _tmpBbEnabled;
                _tmpBbEnabled = _cursor.getInt(_cursorIndexOfBbEnabled) != 0;
                _item.setBbEnabled(_tmpBbEnabled);
                final int _tmpBbStrength;
                _tmpBbStrength = _cursor.getInt(_cursorIndexOfBbStrength);
                _item.setBbStrength(_tmpBbStrength);
                final boolean _tmpVzEnabled;
                _tmpVzEnabled = _cursor.getInt(_cursorIndexOfVzEnabled) != 0;
                _item.setVzEnabled(_tmpVzEnabled);
                final int _tmpVzStrength;
                _tmpVzStrength = _cursor.getInt(_cursorIndexOfVzStrength);
                _item.setVzStrength(_tmpVzStrength);
                final boolean _tmpRvEnabled;
                _tmpRvEnabled = _cursor.getInt(_cursorIndexOfRvEnabled) != 0;
                _item.setRvEnabled(_tmpRvEnabled);
                final int _tmpRvStrength;
                _tmpRvStrength = _cursor.getInt(_cursorIndexOfRvStrength);
                _item.setRvStrength(_tmpRvStrength);
                final double _tmpVolume;
                _tmpVolume = _cursor.getDouble(_cursorIndexOfVolume);
                _item.setVolume(_tmpVolume);
                final boolean _tmpControlEQ;
                _tmpControlEQ = _cursor.getInt(_cursorIndexOfControlEQ) != 0;
                _item.setControlEQ(_tmpControlEQ);
                final boolean _tmpControlBB;
                _tmpControlBB = _cursor.getInt(_cursorIndexOfControlBB) != 0;
                _item.setControlBB(_tmpControlBB);
                final boolean _tmpControlRV;
                _tmpControlRV = _cursor.getInt(_cursorIndexOfControlRV) != 0;
                _item.setControlRV(_tmpControlRV);
                final boolean _tmpControlVZ;
                _tmpControlVZ = _cursor.getInt(_cursorIndexOfControlVZ) != 0;
                _item.setControlVZ(_tmpControlVZ);
                final boolean _tmpControlVolume;
                _tmpControlVolume = _cursor.getInt(_cursorIndexOfControlVolume) != 0;
                _item.setControlVolume(_tmpControlVolume);
                final int _tmpBuiltIn;
                _tmpBuiltIn = _cursor.getInt(_cursorIndexOfBuiltIn);
                _item.setBuiltIn(_tmpBuiltIn);
                final int _tmpPosition;
                _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                _item.setPosition(_tmpPosition);
                final int _tmpLegacyId;
                _tmpLegacyId = _cursor.getInt(_cursorIndexOfLegacyId);
                _item.setLegacyId(_tmpLegacyId);
              }
              final ArrayList<EqBand> _tmpBandsCollection_1;
              final long _tmpKey_1;
              // The id is read again to pick the list filled by attachBands. A missing list
              // becomes a new empty one, so a preset with no band rows still gets a non-null band
              // list.
              _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
              _tmpBandsCollection_1 = _collectionBands.get(_tmpKey_1);
              ArrayList<EqBand> _tmpEqBands = null;
              if (_tmpBandsCollection_1 == null) {
                _tmpEqBands = new ArrayList<EqBand>();
              } else {
                _tmpEqBands = _tmpBandsCollection_1;
              }
              _item_1 = new PresetAndBands(_item,_tmpEqBands);
              _result.add(_item_1);
            }
            // Success is marked only after the whole list is built. An exception during mapping
            // skips it, and endTransaction then just ends the read transaction without committing.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, arg0);
  }

  /**
   * Delegates to the interface's default addPresetsAndBandsAt under withTransaction. Presets,
   * bands and any position changes it makes through this instance commit as one unit.
   */
  @Override
  public Object addPresetsAndBandsAt(final int position, final PresetAndBands[] groups,
      final Continuation<? super List<Long>> arg1) {
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super List<Long>>, Object>() {
      @Override
      public Object invoke(Continuation<? super List<Long>> continuation) {
        return PresetDao.DefaultImpls.addPresetsAndBandsAt(PresetDaoImpl.this, position, groups, continuation);
      }
    }, arg1);
  }

  /**
   * Runs the interface's default saveAssociation inside a transaction. A lookup followed by an
   * insert or update there cannot interleave with another transaction's write.
   */
  @Override
  public Object saveAssociation(final PresetAssociation record, final Continuation<? super Long> arg1) {
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Long>, Object>() {
      @Override
      public Object invoke(Continuation<? super Long> continuation) {
        return PresetDao.DefaultImpls.saveAssociation(PresetDaoImpl.this, record, continuation);
      }
    }, arg1);
  }

  /**
   * Matches genre with =, so a null genre finds nothing. Only the first matching row is mapped.
   */
  @Override
  public Object getAssociationByGenre(final String genre,
      final Continuation<? super PresetAssociation> arg1) {
    final String _sql = "SELECT * FROM associations WHERE genre=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (genre == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, genre);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<PresetAssociation>() {
      @Override
      public PresetAssociation call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAssociationId = CursorUtil.getColumnIndexOrThrow(_cursor, "associationId");
          final int _cursorIndexOfPresetId = CursorUtil.getColumnIndexOrThrow(_cursor, "presetId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
          final int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
          final int _cursorIndexOfGenre = CursorUtil.getColumnIndexOrThrow(_cursor, "genre");
          final PresetAssociation _result;
          if(_cursor.moveToFirst()) {
            final long _tmpAssociationId;
            _tmpAssociationId = _cursor.getLong(_cursorIndexOfAssociationId);
            final long _tmpPresetId;
            _tmpPresetId = _cursor.getLong(_cursorIndexOfPresetId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpArtist;
            _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
            final String _tmpAlbum;
            _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
            final String _tmpGenre;
            _tmpGenre = _cursor.getString(_cursorIndexOfGenre);
            _result = new PresetAssociation(_tmpAssociationId,_tmpPresetId,_tmpTitle,_tmpArtist,_tmpAlbum,_tmpGenre);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, arg1);
  }

  /**
   * Shifts positions in the range fromPosition to toPosition by offset in one transaction.
   * Arguments are bound in SQL order: offset first, then the lower and upper bounds.
   */
  @Override
  public Object shiftPositions(final int fromPosition, final int offset, final int toPosition,
      final Continuation<? super Unit> arg3) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // acquire hands back the shared compiled statement, or a new one if it is already in use.
        // The finally block releases it after the transaction ends.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePosition.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, offset);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, fromPosition);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, toPosition);
        __db.beginTransaction();
        try {
          // Only the changed-row count is returned by executeUpdateDelete, and it is ignored. An
          // empty range succeeds without changing anything.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdatePosition.release(_stmt);
        }
      }
    }, arg3);
  }

  /**
   * Same two-query pattern as getAllPresets, for one id, returning null when no preset has that
   * id. In that case the band map stays empty and attachBands returns without querying.
   */
  @Override
  public Object getPresetById(final long id, final Continuation<? super PresetAndBands> arg1) {
    final String _sql = "SELECT * FROM presets WHERE id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return CoroutinesRoom.execute(__db, true, new Callable<PresetAndBands>() {
      @Override
      public PresetAndBands call() throws Exception {
        __db.beginTransaction();
        try {
          // The cursor is copied into memory when needed, because the key pass and the mapping
          // pass both read it.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfAutoDetectName = CursorUtil.getColumnIndexOrThrow(_cursor, "autoDetectName");
            final int _cursorIndexOfEqEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "eqEnabled");
            final int _cursorIndexOfEqMaster = CursorUtil.getColumnIndexOrThrow(_cursor, "eqMaster");
            final int _cursorIndexOfBbEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "bbEnabled");
            final int _cursorIndexOfBbStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "bbStrength");
            final int _cursorIndexOfVzEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "vzEnabled");
            final int _cursorIndexOfVzStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "vzStrength");
            final int _cursorIndexOfRvEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "rvEnabled");
            final int _cursorIndexOfRvStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "rvStrength");
            final int _cursorIndexOfVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "volume");
            final int _cursorIndexOfControlEQ = CursorUtil.getColumnIndexOrThrow(_cursor, "controlEQ");
            final int _cursorIndexOfControlBB = CursorUtil.getColumnIndexOrThrow(_cursor, "controlBB");
            final int _cursorIndexOfControlRV = CursorUtil.getColumnIndexOrThrow(_cursor, "controlRV");
            final int _cursorIndexOfControlVZ = CursorUtil.getColumnIndexOrThrow(_cursor, "controlVZ");
            final int _cursorIndexOfControlVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "controlVolume");
            final int _cursorIndexOfBuiltIn = CursorUtil.getColumnIndexOrThrow(_cursor, "builtIn");
            final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            final int _cursorIndexOfLegacyId = CursorUtil.getColumnIndexOrThrow(_cursor, "legacyId");
            final LongSparseArray<ArrayList<EqBand>> _collectionBands = new LongSparseArray<ArrayList<EqBand>>();
            while (_cursor.moveToNext()) {
              final long _tmpKey;
              _tmpKey = _cursor.getLong(_cursorIndexOfId);
              ArrayList<EqBand> _tmpBandsCollection = _collectionBands.get(_tmpKey);
              if (_tmpBandsCollection == null) {
                _tmpBandsCollection = new ArrayList<EqBand>();
                _collectionBands.put(_tmpKey, _tmpBandsCollection);
              }
            }
            // Rewinding lets moveToFirst below re-read the row the key pass already visited.
            _cursor.moveToPosition(-1);
            attachBands(_collectionBands);
            final PresetAndBands _result;
            // Only the first row is mapped. A missing row gives a null result rather than a
            // PresetAndBands with a null preset.
            if(_cursor.moveToFirst()) {
              final Preset _item;
              final boolean _tmpIsNull;
              _tmpIsNull = _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfAutoDetectName) && _cursor.isNull(_cursorIndexOfEqEnabled) && _cursor.isNull(_cursorIndexOfEqMaster) && _cursor.isNull(_cursorIndexOfBbEnabled) && _cursor.isNull(_cursorIndexOfBbStrength) && _cursor.isNull(_cursorIndexOfVzEnabled) && _cursor.isNull(_cursorIndexOfVzStrength) && _cursor.isNull(_cursorIndexOfRvEnabled) && _cursor.isNull(_cursorIndexOfRvStrength) && _cursor.isNull(_cursorIndexOfVolume) && _cursor.isNull(_cursorIndexOfControlEQ) && _cursor.isNull(_cursorIndexOfControlBB) && _cursor.isNull(_cursorIndexOfControlRV) && _cursor.isNull(_cursorIndexOfControlVZ) && _cursor.isNull(_cursorIndexOfControlVolume) && _cursor.isNull(_cursorIndexOfBuiltIn) && _cursor.isNull(_cursorIndexOfPosition) && _cursor.isNull(_cursorIndexOfLegacyId);
              if (_tmpIsNull) {
                _item = null;
              } else {
                _item = new Preset();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmpAutoDetectName;
                _tmpAutoDetectName = _cursor.getString(_cursorIndexOfAutoDetectName);
                _item.setAutoDetectName(_tmpAutoDetectName);
                final boolean _tmpEqEnabled;
                _tmpEqEnabled = _cursor.getInt(_cursorIndexOfEqEnabled) != 0;
                _item.setEqEnabled(_tmpEqEnabled);
                final double _tmpEqMaster;
                _tmpEqMaster = _cursor.getDouble(_cursorIndexOfEqMaster);
                _item.setEqMaster(_tmpEqMaster);
                final boolean _tmpBbEnabled;
                _tmpBbEnabled = _cursor.getInt(_cursorIndexOfBbEnabled) != 0;
                _item.setBbEnabled(_tmpBbEnabled);
                final int _tmpBbStrength;
                _tmpBbStrength = _cursor.getInt(_cursorIndexOfBbStrength);
                _item.setBbStrength(_tmpBbStrength);
                final boolean _tmpVzEnabled;
                _tmpVzEnabled = _cursor.getInt(_cursorIndexOfVzEnabled) != 0;
                _item.setVzEnabled(_tmpVzEnabled);
                final int _tmpVzStrength;
                _tmpVzStrength = _cursor.getInt(_cursorIndexOfVzStrength);
                _item.setVzStrength(_tmpVzStrength);
                final boolean _tmpRvEnabled;
                _tmpRvEnabled = _cursor.getInt(_cursorIndexOfRvEnabled) != 0;
                _item.setRvEnabled(_tmpRvEnabled);
                final int _tmpRvStrength;
                _tmpRvStrength = _cursor.getInt(_cursorIndexOfRvStrength);
                _item.setRvStrength(_tmpRvStrength);
                final double _tmpVolume;
                _tmpVolume = _cursor.getDouble(_cursorIndexOfVolume);
                _item.setVolume(_tmpVolume);
                final boolean _tmpControlEQ;
                _tmpControlEQ = _cursor.getInt(_cursorIndexOfControlEQ) != 0;
                _item.setControlEQ(_tmpControlEQ);
                final boolean _tmpControlBB;
                _tmpControlBB = _cursor.getInt(_cursorIndexOfControlBB) != 0;
                _item.setControlBB(_tmpControlBB);
                final boolean _tmpControlRV;
                _tmpControlRV = _cursor.getInt(_cursorIndexOfControlRV) != 0;
                _item.setControlRV(_tmpControlRV);
                final boolean _tmpControlVZ;
                _tmpControlVZ = _cursor.getInt(_cursorIndexOfControlVZ) != 0;
                _item.setControlVZ(_tmpControlVZ);
                final boolean _tmpControlVolume;
                _tmpControlVolume = _cursor.getInt(_cursorIndexOfControlVolume) != 0;
                _item.setControlVolume(_tmpControlVolume);
                final int _tmpBuiltIn;
                _tmpBuiltIn = _cursor.getInt(_cursorIndexOfBuiltIn);
                _item.setBuiltIn(_tmpBuiltIn);
                final int _tmpPosition;
                _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                _item.setPosition(_tmpPosition);
                final int _tmpLegacyId;
                _tmpLegacyId = _cursor.getInt(_cursorIndexOfLegacyId);
                _item.setLegacyId(_tmpLegacyId);
              }
              final ArrayList<EqBand> _tmpBandsCollection_1;
              final long _tmpKey_1;
              // The band list comes from the map by the row's id, or is a new empty list when
              // attachBands found none.
              _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
              _tmpBandsCollection_1 = _collectionBands.get(_tmpKey_1);
              ArrayList<EqBand> _tmpEqBands = null;
              if (_tmpBandsCollection_1 == null) {
                _tmpEqBands = new ArrayList<EqBand>();
              } else {
                _tmpEqBands = _tmpBandsCollection_1;
              }
              _result = new PresetAndBands(_item,_tmpEqBands);
            } else {
              _result = null;
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, arg1);
  }

  /**
   * Looks up a preset and its bands by legacyId. If several presets carry the same legacyId, the
   * first row the cursor returns wins, and no ORDER BY fixes which one that is.
   */
  @Override
  public Object getPresetByLegacyId(final int legacyId,
      final Continuation<? super PresetAndBands> arg1) {
    final String _sql = "SELECT * FROM presets WHERE legacyId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, legacyId);
    return CoroutinesRoom.execute(__db, true, new Callable<PresetAndBands>() {
      @Override
      public PresetAndBands call() throws Exception {
        __db.beginTransaction();
        try {
          // The cursor is read twice, so copying into memory is allowed here just as in the other
          // relation readers.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfAutoDetectName = CursorUtil.getColumnIndexOrThrow(_cursor, "autoDetectName");
            final int _cursorIndexOfEqEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "eqEnabled");
            final int _cursorIndexOfEqMaster = CursorUtil.getColumnIndexOrThrow(_cursor, "eqMaster");
            final int _cursorIndexOfBbEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "bbEnabled");
            final int _cursorIndexOfBbStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "bbStrength");
            final int _cursorIndexOfVzEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "vzEnabled");
            final int _cursorIndexOfVzStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "vzStrength");
            final int _cursorIndexOfRvEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "rvEnabled");
            final int _cursorIndexOfRvStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "rvStrength");
            final int _cursorIndexOfVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "volume");
            final int _cursorIndexOfControlEQ = CursorUtil.getColumnIndexOrThrow(_cursor, "controlEQ");
            final int _cursorIndexOfControlBB = CursorUtil.getColumnIndexOrThrow(_cursor, "controlBB");
            final int _cursorIndexOfControlRV = CursorUtil.getColumnIndexOrThrow(_cursor, "controlRV");
            final int _cursorIndexOfControlVZ = CursorUtil.getColumnIndexOrThrow(_cursor, "controlVZ");
            final int _cursorIndexOfControlVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "controlVolume");
            final int _cursorIndexOfBuiltIn = CursorUtil.getColumnIndexOrThrow(_cursor, "builtIn");
            final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            final int _cursorIndexOfLegacyId = CursorUtil.getColumnIndexOrThrow(_cursor, "legacyId");
            final LongSparseArray<ArrayList<EqBand>> _collectionBands = new LongSparseArray<ArrayList<EqBand>>();
            while (_cursor.moveToNext()) {
              final long _tmpKey;
              _tmpKey = _cursor.getLong(_cursorIndexOfId);
              ArrayList<EqBand> _tmpBandsCollection = _collectionBands.get(_tmpKey);
              if (_tmpBandsCollection == null) {
                _tmpBandsCollection = new ArrayList<EqBand>();
                _collectionBands.put(_tmpKey, _tmpBandsCollection);
              }
            }
            _cursor.moveToPosition(-1);
            // Loads the bands of whichever presets matched, at most the rows the legacyId query
            // returned.
            attachBands(_collectionBands);
            final PresetAndBands _result;
            if(_cursor.moveToFirst()) {
              final Preset _item;
              final boolean _tmpIsNull;
              _tmpIsNull = _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfAutoDetectName) && _cursor.isNull(_cursorIndexOfEqEnabled) && _cursor.isNull(_cursorIndexOfEqMaster) && _cursor.isNull(_cursorIndexOfBbEnabled) && _cursor.isNull(_cursorIndexOfBbStrength) && _cursor.isNull(_cursorIndexOfVzEnabled) && _cursor.isNull(_cursorIndexOfVzStrength) && _cursor.isNull(_cursorIndexOfRvEnabled) && _cursor.isNull(_cursorIndexOfRvStrength) && _cursor.isNull(_cursorIndexOfVolume) && _cursor.isNull(_cursorIndexOfControlEQ) && _cursor.isNull(_cursorIndexOfControlBB) && _cursor.isNull(_cursorIndexOfControlRV) && _cursor.isNull(_cursorIndexOfControlVZ) && _cursor.isNull(_cursorIndexOfControlVolume) && _cursor.isNull(_cursorIndexOfBuiltIn) && _cursor.isNull(_cursorIndexOfPosition) && _cursor.isNull(_cursorIndexOfLegacyId);
              if (_tmpIsNull) {
                _item = null;
              } else {
                _item = new Preset();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmpAutoDetectName;
                _tmpAutoDetectName = _cursor.getString(_cursorIndexOfAutoDetectName);
                _item.setAutoDetectName(_tmpAutoDetectName);
                final boolean _tmpEqEnabled;
                _tmpEqEnabled = _cursor.getInt(_cursorIndexOfEqEnabled) != 0;
                _item.setEqEnabled(_tmpEqEnabled);
                final double _tmpEqMaster;
                _tmpEqMaster = _cursor.getDouble(_cursorIndexOfEqMaster);
                _item.setEqMaster(_tmpEqMaster);
                final boolean _tmpBbEnabled;
                _tmpBbEnabled = _cursor.getInt(_cursorIndexOfBbEnabled) != 0;
                _item.setBbEnabled(_tmpBbEnabled);
                final int _tmpBbStrength;
                _tmpBbStrength = _cursor.getInt(_cursorIndexOfBbStrength);
                _item.setBbStrength(_tmpBbStrength);
                final boolean _tmpVzEnabled;
                _tmpVzEnabled = _cursor.getInt(_cursorIndexOfVzEnabled) != 0;
                _item.setVzEnabled(_tmpVzEnabled);
                final int _tmpVzStrength;
                _tmpVzStrength = _cursor.getInt(_cursorIndexOfVzStrength);
                _item.setVzStrength(_tmpVzStrength);
                final boolean _tmpRvEnabled;
                _tmpRvEnabled = _cursor.getInt(_cursorIndexOfRvEnabled) != 0;
                _item.setRvEnabled(_tmpRvEnabled);
                final int _tmpRvStrength;
                _tmpRvStrength = _cursor.getInt(_cursorIndexOfRvStrength);
                _item.setRvStrength(_tmpRvStrength);
                final double _tmpVolume;
                _tmpVolume = _cursor.getDouble(_cursorIndexOfVolume);
                _item.setVolume(_tmpVolume);
                final boolean _tmpControlEQ;
                _tmpControlEQ = _cursor.getInt(_cursorIndexOfControlEQ) != 0;
                _item.setControlEQ(_tmpControlEQ);
                final boolean _tmpControlBB;
                _tmpControlBB = _cursor.getInt(_cursorIndexOfControlBB) != 0;
                _item.setControlBB(_tmpControlBB);
                final boolean _tmpControlRV;
                _tmpControlRV = _cursor.getInt(_cursorIndexOfControlRV) != 0;
                _item.setControlRV(_tmpControlRV);
                final boolean _tmpControlVZ;
                _tmpControlVZ = _cursor.getInt(_cursorIndexOfControlVZ) != 0;
                _item.setControlVZ(_tmpControlVZ);
                final boolean _tmpControlVolume;
                _tmpControlVolume = _cursor.getInt(_cursorIndexOfControlVolume) != 0;
                _item.setControlVolume(_tmpControlVolume);
                final int _tmpBuiltIn;
                _tmpBuiltIn = _cursor.getInt(_cursorIndexOfBuiltIn);
                _item.setBuiltIn(_tmpBuiltIn);
                final int _tmpPosition;
                _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                _item.setPosition(_tmpPosition);
                final int _tmpLegacyId;
                _tmpLegacyId = _cursor.getInt(_cursorIndexOfLegacyId);
                _item.setLegacyId(_tmpLegacyId);
              }
              final ArrayList<EqBand> _tmpBandsCollection_1;
              final long _tmpKey_1;
              _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
              _tmpBandsCollection_1 = _collectionBands.get(_tmpKey_1);
              ArrayList<EqBand> _tmpEqBands = null;
              if (_tmpBandsCollection_1 == null) {
                _tmpEqBands = new ArrayList<EqBand>();
              } else {
                _tmpEqBands = _tmpBandsCollection_1;
              }
              _result = new PresetAndBands(_item,_tmpEqBands);
            } else {
              _result = null;
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, arg1);
  }

  /**
   * Returns LiveData that reruns this query whenever the presets or bands table is invalidated, so
   * a band edit also refreshes the list. The statement is shared by every rerun instead of being
   * released after each one.
   */
  @Override
  public LiveData<List<PresetAndBands>> observeAllPresets() {
    final String _sql = "SELECT * FROM presets ORDER BY position";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // true makes every recompute run on the transaction executor, matching the
    // begin/endTransaction pair the callable uses for its two queries.
    return __db.getInvalidationTracker().createLiveData(new String[] {"bands","presets"}, true, new Callable<List<PresetAndBands>>() {
      // Releasing in finalize ties the pooled query's lifetime to this callable, because each
      // LiveData refresh runs the same _statement again.
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<PresetAndBands> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfAutoDetectName = CursorUtil.getColumnIndexOrThrow(_cursor, "autoDetectName");
            final int _cursorIndexOfEqEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "eqEnabled");
            final int _cursorIndexOfEqMaster = CursorUtil.getColumnIndexOrThrow(_cursor, "eqMaster");
            final int _cursorIndexOfBbEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "bbEnabled");
            final int _cursorIndexOfBbStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "bbStrength");
            final int _cursorIndexOfVzEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "vzEnabled");
            final int _cursorIndexOfVzStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "vzStrength");
            final int _cursorIndexOfRvEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "rvEnabled");
            final int _cursorIndexOfRvStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "rvStrength");
            final int _cursorIndexOfVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "volume");
            final int _cursorIndexOfControlEQ = CursorUtil.getColumnIndexOrThrow(_cursor, "controlEQ");
            final int _cursorIndexOfControlBB = CursorUtil.getColumnIndexOrThrow(_cursor, "controlBB");
            final int _cursorIndexOfControlRV = CursorUtil.getColumnIndexOrThrow(_cursor, "controlRV");
            final int _cursorIndexOfControlVZ = CursorUtil.getColumnIndexOrThrow(_cursor, "controlVZ");
            final int _cursorIndexOfControlVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "controlVolume");
            final int _cursorIndexOfBuiltIn = CursorUtil.getColumnIndexOrThrow(_cursor, "builtIn");
            final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            final int _cursorIndexOfLegacyId = CursorUtil.getColumnIndexOrThrow(_cursor, "legacyId");
            final LongSparseArray<ArrayList<EqBand>> _collectionBands = new LongSparseArray<ArrayList<EqBand>>();
            while (_cursor.moveToNext()) {
              final long _tmpKey;
              _tmpKey = _cursor.getLong(_cursorIndexOfId);
              ArrayList<EqBand> _tmpBandsCollection = _collectionBands.get(_tmpKey);
              if (_tmpBandsCollection == null) {
                _tmpBandsCollection = new ArrayList<EqBand>();
                _collectionBands.put(_tmpKey, _tmpBandsCollection);
              }
            }
            _cursor.moveToPosition(-1);
            attachBands(_collectionBands);
            final List<PresetAndBands> _result = new ArrayList<PresetAndBands>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final PresetAndBands _item_1;
              final Preset _item;
              final boolean _tmpIsNull;
              _tmpIsNull = _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfAutoDetectName) && _cursor.isNull(_cursorIndexOfEqEnabled) && _cursor.isNull(_cursorIndexOfEqMaster) && _cursor.isNull(_cursorIndexOfBbEnabled) && _cursor.isNull(_cursorIndexOfBbStrength) && _cursor.isNull(_cursorIndexOfVzEnabled) && _cursor.isNull(_cursorIndexOfVzStrength) && _cursor.isNull(_cursorIndexOfRvEnabled) && _cursor.isNull(_cursorIndexOfRvStrength) && _cursor.isNull(_cursorIndexOfVolume) && _cursor.isNull(_cursorIndexOfControlEQ) && _cursor.isNull(_cursorIndexOfControlBB) && _cursor.isNull(_cursorIndexOfControlRV) && _cursor.isNull(_cursorIndexOfControlVZ) && _cursor.isNull(_cursorIndexOfControlVolume) && _cursor.isNull(_cursorIndexOfBuiltIn) && _cursor.isNull(_cursorIndexOfPosition) && _cursor.isNull(_cursorIndexOfLegacyId);
              if (_tmpIsNull) {
                _item = null;
              } else {
                _item = new Preset();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmpAutoDetectName;
                _tmpAutoDetectName = _cursor.getString(_cursorIndexOfAutoDetectName);
                _item.setAutoDetectName(_tmpAutoDetectName);
                final boolean _tmpEqEnabled;
                _tmpEqEnabled = _cursor.getInt(_cursorIndexOfEqEnabled) != 0;
                _item.setEqEnabled(_tmpEqEnabled);
                final double _tmpEqMaster;
                _tmpEqMaster = _cursor.getDouble(_cursorIndexOfEqMaster);
                _item.setEqMaster(_tmpEqMaster);
                final boolean _tmpBbEnabled;
                _tmpBbEnabled = _cursor.getInt(_cursorIndexOfBbEnabled) != 0;
                _item.setBbEnabled(_tmpBbEnabled);
                final int _tmpBbStrength;
                _tmpBbStrength = _cursor.getInt(_cursorIndexOfBbStrength);
                _item.setBbStrength(_tmpBbStrength);
                final boolean _tmpVzEnabled;
                _tmpVzEnabled = _cursor.getInt(_cursorIndexOfVzEnabled) != 0;
                _item.setVzEnabled(_tmpVzEnabled);
                final int _tmpVzStrength;
                _tmpVzStrength = _cursor.getInt(_cursorIndexOfVzStrength);
                _item.setVzStrength(_tmpVzStrength);
                final boolean _tmpRvEnabled;
                _tmpRvEnabled = _cursor.getInt(_cursorIndexOfRvEnabled) != 0;
                _item.setRvEnabled(_tmpRvEnabled);
                final int _tmpRvStrength;
                _tmpRvStrength = _cursor.getInt(_cursorIndexOfRvStrength);
                _item.setRvStrength(_tmpRvStrength);
                final double _tmpVolume;
                _tmpVolume = _cursor.getDouble(_cursorIndexOfVolume);
                _item.setVolume(_tmpVolume);
                final boolean _tmpControlEQ;
                _tmpControlEQ = _cursor.getInt(_cursorIndexOfControlEQ) != 0;
                _item.setControlEQ(_tmpControlEQ);
                final boolean _tmpControlBB;
                _tmpControlBB = _cursor.getInt(_cursorIndexOfControlBB) != 0;
                _item.setControlBB(_tmpControlBB);
                final boolean _tmpControlRV;
                _tmpControlRV = _cursor.getInt(_cursorIndexOfControlRV) != 0;
                _item.setControlRV(_tmpControlRV);
                final boolean _tmpControlVZ;
                _tmpControlVZ = _cursor.getInt(_cursorIndexOfControlVZ) != 0;
                _item.setControlVZ(_tmpControlVZ);
                final boolean _tmpControlVolume;
                _tmpControlVolume = _cursor.getInt(_cursorIndexOfControlVolume) != 0;
                _item.setControlVolume(_tmpControlVolume);
                final int _tmpBuiltIn;
                _tmpBuiltIn = _cursor.getInt(_cursorIndexOfBuiltIn);
                _item.setBuiltIn(_tmpBuiltIn);
                final int _tmpPosition;
                _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                _item.setPosition(_tmpPosition);
                final int _tmpLegacyId;
                _tmpLegacyId = _cursor.getInt(_cursorIndexOfLegacyId);
                _item.setLegacyId(_tmpLegacyId);
              }
              final ArrayList<EqBand> _tmpBandsCollection_1;
              final long _tmpKey_1;
              _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
              _tmpBandsCollection_1 = _collectionBands.get(_tmpKey_1);
              ArrayList<EqBand> _tmpEqBands = null;
              if (_tmpBandsCollection_1 == null) {
                _tmpEqBands = new ArrayList<EqBand>();
              } else {
                _tmpEqBands = _tmpBandsCollection_1;
              }
              _item_1 = new PresetAndBands(_item,_tmpEqBands);
              _result.add(_item_1);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // Only the cursor is closed per run. _statement stays acquired for the next refresh.
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  /**
   * Returns the preset with the highest position, without its bands, or null when the table is
   * empty. If several presets share the top position, one of them is returned and the query does
   * not fix which.
   */
  @Override
  public Object getLastPreset(final Continuation<? super Preset> arg0) {
    final String _sql = "SELECT * FROM presets ORDER BY position DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false: one query and no relation load, so no transaction is needed.
    return CoroutinesRoom.execute(__db, false, new Callable<Preset>() {
      @Override
      public Preset call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfAutoDetectName = CursorUtil.getColumnIndexOrThrow(_cursor, "autoDetectName");
          final int _cursorIndexOfEqEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "eqEnabled");
          final int _cursorIndexOfEqMaster = CursorUtil.getColumnIndexOrThrow(_cursor, "eqMaster");
          final int _cursorIndexOfBbEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "bbEnabled");
          final int _cursorIndexOfBbStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "bbStrength");
          final int _cursorIndexOfVzEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "vzEnabled");
          final int _cursorIndexOfVzStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "vzStrength");
          final int _cursorIndexOfRvEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "rvEnabled");
          final int _cursorIndexOfRvStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "rvStrength");
          final int _cursorIndexOfVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "volume");
          final int _cursorIndexOfControlEQ = CursorUtil.getColumnIndexOrThrow(_cursor, "controlEQ");
          final int _cursorIndexOfControlBB = CursorUtil.getColumnIndexOrThrow(_cursor, "controlBB");
          final int _cursorIndexOfControlRV = CursorUtil.getColumnIndexOrThrow(_cursor, "controlRV");
          final int _cursorIndexOfControlVZ = CursorUtil.getColumnIndexOrThrow(_cursor, "controlVZ");
          final int _cursorIndexOfControlVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "controlVolume");
          final int _cursorIndexOfBuiltIn = CursorUtil.getColumnIndexOrThrow(_cursor, "builtIn");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
          final int _cursorIndexOfLegacyId = CursorUtil.getColumnIndexOrThrow(_cursor, "legacyId");
          final Preset _result;
          // No all-null check here, unlike the relation readers: any row found becomes a Preset.
          if(_cursor.moveToFirst()) {
            _result = new Preset();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _result.setName(_tmpName);
            final String _tmpAutoDetectName;
            _tmpAutoDetectName = _cursor.getString(_cursorIndexOfAutoDetectName);
            _result.setAutoDetectName(_tmpAutoDetectName);
            final boolean _tmpEqEnabled;
            _tmpEqEnabled = _cursor.getInt(_cursorIndexOfEqEnabled) != 0;
            _result.setEqEnabled(_tmpEqEnabled);
            final double _tmpEqMaster;
            _tmpEqMaster = _cursor.getDouble(_cursorIndexOfEqMaster);
            _result.setEqMaster(_tmpEqMaster);
            final boolean _tmpBbEnabled;
            _tmpBbEnabled = _cursor.getInt(_cursorIndexOfBbEnabled) != 0;
            _result.setBbEnabled(_tmpBbEnabled);
            final int _tmpBbStrength;
            _tmpBbStrength = _cursor.getInt(_cursorIndexOfBbStrength);
            _result.setBbStrength(_tmpBbStrength);
            final boolean _tmpVzEnabled;
            _tmpVzEnabled = _cursor.getInt(_cursorIndexOfVzEnabled) != 0;
            _result.setVzEnabled(_tmpVzEnabled);
            final int _tmpVzStrength;
            _tmpVzStrength = _cursor.getInt(_cursorIndexOfVzStrength);
            _result.setVzStrength(_tmpVzStrength);
            final boolean _tmpRvEnabled;
            _tmpRvEnabled = _cursor.getInt(_cursorIndexOfRvEnabled) != 0;
            _result.setRvEnabled(_tmpRvEnabled);
            final int _tmpRvStrength;
            _tmpRvStrength = _cursor.getInt(_cursorIndexOfRvStrength);
            _result.setRvStrength(_tmpRvStrength);
            final double _tmpVolume;
            _tmpVolume = _cursor.getDouble(_cursorIndexOfVolume);
            _result.setVolume(_tmpVolume);
            final boolean _tmpControlEQ;
            _tmpControlEQ = _cursor.getInt(_cursorIndexOfControlEQ) != 0;
            _result.setControlEQ(_tmpControlEQ);
            final boolean _tmpControlBB;
            _tmpControlBB = _cursor.getInt(_cursorIndexOfControlBB) != 0;
            _result.setControlBB(_tmpControlBB);
            final boolean _tmpControlRV;
            _tmpControlRV = _cursor.getInt(_cursorIndexOfControlRV) != 0;
            _result.setControlRV(_tmpControlRV);
            final boolean _tmpControlVZ;
            _tmpControlVZ = _cursor.getInt(_cursorIndexOfControlVZ) != 0;
            _result.setControlVZ(_tmpControlVZ);
            final boolean _tmpControlVolume;
            _tmpControlVolume = _cursor.getInt(_cursorIndexOfControlVolume) != 0;
            _result.setControlVolume(_tmpControlVolume);
            final int _tmpBuiltIn;
            _tmpBuiltIn = _cursor.getInt(_cursorIndexOfBuiltIn);
            _result.setBuiltIn(_tmpBuiltIn);
            final int _tmpPosition;
            _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
            _result.setPosition(_tmpPosition);
            final int _tmpLegacyId;
            _tmpLegacyId = _cursor.getInt(_cursorIndexOfLegacyId);
            _result.setLegacyId(_tmpLegacyId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, arg0);
  }

  @Override
  public Object getAssociationByTitleAndArtist(final String title, final String artist,
      final Continuation<? super PresetAssociation> arg0) {
    // artist uses IS, so a null artist finds rows whose artist is NULL; title uses =, so a null
    // title finds nothing. Example: title "Song" with a null artist matches a row holding "Song"
    // and no artist, and a null title with artist "Band" returns null.
    final String _sql = "SELECT * FROM associations WHERE artist IS ? AND title=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Parameters bind in SQL order: artist first, then title. This is the reverse of the method's
    // argument order.
    int _argIndex = 1;
    if (artist == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, artist);
    }
    _argIndex = 2;
    if (title == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, title);
    }
    // Unlike the other single-row association lookups, this one runs on the transaction executor
    // inside begin/endTransaction.
    return CoroutinesRoom.execute(__db, true, new Callable<PresetAssociation>() {
      @Override
      public PresetAssociation call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfAssociationId = CursorUtil.getColumnIndexOrThrow(_cursor, "associationId");
            final int _cursorIndexOfPresetId = CursorUtil.getColumnIndexOrThrow(_cursor, "presetId");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
            final int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
            final int _cursorIndexOfGenre = CursorUtil.getColumnIndexOrThrow(_cursor, "genre");
            final PresetAssociation _result;
            if(_cursor.moveToFirst()) {
              final long _tmpAssociationId;
              _tmpAssociationId = _cursor.getLong(_cursorIndexOfAssociationId);
              final long _tmpPresetId;
              _tmpPresetId = _cursor.getLong(_cursorIndexOfPresetId);
              final String _tmpTitle;
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              final String _tmpArtist;
              _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
              final String _tmpAlbum;
              _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
              final String _tmpGenre;
              _tmpGenre = _cursor.getString(_cursorIndexOfGenre);
              _result = new PresetAssociation(_tmpAssociationId,_tmpPresetId,_tmpTitle,_tmpArtist,_tmpAlbum,_tmpGenre);
            } else {
              _result = null;
            }
            // Success is marked even when no row matched; the transaction only reads.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, arg0);
  }

  @Override
  public Object getAssociationByArtist(final String artist,
      final Continuation<? super PresetAssociation> arg0) {
    // Matches only rows for a whole artist: artist equal to the argument and title NULL. Rows tied
    // to a specific title by that artist are ignored, and = means a null artist matches nothing.
    final String _sql = "SELECT * FROM associations WHERE artist=? AND title IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (artist == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, artist);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<PresetAssociation>() {
      @Override
      public PresetAssociation call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAssociationId = CursorUtil.getColumnIndexOrThrow(_cursor, "associationId");
          final int _cursorIndexOfPresetId = CursorUtil.getColumnIndexOrThrow(_cursor, "presetId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
          final int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
          final int _cursorIndexOfGenre = CursorUtil.getColumnIndexOrThrow(_cursor, "genre");
          final PresetAssociation _result;
          if(_cursor.moveToFirst()) {
            final long _tmpAssociationId;
            _tmpAssociationId = _cursor.getLong(_cursorIndexOfAssociationId);
            final long _tmpPresetId;
            _tmpPresetId = _cursor.getLong(_cursorIndexOfPresetId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpArtist;
            _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
            final String _tmpAlbum;
            _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
            final String _tmpGenre;
            _tmpGenre = _cursor.getString(_cursorIndexOfGenre);
            _result = new PresetAssociation(_tmpAssociationId,_tmpPresetId,_tmpTitle,_tmpArtist,_tmpAlbum,_tmpGenre);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, arg0);
  }

  @Override
  public Object findAssociation(final String title, final String album, final String artist,
      final String genre, final Continuation<? super PresetAssociation> arg3) {
    // All four fields use IS, so the stored title, album, artist and genre must equal the
    // arguments exactly, with a null argument matching only a NULL column. Example: a null title,
    // album "A", null artist and null genre matches an album-only row, not one that also has a
    // genre.
    final String _sql = "SELECT * FROM associations WHERE title IS ? AND album IS ? AND artist IS ? AND genre IS ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    // Binds in SQL order: title, album, artist, genre, which here is also the argument order.
    // Rebinding per call is required because each call acquires a fresh pooled query.
    int _argIndex = 1;
    if (title == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, title);
    }
    _argIndex = 2;
    if (album == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, album);
    }
    _argIndex = 3;
    if (artist == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, artist);
    }
    _argIndex = 4;
    if (genre == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, genre);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<PresetAssociation>() {
      @Override
      public PresetAssociation call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAssociationId = CursorUtil.getColumnIndexOrThrow(_cursor, "associationId");
          final int _cursorIndexOfPresetId = CursorUtil.getColumnIndexOrThrow(_cursor, "presetId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
          final int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
          final int _cursorIndexOfGenre = CursorUtil.getColumnIndexOrThrow(_cursor, "genre");
          final PresetAssociation _result;
          if(_cursor.moveToFirst()) {
            final long _tmpAssociationId;
            _tmpAssociationId = _cursor.getLong(_cursorIndexOfAssociationId);
            final long _tmpPresetId;
            _tmpPresetId = _cursor.getLong(_cursorIndexOfPresetId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpArtist;
            _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
            final String _tmpAlbum;
            _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
            final String _tmpGenre;
            _tmpGenre = _cursor.getString(_cursorIndexOfGenre);
            _result = new PresetAssociation(_tmpAssociationId,_tmpPresetId,_tmpTitle,_tmpArtist,_tmpAlbum,_tmpGenre);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, arg3);
  }

  /**
   * Plain delegation to the interface's default body with this instance. It runs on the calling
   * thread, with no transaction and no executor switch from this class.
   */
  @Override
  public void fillBuiltIn(final Preset preset) {
    PresetDao.DefaultImpls.fillBuiltIn(this, preset);
  }

  // Loads the bands of every preset key in the map; large maps are handled in chunks of 999 keys.
  private void attachBands(LongSparseArray<ArrayList<EqBand>> _map) {
    // An empty map means no preset rows, so the bands query is skipped entirely.
    if (_map.isEmpty()) {
      return;
    }
    // Each key becomes one bound parameter, and 999 is SQLite's classic per-statement limit, so
    // larger maps are split. Example: 2500 keys are sent as chunks of 999, 999 and 502, and each
    // recursive call takes the query path below.
    if(_map.size()> 999) {
      LongSparseArray<ArrayList<EqBand>> _tmpInnerMap = new LongSparseArray<ArrayList<EqBand>>(999);
      int __tmpInnerMapIndex = 0;
      int __mapIndex = 0;
      while(__mapIndex < _map.size()) {
        // The chunk receives the outer map's list objects, not copies. Bands added through the
        // chunk therefore land in the lists the caller holds, and keys arrive in ascending order
        // because LongSparseArray keeps them sorted.
        _tmpInnerMap.put(_map.keyAt(__mapIndex), _map.valueAt(__mapIndex));
        __mapIndex++;
        __tmpInnerMapIndex++;
        if(__tmpInnerMapIndex==999) {
          attachBands(_tmpInnerMap);
          // A new map for each chunk keeps the keys already queried out of the next query.
          _tmpInnerMap = new LongSparseArray<ArrayList<EqBand>>(999);
          __tmpInnerMapIndex = 0;
        }
      }
      // Sends the remainder. With exactly 1998 keys the counter is already 0 here, so no empty
      // chunk is queried.
      if(__tmpInnerMapIndex > 0) {
        attachBands(_tmpInnerMap);
      }
      // Returning here keeps the oversized map itself from reaching the query branch.
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The column list is explicit, and one ? is appended per key inside IN (...). For three keys
    // the text ends with IN (?,?,?).
    _stringBuilder.append("SELECT `bandId`,`presetId`,`enabled`,`cutoffFrequency`,`gain` FROM `bands` WHERE `presetId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the key count, so acquire reserves exactly one slot per
    // placeholder.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds keys in index order, one per placeholder; parameter indexes start at 1.
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // One read pass, so no cursor copy is requested. Bands arrive in whatever order the database
    // returns, and that becomes their order within each preset's list.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // getColumnIndex returns -1 instead of throwing. Without a presetId column no band can be
      // assigned, so the lists are left empty.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "presetId");
      if(_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfBandId = CursorUtil.getColumnIndex(_cursor, "bandId");
      final int _cursorIndexOfPresetId = CursorUtil.getColumnIndex(_cursor, "presetId");
      final int _cursorIndexOfEnabled = CursorUtil.getColumnIndex(_cursor, "enabled");
      final int _cursorIndexOfCutoffFrequency = CursorUtil.getColumnIndex(_cursor, "cutoffFrequency");
      final int _cursorIndexOfGain = CursorUtil.getColumnIndex(_cursor, "gain");
      while(_cursor.moveToNext()) {
        // Each band row goes to its preset's list. A presetId that is not among the map's keys is
        // skipped.
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        final ArrayList<EqBand> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final EqBand _item_1;
          final long _tmpBandId;
          // A missing column falls back to 0, false or 0.0 rather than failing. With the explicit
          // column list above, all five columns are present.
          if (_cursorIndexOfBandId == -1) {
            _tmpBandId = 0;
          } else {
            _tmpBandId = _cursor.getLong(_cursorIndexOfBandId);
          }
          final long _tmpPresetId;
          if (_cursorIndexOfPresetId == -1) {
            _tmpPresetId = 0;
          } else {
            _tmpPresetId = _cursor.getLong(_cursorIndexOfPresetId);
          }
          final boolean _tmpEnabled;
          if (_cursorIndexOfEnabled == -1) {
            _tmpEnabled = false;
          } else {
            _tmpEnabled = _cursor.getInt(_cursorIndexOfEnabled) != 0;
          }
          final double _tmpCutoffFrequency;
          if (_cursorIndexOfCutoffFrequency == -1) {
            _tmpCutoffFrequency = 0.0;
          } else {
            _tmpCutoffFrequency = _cursor.getDouble(_cursorIndexOfCutoffFrequency);
          }
          final double _tmpGain;
          if (_cursorIndexOfGain == -1) {
            _tmpGain = 0.0;
          } else {
            _tmpGain = _cursor.getDouble(_cursorIndexOfGain);
          }
          // EqBand takes bandId, presetId, enabled, cutoffFrequency and gain, the same order as
          // the insert adapter's columns.
          _item_1 = new EqBand(_tmpBandId,_tmpPresetId,_tmpEnabled,_tmpCutoffFrequency,_tmpGain);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // The cursor is closed even if building a band throws, and the exception then propagates to
      // the caller's transaction.
      _cursor.close();
    }
  }
}
