package com.lanlavo.textMessage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlavo.data.managers.GlobalManager;
import com.lanlavo.data.managers.UserInfoManager;
import com.lanlavo.data.objects.UserInfo;
import com.lanlavo.data_old.ImageDataObject;
import com.lanlavo.data_old.TextDataObject;
import com.lanlavo.images.SelectImagesView;
import com.lanlavo.smartchart.R;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Renders text messages as chat bubbles, with different backgrounds and padding for own and
 * received messages. Tapping a bubble with a photo opens the image view for that message.
 */
public class TxtMsgAdapter extends ArrayAdapter<TextDataObject> implements View.OnClickListener
{
	private final String LOG_TAG = this.getClass().getSimpleName();

    List<TextDataObject> mTextMsgs = null;
    private final Context mContext;
    private final Drawable[][] mTxtBackgrounds = new Drawable[3][2];
    /**
     * This is the left padding for own messages and the right padding for received ones, passed as
     * is to setPadding.
     */
    private int mOffset = 100;
    
    /**
     * Keys are view objects, each mapped to the id of the message it last showed. Recycled rows
     * are overwritten by put, or dropped by updateImage, so each view opens only its latest message.
     */
    private HashMap<View, UUID> _imageMap = null;
    
    public TxtMsgAdapter(Context context, int textViewResourceId)
    {
       super(context, textViewResourceId);
        
        mContext = context;
        
        // This constructor leaves the list null. getView reads it without a check, so setTextMsgs
        // must supply a list before any row is drawn.
        mTextMsgs = null;

        mTxtBackgrounds[0][0] = mContext.getResources().getDrawable(R.drawable.text_header_new);
        mTxtBackgrounds[0][1] = mContext.getResources().getDrawable(R.drawable.txtmsg_header);
        mTxtBackgrounds[1][0] = mContext.getResources().getDrawable(R.drawable.text_body_new);
        mTxtBackgrounds[1][1] = mContext.getResources().getDrawable(R.drawable.txtmsg_body);
        mTxtBackgrounds[2][0] = mContext.getResources().getDrawable(R.drawable.text_footer_new);
        mTxtBackgrounds[2][1] = mContext.getResources().getDrawable(R.drawable.txtmsg_footer);
    }

    public TxtMsgAdapter(Context context, int textViewResourceId, List<TextDataObject> objects)
    {
       super(context, textViewResourceId, objects);
        
        mContext = context;
        
        mTextMsgs = objects;

        // *** THE FIRST INDEX SELECTS THE HEADER, BODY, FOOTER BACKGROUND IMAGES ***
        // *** THE SECOND INDEX IS 0 FOR OWN MESSAGES AND 1 FOR RECEIVED ONES ***
        mTxtBackgrounds[0][0] = mContext.getResources().getDrawable(R.drawable.text_header_new);
        mTxtBackgrounds[0][1] = mContext.getResources().getDrawable(R.drawable.txtmsg_header);
        mTxtBackgrounds[1][0] = mContext.getResources().getDrawable(R.drawable.text_body_new);
        mTxtBackgrounds[1][1] = mContext.getResources().getDrawable(R.drawable.txtmsg_body);
        mTxtBackgrounds[2][0] = mContext.getResources().getDrawable(R.drawable.text_footer_new);
        mTxtBackgrounds[2][1] = mContext.getResources().getDrawable(R.drawable.txtmsg_footer);
    }    

    /**
     * Returns null for a null image or for bytes that do not decode. Decode failures are printed,
     * not thrown.
     */
    public Bitmap getBitmap(ImageDataObject img)
    {
       Bitmap bmp = null;

       // *** GET THE IMAGE FROM THE LIST AND UPDATE ***
       if (null != img)
       {
          // *** CONVERT THE IMAGE TO BITMAP ***
          try {
             bmp = BitmapFactory.decodeByteArray(img.get_imageData(), 0, img.get_imageData().length);
          } catch (Exception ex) {
             ex.printStackTrace();
          }
       }
       
       return bmp;
    }
    
