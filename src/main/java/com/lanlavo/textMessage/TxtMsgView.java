package com.lanlavo.textMessage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlavo.data.managers.GlobalManager;
import com.lanlavo.data.managers.UserInfoManager;
import com.lanlavo.data.objects.UserInfo;
import com.lanlavo.data_old.ChatroomDataObject;
import com.lanlavo.data_old.DataManager;
import com.lanlavo.data_old.DataManagerListener;
import com.lanlavo.data_old.TextDataObject;
import com.lanlavo.rest.RestManager;
import com.lanlavo.smartchart.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Activity that shows the text messages of one chatroom and sends new ones.
 */
public class TxtMsgView extends Activity implements 
    View.OnKeyListener,
    DataManagerListener,
    DialogInterface.OnClickListener
{
  // Defines
  static final int DIALOG_VERIFY_CLR_TXTS = 1;

  // Variables
  private ListView                    mTextMsgListView    = null;
  private AlertDialog                 mClrVerDlg          = null;
  /**
   * Getting the manager here creates it, along with its data manager listeners, before this
   * activity attaches in onStart.
   */
  private final TxtMsgManager         _txtManager         = TxtMsgManager.Instance();
  private TxtMsgAdapter               mTxtMsgAdapter      = null;
  private List<TextDataObject>        mTxtMsgList         = null;
  private EditText                    mMsgToSend          = null;
  private ChatroomDataObject          mCRObj              = null;
  private UUID                        _userDynamicID      = null;
  private Button                      mClearButton        = null;
  
  private final String LOG_TAG                        = this.getClass().getSimpleName();
  
  // Number of messages shown the last time the adapter was rebuilt
  private int                         _lastMsgCount       = -1;

  @Override
  public void objectUpdate(ArrayList<Object> obj){
    // With _lastMsgCount starting at -1, the first update always rebuilds, since a count is never
    // negative. Updates that leave the count unchanged do not refresh the list.
    boolean updateView = false;

    // Are any of the objects for us?
    for(Object o : obj){
      if(o.getClass() == TextDataObject.class){
          updateView = true;
          break;
      }
    }

    // setupTextMsgList goes through getMessages, which marks every message in this room as viewed.
    if(updateView){
      // Someone from the server wants us to update our view.
      setupTextMsgList();
      int count = 0;

      if(mTxtMsgList != null){
          count = mTxtMsgList.size();
      }
      if(count != _lastMsgCount){
          // Check if our screen size is extra large or not.
          boolean isLarge = false;
          int screenSize = getResources().getConfiguration().screenLayout &
              Configuration.SCREENLAYOUT_SIZE_MASK;
          if(screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE){ 
              // This >IS< an extra large screen 
              isLarge = true;
          }

          _lastMsgCount = count;
          if(mTxtMsgList != null){
              mTxtMsgAdapter = new TxtMsgAdapter(
                      this,                   // Current Context
                      R.layout.txtmsg_item,   // Layout for a single row
                      mTxtMsgList);           //Seed objects
              // The offset is 100 on normal screens and 300 on extra large ones.
              mTxtMsgAdapter.setOffset(isLarge == false ? 100 : 300);
          }
          else{
              mTxtMsgList = new ArrayList<TextDataObject>();
              mTxtMsgAdapter = new TxtMsgAdapter(
                      this,                   // Current Context
                      R.layout.txtmsg_item,   // Layout for a single row
                      mTxtMsgList);           //Seed objects
              mTxtMsgAdapter.setOffset(isLarge == false ? 100 : 300);
          }
          // Tell the UI to update
          runOnUiThread(new Runnable(){
              // A ListView may only be changed on the UI thread, hence the posted runnable.
              @Override
              public void run(){
                  // Assign the Adapter to ListView 
                  mTextMsgListView.setAdapter(mTxtMsgAdapter);
                  mTxtMsgAdapter.notifyDataSetChanged();
              }
          });
      }
    }
  }
  
  @Override 
  public void onClick(DialogInterface dialog, int which){
    // Only the Yes button of the clear dialog acts; comparing against mClrVerDlg tells it apart
    // from other dialogs.
    if(dialog == mClrVerDlg && which == DialogInterface.BUTTON_POSITIVE){
      // Verification to clear all text messages of this chat room.
      mTxtMsgList.clear();
      mTxtMsgAdapter.clear();
      // A one-on-one chat opened before it had a chatroom keeps no counts.
      if(mCRObj != null){
        mCRObj.setReadCount(0);
        mCRObj.setTotalCount(0);
      }
    }
  }

  /**
   * Method that handles the click events that orrurs in the Text Message View
   */
  public void onClick(View view) {
    if(view == mClearButton){
      // Clear button was clicked
      showDialog(DIALOG_VERIFY_CLR_TXTS);
    }
    else if(view != null)
    {
      // This was a list item. Mark it as read
      int position = mTextMsgListView.getPositionForView(view);
      TextDataObject selText = mTxtMsgList.get(position);

      // The read count grows only the first time a message becomes viewed, so repeated clicks
      // don't inflate it. A one-on-one chat opened before it had a chatroom keeps no count.
      if(selText.is_viewed() == false){
        selText.set_viewed(true);

        // Increment the read count for this message.
        if(mCRObj != null){
          mCRObj.setReadCount(mCRObj.getReadCount() + 1);
        }
      }

      if(mTxtMsgAdapter != null){
        mTxtMsgAdapter.updateItem(position, selText);
      }

      // Since it was clicked, it was already in view so we don't really need to worry about that.
      int firstViewPosition = mTextMsgListView.getFirstVisiblePosition();

      // getChildAt takes an index among the visible rows: position 12 with first visible position
      // 10 is child 2. A null child means the row is off screen.
      View v = mTextMsgListView.getChildAt(position - firstViewPosition);

      if(v != null && mTxtMsgAdapter != null){
        mTxtMsgAdapter.updateReadStatus(v, selText);
      }
    }
  }

  /** Method that handles the system transitions from one mode to another */
  @Override protected void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    // Removes the title bar
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // requestWindowFeature has to run before this call, because Android rejects feature requests
    // once the content is set.
    setContentView(R.layout.txtmsg_layout);

    // Obtain the handle for the ListView widget on the UI
    mTextMsgListView = (ListView)findViewById(R.id.txtMsgList);
    mMsgToSend = (EditText)findViewById(R.id.txtMsgEnter);
    mClearButton = (Button)findViewById(R.id.clearTxtMsgs);
  }

  @Override
  protected Dialog onCreateDialog(int id){
    AlertDialog dialog = null;
    switch(id){
      case DIALOG_VERIFY_CLR_TXTS:
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the user must answer Yes or No; both buttons report to
        // onClick(DialogInterface, int).
        builder.setMessage("Clear All text Messages in this Chat Room?")
                .setCancelable(false)
                .setPositiveButton("Yes", this)
                .setNegativeButton("No", this);
        dialog = builder.create();
        // Kept so onClick can recognise this dialog.
        mClrVerDlg = dialog;
        break;
    }
    return dialog;
  }

  @Override
  protected void onDestroy(){
    // Pairs with the attach in onStart.
    super.onDestroy();
    // Stop listening to the data manager.
    DataManager.Instance().detach(this);
  }

  /**
   * Method that handles the key press even that occurs for a UI component. In
   * this case it will read the text that the user has entered into the Edit
   * View Widget.
   * 
   * @param v View that the event occurred on
   * @param keyCode Key code of the key that was pressed
   * @param event The key code event information
   * @return true/false if we handled the key or not
   */
  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event){
    // Enter sends only on key down, and returning true consumes it. The matching key up still
    // reaches the EditText.
    if(event.getAction() == KeyEvent.ACTION_DOWN){
      switch(keyCode){
        case KeyEvent.KEYCODE_ENTER:{
          sndText();
          return (true);
        }
      }
    }
    return (false);
  }

  // Update what is and isnt read
  @Override
  protected void onPause(){
      Log.d(LOG_TAG, "onPause() ENTER");
      // Leaving the screen marks every shown message as read. For one-on-one chats mCRObj is null,
      // so no read count is kept.
      mTxtMsgList = mTxtMsgAdapter.getUpdatedList();
      Iterator<TextDataObject> mTxtIter = mTxtMsgList.iterator();
      while(mTxtIter.hasNext()){
              TextDataObject mStoreObject = mTxtIter.next();
              if(mStoreObject.is_viewed() == false){
              	mStoreObject.set_viewed(true);
                if(mCRObj != null){
                  mCRObj.setReadCount(mCRObj.getReadCount() + 1);    
                }
      }
      }
      super.onPause();
      Log.d(LOG_TAG, "onPause() LEAVE");
  }

  @Override
  protected void onStart(){
      super.onStart();
      // Setup the key press listener for the Edit Text that is used so that we
      // can capture the carriage return that the user sends
      mMsgToSend.setOnKeyListener(this);
      // Get the parent activities intent data.
      Bundle b = getIntent().getExtras();
      TextView mTitle = (TextView)findViewById(R.id.txtRoomTitle);
      // Order is important here! Attach to manager THEN setup adapter.
      DataManager.Instance().attach(this, TextDataObject.class);
      // The chatroom UUID arrives in the intent extras split into its two 64-bit halves.
      long lsb = b.getLong("LSB");
      long msb = b.getLong("MSB");
      UUID id = new UUID(msb, lsb);
      mCRObj = _txtManager.getChatroom(id);
      // With no chatroom for this ID, it is treated as a one-on-one chat UUID. If it is neither,
      // onStart returns after building an adapter over an empty list.
      if(mCRObj == null){
        // If this is not a chatroom, then it must be a user to talk to.
        Integer userID = _txtManager.getUserID(id);
        if(userID == null){
          setupAdapter();
          return;
        } 
        UserInfo tbl = (UserInfo)UserInfoManager.Instance().GetObject(userID);
        // The title stays as laid out until the user's info has been loaded.
        if(tbl != null){
          mTitle.setText(tbl.ScreenName());
        }
        _userDynamicID = id;
      }
      else{
        String Title = mCRObj.getName();
        mTitle.setText(Title);
      }
      setupAdapter();
  }

  @Override
  public void orientationUpdate(){
      // Nothing to do here
  }


  private void setupAdapter(){
      Log.d(LOG_TAG, "setupAdapter() ENTER");
      setupTextMsgList();
      /* Create the ArrayAdapter that binds the data to the ListView */
      // Check if our screen size is extra large or not.
      boolean isLarge = false;
      int screenSize = getResources().getConfiguration().screenLayout &
          Configuration.SCREENLAYOUT_SIZE_MASK;
      if(screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE){ 
          // This >IS< an extra large screen 
          isLarge = true;
      }

      // getMessages returns null for a room with no list yet, and an empty list is used then.
      if(mTxtMsgList != null){
          mTxtMsgAdapter = new TxtMsgAdapter(
                  this,                   // Current Context
                  R.layout.txtmsg_item,   // Layout for a single row
                  mTxtMsgList);           //Seed objects
          mTxtMsgAdapter.setOffset(isLarge == false ? 100 : 300);
      }
      else{
          mTxtMsgList = new ArrayList<TextDataObject>();
          mTxtMsgAdapter = new TxtMsgAdapter(
                  this,                   // Current Context
                  R.layout.txtmsg_item,   // Layout for a single row
                  mTxtMsgList);           //Seed objects
          mTxtMsgAdapter.setOffset(isLarge == false ? 100 : 300);
      }
      // Tell the UI to update
      runOnUiThread(new Runnable(){
          @Override
          public void run(){
              // Assign the Adapter to ListView 
              mTextMsgListView.setAdapter(mTxtMsgAdapter);
              mTxtMsgAdapter.notifyDataSetChanged();
          }
      });
      Log.d(LOG_TAG, "setupAdapter() LEAVE");
  }

  /**
   * Method that is used to setup the Array List object which will be utilized
   * by the Array Adapter within the ListView Widget.
   */
  private void setupTextMsgList(){
    // A chatroom takes precedence over a one-on-one chat; with neither, the list is left
    // unchanged.
    if(mCRObj != null){
      mTxtMsgList = _txtManager.getMessages(mCRObj.getID());
    }
  else if(_userDynamicID != null)
    {
      mTxtMsgList = _txtManager.getMessages(_userDynamicID);
    }
  }
  /**
   * Method that is used to send the text to the server.  It will take the user
   * supplied text, add it to the local message list and send it to the server.
   */
  private void sndText(){
    // Get the entered text
    Editable msgEdit = mMsgToSend.getText();
    // Convert to text string
    String mStringToSend = msgEdit.toString();

    // Get the current system time in milliseconds
    long time = System.currentTimeMillis();

    TextDataObject mSendMsg = new TextDataObject();
    mSendMsg.set_id(UUID.randomUUID());
    mSendMsg.set_from(GlobalManager.Instance().GetID());
    Integer userID = null;
    if(mCRObj != null)
    {
      userID = _txtManager.getUserID(mCRObj.getID());
      mSendMsg.set_group(mCRObj.getID());
    }
    else if(_userDynamicID != null)
    {
      userID = _txtManager.getUserID(_userDynamicID);
      // insertGroupText replaces this group with the chat's UUID, because both sender and
      // recipient are non-zero here.
      mSendMsg.set_group(new UUID(0,0));
    }

    // A chat with no user behind it is a group message, sent to recipient 0 under the room's
    // group.
    if(userID != null)
    {
      mSendMsg.set_to(userID);
    }
    else{
      // This is a group message
      mSendMsg.set_to(0);
    }
    mSendMsg.set_time(time);
    mSendMsg.set_msg(mStringToSend);
    mSendMsg.set_viewed(true);
    
    // Stored locally first so it shows at once; insertGroupText marks it as ours and already read.
    _txtManager.insertGroupText(mSendMsg);
    
    // Insert the text message into the server
    RestManager.Instance().sendText(mSendMsg.getJSON());
    
    // Rebuilds the adapter so the new message appears.
    setupAdapter();
    
    // Clear the Enter Text Message field
    mMsgToSend.setText("");
  }

  @Override
  public void timerPulse(int pulseCounter)
  {
    // Nothing to do here
  }
}
