/*
 * Builds a themed dialog whose list rows show a title and an optional detail line, plus up to two
 * buttons. Callers chain setters to store a title, button texts with click listeners, parallel
 * title and detail arrays with a row count, and an item click listener, then call create().
 * create() inflates dialog_style_list, fills or hides the buttons, binds a list adapter that
 * prebuilds every row, and limits the list's height when rows exceed the global on-screen maximum.
 * Rows are inflated through parentActivity, so setExitClass must come before create().
 */
package com.selvania.mph;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A plain Dialog subclass with only constructors; CustomDialog_APList_Detail_Builder.create()
 * fills in its content.
 */
public class Activity_CustomDialog_APList_Detail extends Dialog 
{
	private static final String TAG = Activity_CustomDialog_APList_Detail.class.getSimpleName();
	
    public Activity_CustomDialog_APList_Detail(Context context, int theme) 
    {
        super(context, theme);
    }

    public Activity_CustomDialog_APList_Detail(Context context) 
    {
        super(context);
    }

    /**
     * Setters store values and return this for chaining; create() reads them all in one pass.
     */
    public static class CustomDialog_APList_Detail_Builder 
    {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private String[] mlistItem;
        /**
         * Parallel to mlistItem: the detail at index i belongs to the title at index i, and both
         * arrays need at least mlistCount entries.
         */
        private String[] mlistDetails;
        private int mlistCount;
        private AdapterView.OnItemClickListener mlistItemClickListener;
        private View contentView;

        private Class exitClass;
        /**
         * Supplies the LayoutInflater used by the inner adapter's makeItemView.
         */
        private Activity parentActivity;
        private ListView listview;

        DialogInterface.OnClickListener
        positiveButtonClickListener,
        negativeButtonClickListener;

        public CustomDialog_APList_Detail_Builder(Context context) 
        {
        	this.context = context;
        }     
        /**
         * The second array holds the detail lines; for example, titles {"A","B"}, details {"x",""}
         * and a count of 2 give row A with the detail x and row B with no detail line.
         */
        public CustomDialog_APList_Detail_Builder setListAdapterArray(String[] listArray,String[] listArray2,int lsitCount)
        {
			mlistItem = listArray;
			mlistCount = lsitCount;
			mlistDetails = listArray2;
			return this;
        }  
        public CustomDialog_APList_Detail_Builder setListItemClickListener(AdapterView.OnItemClickListener listener)
        {
			mlistItemClickListener = listener;
			return this;
        }
        public CustomDialog_APList_Detail_Builder setExitClass(Activity parentactivity,Class exitclass)
        {
			exitClass = exitclass;
			parentActivity = parentactivity;
			return this;
        }
        public CustomDialog_APList_Detail_Builder setMessage(String message) 
        {
			this.message = message;
			return this;
        }
        public CustomDialog_APList_Detail_Builder setMessage(int message)
        {
			// Only plain-text resources work here, since the CharSequence from getText is cast to
			// String; the other int overloads rely on the same rule.
			this.message = (String) context.getText(message);
			return this;
        }
        public CustomDialog_APList_Detail_Builder setTitle(int title) 
        {
			this.title = (String) context.getText(title);
			return this;
        }
        public CustomDialog_APList_Detail_Builder setTitle(String title) 
        {
			this.title = title;
			return this;
        }
        /**
	     * Set the Dialog main content view
	     * @param v
	     * @return
	     */
        public CustomDialog_APList_Detail_Builder setContentView(View v) 
        {
			this.contentView = v;
			return this;
        }	        
        public CustomDialog_APList_Detail_Builder setPositiveButton(int positiveButtonText,DialogInterface.OnClickListener listener)
        {
	    	this.positiveButtonText = (String) context.getText(positiveButtonText);
	    	this.positiveButtonClickListener = listener;
	        return this;
        }  
        public CustomDialog_APList_Detail_Builder setPositiveButton(String positiveButtonText,DialogInterface.OnClickListener listener)
        {
	    	this.positiveButtonText = positiveButtonText;
	    	this.positiveButtonClickListener = listener;
	        return this;
        }
        public CustomDialog_APList_Detail_Builder setNegativeButton(int negativeButtonText,DialogInterface.OnClickListener listener) 
        {
	    	this.negativeButtonText = (String) context.getText(negativeButtonText);
	        this.negativeButtonClickListener = listener;
	        return this;
        }
        public CustomDialog_APList_Detail_Builder setNegativeButton(String negativeButtonText,DialogInterface.OnClickListener listener)
        {
        	this.negativeButtonText = negativeButtonText;
        	this.negativeButtonClickListener = listener;
        	return this;
        }
       
