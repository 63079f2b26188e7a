/*
 * Stores one new to-do item in the background, unchecked and named by the given text, then passes
 * that text to the delegate on the main thread.
 */
package mobility.ge.lilomall;

import android.os.AsyncTask;

import mobility.ge.lilomall.database.DatabaseHelper;
import mobility.ge.lilomall.entity.TodoListItem;

public class InsertIntoToDoListAsyncTask extends AsyncTask<String,Void,String> {
    public InsertTodolistAsyncResponse delegate = null;
    DatabaseHelper dbHelper;
    String item = "";

    public interface InsertTodolistAsyncResponse {
        void insertFinish(String output);
    }


    public InsertIntoToDoListAsyncTask(InsertTodolistAsyncResponse delegate, DatabaseHelper dbHelper,String item){
        this.delegate = delegate;
        this.dbHelper = dbHelper;
        this.item = item;
    }

    @Override
    protected void onPostExecute(String result) {
        delegate.insertFinish(result);
    }
    @Override
    protected String doInBackground(String... params) {


        TodoListItem todoListItem = new TodoListItem();
        // 0 marks the new item as not checked.
        todoListItem.setChecked(0);
        todoListItem.setName(item);

        dbHelper.openDatabase();
        dbHelper.insertTodoListItem(todoListItem);
        dbHelper.closeDatabase();


        // The execute params are ignored; the delegate receives the name passed to the
        // constructor.
        return item;
    }
}
