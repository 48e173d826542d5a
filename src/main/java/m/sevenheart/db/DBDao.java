/*
 * Runs inserts, deletes, updates and raw queries through a DBHelper, getting the database from the
 * helper on each call. The last database fetched is kept in db so that closeDB can close it.
 */
package m.sevenheart.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库操作类
 */
public class DBDao {
    private DBHelper dbHelper;
    private SQLiteDatabase db;
    private Cursor cursor;

    public DBDao(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * 插入操作
     */
    public void insert(String tableName, ContentValues values) {
        db = dbHelper.getWritableDatabase();
        db.insert(tableName, null, values);
    }

    /**
     * 删除
     */
    public void delete(String tableName, String whereClause, String[] whereArgs) {
        // With a null whereClause, SQLiteDatabase.delete removes every row in the table.
        db = dbHelper.getWritableDatabase();
        db.delete(tableName, whereClause, whereArgs);
    }

    /**
     * 更新
     */
    public void update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        // With a null whereClause, SQLiteDatabase.update changes every row in the table.
        db = dbHelper.getWritableDatabase();
        db.update(tableName, values, whereClause, whereArgs);
    }

    /**
     * 查询
     */
    public Cursor select(String sql, String[] whereArgs) {
        db = dbHelper.getReadableDatabase();
        // The cursor is returned open, and this class does not close it.
        cursor = db.rawQuery(sql, whereArgs);
        return cursor;
    }
    public void closeDB(){
        // Does nothing if no operation has run yet, and only closes the most recently fetched
        // database.
        if (db!=null){
            db.close();
        }
    }
}
