/*
 * Replaces every stored to-do item with the given list in the background and passes that same list
 * to the delegate on the main thread.
 */
package mobility.ge.lilomall;

import android.os.AsyncTask;

import java.util.ArrayList;

import mobility.ge.lilomall.database.DatabaseHelper;
import mobility.ge.lilomall.entity.TodoListItem;

public class UpdateTodolistAsyncTask extends AsyncTask<String,Void,ArrayList<TodoListItem>> {
    public UpdateTodolistAsyncResponse delegate = null;
    DatabaseHelper dbHelper;
    ArrayList<TodoListItem> arrayList = new ArrayList<>();


    public interface UpdateTodolistAsyncResponse {
        void updateFinish(ArrayList<TodoListItem> output);
    }


    public UpdateTodolistAsyncTask(UpdateTodolistAsyncResponse delegate, DatabaseHelper dbHelper,ArrayList<TodoListItem> arrayList){
        this.delegate = delegate;
        this.dbHelper = dbHelper;
        this.arrayList = arrayList;
    }

    @Override
    protected void onPostExecute(ArrayList<TodoListItem> result) {
        delegate.updateFinish(result);
    }
    @Override
    protected ArrayList<TodoListItem> doInBackground(String... params) {

        // replace all stored items with the given list, in one transaction, so the delete and
        // the inserts are stored together or not at all
        dbHelper.openDatabase();
        dbHelper.myDatabase.beginTransaction();
        try {
            dbHelper.deleteTodoListItems();

            // An empty list leaves the table empty after the delete.
            for (int i=0;i < arrayList.size();i++){
                dbHelper.insertTodoListItem(arrayList.get(i));
            }
            dbHelper.myDatabase.setTransactionSuccessful();
        } finally {
            dbHelper.myDatabase.endTransaction();
            dbHelper.closeDatabase();
        }

        // Returns the list given at construction, not a fresh read of the table.
        return arrayList;
    }
}
