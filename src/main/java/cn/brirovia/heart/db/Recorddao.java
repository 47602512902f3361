/*
 * Stores, deletes and lists heart-rate rows in the SQLite table record, using the helper passed to
 * each call. Each method opens its own database from that helper and closes it before returning,
 * so callers keep no connection between calls. SQL errors inside a method are printed and not
 * rethrown.
 */
package cn.brirovia.heart.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class Recorddao {

    /**
     * 添加记录
     */
    public void add(Recorddbhelper dbhelper,RecordBean record){
        SQLiteDatabase db=dbhelper.getWritableDatabase();
        try{
            String insertsql="insert into record(date,time,heartrate) values(?,?,?)";
            // The placeholders bind date, time and heartrate in that order, and _id is not
            // supplied.
            db.execSQL(insertsql,new Object[]{record.getDate(),record.getTime(),record.getHeartrate()});
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(db!=null)    db.close();
        }
    }

    /**
     * 清除记录，id为-1时清除全部
     */
    public void delete(Recorddbhelper dbhelper,int id){
        SQLiteDatabase db=dbhelper.getWritableDatabase();
        try {
            String deletesql;
            // An id of -1 deletes every row. Any other id deletes only rows whose _id matches, so
            // an unknown id deletes nothing.
            if(id!=-1) {
                deletesql="delete from record where _id="+id;
            }else{
                deletesql="delete from record";
            }
            db.execSQL(deletesql);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(db!=null)    db.close();
        }
    }

    /**
     * 查看全部记录
     */
    public List<RecordBean> get(Recorddbhelper dbhelper){
        List<RecordBean> list=new ArrayList<RecordBean>();
        SQLiteDatabase db=dbhelper.getWritableDatabase();
        Cursor c=null;
        try {
            // Reads all columns, newest first by descending _id.
            c=db.query("record", null, null, null, null, null, "_id desc");
            if (c!=null){
                while (c.moveToNext()) {
                    RecordBean r=new RecordBean();
                    r.setId(c.getInt(c.getColumnIndex("_id")));
                    r.setDate(c.getString(c.getColumnIndex("date")));
                    r.setTime(c.getString(c.getColumnIndex("time")));
                    r.setHeartrate(c.getInt(c.getColumnIndex("heartrate")));
                    list.add(r);
                }
            }
            close(c,db);
        } catch (Exception e) {
            e.printStackTrace();
            close(c,db);
        } finally{
            close(c,db);
        }
        // The list is empty when the table has no rows or the query failed.
        return list;
    }

    /**
     * Accepts a null cursor or database, so it works after a partial open.
     */
    void close(Cursor c ,SQLiteDatabase db){
        if(c!=null)
            c.close();
        if(db!=null)
            db.close();
    }
}