    public List<TextDataObject> getUpdatedList()
    {
       return(mTextMsgs);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
       Log.d(LOG_TAG, "getView() ENTER");
       View v = convertView;

       // A reused row still holds state from the message it last showed, so the updates below set
       // each text and visibility again.
       if (v == null) 
       {
          Log.d(LOG_TAG, "*** getView() convertView = NULL ***");
          LayoutInflater vi;
          vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          v = vi.inflate(R.layout.txtmsg_item, null);
       }

       // *** ONLY UPDATE THE ADAPTER IF THERE IS ONE TO UPDATE ***
       int iSize = mTextMsgs.size();
       // The row count comes from the ArrayAdapter's list, but rows are read from mTextMsgs. Both
       // must hold at least as many items as the rows shown, or get throws.
       if (iSize > 0)
       {
          final TextDataObject mTextMsg = mTextMsgs.get(position);

          if (null != mTextMsg) 
          {
             // *** SET THE BACKGROUND AND PADDING DEPENDING ON WHETHER THE MESSAGE IS SELF ***
             updateReadStatus(v, mTextMsg);

             // *** UPDATE TITLE WITH THE SCREEN NAME ***
             if (mTextMsg.isSelf() == true)  // JUST UPDATE WITH YOU
             {
                updateTitle(v, "You");
             }
             else  // FIND THE SCREEN NAME OF THE USER
             {
                // *** FIND USER NAME FOR MESSAGE ***
                int fromID = mTextMsg.get_from();
                UserInfo usr = (UserInfo)UserInfoManager.Instance().GetObject(fromID);
                if (null != usr)
                {
                   // *** UPDATE THE USER NAME TO SCREEN TITLE ***
                   updateTitle(v, usr.ScreenName());
                }
                else
                {
                   updateTitle(v, "N/A");
                }
             }

             // *** UPDATE DATE TIME WITH RECEIVED TIME ***
             updateTimeDate(v, mTextMsg.get_time());

             // *** UPDATE TEXT MESSAGE ***
             updateTextMsg(v, mTextMsg.get_msg());
             
             updateImage(v, mTextMsg);
             
             // *** FLAG MESSAGE AS VIEWED ***
             mTextMsg.set_viewed(true);
          }
       }
       return v;
    }
    
	@Override
	public void onClick(View v) {
		try
		{
			// Only views registered by updateImage react. Any other click is ignored.
			if(null != _imageMap)
			{
				 if (_imageMap.containsKey(v))
				 {
					 UUID val = _imageMap.get(v);

					 // *** FIND THE IMAGE MESSAGE ASSOCIATED BY UUID ***
					 TxtMsgManager.Instance().getMessage(val);

					 // *** SHOW THE PHOTO(s) CALLED BY UUID ***
					 Intent intent = new Intent(mContext, SelectImagesView.class);
					 // The message id is passed as a string under the TXTUUID extra.
					 intent.putExtra("TXTUUID", val.toString());
					 mContext.startActivity(intent);
				 }
			}
		}
		catch(Exception ex)
		{
			Log.e("Camera", ex.toString());
		}
	}

    public void setOffset(int off)
    {
       mOffset = off;
    }
    
    /**
     * This replaces only this field, not the list that ArrayAdapter counts rows from.
     */
    public void setTextMsgs(List<TextDataObject> objs)
    {
       mTextMsgs = objs;
    }    

    public void updateImage(View v, TextDataObject txt)
    {
       // *** GET THE IMAGE FOR THE MESSAGE ***
       ImageDataObject img = txt.get_image();
       LinearLayout layout = (LinearLayout)v.findViewById(R.id.txtMsgBodyLayout);

       // A recycled row may still be registered for the message it showed before.
       if (_imageMap != null) {
          _imageMap.remove(v);
       }

       // *** GET THE IMAGE FROM THE LIST AND UPDATE ***
       if ( (null != img) && (null != img.get_imageData()) )
       {
          TextView txtMsg = (TextView)v.findViewById(R.id.txtMsgMessage);
          // A loaded image takes the place of the message text in the bubble.
          txtMsg.setVisibility(View.GONE);

          // *** SCALE THE IMAGE RELATIVE TO DISPLAY WIDTH ***
          try 
          {
             WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

             Display display = wm.getDefaultDisplay();

             //get screen resolution to define the size of all the components
             int displayWidth = display.getWidth();  
             
             // *** CONVERT RAW IMAGE BYTES TO BITMAP ***
             Bitmap bmp = BitmapFactory.decodeByteArray(img.get_imageData(), 0, img.get_imageData().length);

             // *** SET DISPLAY SIZE TO HALF WINDOW SIZE ***
             // *** SET DEFAULT RATIO TO 4:3 ***
             int iDisplayWidth = displayWidth / 2;
             // For example, a 1080 px wide display gives a 540 x 405 bitmap. The source image's
             // own aspect ratio is ignored.
             int iDisplayHeight = (iDisplayWidth * 3) / 4;

             // *** SCALE BITMAP TO SIZE DESIRED ***
             Bitmap bmpScaled = Bitmap.createScaledBitmap(bmp, iDisplayWidth, iDisplayHeight, false);

             // *** CONVERT TO DRAWABLE FOR BUTTONS ***
             Drawable d = new BitmapDrawable(bmpScaled);

             // *** DISPLAY IMAGE JUST REDUCED IN SIZE ***
             ImageButton img2 = (ImageButton)v.findViewById(R.id.txtMsgButton);
             // Taps on the thumbnail come back to onClick, which finds the message id through
             // _imageMap.
             img2.setOnClickListener(this);
             img2.setImageDrawable(d);
             img2.setVisibility(View.VISIBLE);
             if (_imageMap == null) {
               _imageMap = new HashMap<View, UUID>();
             }
             _imageMap.put(img2, txt.get_id());
          }
          catch(Exception ex)
          {
             ex.printStackTrace();
          }
       }
       else
       {
          if(null != img) // the message has an image object but no image data loaded
          {
             // Configure click on the text area as we have an Image in this message that we should be able to open.
             v.setOnClickListener(this);
             if (_imageMap == null) {
                _imageMap = new HashMap<View, UUID>();
             }
             _imageMap.put(v, txt.get_id());
          }
          // *** IF THERE IS NO IMAGE, JUST DISPLAY TEXT ***
          ImageButton img2 = (ImageButton)v.findViewById(R.id.txtMsgButton);
          // Both visibilities are reset because a recycled row may still show the previous
          // message's image.
          img2.setVisibility(View.GONE);
          TextView txtMsg = (TextView)v.findViewById(R.id.txtMsgMessage);
          txtMsg.setVisibility(View.VISIBLE);
          layout.setMinimumHeight(0);
       }
    }