        public Activity_CustomDialog_APList_Detail create() 
        {
        	
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            // Kept final so the click handlers can pass this dialog instance to the caller's
            // listeners.
            final Activity_CustomDialog_APList_Detail dialog = new Activity_CustomDialog_APList_Detail(context, R.style.CustomDialogWaiting);
	        View layout = inflater.inflate(R.layout.dialog_style_list, null);
	        ((TextView) layout.findViewById(R.id.textViewTitle)).setText(title);
	        // The positive text and listener go on buttonDialogStyle1Btn2 and the negative ones on
	        // buttonDialogStyle1Btn1, the reverse of the mapping in Activity_CustomDialog_APList.
	        // A null text hides the button with GONE.
	        if (positiveButtonText != null) 
	        {
	            ((Button) layout.findViewById(R.id.buttonDialogStyle1Btn2)).setText(positiveButtonText);
	            if (positiveButtonClickListener != null) 
	            {
	                ((Button) layout.findViewById(R.id.buttonDialogStyle1Btn2)).setOnClickListener(
	                  new View.OnClickListener() 
					{
	                    @Override
	                    public void onClick(View v) 
	                    {
	                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
	                    }
					});
	            }
	        } 
	        else 
	        {	
				layout.findViewById(R.id.buttonDialogStyle1Btn2).setVisibility(View.GONE);
	        }
	        if (negativeButtonText != null) 
	        {
	            ((Button) layout.findViewById(R.id.buttonDialogStyle1Btn1)).setText(negativeButtonText);
	            if (negativeButtonClickListener != null) 
	            {
	                ((Button) layout.findViewById(R.id.buttonDialogStyle1Btn1)).setOnClickListener(
	                  new View.OnClickListener() 
					{
	                    @Override
	                    public void onClick(View v) 
	                    {
	                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	                    }
					});
	            }
	        } 
	        else 
	        {
				layout.findViewById(R.id.buttonDialogStyle1Btn1).setVisibility(View.GONE);
	    	}
	        
			
			listview = (ListView)layout.findViewById(R.id.dialogItemListView);
			// The adapter builds every row here, so both arrays and parentActivity must already be
			// set.
			listview.setAdapter(new Dialog_ListViewAdapter(mlistItem,mlistDetails,mlistCount));
			listview.setOnItemClickListener(mlistItemClickListener);
	            
			// Reached only when the row count is above the limit, so the inclusive loop's last
			// index MaxListNumOnScreen is a valid row.
			if(listview.getCount() > Model_GlobatVariable.g().MaxListNumOnScreen)
			{
				int totalHeight = 0;
				int MaxListNumOnScreen = Model_GlobatVariable.g().MaxListNumOnScreen;
				int i = 0;
				// Adds the full heights of the first MaxListNumOnScreen rows and half of the next.
				// With a limit of 3 and 60-pixel rows, this gives 3*60 + 30 = 210.
				for(i=0;i <= MaxListNumOnScreen;i++)
				{
					View listItem = listview.getAdapter().getView(i, null, listview);
					// Zero specs mean UNSPECIFIED, so each row measures at its natural height,
					// which includes the detail line when it is visible.
					listItem.measure(0, 0);
					if(i == MaxListNumOnScreen)
						totalHeight += (listItem.getMeasuredHeight()/2);
					else
						totalHeight += listItem.getMeasuredHeight();				
				}
				ViewGroup.LayoutParams params = listview.getLayoutParams();
				// Adds one divider per full row. With a divider height of 1 and the numbers above,
				// the list gets 210 + 3 = 213 pixels.
				params.height = totalHeight + (listview.getDividerHeight() * (MaxListNumOnScreen));
			}
	      
            dialog.setContentView(layout);
            return dialog;
        }
        
		/* class to create each item view on list view */
		public class Dialog_ListViewAdapter extends BaseAdapter 
		{
		
			/**
			 * Holds every row view, created once in the constructor; its length is the row count
			 * the ListView sees.
			 */
			View []itemViews ;	
		
			public Dialog_ListViewAdapter(String[] itemTitles,String[] itemDetails,int itemNumber) 
			{
				//做view陣列、依參數個數
				itemViews =new View[itemNumber]; 
				int i = 0;
				for(i = 0;i < itemNumber;i++ ){
					// Indexes both arrays with i, so a shorter detail array fails here while the
					// dialog is being created.
					itemViews[i] = makeItemView(itemTitles[i] , itemDetails[i]); 
				}				    	
			}
				           	
		 	public int getCount() 
		 	{ 
				return itemViews.length;
		    }
		    	     	         	 
		   	public View getItem(int position) 
		   	{ 
		   		return itemViews[position];
		   	}    	        	 
		    public long getItemId(int position) 
		    { 
		   		return position;
		    }    	        	
		    public View makeItemView(String strTitle, String strDetail) 
		    { 
		    	//Inflate item_with_details檔案 
		   		LayoutInflater inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		   		View itemView = inflater.inflate(R.layout.item_with_details, null);
		   		TextView title = (TextView)itemView.findViewById(R.id.itemDetai_Title);
				title.setText(strTitle);	
		   		TextView detail = (TextView)itemView.findViewById(R.id.itemDetai_detail);	
		   		detail.setText(strDetail);
		   		// Only an empty detail string hides the detail line, with GONE, so the row
		   		// collapses to its title; a null detail leaves the line visible.
		   		if("".equals(strDetail))
		   		{
		   			detail.setVisibility(View.GONE);
		   		}
		   		return itemView;
	   		}
		  
		    @Override
			public View getView(int position, View convertView, ViewGroup parent){
				// Always returns the prebuilt view and ignores convertView, so row views are never
				// reused across positions.
				return itemViews[position];
			}  	        	
	      }	      
	  }
}
