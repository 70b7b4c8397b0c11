/*
 * Backs the reply list with JSON reply objects, using one row layout that holds both a user block
 * and a customer-service block and showing just one of them according to the item's replayType.
 * Rows are recycled through a ViewHolder cached in the view's tag, so each bind sets visibility,
 * text and image listeners again for the current item. Up to two image URLs per reply load as
 * thumbnails through a shared image loader; tapping a thumbnail reads the URL back from the item
 * and opens an inner dialog that loads the same URL at a larger size, stretched to fill.
 */
package brasaria.android.opservice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_OpService_Question_Reply_Adapter extends BaseAdapter {
	/**
	 * Replaced by reference in refreshData, so it is the caller's list; getCount and getItem read
	 * it directly.
	 */
	private List<JSONObject> mObjects = new ArrayList<JSONObject>();
	/**
	 * One loader serves both the row thumbnails and the enlarged-image dialog, which reaches it
	 * through the outer instance.
	 */
	public Brasaria_OpService_ImageLoader mImageLoader;
	private Context mContext;
	private LayoutInflater mInflater;
	 public static interface IOnItemSelectListener {
	        public void onItemClick(int pos);
	    };
	
	public Brasaria_OpService_Question_Reply_Adapter(Context context) {
		init(context);
	}
	
	/**
	 * Stores the given list by reference; nothing here notifies observers, so the list view only
	 * sees the data once the adapter is set or the list redraws.
	 */
	public void refreshData(List<JSONObject> objects, int selIndex) {
		mObjects = objects;
		if (selIndex < 0) {
			selIndex = 0;
		}
		if (selIndex >= mObjects.size()) {
			selIndex = mObjects.size() - 1;
		}
	}
	
	private void init(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The loader is built on the shared activity, not on the context passed in.
		mImageLoader = new Brasaria_OpService_ImageLoader(Brasaria_Entry_Model.mActivity);
	}
	
	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public JSONObject getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The row id is simply the position.
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means no row to recycle: inflate, look up every view once and cache
		// them in the tag; recycled rows reuse the cached holder.
		if (convertView == null) {
			// Inflating with a null parent means the root layout params from the row XML are not
			// applied against the list.
			convertView = mInflater.inflate(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_spiner_item", "layout"), null);
			viewHolder = new ViewHolder();
			
			viewHolder.mUser_layout = (LinearLayout) convertView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_user_layout", "id"));
			viewHolder.mGservice_layout = (LinearLayout) convertView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_service_layout", "id"));
			viewHolder.mGservice_name = (TextView) convertView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_gservice_name", "id"));
			viewHolder.mGservice_content = (TextView) convertView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_gservice_content", "id"));
			viewHolder.mGservice_time = (TextView) convertView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_gservice_time", "id"));
			viewHolder.mGserviceImage1 = (ImageView)convertView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_gservice_image1", "id"));
			viewHolder.mGserviceImage2 = (ImageView)convertView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_gservice_image2", "id"));
			
			viewHolder.mUser_name = (TextView) convertView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_user_name", "id"));
			viewHolder.mUser_content = (TextView) convertView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_user_content", "id"));
			viewHolder.mUser_time = (TextView) convertView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_user_time", "id"));
			viewHolder.mUserImage1 = (ImageView)convertView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_user_image1", "id"));
			viewHolder.mUserImage2 = (ImageView)convertView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_user_image2", "id"));
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Binding runs for new and recycled rows alike, which is why setReplyView sets every
		// visibility it touches.
		setReplyView(pos,viewHolder);
		return convertView;
	}
	
	private void setReplyView(int pos,ViewHolder viewHolder){
		JSONObject jItem =getItem(pos);
		try{
			// Position is copied into a final so the click listeners below can capture it.
			final int mPos =pos;
			// getInt throws when replayType is missing or not numeric; the catch then leaves the
			// row showing whatever it was last bound to.
			int replayType = jItem.getInt("replayType");
			// Type 1 fills the user block and hides the service block; type 2 does the reverse;
			// any other value changes nothing in the row.
			if(replayType == 1){
				viewHolder.mGservice_layout.setVisibility(View.GONE);
				viewHolder.mUser_layout.setVisibility(View.VISIBLE);
				viewHolder.mUser_name.setText(jItem.getString("roleName"));
				// Detail is parsed as HTML, and the movement method set below makes links in it
				// tappable.
				viewHolder.mUser_content.setText(Html.fromHtml(jItem.getString("detail")));
				viewHolder.mUser_time.setText(jItem.getString("replayTime"));
				// A missing url1 or url2 reads as "", which hides that image.
				String imageUrl1 = jItem.optString("url1");
				String imageUrl2 = jItem.optString("url2");
				viewHolder.mUser_content.setMovementMethod(LinkMovementMethod.getInstance());
			
				if(!Brasaria_Statics.IsNull(imageUrl1)){
					viewHolder.mUserImage1.setVisibility(View.VISIBLE);
					// Thumbnails request 128 from the loader; the enlarged dialog requests 512.
					mImageLoader.DisplayImage(imageUrl1, viewHolder.mUserImage1,128);
					// A new listener replaces any left from an earlier bind of this recycled row;
					// it re-reads the URL by position instead of capturing imageUrl1.
					viewHolder.mUserImage1.setOnClickListener(new View.OnClickListener() {   
			            @Override
			            public void onClick(View v) {
			            	String imageUrl  = getDisplayImage(1,mPos);
				        	new DisplayLargeImage(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_service_question_style", "style"), imageUrl).show();
			            }
			         });
				}else{
					// Hidden explicitly so a recycled row does not keep an image from an earlier
					// reply.
					viewHolder.mUserImage1.setVisibility(View.GONE);
				}	

				if(!Brasaria_Statics.IsNull(imageUrl2)){
					viewHolder.mUserImage2.setVisibility(View.VISIBLE);
					mImageLoader.DisplayImage(imageUrl2, viewHolder.mUserImage2,128);
					viewHolder.mUserImage2.setOnClickListener(new View.OnClickListener() {   
			            @Override
			            public void onClick(View v) {
			            	String imageUrl  = getDisplayImage(2,mPos);
				        	new DisplayLargeImage(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_service_question_style", "style"), imageUrl).show();
			            }
			         });
				}else{
					viewHolder.mUserImage2.setVisibility(View.GONE);
				}	
			}else if(replayType == 2){
				viewHolder.mUser_layout.setVisibility(View.GONE);
				viewHolder.mGservice_layout.setVisibility(View.VISIBLE);
				viewHolder.mGservice_name.setText(jItem.getString("roleName"));
				viewHolder.mGservice_content.setText(Html.fromHtml(jItem.getString("detail")));
				viewHolder.mGservice_time.setText(jItem.getString("replayTime"));
				
				String imageUrl1 = jItem.optString("url1");
				String imageUrl2 = jItem.optString("url2");
				viewHolder.mGservice_content.setMovementMethod(LinkMovementMethod.getInstance());
			
				if(!Brasaria_Statics.IsNull(imageUrl1)){
					viewHolder.mGserviceImage1.setVisibility(View.VISIBLE);
					mImageLoader.DisplayImage(imageUrl1, viewHolder.mGserviceImage1,128);

					viewHolder.mGserviceImage1.setOnClickListener(new View.OnClickListener() {   
			            @Override
			            public void onClick(View v) {
			            	String imageUrl  = getDisplayImage(1,mPos);
				        	new DisplayLargeImage(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_service_question_style", "style"), imageUrl).show();
			            }
			         });
				}else{
					viewHolder.mGserviceImage1.setVisibility(View.GONE);
				}	

				if(!Brasaria_Statics.IsNull(imageUrl2)){
					viewHolder.mGserviceImage2.setVisibility(View.VISIBLE);
					mImageLoader.DisplayImage(imageUrl2, viewHolder.mGserviceImage2,128);

					viewHolder.mGserviceImage2.setOnClickListener(new View.OnClickListener() {   
			            @Override
			            public void onClick(View v) {
			            	String imageUrl  = getDisplayImage(2,mPos);
				        	new DisplayLargeImage(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_service_question_style", "style"), imageUrl).show();
			            }
			         });
				}else{
					viewHolder.mGserviceImage2.setVisibility(View.GONE);
				}	
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * imageFlag 1 selects url1 and any other value selects url2; a missing key makes getString
	 * throw, so the empty string is returned.
	 */
	private String getDisplayImage(int imageFlag,int pos){
		JSONObject jItem =getItem(pos);
		String imageUrl ="";
		try{
			if(imageFlag == 1){
				imageUrl =jItem.getString("url1");
			}else{
				imageUrl = jItem.getString("url2");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return imageUrl;
	}
	
	/**
	 * Holds the views of both blocks so one row layout can show either kind of reply.
	 */
	public static class ViewHolder{
		public LinearLayout mUser_layout;
		public LinearLayout mGservice_layout;
		
		public TextView mGservice_name;
		public TextView mGservice_content;
		public TextView mGservice_time;
		public ImageView mGserviceImage1;
		public ImageView mGserviceImage2;
		
		public TextView mUser_name;
		public TextView mUser_content;
		public TextView mUser_time;
		public ImageView mUserImage1;
		public ImageView mUserImage2;
	}
	
	/**
	 * Non-static inner class, so it can use the adapter's image loader.
	 */
	class DisplayLargeImage extends Dialog{
		String mImageUrl;
		
		public DisplayLargeImage(Context context, int theme, String imageUrl) {
			super(context, theme);
			mImageUrl = imageUrl;
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Logs.i("info", "DisplayLargeImage onCreate");
			
			// The views are built in code on the shared activity rather than inflated from a
			// layout.
			LinearLayout  layout = new LinearLayout(Brasaria_Entry_Model.mActivity);
			// 创建子控件
			ImageView imageView = new ImageView(Brasaria_Entry_Model.mActivity);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

			int topMargin = dip2px(Brasaria_Entry_Model.mActivity,10);
			int bottomMargin = dip2px(Brasaria_Entry_Model.mActivity,10);
			
			// 设置布局大小和位置
			params.setMargins(0, topMargin, 0,
					bottomMargin);
			layout.setGravity(Gravity.CENTER);
			layout.setLayoutParams(params);
	        
			Logs.i("info", "mUserImage1 onCreate mImageUrl ="+mImageUrl);
			mImageLoader.DisplayImage(mImageUrl, imageView,512);
			
			// FIT_XY scales the image to fill both dimensions, ignoring its aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			imageView.setLayoutParams(imageParams);
			
			layout.addView(imageView);
			setContentView(layout); 
		}
		/**
		 * Converts dp to pixels by multiplying by screen density and adding 0.5 before truncating,
		 * which rounds: 10dp at density 1.5 gives 15.5, truncated to 15; at density 2.75 gives
		 * 28.0, so 28.
		 */
		private int dip2px(Context context, float dpValue) {
	        final float scale = context.getResources().getDisplayMetrics().density;
	        return (int) (dpValue * scale + 0.5f);
	    }
	}
}