    public void updateItem(int pos, TextDataObject obj)
    {
       // Changes mTextMsgs only and does not call notifyDataSetChanged. The shown row changes on
       // its next redraw.
       mTextMsgs.set(pos, obj);
    }
    
    public void updateReadStatus(View v, TextDataObject msg)
    {
       int iSelectPhase = 0;
       
       boolean bStatus = msg.isSelf();

       // The same flag picks the background column and the side that mOffset pads.
       if (bStatus == true)
       {
          iSelectPhase = 0;
       }
       else
       {
          iSelectPhase = 1;
       }
       
       RelativeLayout mHeader = (RelativeLayout)v.findViewById(R.id.txtMsgHeaderLayout);
       LinearLayout mBody = (LinearLayout)v.findViewById(R.id.txtMsgBodyLayout);
       LinearLayout mFooter = (LinearLayout)v.findViewById(R.id.txtMsgFooterImg);
       LinearLayout mMainLayout = (LinearLayout)v.findViewById(R.id.txtMsgMainLayout);
       Drawable iHeaderImg = mTxtBackgrounds[0][iSelectPhase];
       Drawable iBodyImg = mTxtBackgrounds[1][iSelectPhase];
       Drawable iFooterImg = mTxtBackgrounds[2][iSelectPhase];
       
       // *** DECODE THE ATTACHED IMAGE TO BITMAP ***
       getBitmap(msg.get_image());

       mHeader.setBackgroundDrawable(iHeaderImg);
       mBody.setBackgroundDrawable(iBodyImg);
       mFooter.setBackgroundDrawable(iFooterImg);

       if (bStatus == true)
       {
          // *** DISPLAY CHAT AS SELF OUT ROUTE ***
          mMainLayout.setPadding(mOffset, 0, 0 , 0);
       }
       else
       {
          // *** DISPLAY CHAT AS OTHERS RECEIVED ***
          mMainLayout.setPadding(0, 0, mOffset, 0);
       }
       
       // *** SET THE IMAGE TO THE IMAGE VIEW ***
       updateImage(v, msg);
    }
    
    public void updateTextMsg(View v, String Msg)
    {
       Log.d(LOG_TAG, "updateTimeDate() :: ENTER");
       TextView tt = (TextView) v.findViewById(R.id.txtMsgMessage);
       // If the layout lacks this view, the text is left unset and no error is raised.
       if(null != tt){
          Log.d(LOG_TAG, "updateTimeDate() set DateTime Text: " + Msg); 
          tt.setText(Msg);
       }
       
       Log.d(LOG_TAG, "updateTimeDate() :: LEAVE");
    }

    public void updateTimeDate(View v, Long time)
    {
       Log.d(LOG_TAG, "updateTimeDate() :: ENTER");
       TextView tt = (TextView) v.findViewById(R.id.txtMsgDateTime);
       if(null != tt){
          Log.d(LOG_TAG, "updateTimeDate() set DateTime Text: " + time);
          String strTime = GlobalManager.getShortTimeStampStr(time);
          tt.setText(strTime);
       }
       
       Log.d(LOG_TAG, "updateTimeDate() :: LEAVE");
    }
    
    public void updateTitle(View v, String Title)
    {
       Log.d(LOG_TAG, "updateTitle() :: ENTER");
       TextView tt = (TextView) v.findViewById(R.id.txtMsgTitle);
       if(null != tt){
          Log.d(LOG_TAG, "updateTitle() set Title Text : " + Title);     
          tt.setText(Title);
       } 

       Log.d(LOG_TAG, "updateTitle() :: LEAVE");
    }

}
