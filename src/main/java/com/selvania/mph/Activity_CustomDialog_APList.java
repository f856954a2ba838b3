/*
 * Builds a themed dialog that shows a list of strings and up to two buttons. Callers chain the
 * builder's setters to store a title, button texts with click listeners, a string array with a row
 * count and an item click listener, then call create(). create() inflates the dialog_style_list
 * layout and fills or hides each button. It then binds the list to an adapter that builds one row
 * view per string up front, and caps the list's height when there are more rows than the global
 * on-screen limit. The adapter inflates its rows through the builder's parentActivity, so
 * setExitClass must be called before create().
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
 * Adds nothing beyond the two Dialog constructors; all content is put in place by
 * CustomDialog_APList_Builder.create().
 */
public class Activity_CustomDialog_APList extends Dialog 
{
	private static final String TAG = Activity_CustomDialog_APList.class.getSimpleName();
	
    /**
     * create() uses this constructor with R.style.CustomDialogWaiting.
     */
    public Activity_CustomDialog_APList(Context context, int theme) 
    {
        super(context, theme);
    }

    public Activity_CustomDialog_APList(Context context)
    {
        super(context);
    }

    /**
     * Every setter stores its argument and returns this so calls can be chained; nothing is
     * inflated or shown until create() runs.
     */
    public static class CustomDialog_APList_Builder 
    {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        /**
         * mlistCount, not mlistItem.length, decides how many rows the adapter builds, so the count
         * must not exceed the array length or the adapter constructor reads past the end.
         */
        private String[] mlistItem;
        private int mlistCount;
        private AdapterView.OnItemClickListener mlistItemClickListener;
        private View contentView;

        private Class exitClass;
        /**
         * The inner adapter's makeItemView gets its LayoutInflater from this activity rather than
         * from context.
         */
        private Activity parentActivity;
        private ListView listview;

        /**
         * create() hands these listeners the built dialog together with BUTTON_POSITIVE or
         * BUTTON_NEGATIVE as the button id.
         */
        DialogInterface.OnClickListener
        positiveButtonClickListener,
        negativeButtonClickListener;

