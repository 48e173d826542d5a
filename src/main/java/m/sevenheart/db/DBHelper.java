/*
 * Opens the app's SQLite database, whose name and version are read when the helper is built, and
 * keeps one table of ride-request pushes; an upgrade drops that table and creates it again, losing
 * any stored rows.
 */
package m.sevenheart.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import m.sevenheart.utils.AppContext;

/**
 * 数据库帮助类：库名和版本号取自 AppContext（字符串资源）
 */
public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        // The version text must parse as an integer, or parseInt throws and no helper is made.
        super(context, AppContext.getDatabaseName(context), null,
                Integer.parseInt(AppContext.getDatabaseVersion(context)));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 司机收到的叫车推送
        db.execSQL("create table if not exists jpush_info ("
                + "id integer primary key autoincrement, "
                + "time text, origin text, destination text, order_sn text, timing text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 表里只有推送缓存，升级时重建
        db.execSQL("drop table if exists jpush_info");
        onCreate(db);
    }
}
