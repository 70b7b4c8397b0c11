/*
 * Builds a ListView inside a popup, and an anonymous adapter subclass draws its rows. refreshData
 * passes the names and the selection on to the adapter. A row tap closes the popup, marks that row
 * selected and reports its position.
 */
package brasaria.android.opservice;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * The category dropdown: a tap on a name tells the listener its position and closes the dropdown.
 */
public class Brasaria_OpService_Question_PopWindow extends PopupWindow implements AdapterView.OnItemClickListener {
	private Brasaria_OpService_Question_Abstract_Adapter mAdapter;
	private Brasaria_OpService_Question_Abstract_Adapter.IOnItemSelectListener mItemSelectListener;

	public Brasaria_OpService_Question_PopWindow(Context context) {
		super(context);
		mAdapter = new Brasaria_OpService_Question_Abstract_Adapter(context) {
			@Override
			public View getView(int pos, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Rows are reused: a view is inflated only when the list has none to recycle,
					// so text and color must be set again on every call.
					convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
				}
				TextView text = (TextView) convertView;
				text.setText(getItem(pos));
				// The selected row gets its own text color. Every other row is set back to the
				// default, which a recycled view needs.
				text.setTextColor(pos == mSelectItem ? 0xFF1565C0 : 0xFF212121);
				return convertView;
			}
		};
		ListView listView = new ListView(context);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		setContentView(listView);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		// Focusable, so the popup takes key events such as back while it is shown.
		setFocusable(true);
	}

	public void refreshData(List<String> list, int selIndex) {
		mAdapter.refreshData(list, selIndex);
	}

	public void setItemListener(Brasaria_OpService_Question_Abstract_Adapter.IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		dismiss();
		// The selection moves only when a listener is set. Without one, the tap just closes the
		// popup.
		if (mItemSelectListener != null) {
			mAdapter.refreshData(mAdapter.mObjects, pos);
			mItemSelectListener.onItemClick(pos);
		}
	}
}
