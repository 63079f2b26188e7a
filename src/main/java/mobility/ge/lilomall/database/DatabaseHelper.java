package mobility.ge.lilomall.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import mobility.ge.lilomall.entity.TodoListItem;

public class DatabaseHelper extends SQLiteOpenHelper
{

    private static final String DB_NAME = "db.sqlite";
    private static final String TAG = "DatabaseHelper";
    public SQLiteDatabase myDatabase;
    /**
     * Projection order sets the cursor indexes: id is 0, name is 1 and checked is 2, as
     * cursorToTodoListItem reads them.
     */
    String[] TODOLIST = {"id", "name", "checked"};
    String Table_Name = "to_do_list";
    Context context;

    public DatabaseHelper(Context context)
    {
        // Version 1 with empty onCreate and onUpgrade, so the schema comes only from the copied
        // asset.
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void CreateDatabase() throws IOException{
        boolean DBExists = CheckDatabase();
        if (!DBExists) {
            // Opening through the helper first makes the database file and its folder exist at the
            // path that CopyDataBase then overwrites.
            this.getReadableDatabase();
            CopyDataBase();
        }

    }

    private void CopyDataBase() throws IOException{
        try{
            InputStream myInput = context.getAssets().open(DB_NAME);
            String OutFileName = context.getDatabasePath(DB_NAME).toString();
            OutputStream myOutput = new FileOutputStream(OutFileName);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop; a 2500-byte asset is written
            // as 1024, 1024 and 452 bytes.
            while((length =myInput.read(buffer))>0){
                myOutput.write(buffer,0,length);
            }
            myOutput.flush();
            myOutput.close();
            myInput.close();
        } catch (SQLiteCantOpenDatabaseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Check that if database exist returns TRUE else FALSE
     */
    private boolean CheckDatabase(){
        SQLiteDatabase checkDB = null;
        String myPath = context.getDatabasePath(DB_NAME).toString();
        try{

            // Any open failure, such as a missing file, leaves checkDB null, so the method reports
            // false.
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        }catch(Exception e){
            //database don't exist
        }
        if(checkDB != null){
            checkDB.close();
        }
        return checkDB != null;
    }
    //open database
    public void openDatabase(){

        myDatabase = SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).toString(), null, SQLiteDatabase.OPEN_READWRITE);
    }
    //close database
    public synchronized void closeDatabase() {

        if(myDatabase != null)myDatabase.close();

        super.close();
    }
    public boolean isDatabaseOpen() {
        // Requires openDatabase to have run first, since myDatabase starts null.
        return myDatabase.isOpen();
    }


    private TodoListItem cursorToTodoListItem(Cursor cursor) {
        TodoListItem item = new TodoListItem();
        // Reads by position, so any cursor passed here must hold id, name and checked in that
        // order.
        item.setId(cursor.getInt(0));
        item.setName(cursor.getString(1));
        item.setChecked(cursor.getInt(2));
        return item;
    }

    /**
     * To_Do_List functions
     */

    public void insertTodoListItem(TodoListItem item)
    {
        ContentValues cv = new ContentValues();
        // The item's id is not written, so the row's id is left to the table.
        cv.put("name", item.getName());
        cv.put("checked", item.getChecked());
        myDatabase.insert(Table_Name, null, cv);
    }

    public TodoListItem getLastObject(){
        TodoListItem last = new TodoListItem();
        Cursor myCursor;
        // The query has no ORDER BY, so "last" is the final row in whatever order SQLite returns.
        myCursor = myDatabase.query(Table_Name,TODOLIST,null,null, null, null, null, null);
        // an empty table gives the blank new item
        if (myCursor.moveToLast()) {
            last = cursorToTodoListItem(myCursor);
        }
        myCursor.close();
        return last;
    }
    public boolean deleteTodoListItem(int id) {
        // True only when at least one row had this id.
        return myDatabase.delete(Table_Name, "id=" + id, null) > 0;
    }
    public boolean deleteTodoListItems() {
        // Removes every row whose id is zero or more; returns false when none were removed.
        return myDatabase.delete(Table_Name, "id>-1", null) > 0;
    }
    public void updateTodoListItem(int id, String name, int checked) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("checked", checked);
        myDatabase.update(Table_Name, cv, "id=" + id, null);
    }
    public boolean CheckIsDataAlreadyInDBorNot(String TableName, String dbfield, String fieldValue) {
        // Table and column names are joined into the SQL text while the value is bound:
        // ("to_do_list", "name", "milk") builds Select * from to_do_list where name = ? with milk
        // bound.
        String Query = "Select * from " + TableName + " where " + dbfield + " = ?";
        Log.e("CheckIsDataAlre: ", Query);
        try{
            Cursor cursor = myDatabase.rawQuery(Query, new String[] { fieldValue });
            if(cursor.getCount() <= 0){
                cursor.close();
                return false;
            }
            cursor.close();
        } catch (IllegalStateException e) {
            Log.e("CheckIsDataAlready: ", e.getMessage());
        }
        return true;
    }
    public ArrayList<TodoListItem> getTodoListItems(){
        ArrayList<TodoListItem> data = new ArrayList<>();
        Cursor myCursor;
        myCursor = myDatabase.query(Table_Name,TODOLIST,null,null, null, null, null, null);
        // On an empty table moveToFirst fails and the cursor is already after the last row, so an
        // empty list is returned.
        myCursor.moveToFirst();
        while (!myCursor.isAfterLast()) {
            TodoListItem item = cursorToTodoListItem(myCursor);
            data.add(item);
            myCursor.moveToNext();
        }
        myCursor.close();
        return data;
    }
    public TodoListItem getTodoListItemById(int id) {
        TodoListItem data = new TodoListItem();
        Cursor cursor;
        String SelectQuery =  "SELECT * FROM to_do_list WHERE id = ?";
        // SELECT * relies on the table's own column order matching what cursorToTodoListItem
        // expects. No match returns the blank item; several matches keep the last one read.
        cursor = myDatabase.rawQuery(SelectQuery,  new String[] { "" + id });
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            data = cursorToTodoListItem(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return data;
    }
}
