/*
 * Reads all to-do items from the database on a background thread and hands the list to the
 * delegate on the main thread. The delegate must be non-null, because onPostExecute calls it
 * without a check.
 */
package mobility.ge.lilomall;

import android.os.AsyncTask;

import java.util.ArrayList;

import mobility.ge.lilomall.database.DatabaseHelper;
import mobility.ge.lilomall.entity.TodoListItem;

public class GetTodolistAsyncTask extends AsyncTask<String,Void,ArrayList<TodoListItem>> {
    public GetTodolistAsyncResponse delegate = null;
    DatabaseHelper dbHelper;


    public interface GetTodolistAsyncResponse {
        void processFinish(ArrayList<TodoListItem> output);
    }


    public GetTodolistAsyncTask(GetTodolistAsyncResponse delegate, DatabaseHelper dbHelper){
        this.delegate = delegate;
        this.dbHelper = dbHelper;
    }

    @Override
    protected void onPostExecute(ArrayList<TodoListItem> result) {
        delegate.processFinish(result);
    }
    @Override
    protected ArrayList<TodoListItem> doInBackground(String... params) {


        // This empty list is replaced by whatever getTodoListItems returns.
        ArrayList<TodoListItem> arrayList = new ArrayList<>();

        dbHelper.openDatabase();
        arrayList = dbHelper.getTodoListItems();
        dbHelper.closeDatabase();


        return arrayList;
    }
}
