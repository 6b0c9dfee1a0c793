// Small replacement for the pull-to-refresh list library: a ListView whose first row is the
// ptr_header layout (ids from com.library.pulltorefresh.R). Dragging down from the top by more
// than the header's height and letting go shows "refreshing" and calls the OnRefreshListener;
// onRefreshComplete puts the header back. See README.
package com.library.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL = 50;

	private final View header;
	private final TextView text;
	private OnRefreshListener listener;
	private boolean refreshing;
	private float downY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = LayoutInflater.from(context).inflate(R.layout.ptr_header, this, false);
		text = (TextView) header.findViewById(R.id.ptr_id_text);
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.findViewById(R.id.ptr_id_spinner).setVisibility(View.GONE);
		header.findViewById(R.id.ptr_id_image).setVisibility(View.VISIBLE);
		text.setText(R.string.ptr_pull_to_refresh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && !refreshing)
				text.setText(event.getY() - downY > PULL ? R.string.ptr_release_to_refresh
						: R.string.ptr_pull_to_refresh);
			break;
		case MotionEvent.ACTION_UP:
			if (downY >= 0 && !refreshing && event.getY() - downY > PULL) {
				refreshing = true;
				header.findViewById(R.id.ptr_id_image).setVisibility(View.GONE);
				header.findViewById(R.id.ptr_id_spinner).setVisibility(View.VISIBLE);
				text.setText(R.string.ptr_refreshing);
				if (listener != null)
					listener.onRefresh();
			}
			downY = -1;
			break;
		}
		return super.onTouchEvent(event);
	}
}