        public CustomDialog_APList_Builder(Context context) 
        {
        	this.context = context;

        }     
        /**
         * The count is taken as given; for example, a five-element array with a count of 3 shows
         * only the first three strings.
         */
        public CustomDialog_APList_Builder setListAdapterArray(String[] listArray,int lsitCount)
        {
        	mlistItem = listArray;
        	mlistCount = lsitCount;
        	return this;
        }  
        public CustomDialog_APList_Builder setListItemClickListener(AdapterView.OnItemClickListener listener)
        {
        	mlistItemClickListener = listener;
        	return this;
        }
        public CustomDialog_APList_Builder setExitClass(Activity parentactivity,Class exitclass)
        {
        	exitClass = exitclass;
        	parentActivity = parentactivity;
        	return this;
        }
        public CustomDialog_APList_Builder setMessage(String message) 
        {
        	this.message = message;
        	return this;
        }
        public CustomDialog_APList_Builder setMessage(int message)
        {
        	// The resource must be plain text, because getText returns a CharSequence and the cast
        	// succeeds only when that value is a String; the same holds for the other int
        	// overloads.
        	this.message = (String) context.getText(message);
        	return this;
        }
        public CustomDialog_APList_Builder setTitle(int title) 
        {
        	this.title = (String) context.getText(title);
        	return this;
        }      
        public CustomDialog_APList_Builder setTitle(String title) 
        {
        	this.title = title;
        	return this;
        }
        /**
         * Set the Dialog main content view
         * @param v
         * @return
         */
        public CustomDialog_APList_Builder setContentView(View v) 
        {
        	this.contentView = v;
        	return this;
        }  
        public CustomDialog_APList_Builder setPositiveButton(int positiveButtonText,
        		DialogInterface.OnClickListener listener)
        {
        	this.positiveButtonText = (String) context.getText(positiveButtonText);
        	this.positiveButtonClickListener = listener;
            return this;
        }  
        public CustomDialog_APList_Builder setPositiveButton(String positiveButtonText,
        		DialogInterface.OnClickListener listener)
        {
        	this.positiveButtonText = positiveButtonText;
        	this.positiveButtonClickListener = listener;
            return this;
        }
        public CustomDialog_APList_Builder setNegativeButton(int negativeButtonText,
        		DialogInterface.OnClickListener listener) 
        {
        	this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }
        public CustomDialog_APList_Builder setNegativeButton(String negativeButtonText,
        		DialogInterface.OnClickListener listener)
        {
        	this.negativeButtonText = negativeButtonText;
        	this.negativeButtonClickListener = listener;
        	return this;
        }       
        public Activity_CustomDialog_APList create() 
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           
            // Declared final so the anonymous click handlers below can pass this same dialog
            // instance to the caller's listeners.
            final Activity_CustomDialog_APList dialog = new Activity_CustomDialog_APList(context, R.style.CustomDialogWaiting);
            View layout = inflater.inflate(R.layout.dialog_style_list, null);
            ((TextView) layout.findViewById(R.id.textViewTitle)).setText(title);
            // A null text removes the button with GONE so it takes no space. A text with a null
            // listener shows a button that create() gives no click handler.
            if (positiveButtonText != null) 
            {
                ((Button) layout.findViewById(R.id.buttonDialogStyle1Btn1)).setText(positiveButtonText);
                if (positiveButtonClickListener != null) 
                {
                    ((Button) layout.findViewById(R.id.buttonDialogStyle1Btn1)).setOnClickListener(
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
				layout.findViewById(R.id.buttonDialogStyle1Btn1).setVisibility(View.GONE);
            }
            // Same handling as the positive button, applied to buttonDialogStyle1Btn2.
            if (negativeButtonText != null) 
            {
                ((Button) layout.findViewById(R.id.buttonDialogStyle1Btn2)).setText(negativeButtonText);
                if (negativeButtonClickListener != null) 
                {
                    ((Button) layout.findViewById(R.id.buttonDialogStyle1Btn2)).setOnClickListener(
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
				layout.findViewById(R.id.buttonDialogStyle1Btn2).setVisibility(View.GONE);
        	}
 
            listview = (ListView)layout.findViewById(R.id.dialogItemListView);
			// The adapter is built here, so parentActivity and the row strings must already be set
			// at this point.
			listview.setAdapter(new Dialog_ListViewAdapter(mlistItem,mlistCount));
			listview.setOnItemClickListener(mlistItemClickListener);
	            
			// The height is capped only when the row count is above the limit, which also
			// guarantees that index MaxListNumOnScreen exists for the inclusive loop below.
			if(listview.getCount() > Model_GlobatVariable.g().MaxListNumOnScreen)
			{
				int totalHeight = 0;
				int MaxListNumOnScreen = Model_GlobatVariable.g().MaxListNumOnScreen;
				int i = 0;
				// Sums the full height of the first MaxListNumOnScreen rows plus half of the next
				// row. With a limit of 4 and 50-pixel rows, this gives 4*50 + 25 = 225, so half a
				// row peeks out to show that the list scrolls.
				for(i=0;i <= MaxListNumOnScreen;i++)
				{
					View listItem = listview.getAdapter().getView(i, null, listview);
					// Passing 0 for both specs means MeasureSpec.UNSPECIFIED, so each row reports
					// its natural height.
					listItem.measure(0, 0);
					if(i == MaxListNumOnScreen)
						totalHeight += (listItem.getMeasuredHeight()/2);
					else
						totalHeight += listItem.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = listview.getLayoutParams();
				// Adds one divider per full row. With a divider height of 2 and the numbers above,
				// this gives 225 + 2*4 = 233 pixels.
				params.height = totalHeight + (listview.getDividerHeight() * (MaxListNumOnScreen));
			}
		   	        
            dialog.setContentView(layout);
            return dialog;
        }
         
        /* class to create each item view on list view */
        public class Dialog_ListViewAdapter extends BaseAdapter 
        { 
   
        	/**
        	 * Holds one prebuilt row view per item, filled once in the constructor; getCount
        	 * reports this array's length, not the array passed to the builder.
        	 */
        	View []itemViews ;
        	public Dialog_ListViewAdapter(String[] itemTitles,int itemNumber) 
    	
        	{	       	     
        		//做View陣列、依參數個數
        		itemViews =new View[itemNumber]; 

        		for(int i = 0;i < itemNumber;i++ ){
        			// Reads itemTitles[i] for every i below itemNumber, so itemTitles needs at
        			// least itemNumber entries.
        			itemViews[i] = makeItemView(itemTitles[i]); 
        		}        		    	
        	}
        	       	
        	//BaseAdapter必須實作的四個方法    
        	
        	public int getCount() { 
        		return itemViews.length;
        	}
        	        	 
        	public View getItem(int position) { 
        		return itemViews[position];
        	}
        	        	 
        	public long getItemId(int position) { 
        		return position;
        	}
        	        	
        	public View makeItemView(String strTitle) { 
        		//Inflate item_no_details檔案 
        		LayoutInflater inflater = (LayoutInflater) 
        		parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        		// Inflated with a null parent, so the ListView supplies the row's layout
        		// parameters when it adds the row.
        		View itemView = inflater.inflate(R.layout.item_no_details, null);
        		TextView title = (TextView)itemView.findViewById(R.id.itemNoDetaiTitle);
        		title.setText(strTitle);
        		return itemView;
        	}
   
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Ignores convertView and returns the stored view for that position, so the
				// ListView never recycles rows. The height loop in create() measures these same
				// instances.
				return itemViews[position];
			}
        }
   
    }
}
