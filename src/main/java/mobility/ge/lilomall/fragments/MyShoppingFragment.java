package mobility.ge.lilomall.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;

import mobility.ge.lilomall.GetTodolistAsyncTask;
import mobility.ge.lilomall.MyGlobals;
import mobility.ge.lilomall.R;
import mobility.ge.lilomall.UpdateTodolistAsyncTask;
import mobility.ge.lilomall.adapters.ListViewAdapter;
import mobility.ge.lilomall.database.DatabaseHelper;
import mobility.ge.lilomall.entity.TodoListItem;
import mobility.ge.lilomall.fonts.CustomFontHelper;

/**
 * Implements the adapter's row callbacks and the two tasks' result callbacks, so all of them work
 * on this fragment's list and views.
 */
public class MyShoppingFragment extends Fragment implements ListViewAdapter.ListViewClickListener, UpdateTodolistAsyncTask.UpdateTodolistAsyncResponse,
        GetTodolistAsyncTask.GetTodolistAsyncResponse {

    private static final String TAG = "MyShoppingFragment";

    ListView mListView;
    ListViewAdapter mAdapter;
    int size = 3;
    /**
     * Holds 1 once a read has delivered the list; it is 0 until the first read returns and is
     * reset to 0 in onPause.
     */
    int isGet = 0;

    /**
     * Shared by every adapter built here and by both task callbacks; it starts empty, so the
     * adapter from onCreateView shows no rows until processFinish replaces the list.
     */
    ArrayList<TodoListItem> todoListItems = new ArrayList<>();

    SwipeLayout myShoppingSwipeLay;
    LinearLayout myShoppingBottomWrapper;
    ImageView myShoppingBottomWrapperImage;
    LinearLayout myShoppingTopWrapperLay;
    LinearLayout myShoppingTopWrapperContentLay;
    ImageView myShoppingTopWrapperImageNoCheckmark;
    EditText myShoppingTopWrapperEditText;
    ImageView myShoppingTopWrapperOpen;
    ImageView myShoppingTopWrapperClose;
    LinearLayout myShoppingEditLay;
    ImageView myShoppingEditImage;
    TextView myShoppingEditText;
    LinearLayout myShoppingAddLay;
    ImageView myShoppingAddImage;
    TextView myShoppingAddText;
    LinearLayout saveChangesLay;
    TextView saveChangesText;

    /**
     * Built in onCreate and handed to both tasks; the save handler builds a fresh one before each
     * write.
     */
    DatabaseHelper databaseHelper;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list is loaded in onResume. Its result is handled by processFinish.
        databaseHelper = new DatabaseHelper(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, the first included: a catalogue may have added to the table while
        // the list was away.
        GetTodolistAsyncTask asyncTask = new GetTodolistAsyncTask(this,databaseHelper);
        asyncTask.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Until onResume's read is back the list may be older than the table, so the menu's tab
        // changes don't save it (isGet is set again in processFinish).
        isGet = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view =  inflater.inflate(R.layout.fragment_my_shopping, container, false);

        findViews(view);

        // The first adapter is in its normal form (second argument false); only the edit button
        // and onListClick with isTop pass true.
        mAdapter = new ListViewAdapter(getActivity(), false, todoListItems, false,this);

        // Enters edit mode: the add button is hidden, which is how the save handler later knows it
        // is leaving edit mode.
        myShoppingEditLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyGlobals.hideKeyboard(getActivity());
                myShoppingAddLay.setVisibility(View.GONE);
                mAdapter = new ListViewAdapter(getActivity(), true, todoListItems, false,MyShoppingFragment.this);
                mListView.setAdapter(mAdapter);
            }
        });

        // Save leaves whichever mode is active, then always writes the whole in-memory list,
        // including check and remove changes made since the last save.
        saveChangesLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyGlobals.hideKeyboard(getActivity());
                // Add hidden means edit mode: bring add back and rebuild the adapter in its normal
                // form.
                if(myShoppingAddLay.getVisibility()==View.GONE) {
                    myShoppingAddLay.setVisibility(View.VISIBLE);
                    mAdapter = new ListViewAdapter(getActivity(), false, todoListItems, false,MyShoppingFragment.this);
                    mListView.setAdapter(mAdapter);
                }else if(myShoppingEditLay.getVisibility()==View.GONE){
                    MyGlobals.hideKeyboard(getActivity());
                    // Empty text adds nothing; then the current adapter is set again below rather
                    // than a new one. Whitespace such as " " is not empty and becomes an item.
                    if(!isEmptyEditText(myShoppingTopWrapperEditText)){
                        TodoListItem item = new TodoListItem();
                        item.setChecked(0);
                        item.setName(myShoppingTopWrapperEditText.getText().toString());
                        todoListItems.add(item);
                        myShoppingTopWrapperEditText.setText("");
                        mAdapter =  new ListViewAdapter(getActivity(), false, todoListItems, false,MyShoppingFragment.this);
                    }
                    myShoppingSwipeLay.setVisibility(View.GONE);
                    myShoppingEditLay.setVisibility(View.VISIBLE);
                    mListView.setAdapter(mAdapter);
                }

                // Runs even when neither branch matched, for example when both buttons are
                // visible, so a save always writes the list.
                databaseHelper = new DatabaseHelper(getActivity());
                UpdateTodolistAsyncTask asyncTask = new UpdateTodolistAsyncTask(MyShoppingFragment.this,databaseHelper,todoListItems);
                asyncTask.execute();
            }
        });

        // Enters add mode by hiding edit; a first press opens the input row, and later presses
        // while it is open append the typed text.
        myShoppingAddLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myShoppingEditLay.setVisibility(View.GONE);
                // The input row is already shown, so this press is an "add this item" press; the
                // row stays open for the next entry.
                if(myShoppingSwipeLay.getVisibility()!=View.GONE) {
                    if(!isEmptyEditText(myShoppingTopWrapperEditText)){
                        TodoListItem item = new TodoListItem();
                        item.setChecked(0);
                        item.setName(myShoppingTopWrapperEditText.getText().toString());
                        todoListItems.add(item);
                        myShoppingTopWrapperEditText.setText("");
                        mAdapter =  new ListViewAdapter(getActivity(), false, todoListItems, false,MyShoppingFragment.this);
                        mListView.setAdapter(mAdapter);
                    }
                }else{
                    // First press: show the input row empty and focused, then ask the input method
                    // to show the keyboard for it.
                    myShoppingSwipeLay.setVisibility(View.VISIBLE);
                    myShoppingTopWrapperEditText.setText("");
                    myShoppingTopWrapperEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });


        mListView.setAdapter(mAdapter);
        // With the swipe library's Single mode, opening one row's swipe closes any other open row.
        mAdapter.setMode(Attributes.Mode.Single);

        /**
         * ListView Item点击事件
         */
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e(TAG, "onItemClick: onItemClick " +position);
            }
        });
        /**
         * ListView触摸事件
         */
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Log.e("ListView", "OnTouch");
                return false;
            }
        });

        /**
         * ListView长按事件
         */
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // A long press opens that row's swipe menu. getChildAt counts only rows on screen, so
            // the adapter position is offset by the first visible one: position 7 with first
            // visible 5 gives child 2. The row's root view must be a SwipeLayout or the cast
            // fails.
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                ((SwipeLayout) mListView.getChildAt(position - mListView.getFirstVisiblePosition())).open(true);


                // Returning true consumes the long press, so the item click listener does not also
                // fire for it.
                return true;
            }
        });

        /**
         * ListView滚动屏幕滚动监听事件。
         */
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            /**
             * 屏幕滚动状态改变时调用
             * @param view view
             * @param scrollState scrollState
             *  */
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.e("ListView", "onScrollStateChanged");
            }

            /**
             * 滚动事件
             * @param view View
             * @param firstVisibleItem 第一个显示ITEM
             * @param visibleItemCount 当前显示
             * @param totalItemCount 总次数
             */
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        /**
         * ListView Item选择　选择事件
         */
        mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            /**
             * ListView Item选择 ITEM时触发
             * @param parent AdapterView<?>
             * @param view View
             * @param position 选择当前位置
             * @param id 选择ＩＤ
             */
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.e("ListView", "onItemSelected:" + position);
            }

            /**
             * ListView无选择ＩＴＥＭ时触发
             * @param parent parent
             */
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.e("ListView", "onNothingSelected:");
            }

        });


        // The bottom wrapper lies under the input row and is revealed from the right edge; finger
        // swiping is turned off, so only the open and close icons below move it.
        myShoppingSwipeLay.setShowMode(SwipeLayout.ShowMode.LayDown);
        myShoppingSwipeLay.addDrag(SwipeLayout.DragEdge.Right, view.findViewById(R.id.my_shopping_bottom_wrapper));
        myShoppingSwipeLay.setSwipeEnabled(false);

        myShoppingSwipeLay.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout swipeLayout) {

            }

            @Override
            public void onOpen(SwipeLayout swipeLayout) {

            }

            @Override
            public void onStartClose(SwipeLayout swipeLayout) {

            }

            @Override
            public void onClose(SwipeLayout swipeLayout) {

            }

            @Override
            public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int topOffset) {

            }

            @Override
            public void onHandRelease(SwipeLayout swipeLayout, float xvel, float yvel) {

            }
        });

        // The revealed bottom action cancels the input: the text is dropped and the row hidden
        // without adding an item, and the edit button comes back.
        myShoppingBottomWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyGlobals.hideKeyboard(getActivity());
                myShoppingTopWrapperEditText.setText("");
                myShoppingSwipeLay.setVisibility(View.GONE);
                myShoppingEditLay.setVisibility(View.VISIBLE);

            }
        });

        // Starts closed, so only the open icon shows; the two click handlers below swap which icon
        // is visible as they open and close the row.
        myShoppingTopWrapperClose.setVisibility(View.GONE);

        myShoppingTopWrapperOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myShoppingSwipeLay.open(true);
                myShoppingTopWrapperClose.setVisibility(View.VISIBLE);
                myShoppingTopWrapperOpen.setVisibility(View.GONE);
            }
        });

        myShoppingTopWrapperClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myShoppingSwipeLay.close(true);
                myShoppingTopWrapperClose.setVisibility(View.GONE);
                myShoppingTopWrapperOpen.setVisibility(View.VISIBLE);
                              }
        });

        myShoppingTopWrapperImageNoCheckmark.setVisibility(View.VISIBLE);

        return view;
    }

    /**
     * Must run before any listener is set in onCreateView, since every handler there uses these
     * fields.
     */
    private void findViews(View view){

        myShoppingAddLay = (LinearLayout)view.findViewById(R.id.my_shopping_add_lay);
        myShoppingAddImage = (ImageView)view.findViewById(R.id.my_shopping_add_image);
        myShoppingAddText = (TextView)view.findViewById(R.id.my_shopping_add_text);

        myShoppingEditLay = (LinearLayout)view.findViewById(R.id.my_shopping_edit_lay);
        myShoppingEditImage = (ImageView)view.findViewById(R.id.my_shopping_edit_image);
        myShoppingEditText = (TextView)view.findViewById(R.id.my_shopping_edit_text);


        myShoppingSwipeLay = (SwipeLayout)view.findViewById(R.id.my_shopping_swipe_lay);
        myShoppingBottomWrapper = (LinearLayout)view.findViewById(R.id.my_shopping_bottom_wrapper);
        myShoppingBottomWrapperImage = (ImageView)view.findViewById(R.id.my_shopping_bottom_wrapper_image);
        myShoppingTopWrapperLay = (LinearLayout)view.findViewById(R.id.my_shopping_top_wrapper_lay);
        myShoppingTopWrapperContentLay = (LinearLayout)view.findViewById(R.id.my_shopping_top_wrapper_content_lay);
        myShoppingTopWrapperImageNoCheckmark = (ImageView)view.findViewById(R.id.my_shopping_top_wrapper_image_no_checkmark);
        myShoppingTopWrapperEditText = (EditText) view.findViewById(R.id.my_shopping_top_wrapper_edit_text);
        myShoppingTopWrapperOpen = (ImageView)view.findViewById(R.id.my_shopping_top_wrapper_open);
        myShoppingTopWrapperClose = (ImageView)view.findViewById(R.id.my_shopping_top_wrapper_close);
        mListView = (ListView)view.findViewById(R.id.list_view);

        saveChangesLay = (LinearLayout)view.findViewById(R.id.save_changes_lay);
        saveChangesText = (TextView)view.findViewById(R.id.save_changes_text);

        // Labels use the "Geo_Caps" font and the typed text uses "Geo", both from
        // CustomFontHelper.
        saveChangesText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps",getActivity()));
        myShoppingAddText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps",getActivity()));
        myShoppingEditText.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps",getActivity()));
        myShoppingTopWrapperEditText.setTypeface(CustomFontHelper.getCustomFont("Geo",getActivity()));



    }

    /**
     * Returns true for a null Editable or a zero-length string; any other text, spaces included,
     * counts as not empty.
     */
    private boolean isEmptyEditText(EditText editText){
        if(editText.getText()==null||editText.getText().toString()==null||editText.getText().toString().isEmpty()){
            return true;
        }else{
            return false;
        }
    }





    /**
     * Removes the row at position and rebuilds the adapter, in edit form when isTop is true, so
     * the remaining rows shift up. The change is in memory only until save writes it. A bad
     * position throws inside the try and is only printed, leaving the list and adapter as they
     * were.
     */
    @Override
    public void onListClick(View view, int position,boolean isTop) {
        try{
            size--;

            // remove shifts later items down by one, so with three items, removing position 0
            // makes the old position 1 the new position 0.
            todoListItems.remove(position);
            if(isTop){
                mAdapter = new ListViewAdapter(getActivity(), true, todoListItems,false,this);
            }else{
                mAdapter = new ListViewAdapter(getActivity(), false, todoListItems,false,this);
            }
            mListView.setAdapter(mAdapter);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Stores the check as 1 or 0 on the item without rebuilding the adapter; like removal, it
     * reaches the database only on the next save.
     */
    @Override
    public void onListCheckClick(View view, int position, boolean isChecked) {
        try{
            if(isChecked){
                todoListItems.get(position).setChecked(1);

            }else{
                todoListItems.get(position).setChecked(0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void processFinish(ArrayList<TodoListItem> output) {
        // The list field is replaced rather than filled, so an adapter built earlier from the old
        // list is swapped for a new one below.
        if (getActivity() != null) {
            todoListItems = output;
            isGet = 1;
            // mListView is set in onCreateView; when the read returns before a view exists, the
            // adapter step is skipped, and the next onCreateView builds its adapter from the list
            // already stored above.
            if (mListView != null) {
                mAdapter = new ListViewAdapter(getActivity(), false, todoListItems, false,this);
                mListView.setAdapter(mAdapter);
            }
        }
    }

    /**
     * Replaces the list field with the write task's output but leaves the adapter and ListView as
     * they are.
     */
    @Override
    public void updateFinish(ArrayList<TodoListItem> output) {

        // Skipped when the fragment is no longer attached to an activity, so a late result after
        // detach does not replace the list.
        if (getActivity() != null) {
            todoListItems = output;
        }
    }
}
