/*
 * Maps Model to the MODEL table for greenDAO: Properties gives each field's position and column,
 * bindValues writes a Model's fields into an insert or update statement in that order, and the
 * read methods rebuild a Model from the same column order in a cursor. The id is the key; an
 * insert without one gets SQLite's new row id through updateKeyAfterInsert.
 */
package com.talsavio.emionlift.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MODEL".
 */
public class ModelDao extends AbstractDao<Model, Long> {

    public static final String TABLENAME = "MODEL";

    /**
     * Properties of entity Model.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, field name, primary-key flag and column name; the
         * ordinals must match the column order in createTable and in the read methods.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Model_name = new Property(1, String.class, "model_name", false, "MODEL_NAME");
        public final static Property Time = new Property(2, String.class, "time", false, "TIME");
        public final static Property AddTime = new Property(3, String.class, "addTime", false, "ADD_TIME");
    }

    public ModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true turns creating over an existing table into a no-op instead of an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MODEL_NAME\" TEXT," + // 1: model_name
                "\"TIME\" TEXT," + // 2: time
                "\"ADD_TIME\" TEXT);"); // 3: addTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Model entity) {
        // The statement is reused, so old bindings are cleared; a null field is then left unbound,
        // which SQLite stores as NULL.
        stmt.clearBindings();
        // Statement parameters count from 1 while property ordinals count from 0, so id binds at 1
        // and addTime at 4.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String model_name = entity.getModel_name();
        if (model_name != null) {
            stmt.bindString(2, model_name);
        }
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(3, time);
        }
        String addTime = entity.getAddTime();
        if (addTime != null) {
            stmt.bindString(4, addTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Model entity) {
        // Wraps the raw Android statement so both entry points share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, since a query may put other
        // columns first; a NULL id reads as null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Model readEntity(Cursor cursor, int offset) {
        return new Model(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // model_name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // time
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // addTime
        );
    }

    /**
     * Same column reading as above, but fills an existing Model, as when an entity is refreshed.
     */
    @Override
    public void readEntity(Cursor cursor, Model entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setModel_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAddTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(Model entity, long rowId) {
        // Copies the new row id into the entity, so an inserted Model carries its key from then
        // on.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Model entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Model entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO run update statements on Model rows.
        return true;
    }
}
