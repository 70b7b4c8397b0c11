/*
 * A base list adapter that holds the names and the selected index; the dropdown reads both when it
 * draws rows.
 */
package brasaria.android.opservice;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of names for a dropdown, with the selected row; subclasses draw the rows.
 */
public abstract class Brasaria_OpService_Question_Abstract_Adapter extends BaseAdapter {
	public static interface IOnItemSelectListener {
		public void onItemClick(int pos);
	};

	protected Context mContext;
	/**
	 * Starts empty, so getCount is 0 before any refreshData call.
	 */
	protected List<String> mObjects = new ArrayList<String>();
	protected int mSelectItem = 0;

	public Brasaria_OpService_Question_Abstract_Adapter(Context context) {
		mContext = context;
	}

	public void refreshData(List<String> objects, int selIndex) {
		mObjects = objects;
		// The index is clamped to the list. A selIndex of 5 on three names becomes 2, and a
		// negative one becomes 0. An empty list gives max(0, -1) = 0.
		mSelectItem = Math.max(0, Math.min(selIndex, mObjects.size() - 1));
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public String getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
}
