/*
 * Supplies the rating grid's cells, one label per entry with a star image whose drawable depends
 * on the selection. Every position up to and including mSelectItem gets the
 * brasaria_fb_evaluate_star drawable, and later positions get brasaria_fb_evaluate_star_p. The
 * selection therefore works as a threshold rather than marking a single cell.
 */
package brasaria.android.opservice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;

public class Brasaria_OpService_Question_Reply_Evaluate_Adapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<String> mObjects = new ArrayList<String>();
	private int mSelectItem = 0;

	public Brasaria_OpService_Question_Reply_Evaluate_Adapter(Context context) {
		init(context);
	}

	/**
	 * Keeps the caller's list by reference and clamps the selection into range: a negative index
	 * becomes 0, and an index past the end becomes size-1. For example, 7 with five items becomes
	 * 4. An empty list gives -1, so no cell is at or below it. It does not call
	 * notifyDataSetChanged.
	 */
	public void refreshData(List<String> objects, int selectIndex) {
		this.mObjects = objects;
		if (selectIndex < 0) {
			selectIndex = 0;
		}
		this.mSelectItem = ((selectIndex < this.mObjects.size()) ? selectIndex : mObjects.size() - 1);
	}

	/**
	 * Unlike refreshData, this does not clamp, so callers pass a valid grid position.
	 */
	public void setSelectItem(int position) {
		mSelectItem = position;
	}

	private void init(Context context) {
		this.mContext = context;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.mObjects.size();
	}

	@Override
	public String getItem(int position) {
		return this.mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// Inflates a cell only when there is no recycled view, and keeps its two child views in a
		// ViewHolder tag. Recycled cells reuse the tag and are fully redrawn by setEvaluateView.
		if (convertView == null) {
			convertView = this.mInflater.inflate(Brasaria_GetResId.GetId(mContext,
					"brasaria_service_reply_evaluate_spiner_item", "layout"), null);
			viewHolder = new ViewHolder();
			viewHolder.mEvaluateTitle = (TextView) convertView.findViewById(Brasaria_GetResId.GetId(mContext,
					"service_evaluate_title", "id"));
			viewHolder.mEvaluateImage = (ImageView) convertView.findViewById(Brasaria_GetResId.GetId(mContext,
					"service_evaluate_image", "id"));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		setEvaluateView(position, viewHolder);
		return convertView;
	}

	private void setEvaluateView(int position, ViewHolder viewHolder) {
		String evaluateItem = getItem(position);

		// The comparison is inclusive. With mSelectItem 2, positions 0 to 2 get the first drawable
		// and positions 3 and 4 get the second.
		if (position <= mSelectItem) {
			viewHolder.mEvaluateImage.setImageResource(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
					"brasaria_fb_evaluate_star", "drawable"));
		} else {
			viewHolder.mEvaluateImage.setImageResource(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
					"brasaria_fb_evaluate_star_p", "drawable"));
		}
		viewHolder.mEvaluateTitle.setText(evaluateItem);
	}

	public static class ViewHolder {
		public ImageView mEvaluateImage;
		public TextView mEvaluateTitle;
	}
}
